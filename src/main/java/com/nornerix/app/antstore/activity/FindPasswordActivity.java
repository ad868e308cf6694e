/*
 * Reuses the RegisterActivity form for password recovery. It retitles the page and the button,
 * hides the recommender phone field, posts to the FindPassword endpoint, and on success stores the
 * new password locally.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Map;

import com.nornerix.app.antstore.R;

/**
 * 找回密码: 验证手机号后设置新密码, 新密码存入sp_config的password
 */
public class FindPasswordActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        ((TextView) findViewById(R.id.btn_commit)).setText("确定");
        // The recommender phone is not part of recovery, so its field is hidden.
        et_recommend_phone.setVisibility(View.GONE);
    }

    @Override
    protected void submit(Map<String, String> params) {
        // Sends the form's params to the recovery endpoint instead of the register one.
        post("https://api.shop.example//user/FindPassword/", params);
    }

    @Override
    protected void onSuccess(JSONObject response, Map<String, String> params) {
        // The stored value is the Password entry of the params that were sent, not anything read
        // from the reply.
        getSharedPreferences("sp_config", MODE_PRIVATE).edit().putString("password", params.get("Password")).commit();
    }
}
