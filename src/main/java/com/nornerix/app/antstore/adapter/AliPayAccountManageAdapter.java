/*
 * Binds a JSON array of account objects to rows of the item_account layout, showing AlipayAccount
 * and FamilyName. Each row reports clicks to the registered listener along with the row position.
 * A tap on tv_delete reports tv_delete's id, and any other tap on the row reports -1. The owner
 * replaces the whole array with refresh, drops a single row with remove, and reads row data back
 * through getItem.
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
 * 支付宝账户列表: 点击删除回调tv_delete, 点击一行回调-1
 */
public class AliPayAccountManageAdapter extends RecyclerView.Adapter<AliPayAccountManageAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public AliPayAccountManageAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /**
     * Throws JSONException when the element at this position is not an object or the position is
     * out of range.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Copies every other element into a new array, so the rows after the removed one move up by
     * one. For example, removing 1 from [a, b, c] leaves [a, c]. A position outside the array
     * copies everything and removes nothing.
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject object = array.getJSONObject(position);
            // The account goes into tv_name and the family name into tv_number. A missing key
            // skips the rest of this text binding, and the exception is only logged.
            holder.tv_name.setText(object.getString("AlipayAccount"));
            holder.tv_number.setText(object.getString("FamilyName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One listener serves both the delete button and the row, telling them apart by the id of
        // the clicked view.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    // The position is captured at bind time. After remove, notifyDataSetChanged
                    // rebinds the rows, so the captured positions are refreshed.
                    onItemChildViewClickListener.onItemChildViewClickListener(v.getId() == R.id.tv_delete ? R.id.tv_delete : -1, position);
                }
            }
        };
        holder.tv_delete.setOnClickListener(listener);
        // tv_delete handles its own click, so a delete tap does not also reach this row listener.
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    /**
     * Caches the three text views so that binding does not look them up again.
     */
    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_number, tv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }
}
