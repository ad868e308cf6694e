/*
 * Shows payment records from a JSONArray, one row per object, with the amount, the date and the
 * event text. The host passes the array to the constructor and later replaces it with refresh,
 * extends it with append or drops a row with remove. Each of these ends in a full
 * notifyDataSetChanged, so every visible row is bound again. Row taps reach the optional
 * OnItemChildViewClickListener as view id -1 together with the row position.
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
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCastDetailsAdapter extends RecyclerView.Adapter<AccountCastDetailsAdapter.ViewHolder> {

    /**
     * Optional; the click handler reads this field at tap time, so a listener set after binding
     * still receives taps, and with none set taps are ignored.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Must be non-null, since getItemCount calls length() on it; refresh keeps the caller's array
     * object itself, so later append calls add to that same object.
     */
    JSONArray array;
    Context context;

    public AccountCastDetailsAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_accout_cast_details, null);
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
            // getDouble yields a double, so an amount of 12 shows as "12.0"; a missing or
            // non-numeric key throws JSONException, which is logged, and the steps after it are
            // skipped for this row.
            holder.tv_count.setText("" + object.getDouble("PayAmount"));
            holder.tv_time.setText(Utils.isEmpty(object.getString("PayDate")) ? "" : object.getString("PayDate"));
            holder.tv_name.setText(object.getString("Events"));

            // position is fixed when the row is bound; every change to the array redraws all rows,
            // so each holder is bound again with its current index.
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
            // Each object from the argument goes to the end, so existing rows keep their positions
            // and indices.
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
            // For example, remove(1) on three rows keeps old rows 0 and 2 as the new 0 and 1; a
            // position outside the range copies every row and removes nothing.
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
