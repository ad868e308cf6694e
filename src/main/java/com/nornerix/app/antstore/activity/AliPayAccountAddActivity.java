/*
 * Binds an Alipay account for the logged-in member from a holder name, a phone number and the
 * account itself. Three TextWatchers each cache their field's length. After every edit they enable
 * the red commit button only when the name and account are non-empty and the phone has exactly 11
 * characters. On tap, addCount accepts the account only if it passes the mobile-number or the
 * email check. It then sends the POST with the shared progress dialog shown. On flag 1 it returns
 * RESULT_OK and closes; otherwise it shows the server's msg or the network error.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAccountAddActivity extends BaseActivity {

    private EditText et_name;
    private EditText et_phone;
    private EditText et_account;
    private Button btn_commit;
    /**
     * Cached lengths of the three inputs, refreshed in onTextChanged. They start at 0, so the
     * button stays disabled until every field has been typed into.
     */
    private int et_name_l = 0;
    private int et_phone_l = 0;
    private int et_account_l = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_account_add);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_account = (EditText) findViewById(R.id.et_account);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after it. The button
        // then stays inert until a watcher enables it.
        btn_commit.setClickable(false);

        initListenter();

        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("支付宝账户添加");
    }

    //初始化监听器
    private void initListenter() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The length cached here is read by afterTextChanged, which runs after this
                // callback for the same edit.
                et_name_l = et_name.getText().toString().length();

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The same rule is used in all three watchers. For example, a two-letter name, an
                // 11-digit phone and any account enable the button, and trimming the phone to 10
                // digits disables it again. Each watcher updates only its own counter and reads
                // the last cached values of the other two.
                if (et_account_l != 0 && et_phone_l == 11 && et_name_l != 0) {
                    btn_commit.setClickable(true);
                    btn_commit.setBackgroundResource(R.drawable.bg_round_red);
                } else {
                    btn_commit.setClickable(false);
                    // The gray background marks the disabled state so it matches the clickable
                    // flag.
                    btn_commit.setBackgroundResource(R.drawable.bg_round_gray);
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The phone is checked only by length, so any 11 characters satisfy the rule.
                et_phone_l = et_phone.getText().toString().length();

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et_account_l != 0 && et_phone_l == 11 && et_name_l != 0) {
                    btn_commit.setClickable(true);
                    btn_commit.setBackgroundResource(R.drawable.bg_round_red);
                } else {
                    btn_commit.setClickable(false);
                    btn_commit.setBackgroundResource(R.drawable.bg_round_gray);
                }
            }
        });
        // The account may be a phone number or an email; its format is tested only on submit, not
        // while typing.
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                et_account_l = et_account.getText().toString().length();

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et_account_l != 0 && et_phone_l == 11 && et_name_l != 0) {
                    btn_commit.setClickable(true);
                    btn_commit.setBackgroundResource(R.drawable.bg_round_red);
                } else {
                    btn_commit.setClickable(false);
                    btn_commit.setBackgroundResource(R.drawable.bg_round_gray);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // This is reached only while the button is clickable, that is, while the field rule in
            // the watchers holds.
            case R.id.btn_commit:
                addCount();
                break;
        }
    }

    //提交
    private void addCount() {
        // The account must pass at least one of the two checks. Otherwise the else branch shows a
        // format toast and no request is made.
        if (Utils.isMobileNO(et_account.getText().toString()) || Utils.isEmail(et_account.getText().toString())) {
            HashMap<String, String> params = new HashMap<String, String>();
            //memberid	用户ID	memberid	是	int
            //支付宝账号	text	是
            //开户人姓名	text	是
            // 绑定手机号 text 是
            params.put("MemberID", "" + Utils.getLoginId(getContext()));
            // Keys are capitalised as this endpoint reads them, unlike the lowercase memberid used
            // by the list request.
            params.put("AlipayAccount", et_account.getText().toString());
            params.put("FamilyName", et_name.getText().toString());
            params.put("Phone", et_phone.getText().toString());
            CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, "https://service.example//borrow/alipaycardadd", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // Close the progress dialog before acting on the reply so it is
                                // gone whether the add succeeded or not.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // On flag 1, RESULT_OK lets AliPayAccountManageActivity, which
                                // starts this screen with request code 0, reload its list.
                                if (jsonObject.getInt("flag") == 1) {
                                    Utils.showToast(getApplicationContext(), "添加成功");
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Utils.showToast(getContext(), jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                // A reply missing flag or msg ends here. The dialog is already
                                // closed, so the user sees no message and the form stays open.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                }
            });
            // The dialog is shown before the request is queued so it covers the round trip, and
            // both listeners dismiss it.
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(jsonRequest, getClass().getName());

        } else {
            Utils.showToast(getContext(), "请填写正确格式的支付宝账号");
        }
    }
}
