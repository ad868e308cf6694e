/*
 * Form request that hands the decoded response body to the listener unchanged.
 */
package com.nornerix.app.antstore.utils;

import com.android.volley.Response;

import java.util.Map;

/**
 * 表单POST请求, 返回原始文本
 */
public class CustomRequestString extends FormRequest<String> {

    public CustomRequestString(int method, String url, Map<String, String> params,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    String parse(String body) {
        // Nothing is parsed here, so only a charset failure in FormRequest can end in a
        // ParseError.
        return body;
    }
}
