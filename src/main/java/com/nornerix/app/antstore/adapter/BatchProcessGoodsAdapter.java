/*
 * Backs a goods list whose rows can be selected for a batch action, each row showing image, name,
 * price, a stock price that depends on the login type, stock count and a shelf label. A row tap
 * flips that row's selection and reports view id -1, while the decrease and shelf buttons report
 * their own view ids for the host to handle. After a decrease report, SwitchCount edits the count
 * view remembered in clickedCount. getJsonArray collects the selected objects, and refresh, append
 * and remove keep checked lined up with the array.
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

/**
 * Goods list with per-row check state kept in checked, keyed by row position. Each row also has
 * a stock-decrease button and a shelf toggle.
 */
public class BatchProcessGoodsAdapter extends RecyclerView.Adapter<BatchProcessGoodsAdapter.ViewHolder> {

    /**
     * Optional; receives -1 for row taps and the tapped view's id for the decrease and shelf
     * buttons.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    JSONArray array;
    Context context;

    /**
     * Count view of the row whose decrease button was last tapped while its Store was not 0;
     * SwitchCount reads and writes through it.
     */
    TextView clickedCount;

    /**
     * Every index below array.length() must have an entry, because the checks and binding unbox
     * checked.get(i). A missing key gives a NullPointerException.
     */
    private HashMap<Integer, Boolean> checked = new HashMap<>();//控制多选显示

    public BatchProcessGoodsAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
        // Puts an entry for each initial row, so binding can read checked at every position from
        // the start.
        allCheckFalse();
    }

    /**
     * Writes only keys 0 to length-1 and does not redraw; callers must notify the adapter
     * themselves before the checkboxes change.
     */
    public void allCheckFalse() {//将集合的每一个条目的状态设置为false
        for (int i = 0; i < array.length(); i++) {
            this.checked.put(i, false);
        }
    }

    /**
     * The loop runs over the adapter's own array, so every row is checked whatever the argument.
     */
    public void allCheckTrue(JSONArray array) {//将集合的每一个条目的状态设置为true
        // Like allCheckFalse, this does not redraw the rows.
        for (int i = 0; i < this.array.length(); i++) {
            this.checked.put(i, true);
        }
    }

    /**
     * 判断是否全部多选中
     */
    public boolean CheckallCheckTrue() {
        // With no rows flag stays true, so this check and CheckallCheckFalse both report true on
        // an empty list; the loop stops at the first unchecked row.
        boolean flag = true;
        for (int i = 0; i < array.length(); i++) {
            if (!checked.get(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断是否全部未选中
     */
    public boolean CheckallCheckFalse() {
        boolean flag = true;
        for (int i = 0; i < array.length(); i++) {
            if (checked.get(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_batch_process_goods, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The placeholder shows while the image loads and again if loading fails.
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_top_price = (TextView) view.findViewById(R.id.tv_top_price);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.ck_goods_red = (CheckBox) view.findViewById(R.id.ck_goods_red);
        viewHolder.iv_jian = (TextView) view.findViewById(R.id.iv_jian);
        viewHolder.tv_below_market = (TextView) view.findViewById(R.id.tv_below_market);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final JSONObject object = array.getJSONObject(position);
            // ImageUrl is appended to a fixed host prefix and loaded through the application's
            // shared Volley image loader; any missing key throws JSONException, which is logged,
            // and every later step of this bind, click listeners included, is skipped.
            holder.iv_icon.setImageUrl("http://goods-images.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            holder.tv_name.setText(object.getString("GoodName"));
            holder.tv_price.setText(object.getDouble("Price") + "");
            //按登录类型显示对应的库存价格
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                holder.tv_top_price.setText(object.getDouble("StockPrice") + "");
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_top_price.setText(object.getDouble("RealStockPrice1") + "");
            }
            holder.tv_count.setText(object.getInt("Store") + "");

            // State 1 gets one label and every other value the other; the shelf tap below only
            // reports, and changing State is left to the listener.
            if (object.getInt("State") == 1) {
                holder.tv_below_market.setText("下架");
            } else {
                holder.tv_below_market.setText("上架");
            }
            // Both branches set the checkbox, because a recycled holder still carries the previous
            // row's checked state.
            if (checked.get(position)) {//根据条目的选中状态来设置checkbox的选中状况
                holder.ck_goods_red.setChecked(true);
            } else {
                holder.ck_goods_red.setChecked(false);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox's shown state matches checked because binding set it, so
                    // flipping it and writing the same value keeps the two equal.
                    if (holder.ck_goods_red.isChecked()) {
                        holder.ck_goods_red.setChecked(false);
                        checked.put(position, false);
                    } else {
                        holder.ck_goods_red.setChecked(true);
                        checked.put(position, true);
                    }
                    // A full redraw rebinds every row from checked, so the map and the
                    // checkboxes stay in step.
                    notifyDataSetChanged();
                    // Called after the redraw request, so the listener can read the new selection
                    // through getJsonArray or the Checkall methods.
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });

            holder.iv_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // object is the same JSONObject that SwitchCount updates, so once Store
                        // reaches 0 the next tap shows the zero-stock toast instead of reporting.
                        if (object.getInt("Store") != 0) {
                            // The listener must get clickedCount set before it is called, since it may
                            // call SwitchCount next.
                            clickedCount = holder.tv_count;
                            if (onItemChildViewClickListener != null) {
                                onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                            }
                        } else {
                            Utils.showToast(context, "库存为零");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.tv_below_market.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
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

    /**
     * Throws JSONException for a position outside the array.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    public void refresh(JSONArray array) {
        this.array = array;
        // A new map drops all earlier selections, including keys above the new length.
        checked = new HashMap<>();
        allCheckFalse();
        notifyDataSetChanged();
    }

    public void SwitchCount(int position, int good_count) {
        try {
            // The text goes down by 1, and then Store is set to the new text minus good_count. For
            // example, "10" becomes "9" and Store becomes 9 - good_count. If no decrease click
            // happened first, clickedCount is null.
            clickedCount.setText(Integer.parseInt(clickedCount.getText().toString()) - 1 + "");
            // getJSONObject returns the stored object, so the new Store is also seen by the
            // decrease listener captured at bind; the text came from getInt, so parseInt reads a
            // whole number.
            array.getJSONObject(position).put("Store", Integer.parseInt(clickedCount.getText().toString()) - good_count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the objects whose entries are true, in HashMap iteration order, which Java does not
     * promise to be row order; with nothing selected the result is empty.
     */
    public JSONArray getJsonArray() {
        JSONArray selection = new JSONArray();
        try {
            Iterator<Map.Entry<Integer, Boolean>> iter = checked.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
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
                // The key is the index the object has just taken; appending two objects to three
                // rows adds false entries at 3 and 4, and existing selections are kept.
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
        JSONArray array = new JSONArray();
        HashMap<Integer, Boolean> checks = new HashMap<>();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    // array.length() before the put is the new index, so remove(1) on four rows
                    // moves the check values of old rows 2 and 3 to keys 1 and 2.
                    checks.put(array.length(), checked.get(i));
                    array.put(this.array.getJSONObject(i));
                }
            }
            this.array = array;
            checked = checks;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox ck_goods_red;
        NetworkImageView iv_icon;
        TextView tv_name;
        TextView tv_price;
        TextView tv_top_price;
        TextView tv_count;
        TextView iv_jian;
        TextView tv_below_market;

        /**
         * The whole row view, used as the tap target that toggles selection.
         */
        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }

}
