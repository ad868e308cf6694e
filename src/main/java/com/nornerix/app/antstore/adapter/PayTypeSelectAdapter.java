/*
 * Holds a list of payment methods, each a JSON object whose InterfaceType picks the icon and
 * label, and keeps at most one of them chosen. The choice lives in the checked map rather than in
 * the check boxes: a row click rebuilds the map and redraws through refresh, and each bind copies
 * the map back into its CheckBox. getJsonObject scans the map for the chosen row, and getPayType
 * reads that row's InterfaceType. The of factory builds the array from plain type codes.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a single-choice payment list. checked maps a row index to whether that row is the
 * chosen one.
 */
public class PayTypeSelectAdapter extends RecyclerView.Adapter<PayTypeSelectAdapter.ViewHolder> {
    JSONArray array;
    Context context;
    LayoutInflater inflater;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();//提交了的选择集合

    public PayTypeSelectAdapter(Context context, JSONArray array) {
        this.array = array;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fills the map with false for every starting row, so the first bind finds an entry at
        // each index.
        allCheckFalse();
    }

    /** 依次列出给出的支付方式(InterfaceType) */
    public static PayTypeSelectAdapter of(Context context, int... payTypes) {
        JSONArray array = new JSONArray();
        try {
            // For example, of(ctx, 1, 2) yields [{"InterfaceType":1},{"InterfaceType":2}] with
            // nothing chosen.
            for (int type : payTypes) {
                array.put(new JSONObject().put("InterfaceType", type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PayTypeSelectAdapter(context, array);
    }

    /** 选中的支付方式(InterfaceType), 未选时为0 */
    public int getPayType() {
        try {
            // With nothing chosen, getJsonObject returns an empty object, and optInt on the
            // missing key gives 0.
            return getJsonObject().optInt("InterfaceType");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Only indices below the current array length are reset; entries at higher indices keep their
     * value.
     */
    private void allCheckFalse() {
        for (int i = 0; i < array.length(); i++) {
            checked.put(i, false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_type_select, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_payment = (TextView) view.findViewById(R.id.tv_payment);
        viewHolder.cb_pay = (CheckBox) view.findViewById(R.id.cb_pay);
        viewHolder.ivon_pay = (ImageView) view.findViewById(R.id.ivon_pay);

        return viewHolder;
    }


    public Object getItem(int position) {
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject = array.getJSONObject(position);
            int payType = jsonObject.getInt("InterfaceType");

            // Only codes 1 to 4 set an icon and label, and any other code keeps what the reused
            // holder last showed. Code 4 reads the balance from Utils at bind time, so each redraw
            // shows the value stored then.
            if (payType == 4) {
                holder.ivon_pay.setImageResource(R.mipmap.pay_yue);
                holder.tv_payment.setText("余额支付: ¥" + Utils.getLoginBalance(context));
            } else if (payType == 2) {
                holder.ivon_pay.setImageResource(R.mipmap.pay_zhifubao);
                holder.tv_payment.setText("支付宝支付");
            } else if (payType == 1) {
                holder.ivon_pay.setImageResource(R.mipmap.pay_weixin);
                holder.tv_payment.setText("微信支付");
            } else if (payType == 3) {
                holder.ivon_pay.setImageResource(R.mipmap.pay_yinlian);
                holder.tv_payment.setText("银联支付");
            }

            // Unboxing throws NullPointerException for an index missing from the map; the
            // constructor, refresh, append and remove give every index an entry.
            if (checked.get(position) == false) {
                holder.cb_pay.setChecked(false);
            } else {

                holder.cb_pay.setChecked(true);
            }

            // The listener runs first, while checked still holds the previous choice. Then every
            // flag is cleared and the box's current state decides the rest. Tapping the chosen row
            // leaves nothing chosen; tapping any other row makes it the only one chosen. refresh
            // with the same array then redraws every row from the map.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                    allCheckFalse();
                    if (holder.cb_pay.isChecked()) {
                        holder.cb_pay.setChecked(false);
                        refresh(array);
                    } else {
                        holder.cb_pay.setChecked(true);
                        checked.put(position, true);
                        refresh(array);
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

    public void refresh(JSONArray jsonArray) {
        this.array = jsonArray;
        // Rows past the old end get a false flag, so every position has an entry.
        for (int i = checked.size(); i < jsonArray.length(); i++) {
            checked.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Each new flag is keyed by the entry's index after the put, so appending to an array of 3
     * adds flags at 3, 4 and so on.
     */
    public void append(JSONArray j_array) {
        try {
            for (int i = 0; i < j_array.length(); i++) {
                array.put(j_array.getJSONObject(i));
                checked.put(array.length() - 1, false);
            }

            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is replaced, and checked is rebuilt on the new indices, so the choice stays on
     * its row (a removed chosen row leaves nothing chosen).
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        HashMap<Integer, Boolean> checks = new HashMap<Integer, Boolean>();
        try {
            for (int i = 0; i < array.length(); i++) {
                if (position != i) {
                    checks.put(rest.length(), checked.get(i));
                    rest.put(array.getJSONObject(i));
                }
            }
            array = rest;
            checked = checks;
            notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }

    /**
     * Walks every entry and keeps the last key marked true; clicks leave at most one true flag, so
     * that key is the chosen row. With none chosen it returns a new empty object, not null.
     */
    public JSONObject getJsonObject() throws JSONException {
        int selected = -1;
        JSONObject object = new JSONObject();
        Iterator<Map.Entry<Integer, Boolean>> iter = checked.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            if (entry.getValue() == true) {
                selected = entry.getKey();
            }
        }
        if (selected != -1) {
            object = array.getJSONObject(selected);
        }
        return object;
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_payment;
        CheckBox cb_pay;
        ImageView ivon_pay;
        View item;

        public ViewHolder(View itemView) {
            super(itemView);

            item = itemView;

        }
    }
}
