/*
 * Lets the user request a withdrawal of a typed amount to either an Alipay account or a bank card.
 * The two checkboxes act as one choice between the two targets. The account or card is picked on
 * separate screens, and their results come back through onActivityResult. check() runs after every
 * amount edit, checkbox click and returned result to decide whether the next button is enabled.
 * Pressing that button calls apply(), which posts the amount and the chosen target, shows a
 * progress dialog during the request and, on success, opens a confirmation screen and closes this
 * one.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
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

public class MoneyBagExtractMoneyApplyActivity extends BaseActivity {

    private String alipay_id;
    /**
     * Card id returned by the bank list screen. It is sent as bankcard when the card option is
     * chosen and stays null until a card has been picked.
     */
    private String bank_id;
    private CheckBox cb_alipay;
    private CheckBox cb_card;
    private EditText et_money;
    private TextView tv_next;
    private TextView select_bank_card;
    private TextView tv_alipay_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_bag_extract_money_apply);

        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        // Alipay is the default target, so the card box starts unchecked.
        cb_alipay.setChecked(true);
        cb_card = (CheckBox) findViewById(R.id.cb_card);
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_money = (EditText) findViewById(R.id.et_money);

        /**
         * click event
         */
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.cb_alipay).setOnClickListener(this);
        findViewById(R.id.cb_card).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.select_bank_card).setOnClickListener(this);
        findViewById(R.id.tv_alipay_account).setOnClickListener(this);

        // These two must be assigned before the first check() call below, which reads their text.
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        select_bank_card = (TextView) findViewById(R.id.select_bank_card);
        ((TextView) findViewById(R.id.tv_title)).setText("提现申请");
        ((TextView) findViewById(R.id.tv_action)).setText("提现明细");
        // Every edit of the amount re-runs check(), so clearing the field disables the next button
        // at once.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                check();
            }
        });
        et_money.setCursorVisible(true);
        // Initial pass: with an empty amount the button starts gray and unclickable.
        check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the Alipay account screen and 1 from the bank list, matching
        // the codes passed in onClick.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            tv_alipay_account.setText(data.getStringExtra("alipay"));
            tv_alipay_account.setText(data.getStringExtra("alipay"));
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            select_bank_card.setText(data.getStringExtra("bankName"));
            // The card name is shown on screen while its id is kept separately for apply().
            bank_id = data.getStringExtra("ID");
        }

        // Runs for every returned result, including cancelled ones, so the button state matches
        // whatever is on screen now.
        check();
    }

    /**
     * Enables the next button only when an amount is typed and the checked target has non-empty
     * text. Otherwise the button is made unclickable and gray.
     */
    private void check() {
        if (et_money.getText().toString().length() != 0) {
            // && binds tighter than ||, so this reads as (Alipay checked with an account shown) or
            // (card checked with a card shown). For example, an amount of 100 with Alipay checked
            // but no account gives false.
            if (cb_alipay.isChecked() && tv_alipay_account.getText().toString().length() != 0
                    || cb_card.isChecked() && select_bank_card.getText().toString().length() != 0) {
                tv_next.setClickable(true);
                tv_next.setBackgroundResource(R.drawable.bg_round_red);
            } else {
                tv_next.setClickable(false);
                tv_next.setBackgroundResource(R.drawable.bg_round_gray);
            }
        } else {
            tv_next.setClickable(false);
            tv_next.setBackgroundResource(R.drawable.bg_round_gray);
        }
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
            case R.id.tv_next:
                apply();
                break;
            case R.id.select_bank_card:
                Intent intent = new Intent(this, BankListActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_action:
                intent = new Intent(this, ExtractMoneyInOutDetailsActivity.class);
                startActivity(intent);
                break;
            // Clicking one box clears the other, so at most one is checked. Clicking an already
            // checked box unchecks it and leaves neither checked, which check() then treats as
            // disabled.
            case R.id.cb_alipay:
                if (cb_card.isChecked()) {
                    cb_card.setChecked(false);
                }
                check();
                break;
            case R.id.tv_alipay_account:
                intent = new Intent(this, AliPayAccountManageActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.cb_card:
                if (cb_alipay.isChecked()) {
                    cb_alipay.setChecked(false);
                }
                check();
                break;
        }
    }

    /**
     * Builds the form for the withdraw request. Type 2 sends the Alipay account text and type 3
     * sends the stored bank id.
     */
    private void apply() {
        // userid	用户id
        // ctypeid	用户类型
        // money	提现金额
        // type	提现类型（2：提现到支付宝，3：提现到银行卡）
        // alipayaccount	提现到支付宝时的支付宝账号
        // bankcard	提现到银行卡时的银行卡id

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("userid", "" + Utils.getLoginId(getContext()));
        parameters.put("ctypeid", "" + Utils.getCtypeId(getContext()));
        // The amount is sent as typed, with no parsing here.
        parameters.put("money", et_money.getText().toString());
        if (cb_alipay.isChecked()) {
            parameters.put("type", "2");
            parameters.put("alipayaccount", tv_alipay_account.getText().toString());
        } else if (cb_card.isChecked()) {
            parameters.put("type", "3");
            parameters.put("bankcard", bank_id);
        }

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "https://api.example//user/WithDrawApply",
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The dialog is dismissed before parsing, so it closes even if a field
                            // is missing.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A flag of 1 means success. Any other value shows the server's msg
                            // and keeps the form open for another try.
                            if (jsonObject.getInt("flag") == 1) {
                                Utils.showToast(getApplicationContext(), "申请成功");
                                Intent intent = new Intent(getContext(), YiBorrowExtractMoneyApplySuccessActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Utils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A missing flag or msg only prints the trace, and the user sees no
                            // toast.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // VolleyErrorHelper turns the network failure into a readable message for the
                // toast.
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError,
                        getApplicationContext()));
            }
        });
        // The dialog is shown before queueing, and both callbacks dismiss it.
        dialog.show();
        // The request is tagged with this activity's class name in the shared application queue.
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, this.getClass().getName());
    }
}
