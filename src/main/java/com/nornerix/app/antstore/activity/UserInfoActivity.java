/*
 * Shows the logged-in user's avatar, phone and name, read through the Utils login getters, and
 * lets the name be edited and posted to the UpdateUserInfo endpoint. On a response with flag 1,
 * the returned data string replaces user_info in the sp_config preferences, RESULT_OK is set and
 * the screen closes. Any other flag only toasts the server message. The base class progress dialog
 * is shown before the request is queued and is dismissed in both callbacks.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.CircleNetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 个人资料: 头像, 手机号, 可修改昵称
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Holds the editable name, which is read again when commit is pressed.
     */
    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        CircleNetworkImageView iv_icon = (CircleNetworkImageView) findViewById(R.id.iv_icon);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        // The stored avatar value is appended to the API host. The placeholder shows while the
        // image loads and again if loading fails.
        iv_icon.setImageUrl("http://api.shop.example/" + Utils.getLoginavatar(this), MineApplication.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.tv_phone)).setText(Utils.getLoginTel(this));
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(Utils.getLoginName(this));
    }

    @Override
    public void onClick(View v) {
        // Any click other than commit, such as back, goes to the base class handler.
        if (v.getId() != R.id.btn_commit) {
            super.onClick(v);
            return;
        }
        // An empty name stops here before any request is made. Text made only of spaces is not
        // empty and still passes.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Utils.showToast(getContext(), "请输入昵称");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", "" + Utils.getLoginId(getContext()));
        params.put("Name", et_name.getText().toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//user/UpdateUserInfo", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Checked first so that a dialog that is already closed is left alone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // The message is toasted whether or not the update succeeded. A response
                    // without msg or flag throws, and the exception is only logged.
                    Utils.showToast(getContext(), response.getString("msg"));
                    if (response.getInt("flag") == 1) {
                        // commit writes synchronously, so the new user_info is saved before the
                        // caller receives RESULT_OK.
                        getSharedPreferences("sp_config", MODE_PRIVATE).edit().putString("user_info", response.getString("data")).commit();
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // Shown before queuing so that either callback can dismiss it.
        dialog.show();
        // The class name is used as the request tag in the shared queue.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
