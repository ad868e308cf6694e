/*
 * Shows a list of order-setting history records held in a JSONArray, one row per element, with its
 * CreateTime, DeliveMoney, FullMoney and SendMoney values and a yes/no flag for IsUseRedBag. The
 * adapter keeps a direct reference to the array it is given. refresh swaps that array, append adds
 * to it in place, and remove builds a shorter copy; each of them then rebinds every row through
 * notifyDataSetChanged. Row taps go to the optional listener as child id -1 plus the row position.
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

/**
 * 接单设置
 */
public class MarketManageHistoryAdapter extends RecyclerView.Adapter<MarketManageHistoryAdapter.ViewHolder> {

    public void setOnItemChildViewClickListener(
            OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public MarketManageHistoryAdapter(JSONArray array, Context ctx) {
        this.array = array;
        this.context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView does not apply the root layout parameters
        // from the XML. The text views are looked up once here and cached on the holder for reuse.
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_market_manage_history, null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        viewHolder.tv_delivemoney = (TextView) v
                .findViewById(R.id.tv_delivemoney);
        viewHolder.tv_fullmoney = (TextView) v.findViewById(R.id.tv_fullmoney);
        viewHolder.tv_sendmoney = (TextView) v.findViewById(R.id.tv_sendmoney);
        viewHolder.tv_isuseredbag = (TextView) v
                .findViewById(R.id.tv_isuseredbag);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A missing or mistyped key throws and ends binding at that point. Fields after it keep
        // what the recycled holder showed before, and the exception is only printed.
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_time.setText(object.getString("CreateTime"));
            holder.tv_delivemoney.setText(object.getString("DeliveMoney"));
            holder.tv_fullmoney.setText(object.getString("FullMoney"));
            holder.tv_sendmoney.setText(object.getString("SendMoney"));
            // IsUseRedBag must read as an int: 1 shows yes (是), and any other number shows no (否).
            if (object.getInt("IsUseRedBag") == 1) {
                holder.tv_isuseredbag.setText("是");
            } else {
                holder.tv_isuseredbag.setText("否");
            }

            // The listener reads the position captured at bind time. The notifyDataSetChanged
            // calls in refresh, append and remove rebind the rows, so that value keeps matching
            // the current array.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener.onItemChildViewClickListener(
                                -1, position);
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

    protected static final class ViewHolder extends RecyclerView.ViewHolder {

        View item;

        TextView tv_time;
        TextView tv_delivemoney;
        TextView tv_isuseredbag;
        TextView tv_fullmoney;
        TextView tv_sendmoney;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }

    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Adds each element to the held array itself, so the array passed to the constructor or to
     * refresh grows too. If an element isn't a JSONObject the loop stops, the elements already
     * added stay, and no change is notified.
     */
    public void append(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    /**
     * Copies every element except the one at position into a new array; for example, length 3 with
     * position 1 keeps elements 0 and 2. A position outside the range leaves a full copy.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    rest.put(this.array.getJSONObject(i));
                }
            }

            this.array = rest;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
}
