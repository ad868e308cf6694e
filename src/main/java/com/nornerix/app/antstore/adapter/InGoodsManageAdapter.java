/*
 * Shows goods as rows of a RecyclerView, each with a count field and minus and plus buttons, and
 * keeps the typed counts in the backing JSONArray. A parallel boolean array marks the rows whose
 * count is above zero. The count field's focus listener checks each count against TopStore, writes
 * it back as Goods_Count, updates the row's flag and notifies OnItemValueChangleListener. Taps go
 * to OnItemChildViewClickListener, with -1 for the row or the tapped view's id for minus and plus,
 * and updateItem stores counts changed outside the field. refresh, append and remove keep the flag
 * array in line with the rows, and getSelectGoods reads it back.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.nornerix.app.antstore.listener.OnItemValueChangleListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class InGoodsManageAdapter extends RecyclerView.Adapter<InGoodsManageAdapter.ViewHolder> {
    /**
     * Row data. append adds into this same JSONArray, so a caller's array passed to the
     * constructor or refresh grows with it, while remove swaps in a new one.
     */
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;
    OnItemValueChangleListener onItemValueChangleListener;
    /**
     * One flag per row, index-aligned with array: true when that row's Goods_Count is above zero.
     */
    boolean[] selectGoods;
    /**
     * Result of the latest focus-change check, shared by all rows; clear() returns it.
     */
    boolean countAccepted;
    /**
     * Count field that last gained focus, kept so clear() can tell whether an edit is still open.
     */
    EditText focusedCount;
    public void setOnItemValueChangleListener(OnItemValueChangleListener onItemValueChangleListener) {
        this.onItemValueChangleListener = onItemValueChangleListener;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Flags start all false, so no row counts as selected until its count is checked or updateItem
     * sets it, even when rows already carry a Goods_Count.
     */
    public InGoodsManageAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
        // refresh and append size the flag array again, so it always covers every row.
        this.selectGoods = new boolean[array.length()];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View references are looked up once per holder here and reused by onBindViewHolder for
        // every row that holder shows.
        View v = LayoutInflater.from(context).inflate(R.layout.item_in_goods_manage, null);
        ViewHolder holder = new ViewHolder(v);
        holder.iv_icon = (NetworkImageView) v.findViewById(R.id.iv_icon);
        // The same placeholder shows while loading and when loading fails.
        holder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        holder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
        holder.tv_stock = (TextView) v.findViewById(R.id.tv_stock);
        holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
        holder.tv_top_price = (TextView) v.findViewById(R.id.tv_top_price);
        holder.et_count = (EditText) v.findViewById(R.id.et_count);
        holder.iv_minus = (ImageView) v.findViewById(R.id.iv_minus);
        holder.iv_plus = (ImageView) v.findViewById(R.id.iv_plus);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // object and position are captured by the listeners below, so a later tap or focus
            // change works on the values from this bind.
            final JSONObject object = array.getJSONObject(position);
            holder.iv_icon.setImageUrl("http://img.example/" + object.getString("ImageUrl"),
                    MineApplication.getInstance().getImageLoader());
            holder.tv_name.setText(object.getString("GoodName"));
            holder.tv_price.setText("" + object.getDouble("Price"));
            /**
             * 按登录类型显示对应价格
             */
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                // Login type 2 or 4 shows StockPrice; 3 or 5 takes RealStockPrice1 below; any
                // other type sets no top price.
                holder.tv_top_price.setText("" + object.getDouble("StockPrice"));
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_top_price.setText("" + object.getDouble("RealStockPrice1"));

            }
            holder.tv_stock.setText("" + object.getInt("Store"));
            // A row without Goods_Count shows 0. The field is set on every bind, so a recycled
            // holder does not keep another row's count.
            int count = 0;
            if (object.has("Goods_Count")) {
                count = object.getInt("Goods_Count");
            }
            Log.e("select", String.valueOf(selectGoods[position]));
            holder.et_count.setText("" + count);
            // A row tap reports id -1, which the listener can tell apart from the minus and plus
            // view ids.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });
            // +/- first commits a count still being typed, so they count on from the typed value.
            holder.iv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                    }
                }
            });
            holder.iv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                    }
                }
            });
            // Validation runs when focus is gained and again when it is lost, so the count is
            // checked and written back on both edges. The focused field is remembered in focusedCount so
            // clear() can force the last edit to commit.
            holder.et_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusedCount = (EditText) v;

                    }
                    // The outer try catches JSONException from TopStore or put; the inner catch
                    // handles empty or non-numeric text.
                    try {
                        try {
                            // Below 0 resets to 0; up to TopStore is accepted; above TopStore is
                            // capped at TopStore. For example, TopStore 8 and input 12 shows a
                            // toast and sets the field to 8. countAccepted records whether the typed
                            // value was accepted unchanged.
                            if (Integer.parseInt(holder.et_count.getText().toString()) < 0) {
                                Utils.showToast(context,"数量错误");
                                holder.et_count.setText("0");
                                countAccepted = false;
                            }else if (Integer.parseInt(holder.et_count.getText().toString()) <= object.getInt("TopStore")) {//库存充足
                                countAccepted = true;
                            } else if (Integer.parseInt(holder.et_count.getText().toString()) > object.getInt("TopStore")) {
                                Utils.showToast(context,"库存不足");
                                holder.et_count.setText("" + object.getInt("TopStore"));
                                countAccepted = false;
                            }
                            // The field is parsed again after any reset, so the stored count is
                            // the shown one: input -3 stores 0, and input 12 with TopStore 8
                            // stores 8.
                            object.put("Goods_Count", Integer.parseInt(holder.et_count.getText().toString()));
                            // A stored count of 0 unselects the row; any positive count selects
                            // it.
                            selectGoods[position]=object.getInt("Goods_Count")<=0?false:true;
                            // Replaces the entry at the same index with the updated object.
                            array.put(position, object);
                            if (onItemValueChangleListener != null)
                                onItemValueChangleListener.onItemValueChangleListener();
                        }catch (NumberFormatException e){
                            // Empty or non-numeric text, such as a cleared field, resets to 0 and
                            // unselects the row, and the value listener is still notified.
                            holder.et_count.setText("0");
                            object.put("Goods_Count", 0);
                            selectGoods[position] = false;
                            if (onItemValueChangleListener != null)
                                onItemValueChangleListener.onItemValueChangleListener();
                        }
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

    /**
     * Flags are rebuilt all false for the new rows.
     */
    public void refresh(JSONArray array) {
        this.array = array;
        this.selectGoods = new boolean[array.length()];
        notifyDataSetChanged();
    }

    /**
     * object must hold Goods_Count; without it getInt throws, and nothing is stored or notified.
     */
    public void updateItem(int index, JSONObject object) {
        try {
            selectGoods[index] = object.getInt("Goods_Count") > 0 ? true : false;
            array.put(index, object);
            // Rebinds every row, which also resets each shown count field from the stored
            // Goods_Count.
            notifyDataSetChanged();
            if (onItemValueChangleListener != null) onItemValueChangleListener.onItemValueChangleListener();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array of the flagged rows in list order; an empty list or no flags gives an
     * empty array.
     */
    public JSONArray getSelectGoods() {
        JSONArray selection = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                if (selectGoods[i]) selection.put(array.getJSONObject(i));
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
            }
            // copyOf keeps the old flags and pads the new rows with false: 3 rows flagged {true,
            // false, true} plus 2 appended become {true, false, true, false, false}.
            selectGoods = Arrays.copyOf(selectGoods, this.array.length());
            notifyDataSetChanged();
        } catch (JSONException e) {
        }

    }

    /**
     * The array is replaced, and selectGoods is rebuilt on the new indices, so selections stay on
     * their rows.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        // flags keeps the old length, one slot more than the remaining rows: remove(1) on flags
        // {a, b, c, d} yields {a, c, d, false}.
        boolean[] flags = new boolean[selectGoods.length];
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    // rest.length() is the next free index, so each kept flag moves down with its
                    // row.
                    flags[rest.length()] = selectGoods[i];
                    rest.put(this.array.getJSONObject(i));
                }
            }
            this.array = rest;
            selectGoods = flags;
            notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }

    /**
     * Returns whether the edit in the focused count field was accepted unchanged. Clearing focus
     * runs the focus listener synchronously, so countAccepted is updated before it is returned. With no
     * focused field it returns true.
     */
    public boolean clear() {
        if (focusedCount != null && focusedCount.hasFocus()) {
            focusedCount.clearFocus();
            return countAccepted;
        } else {
            return true;
        }
    }

    /**
     * Returns null when index is out of range or the entry is not an object.
     */
    public JSONObject getItem(int index) {
        JSONObject object=null;
        try {
            object= array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * item is the root view, used for the whole-row tap.
     */
    protected final static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        NetworkImageView iv_icon;
        TextView tv_name;
        TextView tv_stock;
        TextView tv_price;
        TextView tv_top_price;
        EditText et_count;
        ImageView iv_minus;
        ImageView iv_plus;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
