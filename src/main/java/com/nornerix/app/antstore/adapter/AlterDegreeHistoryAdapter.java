/*
 * Lists applications for a new monthly amount, one row per JSONArray object, with the apply time,
 * the new amount and a coloured status label chosen by the State field. The host supplies the
 * array to the constructor and then changes it through refresh, append or remove, each ending with
 * notifyDataSetChanged so every row is bound again. Row taps are passed to the optional
 * OnItemChildViewClickListener as view id -1 with the row position.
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

public class AlterDegreeHistoryAdapter extends RecyclerView.Adapter<AlterDegreeHistoryAdapter.ViewHolder> {

    /**
     * Optional; read at tap time, so taps are ignored while it is unset.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Must be non-null because getItemCount calls length() on it; refresh stores the caller's
     * array itself, and append adds to that same object.
     */
    JSONArray array;
    Context context;

    public AlterDegreeHistoryAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_alter_degree_history, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
        viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_time.setText(object.getString("ApplyTime"));
            // NewMonthMoney is read with getString rather than getDouble, so it is shown as the
            // text the value converts to, without a ".0" added.
            holder.tv_money.setText(object.getString("NewMonthMoney"));

            // State 2, 1 and 3 each set their own label and colour resource (text_blue,
            // text_apply, text_red); any other value leaves the label and colour from the holder's
            // previous row. A missing or non-numeric State throws JSONException, which is logged,
            // and the click listener below is then not set.
            if (object.getInt("State") ==2) {
                holder.tv_state.setText("申请成功");
                holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_blue));
            } else if (object.getInt("State")==1) {
                holder.tv_state.setText("申请中");
                holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_apply));
            } else if (object.getInt("State")==3) {
                holder.tv_state.setText("申请驳回");
                holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_red));
            }

            // Taps report -1 as the view id with the position this row was bound at.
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
            // Each object goes after the current last row, so existing positions stay the same.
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
            // For example, remove(2) on four rows makes old row 3 the new row 2; a position
            // outside the range keeps all rows.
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
        TextView tv_money;
        TextView tv_state;

        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
