/*
 * Shows a money change history from a JSONArray, one row per object with time, description and
 * amount, and marks each amount as a gain or a loss by its type field. The host supplies the array
 * to the constructor and then changes it through refresh, append or remove, each ending in a full
 * notifyDataSetChanged so all rows are bound again. Row taps reach the optional
 * OnItemChildViewClickListener as view id -1 with the row position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMoneyDetailsListAdapter extends RecyclerView.Adapter<AccountMoneyDetailsListAdapter.ViewHolder> {

    /**
     * Optional; read at tap time, so it can be set after the rows are bound, and with none set
     * taps do nothing.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Must be non-null because getItemCount calls length() on it; refresh stores the caller's
     * array itself, and append then adds to that same object.
     */
    JSONArray array;
    Context context;

    public AccountMoneyDetailsListAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mark_change_details, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_details = (TextView) view.findViewById(R.id.tv_details);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            // When Utils.isEmpty reports true for Time the row shows a blank; a missing key throws
            // JSONException, which is logged, and the rest of this row's binding, click listener
            // included, is skipped.
            holder.tv_time.setText(Utils.isEmpty(object.getString("Time")) ? "" : object.getString("Time"));
            holder.tv_details.setText(object.getString("Content"));
            // Shown through getDouble, so an amount of 5 reads as "5.0".
            holder.tv_count.setText("" + object.getDouble("Money"));
            // type 1 picks the money_add icon with green text and type 0 the money_shao icon with
            // dark red text; any other value sets neither, so a recycled holder keeps the icon and
            // colour of the row it showed before.
            if (object.getInt("type") == 1) {
                holder.iv_icon.setImageResource(R.mipmap.money_add);
                holder.tv_count.setTextColor(context.getResources().getColor(R.color.text_green));
            } else if (object.getInt("type") == 0) {
                holder.iv_icon.setImageResource(R.mipmap.money_shao);
                holder.tv_count.setTextColor(context.getResources().getColor(R.color.text_dark_red));
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        // Reports -1 as the view id because the whole row was tapped, with the
                        // position this row was bound at.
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
            // Objects are appended after the current last row, so earlier rows keep their
            // positions.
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
            // Example: remove(4) on five rows keeps rows 0 to 3 unchanged; a negative or too large
            // position keeps every row.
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
        ImageView iv_icon;
        TextView tv_time;
        TextView tv_details;
        TextView tv_count;

        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
