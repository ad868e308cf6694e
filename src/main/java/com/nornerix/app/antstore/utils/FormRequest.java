/*
 * Base class for Volley form requests. It supplies the form fields, turns the raw response into
 * text, and lets a subclass's parse method build the result type. Volley calls getParams to build
 * the body, parseNetworkResponse off the main thread, and deliverResponse with the parsed result,
 * which goes to the listener given at construction.
 */
package com.nornerix.app.antstore.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST请求, 按子类的格式解析返回内容
 */
abstract class FormRequest<T> extends Request<T> {
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    FormRequest(int method, String url, Map<String, String> params,
                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    abstract T parse(String body) throws JSONException;

    /** 值为null的参数不发送 */
    @Override
    protected Map<String, String> getParams() {
        // A new map is built so the caller's map is not changed, and a null params map yields an
        // empty form.
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return form;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parse(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Either failure becomes a ParseError, which Volley sends to the error listener
            // instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
