/*
 * Lists goods from a JSONArray, showing name, stock, price, sales count and a second price chosen
 * by login type, with a checkbox on each row for selection. Selection lives in the checked map
 * from row index to boolean rather than in the views, so it survives holder recycling. The
 * constructor, refresh, append and remove each add or rebuild entries so that every row index has
 * one. Tapping a row flips its entry, tells the optional listener (-1 and the position) and
 * rebinds every row. getJsonArray collects the objects whose entry is true.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotDivClassGoodsAdapter extends RecyclerView.Adapter<NotDivClassGoodsAdapter.ViewHolder> {

    //选择商品缓存集合
    private HashMap<Integer, Boolean> checked = new HashMap<>();

    public void setOnItemChildViewClickListener(
            OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public NotDivClassGoodsAdapter(JSONArray array, Context ctx) {
        this.array = array;
        this.context = ctx;
        // Must run after array is set. It creates a false entry for each index, and binding and
        // the CheckallCheck methods read and unbox those entries.
        allCheckFalse();
    }

    /*
    初始化false集合
     */
    public void allCheckFalse() {
        // Sets only indices 0 to length-1 of the held array, leaving any higher keys as they are.
        // It does not trigger a redraw.
        for (int i = 0; i < array.length(); i++) {
            checked.put(i, false);

        }
    }

    /*
        初始化true集合
         */
    public void allCheckTrue(JSONArray array) {
        // Uses the length of the array passed in, not the held one; for example, passing 3
        // elements marks indices 0 to 2 true. Nothing is redrawn until notifyDataSetChanged is
        // called.
        for (int i = 0; i < array.length(); i++) {
            checked.put(i, true);

        }
    }

    /*
    判断出是否全部都是true
     */
    public boolean CheckallCheckTrue() {
        // Returns false at the first unselected index. An empty list counts as all selected.
        for (int i = 0; i < array.length(); i++) {
            if (checked.get(i) == false) {
                return false;
            }
        }
        return true;

    }

    /*
   判断出是否全部都是false
    */
    public boolean CheckallCheckFalse() {
        // Returns false at the first selected index. An empty list counts as none selected.
        for (int i = 0; i < array.length(); i++) {
            if (checked.get(i) == true) {
                return false;
            }
        }
        return true;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent. The placeholder image is shown both while an image loads and
        // when loading fails.
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_not_div_class_goods, null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.iv_icon = (NetworkImageView) v.findViewById(R.id.iv_icon);
        viewHolder.iv_icon
                .setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon
                .setErrorImageResId(R.mipmap.goods_icon_place);

        viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
        viewHolder.tv_count = (TextView) v.findViewById(R.id.tv_count);
        viewHolder.tv_price = (TextView) v.findViewById(R.id.tv_price);
        viewHolder.tv_top_price = (TextView) v.findViewById(R.id.tv_top_price);
        viewHolder.tv_sell_count = (TextView) v.findViewById(R.id.tv_sell_count);
        viewHolder.ck_goods_red = (CheckBox) v.findViewById(R.id.ck_goods_red);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_name.setText(object.getString("GoodName"));
            holder.tv_count.setText("" + object.getInt("Store"));
            holder.tv_price.setText("" + object.getDouble("Price"));


            // A SumXL string that Utils.isEmpty accepts shows 0; any other value must parse as an
            // int.
            holder.tv_sell_count.setText(Utils.isEmpty(object.getString("SumXL")) ? "0" : "" + object.getInt("SumXL"));

            // Login types 2 and 4 show StockPrice, and types 3 and 5 show RealStockPrice1. Any
            // other type leaves the field untouched, so a recycled row keeps its earlier value.
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                holder.tv_top_price.setText("" + object.getDouble("StockPrice"));
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_top_price.setText("" + object.getDouble("RealStockPrice1"));
            }
            //判断是否选中  true显示对号，否则显示空白
            if (checked.get(position) == false) {
                holder.ck_goods_red.setChecked(false);
            } else {
                holder.ck_goods_red.setChecked(true);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles based on the checkbox's current look, then writes the same state
                    // into the map. The full rebind afterwards redraws every row from the map.
                    if (holder.ck_goods_red.isChecked()) {
                        holder.ck_goods_red.setChecked(false);
                        checked.put(position, false);
                    } else {
                        holder.ck_goods_red.setChecked(true);
                        checked.put(position, true);
                    }
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener.onItemChildViewClickListener(
                                -1, position);
                    }
                    notifyDataSetChanged();
                }
            });

            // NetworkImageView loads the ImageUrl path appended to a fixed base address through
            // the application's shared image loader. A failed load shows the placeholder.
            holder.iv_icon.setImageUrl("http://goods.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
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
        NetworkImageView iv_icon;
        TextView tv_name;
        TextView tv_count;
        TextView tv_price;
        TextView tv_top_price;
        TextView tv_sell_count;
        CheckBox ck_goods_red;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }

    public void refresh(JSONArray array) {
        this.array = array;
        // A fresh map drops the selections keyed to the old rows before the new rows get false
        // entries.
        checked = new HashMap<>();
        allCheckFalse();
        notifyDataSetChanged();
    }

    //判断jsonArray每条数据如果是true那么拿出来放到集合当中
    public JSONArray getJsonArray() {
        JSONArray selection = new JSONArray();
        try {
            // HashMap iteration order isn't defined, so the result need not follow row order. An
            // entry whose index lies past the array throws, which stops collection and returns
            // what was gathered so far.
            Iterator<Map.Entry<Integer, Boolean>> iter = checked.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                //entry.getKey() 商品位置
                //entry.getValue() 商品的选中状态
                if (entry.getValue()) {
                    int position = entry.getKey();
                    JSONObject object = array.getJSONObject(position);
                    selection.put(object);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selection;
    }

    public void append(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                this.array.put(array.getJSONObject(i));
                // Each new element's index is the array length minus one after the put; for
                // example, 3 existing rows plus 2 new ones give false entries at 3 and 4.
                checked.put(this.array.length() - 1, false);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }


    /**
     * The array is replaced, and checked is rebuilt on the new indices, so selections stay on
     * their rows.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        HashMap<Integer, Boolean> checks = new HashMap<>();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    // For example, checked {0:true, 1:false, 2:true} with position 1 moves rows 0
                    // and 2 to indices 0 and 1, and both stay true.
                    checks.put(rest.length(), checked.get(i));
                    rest.put(this.array.getJSONObject(i));
                }
            }
            this.array = rest;
            checked = checks;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
}
