/*
 * Shows a merchant's goods as RecyclerView rows bound straight from a JSONArray, one goods object
 * per row, with image, name, price, stock, sales, an in-price picked by login type, and rates as
 * whole percentages. Clicks on the row and on three child views all go to one
 * OnItemChildViewClickListener, carrying the view id (or -1 for the whole row) and the position.
 * The button and minus clicks also record their TextView in clickedView, so the owner can then
 * call SwitchText or SwitchCount to update that view and the backing JSON in place. refresh,
 * append and remove change the array and redraw the whole list.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManageListAdapter extends RecyclerView.Adapter<GoodsManageListAdapter.ViewHolder> {
    /**
     * Only one listener is held; a later call replaces it, and passing null stops every click
     * callback, since each handler checks for null first.
     */
    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * Backing data, one JSONObject per row; getItemCount, binding, SwitchText, SwitchCount and
     * getItem all index into it, and refresh or remove swap it for another array.
     */
    JSONArray array;
    Context context;


    public GoodsManageListAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }


    /**
     * Looks up every child view once per holder and sets the goods placeholder for both loading
     * and error, so onBindViewHolder only fills in data.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_manage, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_jian = (TextView) view.findViewById(R.id.iv_jian);
        viewHolder.tv_share_profit = (TextView) view.findViewById(R.id.tv_share_profit);
        viewHolder.tv_add_market = (TextView) view.findViewById(R.id.tv_add_market);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.tv_sell_count = (TextView) view.findViewById(R.id.tv_sell_count);
        viewHolder.tv_in_price = (TextView) view.findViewById(R.id.tv_in_price);
        viewHolder.tv_return_rata = (TextView) view.findViewById(R.id.tv_return_rata);
        viewHolder.tv_floor_rate = (TextView) view.findViewById(R.id.tv_floor_rate);
        return viewHolder;
    }


    /**
     * A missing or mistyped key throws JSONException, which is only printed, so the row keeps what
     * the earlier steps set and the click handlers below are not attached on that bind.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final JSONObject object = array.getJSONObject(position);
            // ImageUrl is always treated as a relative path and joined to the shop base address.
            holder.iv_icon.setImageUrl("http://shop.example/" + object.getString("ImageUrl"), MineApplication.getInstance().getImageLoader());
            holder.tv_name.setText(object.getString("GoodName"));
            holder.tv_price.setText(object.getDouble("Price") + "");
            holder.tv_count.setText(object.getInt("Store") + "");
            // An empty SumXL string shows 0 without parsing; otherwise the same field is read
            // again as an int.
            holder.tv_sell_count.setText(Utils.isEmpty(object.getString("SumXL")) ? "0" : object.getInt("SumXL") + "");
            // Login types 2 and 4 show StockPrice, types 3 and 5 show RealStockPrice1, and any
            // other type sets no text here.
            if (Utils.getLoginType(context) == 2 || Utils.getLoginType(context) == 4) {
                holder.tv_in_price.setText(object.getDouble("StockPrice") + "");
            } else if (Utils.getLoginType(context) == 3 || Utils.getLoginType(context) == 5) {
                holder.tv_in_price.setText(object.getDouble("RealStockPrice1") + "");
            }
            // Rates are fractions rounded to a whole percent, e.g. 0.29 becomes "29%".
            holder.tv_return_rata.setText(Utils.isEmpty(object.getString("ReturnRate")) ? "0%" : Math.round(object.getDouble("ReturnRate") * 100) + "%");
            // Joins the three rates with commas, an empty one counting as 0: rates 0.1, 0.05 and
            // an empty ThirdRate give "10%,5%,0%".
            holder.tv_floor_rate.setText((Utils.isEmpty(object.getString("FirstRate")) ? "0%," : Math.round(object.getDouble("FirstRate") * 100) + "%,")
                    + (Utils.isEmpty(object.getString("SecondRate")) ? "0%," : Math.round(object.getDouble("SecondRate") * 100) + "%,")
                    + (Utils.isEmpty(object.getString("ThirdRate")) ? "0%" : Math.round(object.getDouble("ThirdRate") * 100) + "%"));
            // State 1 shows one label and any other value shows the other; SwitchText flips
            // between these same two strings and writes State back.
            if (object.getInt("State") == 1) {
                holder.tv_add_market.setText("下架");
            } else {
                holder.tv_add_market.setText("上架");
            }
            // Every listener call reports the position captured at bind time; -1 as the id marks a
            // click on the whole row.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });
            holder.tv_share_profit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                    }
                }
            });
            holder.tv_add_market.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the label before notifying lets the listener respond by calling
                    // SwitchText on this row's view.
                    clickedView = holder.tv_add_market;
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                    }
                }
            });
            holder.iv_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads Store from the captured object, which SwitchCount updates, so once
                        // it is 0 a click only shows a toast and the listener is not called.
                        if (object.getInt("Store") != 0) {
                            // clickedView must point at this row's count view before SwitchCount is
                            // called.
                            clickedView = holder.tv_count;
                            if (onItemChildViewClickListener != null) {
                                onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                            }
                        } else {
                            Utils.showToast(context, "库存为零");
                        }
                    } catch (Exception e) {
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
     * Set only by the button and minus clicks; SwitchText and SwitchCount need a prior click that
     * set it, or clickedView is null.
     */
    TextView clickedView;

    /**
     * Flips the label of the last recorded view between the two state strings and stores State 1
     * or 0 to match in the item at position; a label matching neither string changes nothing.
     * position should be the row clickedView belongs to.
     */
    public void SwitchText(int position) {
        try {
            if (clickedView.getText().toString().equalsIgnoreCase("上架")) {
                array.getJSONObject(position).put("State", 1);
                clickedView.setText("下架");
            } else if (clickedView.getText().toString().equalsIgnoreCase("下架")) {
                array.getJSONObject(position).put("State", 0);
                clickedView.setText("上架");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one off the number shown in clickedView, then stores that new number minus good_count
     * as Store: a shown 10 with good_count 2 becomes "9" on screen and Store 7. The shown text
     * must parse as an int, because NumberFormatException is not caught here.
     */
    public void SwitchCount(int position, int good_count) {
        try {
            clickedView.setText((Integer.parseInt(clickedView.getText().toString()) - 1) + "");
            array.getJSONObject(position).put("Store", Integer.parseInt(clickedView.getText().toString()) - good_count);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets JSONException reach the caller when position is out of range or not an object.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    /**
     * Assigns the caller's array as is, so later edits by SwitchText, SwitchCount or append land
     * in that same array.
     */
    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Adds each object to the current array in place; if an element is not a JSONObject, the ones
     * before it stay added but notifyDataSetChanged is skipped.
     */
    public void append(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {


        }


    }

    /**
     * Builds a new array with every item except index position, so later rows move up by one; a
     * position out of range copies all items. The whole list is redrawn, not just one row.
     */
    public void remove(int position) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i)
                    array.put(this.array.getJSONObject(i));
            }
            this.array = array;
            notifyDataSetChanged();
        } catch (JSONException e) {

        }

    }


    /**
     * item keeps the root row view so onBindViewHolder can attach the whole-row click to it.
     */
    protected final static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_add_market, tv_name, iv_jian, tv_share_profit, tv_price, tv_count, tv_return_rata, tv_floor_rate, tv_sell_count, tv_in_price;
        NetworkImageView iv_icon;
        View item;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;


        }

    }
}
