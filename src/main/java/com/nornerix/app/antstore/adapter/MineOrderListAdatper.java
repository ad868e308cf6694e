/*
 * Lists orders from a JSONArray; each row shows the order code, pay amount, receiver details,
 * delivery mode and a state label with matching action and cancel buttons, plus a horizontal
 * nested list of the order's goods icons. The constructor works out roughly how many icons fit
 * across the screen, and binding uses that count to choose whether the content view or the goods
 * list is brought to the front. Every click in a row goes to one optional listener with the row
 * position, whether on the row, its content area, a goods icon or a button. Buttons pass their
 * view id and everything else passes -1. refresh, append and remove change the data and then
 * rebind all rows.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderListAdatper extends RecyclerView.Adapter<MineOrderListAdatper.ViewHolder> {

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Rough count of goods icons that fit across the screen. It is set once in the constructor and
     * compared with the length of each order's Details.
     */
    int count_visiable = 0;
    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    LayoutInflater inflater;
    Context context;

    public MineOrderListAdatper(Context ctx, JSONArray array) {
        this.context = ctx;
        this.array = array;
        inflater = LayoutInflater.from(ctx);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display width in pixels divided by 160; for example, a screen 1080 pixels wide gives
        // 6. The count is computed only here, so it keeps the width seen at construction.
        int width = wm.getDefaultDisplay().getWidth();
        count_visiable = width / 160;
    }

    /**
     * Returns the JSONObject at position, or null when that element isn't an object or the index
     * is out of range; the exception is printed.
     */
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_mine_order_list, null);
        ViewHolder viewHolder = new ViewHolder(v);
        // The holder declares its own itemView field, which hides the inherited one. That field is
        // filled in explicitly here so the row click listener set during binding has a view to
        // attach to.
        viewHolder.itemView = v;
        viewHolder.ll_content = v.findViewById(R.id.ll_content);
        viewHolder.tv_orderId = (TextView) v.findViewById(R.id.tv_orderId);
        viewHolder.tv_orderState = (TextView) v.findViewById(R.id.tv_orderState);
        viewHolder.tv_amoust = (TextView) v.findViewById(R.id.tv_amoust);
        viewHolder.tv_action = (TextView) v.findViewById(R.id.tv_action);
        viewHolder.tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        viewHolder.tv_send_message = (TextView) v.findViewById(R.id.tv_send_message);
        viewHolder.tv_send_state = (TextView) v.findViewById(R.id.tv_send_state);

        viewHolder.ll_send = (LinearLayout) v.findViewById(R.id.ll_send);
        viewHolder.ll_send.setVisibility(View.VISIBLE);
        // Each holder gets its own horizontal LayoutManager, because a LayoutManager can be
        // attached to only one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.rv_goods = (RecyclerView) v.findViewById(R.id.rv_goods);
        viewHolder.rv_goods.setLayoutManager(layoutManager);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            // No IsSend key shows unknown (未知). A value that Utils.isEmpty accepts, or the value
            // 1, shows delivery (送货). Any other number shows pickup (自取), and a non-numeric value
            // makes getInt throw, which ends binding.
            if (!object.has("IsSend")) {
                holder.tv_send_state.setText("未知");
            } else if (Utils.isEmpty(object.getString("IsSend")) || object.getInt("IsSend") == 1) {
                holder.tv_send_state.setText("送货");
            } else {
                holder.tv_send_state.setText("自取");
            }

            // Receiver name, phone and address are joined with single spaces. If any of the three
            // is missing, the call throws and the rest of the binding is skipped.
            holder.tv_send_message.setText(object.getString("ReceiveName") + " " + object.getString("ReceiveTel") + " " + object.getString("ReceiveAddress"));
            holder.tv_orderId.setText(object.getString("OrderCode"));
            // PayAmount is printed with Java's double formatting, so 12.5 shows as 12.5 and 12
            // shows as 12.0.
            holder.tv_amoust.setText("" + object.getDouble("PayAmount"));
            int orderState = object.getInt("State");
            // Holders are recycled, so the buttons start as the layout has them (action shown,
            // cancel hidden) before each state sets its own; unlisted states change no text.
            holder.tv_action.setVisibility(View.VISIBLE);
            holder.tv_cancel.setVisibility(View.GONE);
            // State 0 (awaiting payment) shows both the pay and cancel-order buttons, 1 (paid)
            // shows neither, 2 (completed) shows only delete order through the cancel button, and
            // 5 (awaiting receipt) shows only confirm receipt. Both buttons report just their view
            // id, so the same action id means pay in state 0 and confirm receipt in state 5.
            switch (orderState) {
                case 0:
                    holder.tv_orderState.setText("待付款");
                    holder.tv_action.setText("去支付");
                    holder.tv_cancel.setText("取消订单");
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.tv_orderState.setText("已付款");
                    holder.tv_action.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv_orderState.setText("已完成");
                    holder.tv_action.setVisibility(View.GONE);
                    holder.tv_cancel.setText("删除订单");
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.tv_orderState.setText("待收货");
                    holder.tv_action.setText("确认收货");
                    break;
            }
            // A new goods adapter is made on every bind. A click on any icon is forwarded as a
            // whole-row click (-1 and the order position), and the icon's own position is dropped.
            JSONArray details = object.getJSONArray("Details");
            OrderGoodsIconListAdapter adapter = new OrderGoodsIconListAdapter(context, details);
            adapter.setOnItemChildViewClickListener(
                    new OnItemChildViewClickListener() {
                        @Override
                        public void onItemChildViewClickListener(int childViewId,
                                                                 int goodsPosition) {
                            if (null != onItemChildViewClickListener) {
                                onItemChildViewClickListener
                                        .onItemChildViewClickListener(
                                                -1, position);
                            }
                        }
                    });
            holder.rv_goods.setAdapter(adapter);

            // When fewer icons than fit are listed (for example 4 against 6), the content view is
            // brought to the front of its parent. With 6 or more icons, the goods list is brought
            // to the front instead.
            if (count_visiable > details.length()) {
                holder.ll_content.bringToFront();
            } else {
                holder.rv_goods.bringToFront();
            }

            // The row, the content view and both buttons all capture the position at bind time;
            // rebinding through notifyDataSetChanged keeps that value current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener
                                .onItemChildViewClickListener(
                                        -1, position);
                    }
                }
            });

            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener
                                .onItemChildViewClickListener(
                                        -1, position);
                    }
                }
            });


            // Unlike the row clicks, the buttons pass v.getId(), which is R.id.tv_action or
            // R.id.tv_cancel, so the listener can tell which one was tapped.
            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener
                                .onItemChildViewClickListener(
                                        v.getId(), position);
                    }
                }
            });
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener
                                .onItemChildViewClickListener(
                                        v.getId(), position);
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

    /**
     * Adds to the held array itself, so the caller's array grows too. A non-object element stops
     * the loop with the earlier additions kept, and the exception is printed without notifying any
     * change.
     */
    public void append(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything except the element at position is copied into a new array; for example, length 3
     * with position 0 keeps elements 1 and 2. An out-of-range position yields an unchanged copy.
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

    /**
     * Not static, so each holder keeps a reference to its adapter. Its fields are filled in
     * onCreateViewHolder rather than in this constructor.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_orderId;
        TextView tv_orderState;
        TextView tv_amoust;
        TextView tv_send_message;
        TextView tv_send_state;
        TextView tv_action;
        TextView tv_cancel;
        RecyclerView rv_goods;
        LinearLayout ll_send;
        View itemView;
        View ll_content;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
