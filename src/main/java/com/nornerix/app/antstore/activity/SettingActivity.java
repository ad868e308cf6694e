/*
 * Shows the app version code and an auto-login checkbox set from Utils.isAutoLogin; toggling it
 * writes "autologin" to the sp_config preferences at once.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.utils.Utils;

/**
 * 设置: 自动登录(记住密码)和当前版本
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        ((TextView) findViewById(R.id.tv_version)).setText("当前版本: " + Utils.getAppVersionCode(this));
        CheckBox cb_password = (CheckBox) findViewById(R.id.cb_password);
        cb_password.setChecked(Utils.isAutoLogin(this));
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same key that RegisterActivity.onSuccess sets to true; commit writes it
                // synchronously.
                getSharedPreferences("sp_config", MODE_PRIVATE).edit().putBoolean("autologin", isChecked).commit();
            }
        });
    }
}
