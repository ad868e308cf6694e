/*
 * Lists category objects from a JSON array by their TypeName in a RecyclerView. Every row tap
 * reports -2 and the position to the registered listener, and the owner reads the tapped category
 * back with getItem. refresh swaps in a new array and redraws.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类弹窗中的店铺分类列表(ShopOrder/GoodTypeList); 点击分类行回调 -2 (-1 留给商品行)
 */
public class DivClassDataAdapter extends RecyclerView.Adapter<DivClassDataAdapter.ViewHolder> {
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public DivClassDataAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout width and height attributes are not
        // turned into layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_div_class, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's constructor looks nothing up, so tv_name is set here. Every holder
        // therefore gets its view from this method.
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_name.setText(array.optJSONObject(position).optString("TypeName"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    // The constant -2 is reported in place of a view id, so the listener can tell
                    // these taps apart from other rows.
                    onItemChildViewClickListener.onItemChildViewClickListener(-2, position);
                }
            }
        });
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
     * Throws JSONException when the element at this position is not an object.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
