/*
 * Lists order records from a JSONArray, each row showing the order amount, order date and event
 * text. The array is set by the constructor and then replaced by refresh, extended by append or
 * shortened by remove, and each of these redraws every row with notifyDataSetChanged. Row taps go
 * to the optional OnItemChildViewClickListener as view id -1 with the tapped position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSellDetailsAdapter extends RecyclerView.Adapter<AccountSellDetailsAdapter.ViewHolder> {

    /**
     * Optional; checked at tap time, so taps are ignored while it is unset.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Must be non-null, since getItemCount reads its length; refresh keeps the passed array
     * object, so append later adds to it.
     */
    JSONArray array;
    Context context;

    public AccountSellDetailsAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_accout_sell_details, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            // OrderAmount is read with getDouble, so 30 shows as "30.0"; any missing key throws
            // JSONException, which is logged, and the later fields and the click listener are not
            // set for this row.
            holder.tv_count.setText(""+object.getDouble("OrderAmount"));
            holder.tv_time.setText(object.getString("OrderDate"));
            holder.tv_name.setText(object.getString("Events"));

            // position is captured at bind time; the full redraw after every data change rebinds
            // each holder with its current index.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }


    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    public void append(JSONArray array) {
        try {
            // Adds each object after the last row, leaving earlier positions as they were.
            for (int i = 0; i < array.length(); i++)
                this.array.put(array.getJSONObject(i));
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    /**
     * The array is replaced by a copy without the given position.
     */
    public void remove(int position) {
        JSONArray array = new JSONArray();
        try {
            // For example, remove(0) on three rows makes old rows 1 and 2 the new 0 and 1; an
            // out-of-range position copies all rows unchanged.
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    array.put(this.array.getJSONObject(i));
                }
            }
            this.array = array;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_time;
        TextView tv_name;
        TextView tv_count;

        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
