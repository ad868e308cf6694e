/*
 * Shows the guide and, as soon as it opens, saves the current app version code as old_version in
 * sp_config; tapping commit closes it.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.utils.Utils;

/**
 * 新版本引导页, 每个版本只显示一次
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // Saving on open marks the guide as seen even if the user leaves with back.
        getSharedPreferences("sp_config", MODE_PRIVATE).edit()
                .putInt("old_version", Utils.getAppVersionCode(this)).commit();
    }

    @Override
    public void onClick(View v) {
        // Only btn_commit is given this listener, so it is the only view that closes the page.
        finish();
    }
}
