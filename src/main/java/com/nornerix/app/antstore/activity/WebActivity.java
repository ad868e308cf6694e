/*
 * Loads the address from the "url" extra into a WebView that uses WebViewBaseClient. JavaScript is
 * enabled only when the "js" extra is true, and the title is set to the app name.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.utils.WebViewBaseClient;

/**
 * 网页: 打开传入的url, js为true时启用JavaScript
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.iv_back).setOnClickListener(this);
        WebView wv_detail = (WebView) findViewById(R.id.wv_detail);
        // The extra defaults to false, so JavaScript stays off unless the caller asks for it.
        wv_detail.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("js", false));
        wv_detail.setWebViewClient(new WebViewBaseClient());
        wv_detail.loadUrl(getIntent().getStringExtra("url"));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
    }
}
