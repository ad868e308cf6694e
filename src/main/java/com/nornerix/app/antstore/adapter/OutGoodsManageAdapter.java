/*
 * Lets a user pick how many of each listed good to take out of stock, keeping one count per row in
 * a map keyed by row index. onBindViewHolder shows each object's picture, name, stock and a price
 * chosen by login type, and wires plus and minus buttons and a count field that are checked
 * against the object's Store value. Typed counts are committed by a focus listener, and clear()
 * forces that commit by clearing focus on the last focused field, then reports whether the value
 * was accepted. getSelectGoods and getJsonArray read the map to return the rows with a non-zero
 * count, and refresh, append and remove keep the map's keys in step with array indices.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
 * ---货品出库，商品选货列表适配器
 */
public class OutGoodsManageAdapter extends RecyclerView.Adapter<OutGoodsManageAdapter.ViewHolder> {
    /**
     * Backing data; the count map's keys are indices into this array, so any change to it must
     * rebuild or extend the map.
     */
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * focusedCount is the last count field to gain focus, so clear() can commit a pending edit.
     */
    EditText focusedCount;
    /**
     * Result of the last focus-change check: true only when the typed count was within 0 to Store;
     * non-numeric text leaves it as it was.
     */
    boolean countAccepted = false;


    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public OutGoodsManageAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
        // Field initialisers run before the constructor body, so Count already exists when it is
        // filled here.
        allCountFalse();
    }

    /**
     * Gives every current row a count of "0", so later Integer.parseInt(Count.get(i)) calls find a
     * value for each index.
     */
    private void allCountFalse() {
        for (int i = 0; i < array.length(); i++)
            Count.put(i, "0");
    }

    // 按位置保存每个商品的出库数量
    private HashMap<Integer, String> Count = new HashMap<Integer, String>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_out_goods_manage, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.et_count = (EditText) view.findViewById(R.id.et_count);
        viewHolder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
        viewHolder.iv_jian = (ImageView) view.findViewById(R.id.iv_jian);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final JSONObject object = array.getJSONObject(position);
            // A full http address is used as it is; otherwise the path is joined to a fixed base
            // address.
            if (object.getString("ImageUrl").startsWith("http")) {
                holder.iv_icon.setImageUrl(object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            } else {
                holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            }
            holder.tv_name.setText(object.getString("GoodName"));
            holder.tv_count.setText(object.getString("Store"));
            // Login types 2 and 4 show StockPrice, 3 and 5 show RealStockPrice1, and any other
            // type leaves the price text untouched.
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                holder.tv_price.setText(object.getDouble("StockPrice") + "");
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_price.setText(object.getDouble("RealStockPrice1") + "");
            }

            // The field shows the stored count for this index, so a recycled row shows its own
            // row's value.
            holder.et_count.setText(Count.get(position));

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });
            holder.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits any count still being typed in a focused field before reading the
                    // map, so the step starts from the typed value.
                    clear();
                    try {
                        /**
                         * 计算出当前库存购买量+1是否<=库存量
                         */
                        if (Integer.parseInt(Count.get(position)) != object.getInt("Store")) {
                            // Because the test is inequality with Store, a count of 2 with Store 3
                            // becomes 3, and at 3 the stock toast is shown instead.
                            Count.put(position, (Integer.parseInt(Count.get(position)) + 1) + "");
                            // Rebinds all rows so the field shows the new count.
                            notifyDataSetChanged();
                        } else {
                            Utils.showToast(context, "库存不足");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.iv_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    try {
                        // A good with no stock can't be decreased at all; otherwise a count of 0
                        // is kept from going negative, and e.g. 2 steps down to 1.
                        if (object.getInt("Store") != 0) {
                            if (Integer.parseInt(Count.get(position)) != 0) {
                                Count.put(position, (Integer.parseInt(Count.get(position)) - 1) + "");
                                notifyDataSetChanged();
                            } else {
                                Utils.showToast(context, "不可为负数");
                            }
                        } else {
                            Utils.showToast(context, "库存为0");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // Typed values are validated and stored when focus changes; +/- commit a value still
            // being edited first, so they count on from it.
            holder.et_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only a field gaining focus is remembered, but the checks below run both when
                    // focus is gained and when it is lost.
                    if (hasFocus) {
                        focusedCount = (EditText) v;
                    }
                    try {
                        // Each branch sets the field and the map together; e.g. with Store 5,
                        // typing 8 sets both to 5 and countAccepted to false, while typing 4
                        // stores "4" and sets it to true.
                        if (Integer.parseInt(holder.et_count.getText().toString()) < 0) {
                            Utils.showToast(context, "数量错误");
                            holder.et_count.setText("0");
                            Count.put(position, "0");
                            countAccepted = false;
                        } else if (Integer.parseInt(holder.et_count.getText().toString()) <= object.getInt("Store")) {
                            Count.put(position, holder.et_count.getText().toString());
                            countAccepted = true;
                        } else if (Integer.parseInt(holder.et_count.getText().toString()) > object.getInt("Store")) {
                            Utils.showToast(context, "库存不足");
                            holder.et_count.setText(object.getInt("Store") + "");
                            Count.put(position, object.getInt("Store") + "");
                            countAccepted = false;
                        }
                    } catch (NumberFormatException e) {
                        // Empty or non-numeric text is replaced by 0 without changing
                        // countAccepted.
                        holder.et_count.setText("0");
                        Count.put(position, "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_count, tv_name, tv_price;
        EditText et_count;
        View item;
        NetworkImageView iv_icon;
        ImageView iv_add, iv_jian;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }

    /**
     * Clearing focus runs the focus listener above, which checks and stores the typed count, so
     * the returned flag reflects that edit; with no focused count field nothing is pending and
     * true is returned.
     */
    public boolean clear() {
        if (focusedCount != null && focusedCount.hasFocus()) {
            focusedCount.clearFocus();
            return countAccepted;
        }
        return true;
    }

    /**
     * Returns the live map itself, so changes made by callers change the adapter's counts.
     */
    public HashMap<Integer, String> getData() {
        return Count;
    }

    /**
     * Walks rows in index order and, for each non-zero count, writes it into that row's own object
     * as Goods_Count; the returned array holds those same objects, so the backing data changes
     * too.
     */
    public JSONArray getSelectGoods() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (Integer.parseInt(Count.get(i)) != 0) {
                    JSONObject object = this.array.getJSONObject(i).put("Goods_Count", Integer.parseInt(Count.get(i)));
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public void refresh(JSONArray array) {
        this.array = array;
        // A fresh map with every index of the new array at zero, so earlier selections are
        // dropped.
        Count = new HashMap<Integer, String>();
        allCountFalse();
        notifyDataSetChanged();
    }

    public JSONArray getJsonArray() {
        // Collects the objects whose count is non-zero without adding Goods_Count; their order
        // follows the HashMap's iteration, which need not be row order.
        JSONArray selection = new JSONArray();


        try {
            Iterator<Map.Entry<Integer, String>> iter = Count.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, String> entry = iter.next();
                // A row is chosen when its count is not zero, as in getSelectGoods.
                if (Integer.parseInt(entry.getValue()) != 0) {
                    int key = entry.getKey();
                    JSONObject object = array.getJSONObject(key);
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
            for (int n = 0; n < array.length(); n++) {
                this.array.put(array.getJSONObject(n));
                // Each appended object gets count "0" at its new last index, keeping one map entry
                // per row.
                Count.put(this.array.length() - 1, "0");
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }

    }

    /**
     * The array is replaced, and Count is rebuilt on the new indices, so counts stay on their rows.
     */
    public void remove(int position) {

        JSONArray array = new JSONArray();
        HashMap<Integer, String> counts = new HashMap<Integer, String>();
        try {
            for (int n = 0; n < this.array.length(); n++) {
                if (position != n) {
                    // array.length() before the put is the kept row's new index; e.g. removing row
                    // 1 from rows 0, 1 and 2 moves row 2's count to key 1.
                    counts.put(array.length(), Count.get(n));
                    array.put(this.array.getJSONObject(n));
                }
            }
            this.array = array;
            Count = counts;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }

    }
}
