/*
 * Backs an AdapterView of districts from a fixed JSONArray, showing each object's Name. Only the
 * name TextView gets a click listener, and its tap reports R.id.tv_qu_name with the row position
 * rather than -1. The array is final and there is no refresh, so a new data set needs a new
 * adapter.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;

/**
 * 区(校区)列表; 点击报R.id.tv_qu_name
 */
public class SelectQuAdapter extends BaseAdapter {
    private final Context mContext;
    private final JSONArray array;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public SelectQuAdapter(Context mContext, JSONArray array) {
        this.mContext = mContext;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a non-object entry.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in; otherwise the old row is rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_qu, parent, false);
        }
        // Looked up on every call, since no holder is kept on the view.
        TextView tv_qu_name = (TextView) convertView.findViewById(R.id.tv_qu_name);
        tv_qu_name.setText(array.optJSONObject(position).optString("Name"));
        // Replaced on each call so a recycled row reports its new position.
        tv_qu_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                }
            }
        });
        return convertView;
    }
}
