/*
 * Shows cash-out and bill records from a JSONArray. Each row shows purpose, amount and time; the
 * fourth line depends on the record: an object with Period shows an instalment label, otherwise
 * State is mapped through STATES and followed by the months and per-instalment amount. refresh
 * replaces the data, append extends it, and a row tap reports -1 with its position.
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
 * 蚁借借取现记录/账单列表: 用途, 金额, 时间, 状态(还款行显示期数), 点击一行回调-1
 */
public class YiBorrowGainMoneyOrderAdapter extends RecyclerView.Adapter<YiBorrowGainMoneyOrderAdapter.ViewHolder> {
    /** State 1-5, 与取现记录的5个标签相同 */
    private static final String[] STATES = {"审核中", "还款中", "已还清", "已逾期", "已驳回"};
    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public YiBorrowGainMoneyOrderAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Adds into the current array object, so later positions continue after the existing rows.
     */
    public void append(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            this.array.put(array.opt(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_yi_borrow_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_uses.setText(object.getString("Uses"));
            // Double text plus currency suffix, e.g. 200 shows "200.0元".
            holder.tv_money.setText(object.getDouble("Money") + "元");
            holder.tv_time.setText(object.getString("AddTime"));
            // Whether Period is present picks the repayment format; its value is read as a string,
            // so 3 puts "3" inside the instalment label.
            if (object.has("Period")) {
                holder.tv_state.setText("第" + object.getString("Period") + "期");
            } else {
                // State is 1-based: State 1 picks STATES[0] and State 5 picks STATES[4]. E.g.
                // State 2, Months 6 and BackMoney 35.5 give STATES[1] followed by "  6期, 每期35.5元".
                holder.tv_state.setText(STATES[object.getInt("State") - 1] + "  " + object.getInt("Months") + "期, 每期"
                        + object.getDouble("BackMoney") + "元");
            }
        } catch (JSONException e) {
            // The error is logged and the remaining text for this row is not set; the click
            // listener below is still attached.
            e.printStackTrace();
        }
        // Set outside the try so every row stays tappable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_uses, tv_money, tv_time, tv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_uses = (TextView) itemView.findViewById(R.id.tv_uses);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
