/*
 * Second step of a withdrawal application. The user picks how to receive the money (balance,
 * Alipay account or bank card), accepts the agreement, and submits everything to the bill-add
 * endpoint. onClick keeps the three method checkboxes mutually exclusive. check() turns the Next
 * button on (red) or off (gray) based on the agreement box, the chosen method and whether that
 * method's account label has text. The Alipay account comes back from a picker with code 0 and the
 * card from one with code 1, and a flag 1 reply opens the success page.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

/**
 * 申请提现第二页
 */
public class YiBorrowExtractMoneyApplySecondActivity extends BaseActivity {
    CheckBox cb_yue, cb_alipay, cb_card, check_xieyi;
    TextView tv_next, tv_alipay_account, select_bank_card;
    /**
     * The three ids arrive unchanged from the first step, and alipay_id and bank_id stay null
     * until a picker returns one.
     */
    String uses_id, count_id, back_id, alipay_id, bank_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_borrow_extract_money_apply_second);
        // Joins the same MineApplication.tempactivities list as the first step and leaves it in
        // onDestroy.
        MineApplication.tempactivities.add(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.cb_yue).setOnClickListener(this);
        findViewById(R.id.cb_alipay).setOnClickListener(this);
        findViewById(R.id.cb_card).setOnClickListener(this);
        findViewById(R.id.check_xieyi).setOnClickListener(this);
        findViewById(R.id.tv_hetong).setOnClickListener(this);
        findViewById(R.id.select_bank_card).setOnClickListener(this);
        findViewById(R.id.tv_alipay_account).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("取现申请");
        check_xieyi = (CheckBox) findViewById(R.id.check_xieyi);
        cb_yue = (CheckBox) findViewById(R.id.cb_yue);
        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        cb_card = (CheckBox) findViewById(R.id.cb_card);
        tv_next = (TextView) findViewById(R.id.tv_next);
        select_bank_card = (TextView) findViewById(R.id.select_bank_card);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        // This has to come after the setOnClickListener call above, because that call makes the
        // view clickable. The button then stays off until check() passes.
        tv_next.setClickable(false);
        uses_id = getIntent().getStringExtra("uses_id");
        count_id = getIntent().getStringExtra("count_id");
        back_id = getIntent().getStringExtra("back_id");
    }

    @Override
    protected void onDestroy() {
        MineApplication.tempactivities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Alipay picker returns display text in alipay and the id in alipay_id; the bank
        // picker returns bankName and ID.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            tv_alipay_account.setText(data.getStringExtra("alipay"));
            alipay_id = data.getStringExtra("alipay_id");
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            select_bank_card.setText(data.getStringExtra("bankName"));
            bank_id = data.getStringExtra("ID");
        }
        // Runs even after a cancelled picker, so the button always matches the current checkboxes
        // and labels.
        check();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                apply();
                break;
            case R.id.select_bank_card:
                Intent bankIntent = new Intent(this, BankListActivity.class);
                startActivityForResult(bankIntent, 1);
                break;
            case R.id.cb_yue:
                // Checking one method clears the other two. Unchecking it leaves none checked,
                // which check() treats as not ready.
                if (cb_yue.isChecked()) {
                    cb_alipay.setChecked(false);
                    cb_card.setChecked(false);
                }
                check();
                break;
            case R.id.cb_alipay:
                if (cb_alipay.isChecked()) {
                    cb_yue.setChecked(false);
                    cb_card.setChecked(false);
                }
                check();
                break;
            case R.id.tv_alipay_account:
                Intent alipayIntent = new Intent(this, AliPayAccountManageActivity.class);
                startActivityForResult(alipayIntent, 0);
                break;
            case R.id.cb_card:
                if (cb_card.isChecked()) {
                    cb_yue.setChecked(false);
                    cb_alipay.setChecked(false);
                }
                check();
                break;
            // The agreement box affects only the button state.
            case R.id.check_xieyi:
                check();
                break;
            case R.id.tv_hetong:
                Intent contractIntent = new Intent(getContext(), WebActivity.class);
                contractIntent.putExtra("url", "http://www.store.example//wap/jiejieprot.aspx");
                startActivity(contractIntent);
                break;
        }
    }

    /**
     * Sends the three first-step ids plus the payout way, and adds only the chosen way's account
     * id. For example, card gives GetMoneyWay 3 and BankCardID.
     */
    private void apply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", Utils.getLoginId(getContext()) + "");
        params.put("UsesID", uses_id);
        params.put("GetMoneyId", count_id);
        params.put("StageItemsID", back_id);
        if (cb_yue.isChecked()) {
            params.put("GetMoneyWay", "1");
        } else if (cb_alipay.isChecked()) {
            params.put("GetMoneyWay", "2");
            params.put("AlipayAccountID", alipay_id);
        } else if (cb_card.isChecked()) {
            params.put("GetMoneyWay", "3");
            params.put("BankCardID", bank_id);
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//borrow/antborrowbilladd", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is closed first so it goes away even if reading flag or
                            // msg throws.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Any other flag shows the server's msg and leaves the form filled in
                            // for another try.
                            if (response.getInt("flag") == 1) {
                                Utils.showToast(getApplicationContext(), "申请成功");
                                Intent intent = new Intent(getContext(), YiBorrowExtractMoneyApplySuccessActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Utils.showToast(getApplicationContext(), response.getString("msg"));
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
                // Network failures only show a toast; the form stays as it was so the user can
                // submit again.
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
    }

    private void check() {
        // Ready means the agreement is checked plus one of: balance, Alipay with a non-empty
        // account label, or card with a non-empty bank label. Example: agreement plus balance is
        // enough, with no account picked.
        if (check_xieyi.isChecked() && (cb_yue.isChecked() || (cb_alipay.isChecked() && tv_alipay_account.getText().toString().length() != 0) || (cb_card.isChecked() && select_bank_card.getText().toString().length() != 0))) {
            tv_next.setClickable(true);
            tv_next.setBackgroundResource(R.drawable.bg_round_red);
        } else {
            tv_next.setClickable(false);
            tv_next.setBackgroundResource(R.drawable.bg_round_gray);
        }
    }
}
