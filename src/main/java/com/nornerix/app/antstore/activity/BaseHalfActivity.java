/*
 * Shows the page as a full-width panel anchored to the bottom of the screen, wrapping its
 * content's height.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 从底部弹出的半屏页面
 */
public class BaseHalfActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
