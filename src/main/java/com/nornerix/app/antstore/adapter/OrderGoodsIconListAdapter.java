/*
 * Shows goods pictures from a JSONArray as a RecyclerView list of network images.
 * onCreateViewHolder sets up each image view with placeholder and error images, and
 * onBindViewHolder loads the picture for the object at the row's index through the application's
 * shared Volley ImageLoader. Taps on the row and taps on the picture both reach the optional
 * OnItemChildViewClickListener with the same arguments. getItem gives callers the raw object for a
 * position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderGoodsIconListAdapter extends RecyclerView.Adapter<OrderGoodsIconListAdapter.ViewHolder> {
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public OrderGoodsIconListAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Returns the JSONObject at position, or null when that index can't be read, so callers must
     * check for null.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_net_work_image, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder declares its own itemView field, which hides the one in
        // RecyclerView.ViewHolder, so it is set here to the same inflated view before
        // onBindViewHolder uses it.
        viewHolder.itemView = view;
        viewHolder.iv_icon = (NetworkImageView) view.findViewById(R.id.iv_img);
        viewHolder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            String path;
            // The url key wins over ImageUrl; with neither key, getString throws and no image or
            // click handling is bound for the row.
            if (object.has("url")) {
                path = object.getString("url");
            } else {
                path = object.getString("ImageUrl");
            }
            // The stored path is relative and is joined to a fixed base address before loading.
            holder.iv_icon.setImageUrl("http://shop.example/" + path, MineApplication.getInstance().getImageLoader());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });
            // The image gets a listener of its own as well as the row, so a tap on the picture
            // also reports -1 and the position.
            holder.iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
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
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

}
