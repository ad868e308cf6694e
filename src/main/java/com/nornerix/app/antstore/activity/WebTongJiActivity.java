/*
 * Reuses WebActivity's page loading and only replaces the title the parent sets.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * 店铺统计: 网页打开传入的url
 */
public class WebTongJiActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the parent inflates the layout and sets the app-name title that
        // is overwritten next.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("店铺统计");
    }
}
