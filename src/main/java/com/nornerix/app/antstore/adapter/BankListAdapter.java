/*
 * Feeds a ListView with bank card objects from a JSON array, writing BankName and BankCardID into
 * the item_account layout. Only the tv_delete view reports to the listener, passing its id and the
 * row position. Taps on the row are left to the ListView's own item click handling. remove
 * rebuilds the array without one index and redraws.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表: 点击删除回调tv_delete, 点击一行由ListView处理
 */
public class BankListAdapter extends BaseAdapter {
    private JSONArray array;
    private Context mContext;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public BankListAdapter(Context mContext, JSONArray array) {
        this.mContext = mContext;
        this.array = array;
    }

    public void setOnItemChildViewClick(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Rebuilds the array without the given index. For example, removing 0 from [a, b] leaves [b],
     * and an index out of range leaves the array unchanged.
     */
    public void remove(int position) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < this.array.length(); i++) {
            if (i != position) {
                array.put(this.array.opt(i));
            }
        }
        this.array = array;
        notifyDataSetChanged();
    }

    public int getCount() {
        return array.length();
    }

    /**
     * Returns the raw element, or null when the position is out of range.
     */
    public Object getItem(int position) {
        return array.opt(position);
    }

    /**
     * The position doubles as the id, so an id changes after remove.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the delete listener below is replaced on every call.
        // Because of this, a reused row never reports an old position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, parent, false);
        }
        try {
            JSONObject object = array.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(object.getString("BankName"));
            ((TextView) convertView.findViewById(R.id.tv_number)).setText(object.getString("BankCardID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    // v is always tv_delete here, because only that view is given this listener.
                    onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                }
            }
        });
        return convertView;
    }
}
