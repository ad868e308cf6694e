/*
 * Turns SelectGoodsDivClassListAdapter into a single-choice list. Tapping a row selects it and
 * colours it text_red, while the others use text_black, and reports -1 with the position.
 * getJsonArray wraps the selected element, if there is one, in a new array.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.View;

import com.nornerix.app.antstore.R;

import org.json.JSONArray;

/**
 * 店铺分类单选列表: 点击一行即选中(标红), getJsonArray 返回选中的分类
 */
public class DivClassGoodsHalfAdapter extends SelectGoodsDivClassListAdapter {
    /**
     * -1 means nothing is selected. refresh resets it, so the index never points into a replaced
     * array.
     */
    int selected = -1;

    public DivClassGoodsHalfAdapter(JSONArray array, Context context) {
        super(array, context);
    }

    @Override
    public void refresh(JSONArray array) {
        selected = -1;
        super.refresh(array);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The colour is set on every bind, so a recycled row does not keep an old red.
        holder.tv_name.setTextColor(context.getResources().getColor(position == selected ? R.color.text_red : R.color.text_black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                // Redraws every row so that the previously selected row turns black again.
                notifyDataSetChanged();
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            }
        });
    }

    /**
     * Returns an empty array when nothing is selected and a one-element array otherwise. For
     * example, a selection of 2 gives [array[2]].
     */
    public JSONArray getJsonArray() {
        JSONArray selection = new JSONArray();
        if (selected != -1) {
            selection.put(array.opt(selected));
        }
        return selection;
    }
}
