/*
 * Lists the goods of an incoming order as read-only RecyclerView rows from a JSONArray, showing
 * image, name, a price chosen by login type, and the ordered count. No click handler is attached
 * to any row. getBuyOrderGoodsParams turns the same array into two comma-joined request parameters
 * holding each good's id and count in row order.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InGoodOrderGoodsListAdapter extends RecyclerView.Adapter<InGoodOrderGoodsListAdapter.ViewHolder> {
    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    LayoutInflater inflater;
    JSONArray array;
    Context context;


    public InGoodOrderGoodsListAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Returns null, after printing the error, when position is out of range or not an object.
     */
    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Inflates the row and caches its views once per holder, with the goods placeholder used while
     * loading and on error.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_good_list, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);


        return viewHolder;
    }


    /**
     * On JSONException the row keeps the values set before the failing key; price uses StockPrice
     * for login types 2 and 4, RealStockPrice1 for 3 and 5, and sets nothing for other types.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            // ImageUrl is always joined to the shop base address, never used as a full address.
            holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            holder.tv_name.setText(object.getString("GoodName"));
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                holder.tv_price.setText(object.getDouble("StockPrice") + "");
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_price.setText(object.getDouble("RealStockPrice1") + "");
            }
            holder.tv_count.setText(object.getInt("Goods_Count") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    /**
     * Builds IdStr and CountStr by adding a comma before each value, then cutting off the first
     * character: items with TopGoodID 5 and 8 and counts 2 and 1 give "5,8" and "2,1". Both lists
     * keep row order, so the nth id pairs with the nth count. An empty array leaves both strings
     * empty and substring(1) throws StringIndexOutOfBoundsException, which is not caught; a
     * JSONException instead returns an empty map.
     */
    public HashMap<String, String> getBuyOrderGoodsParams() {

        HashMap<String, String> params = new HashMap<>();
        String id_Str = "";
        String count_Str = "";
        try {
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                id_Str += "," + object.getInt("TopGoodID");
                count_Str += "," + object.getInt("Goods_Count");
            }
            params.put("IdStr", id_Str.substring(1));
            params.put("CountStr", count_Str.substring(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return params;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_price, tv_count;
        NetworkImageView iv_icon;
        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;


        }

    }
}
