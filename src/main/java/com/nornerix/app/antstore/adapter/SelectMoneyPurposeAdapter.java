/*
 * Single-choice list over a JSONArray in which each row's text comes from getText, which
 * subclasses override to show another field, and a row tap reports id -1 with its position. The
 * base class shows the Uses string, while SelectMoneyCountAdapter shows the Money amount. getItem
 * returns the chosen row's object; there is no refresh or append here.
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
 * 取现用途列表(选择金额、分期的列表也用它的行), 点击一行回调-1
 */
public class SelectMoneyPurposeAdapter extends RecyclerView.Adapter<SelectMoneyPurposeAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public SelectMoneyPurposeAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    /** 行上显示的文字 */
    protected String getText(JSONObject object) throws JSONException {
        // getString throws JSONException when Uses is missing; onBindViewHolder catches it.
        return object.getString("Uses");
    }

    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_money, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // If the object or its field can't be read, the error is logged and the text is not set
        // for this bind.
        try {
            holder.tv_name.setText(getText(array.getJSONObject(position)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try, so a row stays tappable even when its text failed.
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
     * One text view only; subclasses share this holder and the item_select_money layout.
     */
    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
