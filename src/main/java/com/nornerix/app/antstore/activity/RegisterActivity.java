/*
 * Registers a new account by phone number. sendCheckCode gets a code from Utils.getCheckCodeFour,
 * keeps it together with the phone it was sent to, and posts both to an SMS endpoint. onClick
 * compares the typed code and phone with those saved values before calling submit. submit adds the
 * referrer phone and push registration ID and hands the map to post. On success, post calls
 * onSuccess, sets RESULT_OK and finishes. submit, post and onSuccess are protected, so a subclass
 * can swap the endpoint or what is saved.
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
import com.nornerix.app.antstore.utils.CustomRequestString;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.CheckCodeButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 注册: 手机号, 短信验证码, 密码和推荐人手机号; 注册成功即登录
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Protected, so subclasses can read the form fields.
     */
    protected EditText et_phone, et_check_code, et_password, et_recommend_phone;
    /**
     * Null until the first send, so commit rejects every code before one has been requested.
     */
    private String checkCode;
    /**
     * The phone the latest code was sent to; a later send overwrites it together with checkCode.
     */
    private String phone_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.tv_title)).setText("注册");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_recommend_phone = (EditText) findViewById(R.id.et_recommend_phone);
        CheckCodeButton bt_get_sms = (CheckCodeButton) findViewById(R.id.bt_get_sms);
        bt_get_sms.setCheckView(et_phone);
        bt_get_sms.setOnSendCheckCodeButtonClick(new CheckCodeButton.OnCheckCodeButtonClick() {
            @Override
            public void onClick() {
                sendCheckCode();
            }
        });
    }

    private void sendCheckCode() {
        String phone = et_phone.getText().toString();
        if (!Utils.isMobileNO(phone)) {
            Utils.showToast(getContext(), "请输入正确的手机号");
            return;
        }
        // A new send replaces the previous code, so only the most recent code is accepted.
        checkCode = Utils.getCheckCodeFour();
        phone_check = phone;
        Map<String, String> params = new HashMap<>();
        params.put("name", "YOUR_SMS_ACCOUNT");
        params.put("pwd", "YOUR_SMS_PASSWORD");
        params.put("dst", phone);
        params.put("msg", checkCode);
        // The response is only logged and no progress dialog is used. Only a network error
        // produces a toast.
        CustomRequestString request = new CustomRequestString(Request.Method.POST, "http://www.139000.com/send/gsend.asp", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.sysout(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_commit) {
            super.onClick(v);
            return;
        }
        String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        // Checks run in this order: empty phone, wrong code, phone changed since sending, short
        // password. If the user edits the phone after a code was sent, the mismatch message
        // appears even when the code is right.
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getContext(), "请输入手机号码");
        } else if (checkCode == null || !checkCode.equals(et_check_code.getText().toString())) {
            Utils.showToast(getContext(), "验证码不正确");
        } else if (!phone.equals(phone_check)) {
            Utils.showToast(getContext(), "注册手机号与发送验证码手机号不一致");
        } else if (password.length() < 6) {
            Utils.showToast(getContext(), "密码至少为六位");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("UserName", phone);
            params.put("Password", password);
            submit(params);
        }
    }

    /** 提交注册; 子类可换成其他接口 */
    protected void submit(Map<String, String> params) {
        // These keys are added to the caller's map, which post later hands to onSuccess.
        params.put("ParentTelNumber", et_recommend_phone.getText().toString());
        // The device's push registration ID is sent with the registration.
        params.put("sid", JPushInterface.getRegistrationID(getApplicationContext()));
        params.put("ostype", "1");
        post("https://api.shop.example//user/Register/", params);
    }

    /**
     * params is final so the success callback can pass the same map to onSuccess.
     */
    protected void post(String url, final Map<String, String> params) {
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // This endpoint uses a lowercase "flag"; any value other than 1 shows the
                    // server's "msg".
                    if (response.getInt("flag") == 1) {
                        // onSuccess runs before setResult. If it throws JSONException, no result
                        // is set and the screen stays open, with the error only logged.
                        onSuccess(response, params);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showToast(getContext(), response.getString("msg"));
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
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /** 注册成功: 保存登录信息 */
    protected void onSuccess(JSONObject response, Map<String, String> params) throws JSONException {
        // Every value is read before commit, so a missing "data", "redbagnum" or "shopid" throws
        // and nothing is saved. Otherwise the login state, credentials and user info are written
        // in one synchronous commit.
        getSharedPreferences("sp_config", MODE_PRIVATE).edit()
                .putInt("old_version", Utils.getAppVersionCode(getContext()))
                .putBoolean("islogin", true)
                .putBoolean("autologin", true)
                .putString("count", params.get("UserName"))
                .putString("password", params.get("Password"))
                .putString("user_info", response.getString("data"))
                .putString("redbagnum", response.getInt("redbagnum") + "")
                .putInt("user_shopid", response.getInt("shopid"))
                .commit();
    }
}
