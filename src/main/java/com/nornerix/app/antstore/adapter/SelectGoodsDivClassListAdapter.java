/*
 * Shows category rows from a JSONArray, each displaying the object's TypeName, and reports a row
 * tap as id -1 with its position. Data is replaced by refresh or extended by append, and getItem
 * returns a row's object. GoodsDivClassEditorAdapter extends this class and reuses its fields,
 * holder and binding, so changes here reach both lists.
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
 * 分类列表(平台分类 good/GoodTypeList 的 rows): 点击一行回调 -1
 */
public class SelectGoodsDivClassListAdapter extends RecyclerView.Adapter<SelectGoodsDivClassListAdapter.ViewHolder> {
    /**
     * Package-visible so the editor subclass can report its icon taps through the same listener.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    /**
     * Also used by the subclass to inflate its own row layout.
     */
    Context context;

    public SelectGoodsDivClassListAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }

    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Adds into the existing array object rather than a copy; e.g. 20 loaded rows plus a page of
     * 20 fills positions 0 to 39.
     */
    public void append(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            this.array.put(array.opt(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subclasses may inflate another layout, but it must hold an R.id.tv_name TextView for the
        // holder.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_div_class, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A missing TypeName shows as empty text instead of failing.
        holder.tv_name.setText(array.optJSONObject(position).optString("TypeName"));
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

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per inflated view, in whichever layout the adapter inflated.
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
