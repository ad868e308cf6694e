/*
 * Single-choice floor list: each row shows the Name of one JSONArray object, and a tap anywhere on
 * the row reports id -1 with its position. refresh swaps in a new array and redraws, and getItem
 * returns the chosen object.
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
 * 楼层列表(只选楼层); 点击一行报-1
 */
public class SelectFloorSampleAdapter extends RecyclerView.Adapter<SelectFloorSampleAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    JSONArray array;
    Context context;

    public SelectFloorSampleAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the row layout with SelectQuAdapter, so the name view here is tv_qu_name, not
        // tv_name.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_qu, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Holder fields are set here, not in the holder's constructor.
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_qu_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_name.setText(array.optJSONObject(position).optString("Name"));
        // Set again on each bind so a recycled row reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    /**
     * Replaces the reference; the previous array object is not modified.
     */
    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Throws JSONException rather than returning null for a non-object entry.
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
