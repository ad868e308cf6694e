/*
 * Shows seller orders from a JSONArray, each row with order code, amount, receiver details, a
 * state label and a horizontal strip of the order's goods. The State number picks the label and
 * the buttons: 0 shows the action as confirm payment, 1 shows it as ship plus the transfer button,
 * and any other state hides both. All taps pass through click: the action and transfer buttons
 * report their own view ids, while the row, its content area and the goods strip report -1, each
 * with the order's position. refresh, append and remove change the array and redraw the whole
 * list.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
 * 销售订单列表: 待付款可确认付款, 已付款可发货或转单
 */
public class SellOrderListAdatper extends RecyclerView.Adapter<SellOrderListAdatper.ViewHolder> {
    private final Context context;
    private JSONArray array;
    private OnItemChildViewClickListener onItemChildViewClickListener;

    public SellOrderListAdatper(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Returns null instead of throwing for a non-object entry.
     */
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_mine_order_list, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The nested layout manager is set once per holder; each bind only swaps the goods
        // adapter.
        holder.rv_goods.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_orderId.setText(object.getString("OrderCode"));
            // Shown as a Java double, e.g. 12.5 gives "12.5" and 12 gives "12.0".
            holder.tv_amoust.setText("" + object.getDouble("PayAmount"));
            // A missing field throws, and the catch then skips the rest of this block, leaving the
            // row's later views unset for this bind.
            holder.tv_send_message.setText(object.getString("ReceiveName") + " " + object.getString("ReceiveTel") + " " + object.getString("ReceiveAddress"));
            int state = object.getInt("State");
            // E.g. State 5 shows the shipped label; any value other than 0, 1 or 5 shows the
            // completed label.
            holder.tv_orderState.setText(state == 0 ? "待付款" : state == 1 ? "已付款" : state == 5 ? "已发货" : "已完成");
            // Since only states 0 and 1 make the action visible, the ship text is only seen for
            // state 1.
            holder.tv_action.setText(state == 0 ? "确认付款" : "发货");
            holder.tv_action.setVisibility(state == 0 || state == 1 ? View.VISIBLE : View.GONE);
            holder.tv_zhuan.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            // A new goods adapter is built on every bind from the order's Details array.
            OrderGoodsIconListAdapter goods = new OrderGoodsIconListAdapter(context, object.getJSONArray("Details"));
            goods.setOnItemChildViewClickListener(new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(int id, int goodsPosition) {
                    // A tap inside the goods strip counts as a tap on the whole order, and the
                    // goods index is dropped.
                    click(-1, position);
                }
            });
            holder.rv_goods.setAdapter(goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try so the row stays tappable even when reading its JSON failed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two buttons pass their ids through; taps on itemView and ll_content
                // both become -1.
                click(v.getId() == R.id.tv_action || v.getId() == R.id.tv_zhuan ? v.getId() : -1, position);
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.ll_content.setOnClickListener(listener);
        holder.tv_action.setOnClickListener(listener);
        holder.tv_zhuan.setOnClickListener(listener);
    }

    /**
     * The one place that checks the listener for null before reporting.
     */
    private void click(int id, int position) {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClickListener(id, position);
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

    /**
     * Adds into the current array; e.g. 10 rows plus 10 more fills positions 0 to 19.
     */
    public void append(JSONArray more) {
        for (int i = 0; i < more.length(); i++) {
            array.put(more.opt(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Copies every other element into a new array; e.g. removing 1 from [a, b, c] leaves [a, c].
     * An out-of-range position copies all and removes nothing.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != position) {
                rest.put(array.opt(i));
            }
        }
        array = rest;
        notifyDataSetChanged();
    }

    /**
     * Views are found once per inflated row; ll_content is kept as a plain View because only its
     * click is used.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_orderId, tv_orderState, tv_amoust, tv_send_message, tv_action, tv_zhuan;
        final RecyclerView rv_goods;
        final View ll_content;

        ViewHolder(View v) {
            super(v);
            tv_orderId = (TextView) v.findViewById(R.id.tv_orderId);
            tv_orderState = (TextView) v.findViewById(R.id.tv_orderState);
            tv_amoust = (TextView) v.findViewById(R.id.tv_amoust);
            tv_send_message = (TextView) v.findViewById(R.id.tv_send_message);
            tv_action = (TextView) v.findViewById(R.id.tv_action);
            tv_zhuan = (TextView) v.findViewById(R.id.tv_zhuan);
            rv_goods = (RecyclerView) v.findViewById(R.id.rv_goods);
            ll_content = v.findViewById(R.id.ll_content);
        }
    }
}
