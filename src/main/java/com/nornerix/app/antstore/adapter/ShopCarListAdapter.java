/*
 * Lists cart entries from a JSONArray with name, price and count, plus minus and plus buttons. The
 * buttons don't edit the data themselves: change works out the proposed count and hands it, with
 * the price and the step, to the fragment given at construction, or when that is null to the
 * Context cast to GoodsDetailsActivity. Once that host has applied the change it calls switchText,
 * which writes the new count into the row, or drops the row when the count is zero or less. A row
 * tap reports -1 with its position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.GoodsDetailsActivity;
import com.nornerix.app.antstore.fragment.YiShopCityFragment;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车弹出层的商品; +/-交给显示购物车的页面(给定的YiShopCityFragment, 否则是作为Context的GoodsDetailsActivity)去更新数量
 */
public class ShopCarListAdapter extends RecyclerView.Adapter<ShopCarListAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    JSONArray array;
    Context context;
    /**
     * May be null; then the context must be a GoodsDetailsActivity, or change throws
     * ClassCastException.
     */
    YiShopCityFragment yiShopCityFragment;

    public ShopCarListAdapter(JSONArray array, Context context, YiShopCityFragment yiShopCityFragment) {
        this.array = array;
        this.context = context;
        this.yiShopCityFragment = yiShopCityFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_car, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Holder fields are set here, not in the holder's constructor.
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JSONObject object = array.optJSONObject(position);
        holder.tv_name.setText(object.optString("GoodName"));
        // Double text after the yuan sign, e.g. 9.9 shows "¥9.9" and 10 shows "¥10.0".
        holder.tv_price.setText("¥" + object.optDouble("Price"));
        // optString turns a numeric count into text, e.g. 3 shows "3".
        holder.tv_count.setText(object.optString("GoodCount"));
        // The two buttons are looked up on every bind because the holder doesn't keep them.
        holder.itemView.findViewById(R.id.iv_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(position, -1);
            }
        });
        holder.itemView.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(position, 1);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            }
        });
    }

    /** delta为1时加一件, 否则减一件 */
    private void change(int position, int delta) {
        JSONObject object = array.optJSONObject(position);
        // The proposed count is the current count plus delta, e.g. GoodCount 2 with delta -1 gives
        // "1"; the row itself is not changed until switchText runs.
        String count = "" + (object.optInt("GoodCount") + delta);
        // The fragment takes priority over the context whenever it was given.
        if (yiShopCityFragment != null) {
            yiShopCityFragment.jiaupdata(position, count, object.optDouble("Price"), delta);
        } else {
            ((GoodsDetailsActivity) context).jiaupdata(position, count, object.optDouble("Price"), delta);
        }
    }

    /** 服务器改好数量后显示新数量, 减到0时去掉这一行 */
    public void switchText(String count, int position) {
        try {
            // count must be integer text; non-numeric text throws NumberFormatException, which
            // this catch does not handle.
            if (Integer.parseInt(count) <= 0) {
                // JSONArray.remove shifts later rows up, e.g. removing position 1 of 3 moves the
                // old row 2 to position 1.
                array.remove(position);
            } else {
                array.getJSONObject(position).put("GoodCount", Integer.parseInt(count));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Full redraw so every row's captured position matches the changed array.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    /**
     * Throws JSONException when the position holds no JSONObject.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_price, tv_count;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
