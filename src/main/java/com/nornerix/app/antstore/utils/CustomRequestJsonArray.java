/*
 * Form request whose body is parsed as a JSON array.
 */
package com.nornerix.app.antstore.utils;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONArray;

import java.util.Map;

/**
 * 表单POST请求, 返回JSON数组
 */
public class CustomRequestJsonArray extends FormRequest<JSONArray> {

    public CustomRequestJsonArray(int method, String url, Map<String, String> params,
                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    JSONArray parse(String body) throws JSONException {
        // A body that is not a JSON array throws JSONException, which FormRequest turns into a
        // ParseError for the error listener.
        return new JSONArray(body);
    }
}
