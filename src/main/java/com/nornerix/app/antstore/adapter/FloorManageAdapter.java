/*
 * Shows floor-manager applications from a JSONArray in a RecyclerView, one row per object, with
 * name, phone and a floor-plus-room line. Callers replace the data with refresh or extend it with
 * append, and read a row's object back through getItem. A tap anywhere on a row goes to the shared
 * OnItemChildViewClickListener as id -1 with the row position, so the caller can tell whole-row
 * taps apart from child-view ids.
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
 * 层主申请列表: 点击一行回调-1
 */
public class FloorManageAdapter extends RecyclerView.Adapter<FloorManageAdapter.ViewHolder> {
    /**
     * Optional; while null, row taps are ignored.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * Backing data for both the row count and binding, so it must be non-null once the adapter is
     * attached.
     */
    JSONArray array;
    Context context;

    public FloorManageAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Unlike the opt calls used in binding, this throws JSONException when the position holds no
     * JSONObject.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    /**
     * Stores the new array by reference and redraws every row.
     */
    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Elements are copied into the current array object, so the array given to the constructor or
     * refresh grows too; e.g. 10 rows plus 5 more gives new rows at positions 10 to 14.
     */
    public void append(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            this.array.put(array.opt(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_floor_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JSONObject object = array.optJSONObject(position);
        // optString gives empty text for a missing key instead of throwing.
        holder.tv_name.setText(object.optString("FamilyName"));
        holder.tv_phone.setText(object.optString("UserName"));
        // Floor name and room number are joined with no separator, e.g. "A" and "101" show as
        // "A101".
        holder.tv_floor.setText(object.optString("FloorName") + object.optString("RoomNum"));
        // A new listener is set on each bind, so a recycled view reports the position it was last
        // bound to.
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
     * Finds the three TextViews once per inflated row so binding doesn't search the view tree
     * again.
     */
    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_phone, tv_floor;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_floor = (TextView) itemView.findViewById(R.id.tv_floor);
        }
    }
}
