/*
 * Form request whose body is parsed as a JSON object.
 */
package com.nornerix.app.antstore.utils;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 表单POST请求, 返回JSON对象
 */
public class CustomRequest extends FormRequest<JSONObject> {

    public CustomRequest(int method, String url, Map<String, String> params,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    JSONObject parse(String body) throws JSONException {
        // A body that is not a JSON object throws JSONException, which FormRequest turns into a
        // ParseError for the error listener.
        return new JSONObject(body);
    }
}
