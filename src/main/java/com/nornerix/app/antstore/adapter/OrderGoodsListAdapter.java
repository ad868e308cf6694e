/*
 * Lists ordered goods from a JSONArray as RecyclerView rows showing picture, name, price and
 * count, with an optional action view on the right. Rows are created with cached views in
 * onCreateViewHolder and filled in onBindViewHolder from the object at the same index, accepting
 * several key names for the image and the name. setVisiable decides whether the action view is
 * shown and only takes effect on the next bind, since it sends no change notice. Taps on the
 * action view go to the listener with that view's id. getBuyOrderGoodsParams turns the whole list
 * into two comma-separated request values.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息
 */
public class OrderGoodsListAdapter extends RecyclerView.Adapter<OrderGoodsListAdapter.ViewHolder> {
    JSONArray array;
    Context context;
    LayoutInflater inflater;
    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * Read on every bind; false hides the action view but keeps its space.
     */
    boolean isVisiable = false;//是否显示右边

    public OrderGoodsListAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    /**
     * Returns the object at position, or null when it can't be read.
     */
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_good_list, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.tv_action = (TextView) view.findViewById(R.id.tv_action);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            if (object.has("url")) {
                // Image keys are tried in the order url, ImageUrl, GoodImg; each holds a path
                // joined to a fixed base address, and with none of them the base address alone is
                // loaded.
                holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("url"), MineApplication.getInstance().getImageLoader());
            } else if (object.has("ImageUrl")) {
                holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            } else if (object.has("GoodImg")) {
                holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("GoodImg"), MineApplication.getInstance().getImageLoader());
            } else {
                holder.iv_icon.setImageUrl("http://shop.example/", MineApplication.getInstance().getImageLoader());
            }

            // GoodName is preferred and Name is the fallback; if neither exists, getString throws
            // and the rest of the row is left unbound.
            if (object.has("GoodName")) {
                holder.tv_name.setText(object.getString("GoodName"));
            } else {
                holder.tv_name.setText(object.getString("Name"));
            }
            if (isVisiable) {
                holder.tv_action.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so rows keep the same layout whether or not the
                // action is shown.
                holder.tv_action.setVisibility(View.INVISIBLE);
            }
            // Concatenation prints the double as Java does, e.g. a Price of 12 shows as "12.0" and
            // 12.5 as "12.5".
            holder.tv_price.setText(object.getDouble("Price") + "");
            // The count shown comes from GoodCount, while getBuyOrderGoodsParams reads
            // Goods_Count.
            holder.tv_count.setText(object.getInt("GoodCount") + "");
            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        // Passes the action view's own id rather than -1, so the listener can tell
                        // an action tap apart from a row tap.
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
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

    protected class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView iv_icon;
        View item;
        TextView tv_name, tv_price, tv_count, tv_action;


        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
        }
    }

    /**
     * Builds IdStr and CountStr from each item's ID and Goods_Count (the key getSelectGoods in
     * OutGoodsManageAdapter writes), in array order; e.g. items with ID 7 and 9 and counts 1 and 3
     * give IdStr "7,9" and CountStr "1,3".
     */
    public HashMap<String, String> getBuyOrderGoodsParams() {
        HashMap<String, String> params = new HashMap<>();
        String idStr = "", countStr = "";
        try {
            for (int n = 0; n < array.length(); n++) {
                JSONObject object = array.getJSONObject(n);
                idStr += "," + (object.getInt("ID"));
                countStr += "," + (object.getInt("Goods_Count"));
            }
            // substring(1) drops the leading comma; an empty array gives empty strings.
            params.put("IdStr", idStr.isEmpty() ? "" : idStr.substring(1));
            params.put("CountStr", countStr.isEmpty() ? "" : countStr.substring(1));
        } catch (JSONException e) {
            // Reached when an item lacks ID or Goods_Count; neither key has been put yet, so the
            // returned map is empty.
            e.printStackTrace();
        }
        return params;
    }
}
