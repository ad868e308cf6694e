/*
 * Lists floors from a JSONArray, each row showing the object's Name with two action labels. The
 * apply label's wording depends on Utils.getCtypeId: 1 picks one text, any other value the other.
 * Taps on either label go to the listener with the tapped view's id (R.id.tv_hezi or
 * R.id.tv_apple) and the row position; the rest of the row sets no click listener. refresh
 * replaces the data, and getItem returns a row's object for the caller to act on.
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
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼层(社区的楼栋)列表: tv_hezi打开该层的蚁盒子, tv_apple申请层主(楼主)
 */
public class SelectFloorAdapter extends RecyclerView.Adapter<SelectFloorAdapter.ViewHolder> {
    /**
     * Optional; while null, label taps are dropped.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    JSONArray array;
    Context context;

    public SelectFloorAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_floor, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's fields are filled here rather than in its constructor, so every holder used
        // in binding must come from this method.
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_hezi = (TextView) view.findViewById(R.id.tv_hezi);
        viewHolder.tv_apple = (TextView) view.findViewById(R.id.tv_apple);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_name.setText(array.optJSONObject(position).optString("Name"));
        // Re-evaluated on every bind, so a different getCtypeId result shows once rows are
        // rebound.
        holder.tv_apple.setText(Utils.getCtypeId(context) == 1 ? "申请层主" : "申请楼主");
        // One listener serves both labels; v.getId() tells the caller which one was tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                }
            }
        };
        holder.tv_hezi.setOnClickListener(listener);
        holder.tv_apple.setOnClickListener(listener);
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
     * Throws JSONException when the position holds no JSONObject.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    /**
     * Its fields stay null until onCreateViewHolder assigns them.
     */
    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_hezi, tv_apple;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
