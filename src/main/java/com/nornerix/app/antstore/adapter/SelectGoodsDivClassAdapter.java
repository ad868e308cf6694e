/*
 * Adds nothing to NotDivClassGoodsAdapter: rows, taps and results all come from that class under
 * another name.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * 平台商品多选列表(good/GoodList 的 rows): 与未分类商品列表相同的勾选行, getJsonArray 返回勾选的商品
 */
public class SelectGoodsDivClassAdapter extends NotDivClassGoodsAdapter {

    public SelectGoodsDivClassAdapter(JSONArray array, Context context) {
        super(array, context);
    }
}
