/*
 * Reuses the purpose list's rows and -1 row taps but labels each row with the integer Money value
 * plus a currency suffix, e.g. Money 500 shows "500元".
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取现金额列表, 点击一行回调-1
 */
public class SelectMoneyCountAdapter extends SelectMoneyPurposeAdapter {

    public SelectMoneyCountAdapter(JSONArray array, Context context) {
        super(array, context);
    }

    @Override
    protected String getText(JSONObject object) throws JSONException {
        // getInt throws when Money is missing or not numeric; the parent's bind catches that and
        // skips setting the text.
        return object.getInt("Money") + "元";
    }
}
