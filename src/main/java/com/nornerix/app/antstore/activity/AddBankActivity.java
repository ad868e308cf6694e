/*
 * Lets the user add a bank card for the logged-in member from a holder name, a card number and a
 * bank chosen in SelectBankActivity. Tapping the bank row starts SelectBankActivity with request
 * code 1, and onActivityResult copies the returned icon name, bank name and bank type into the
 * views and the BankType field. The commit button checks the three inputs in turn, then asks for
 * confirmation in an AppDialog. Only on confirm does it send the POST, with BaseActivity's shared
 * progress dialog shown. A flag of 1 in the reply sets RESULT_OK and closes the screen; any other
 * flag shows the server's msg.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.AppDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity {

    EditText et_name;
    EditText et_number;
    TextView tv_bankName;
    ImageView iv_bankIcon;
    /**
     * Bank type code from the picker. It is -1 while no bank is chosen, and commit refuses to go
     * on while it is below zero.
     */
    int BankType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_account_add);

        // The activity itself is the click listener, so every tap here ends up in onClick below.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_action).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("添加银行卡");

        // init has to run after setContentView because it looks up views in that layout.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void init() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_account);
        tv_bankName = (TextView) findViewById(R.id.tv_bank_card);
        iv_bankIcon = (ImageView) findViewById(R.id.iv_bankIcon);

        findViewById(R.id.view_selectBank).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's reply (request code 1) with RESULT_OK is handled. A back press returns
        // RESULT_CANCELED and leaves any earlier choice in place.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            iv_bankIcon.setVisibility(View.VISIBLE);
            tv_bankName.setVisibility(View.VISIBLE);
            String bankIcon = data.getExtras().getString("bankIcon");
            // The picker sends a drawable name, not an id, so it is resolved at run time against
            // this package's mipmap resources; an unknown name resolves to 0.
            iv_bankIcon.setImageResource(getResources().getIdentifier(bankIcon, "mipmap", getPackageName()));
            String bankName = data.getExtras().getString("bankName");
            tv_bankName.setText(bankName);
            // getInt gives 0 if the extra is absent, which would still pass the BankType < 0 check
            // on commit.
            BankType = data.getExtras().getInt("bankType");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view_selectBank:
                Intent intent = new Intent(this, SelectBankActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_commit:
                // Checks run in the order name, card number, bank. The first one that fails shows
                // its toast and stops the commit.
                String name = et_name.getText().toString();
                if (Utils.isEmpty(name)) {
                    Utils.showToast(this, "请输入持卡人姓名");
                    return;
                }
                final String bankNumber = et_number.getText().toString();
                if (Utils.isEmpty(bankNumber)) {
                    Utils.showToast(this, "请输入卡号");
                    return;
                }
                final String bankName = tv_bankName.getText().toString();
                // The label and the type are set together in onActivityResult, so both must be
                // present before anything is sent.
                if (Utils.isEmpty(bankName) || BankType < 0) {
                    Utils.showToast(this, "请选择开户银行");
                    return;
                }
                // Nothing is sent until the confirm button is tapped; clickcancel leaves the form
                // as it was.
                AppDialog appDialog = new AppDialog(this, "提示", "请确认添加信息的准确性", "添加", "取消", new AppDialog.DialogButtonOnClickListener() {
                    @Override
                    public void clickconfirm() {

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("memberid", "" + Utils.getLoginId(getContext()));
                        params.put("BankName", bankName);
                        params.put("BankCardID", bankNumber);
                        params.put("AccountHolder", name);
                        params.put("BankType", BankType + "");

                        CustomRequest post = new CustomRequest(Request.Method.POST, "https://service.example//borrow/bankcardadd", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            // Dismiss the progress dialog first so it never stays
                                            // up after a reply. A reply without flag or msg throws
                                            // JSONException, which is only logged.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // On flag 1, RESULT_OK tells the caller that a card
                                            // was added before this screen closes.
                                            if (jsonObject.getInt("flag") == 1) {
                                                Utils.showToast(getApplicationContext(), "添加成功");
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                Utils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                                            }
                                        } catch (JSONException e) {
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
                        // The dialog is shown before the request is queued so it covers the whole
                        // round trip, and both listeners close it.
                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(post, getClass().getName());

                    }

                    @Override
                    public void clickcancel() {

                    }
                });
                appDialog.show();
                break;
        }
    }
}
