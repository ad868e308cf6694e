/*
 * Keeps the category list's binding (TypeName text and -1 row taps) but inflates a row layout that
 * also has rename and delete icons. The ISVISIBLE flag shows or hides both icons together, and a
 * tap on either icon reports that icon's view id with the row position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;

import org.json.JSONArray;

/**
 * 店铺分类编辑列表: 点击一行回调 -1; 编辑状态下显示 iv_update(改名) 和 iv_delete(删除)
 */
public class GoodsDivClassEditorAdapter extends SelectGoodsDivClassListAdapter {
    /**
     * Read only at bind time, so after setISVISIBLE the caller must rebind the rows (e.g.
     * notifyDataSetChanged) before the icons change.
     */
    boolean ISVISIBLE;

    public GoodsDivClassEditorAdapter(JSONArray array, Context context) {
        super(array, context);
    }

    public boolean getISVISIBLE() {
        return ISVISIBLE;
    }

    public void setISVISIBLE(boolean ISVISIBLE) {
        this.ISVISIBLE = ISVISIBLE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This layout must also contain R.id.tv_name, which the parent's ViewHolder looks up, as
        // well as iv_update and iv_delete.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_div_class_editor, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Sets the name and the -1 row click first; the loop then adds the icon behaviour.
        super.onBindViewHolder(holder, position);
        // Each pass captures its own id, so a delete tap on row 2 reports (R.id.iv_delete, 2).
        for (final int id : new int[]{R.id.iv_update, R.id.iv_delete}) {
            View view = holder.itemView.findViewById(id);
            view.setVisibility(ISVISIBLE ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(id, position);
                    }
                }
            });
        }
    }
}
