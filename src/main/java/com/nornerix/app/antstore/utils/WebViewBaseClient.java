/*
 * Keeps link navigation inside the same WebView.
 */
package com.nornerix.app.antstore.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在本页面内打开链接的WebViewClient
 */
public class WebViewBaseClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView the load was handled here, after it was started with
        // loadUrl above.
        return true;
    }
}
