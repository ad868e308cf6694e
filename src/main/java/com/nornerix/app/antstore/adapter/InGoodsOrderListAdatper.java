/*
 * Lists orders in a RecyclerView, one row per JSON order showing its code, amount, state label and
 * up to two buttons. Each row also holds a horizontal nested list of goods icons built from the
 * order's Details. Taps on the row, its content area or an icon all reach
 * OnItemChildViewClickListener with id -1 and the order's position, while the two buttons report
 * their own view id. The screen width read in the constructor decides whether the content area or
 * the icon list is brought to the front. refresh, append and remove replace or extend the order
 * array and rebind all rows.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InGoodsOrderListAdatper extends RecyclerView.Adapter<InGoodsOrderListAdatper.ViewHolder> {
    LayoutInflater inflater;
    /**
     * append grows this same JSONArray, so a caller's array passed in grows with it; remove swaps
     * in a new one.
     */
    JSONArray array;
    Context context;
    /**
     * How many icons fit across the screen at 160 pixels each; for example, a 1080-pixel width
     * gives 6.
     */
    int count_visiable;

    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public InGoodsOrderListAdatper(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read once here, so count_visiable keeps the width from construction time.
        int width = wm.getDefaultDisplay().getWidth();
        count_visiable = width / 160;//一屏可显示的商品图标数
    }

    /**
     * Returns the order as an Object, or null when position is out of range or the entry is not an
     * object.
     */
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object=array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_mine_order_list, null);
        ViewHolder holder = new ViewHolder(item);
        holder.ll_content = item.findViewById(R.id.ll_content);
        holder.tv_orderId = (TextView) item.findViewById(R.id.tv_orderId);
        holder.tv_orderState = (TextView) item.findViewById(R.id.tv_orderState);
        holder.tv_amoust = (TextView) item.findViewById(R.id.tv_amoust);
        holder.tv_action = (TextView) item.findViewById(R.id.tv_action);
        holder.tv_cancel = (TextView) item.findViewById(R.id.tv_cancel);
        // Each row gets its own horizontal LayoutManager, since one LayoutManager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.rv_goods = (RecyclerView) item.findViewById(R.id.rv_goods);
        holder.rv_goods.setLayoutManager(manager);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_orderId.setText(object.getString("OrderCode"));
            // Empty amount text shows 0 instead of being parsed with getDouble.
            if (Utils.isEmpty(object.getString("OrderAmount")))
                holder.tv_amoust.setText("0");
            else
                holder.tv_amoust.setText("" + object.getDouble("OrderAmount"));
            int orderState = object.getInt("State");
            // Only states 0, 1, 2 and 5 are handled. The buttons start as the layout has them
            // (action shown, cancel hidden), so a recycled row keeps none from an earlier state.
            holder.tv_action.setVisibility(View.VISIBLE);
            holder.tv_cancel.setVisibility(View.GONE);
            // State 0 shows both buttons, 2 shows only the relabelled cancel button, 5 shows only
            // the action button, and 1 shows neither.
            switch (orderState) {
                case 0://待付款
                    holder.tv_orderState.setText("待付款");
                    holder.tv_action.setText("去支付");
                    holder.tv_cancel.setText("取消订单");
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1://已付款
                    holder.tv_orderState.setText("已付款");
                    holder.tv_action.setVisibility(View.GONE);
                    break;
                case 2://已完成
                    holder.tv_orderState.setText("已完成");
                    holder.tv_action.setVisibility(View.GONE);
                    holder.tv_cancel.setText("删除订单");
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                    break;
                case 5://待确认
                    holder.tv_orderState.setText("待收货");
                    holder.tv_action.setText("确认收货");
                    break;
            }
            // The icons get a new adapter on each bind; a missing Details array throws and skips
            // all the listeners below.
            final JSONArray details = object.getJSONArray("Details");
            OrderGoodsIconListAdapter adapter = new OrderGoodsIconListAdapter(context, details);
            adapter.setOnItemChildViewClickListener(new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(int id, int childPosition) {
                    if (onItemChildViewClickListener != null)
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            });
            holder.rv_goods.setAdapter(adapter);
            // With 6 icons fitting and 4 details the content area goes in front; with 6 or more
            // details the icon list does.
            if (count_visiable > details.length())
                holder.ll_content.bringToFront();
            else holder.rv_goods.bringToFront();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null)
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null)
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                }
            });
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null)
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                }
            });
            // The action and cancel buttons both pass their view id, so the listener can tell them
            // apart; their labels depend on State as set above.
            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null)
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(),position);
                }
            });
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null)
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(),position);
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

    /**
     * This itemView hides the superclass's itemView; the constructor points both at the same root
     * view.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View ll_content;
        TextView tv_orderId;
        TextView tv_orderState;
        TextView tv_amoust;
        TextView tv_action;
        TextView tv_cancel;
        RecyclerView rv_goods;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Uses the caller's array directly and rebinds every row.
     */
    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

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
     * Builds a new array without the order at position; later orders shift down by one, and an
     * out-of-range position keeps every order but still rebinds.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i)
                    rest.put(this.array.getJSONObject(i));
            }
            this.array = rest;
            notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }
}
