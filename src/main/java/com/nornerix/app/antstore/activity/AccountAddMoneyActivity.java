/*
 * Tops up the account balance. The user types an amount and picks one of the pay types in the
 * list, then taps commit. PaymentService.pay is called first, and only when it returns true is the
 * amount posted to the Recharge endpoint along with the member id and pay type. A reply with flag
 * 1 sets RESULT_OK and closes the page. Any other reply, or a network error, only shows a toast.
 * The loading dialog from BaseActivity is shown before the request and dismissed in both
 * callbacks.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.PayTypeSelectAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.payment.PaymentService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 余额充值: 输入金额, 经支付宝/微信/银联支付, 支付成功后入账并返回RESULT_OK
 */
public class AccountAddMoneyActivity extends BaseActivity {
    /** InterfaceType: 2支付宝 1微信 3银联 (充值不能用余额支付) */
    private static final int[] PAY_TYPES = {2, 1, 3};
    /**
     * Holds the pay-type choice; onClick treats a type of 0 as nothing selected.
     */
    private PayTypeSelectAdapter adapter;
    private EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add_money);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("充值");
        et_money = (EditText) findViewById(R.id.et_money);
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // Builds the selectable list from the codes in PAY_TYPES.
        adapter = PayTypeSelectAdapter.of(this, PAY_TYPES);
        rv_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Clicks other than commit go to BaseActivity, which closes the page on iv_back.
        if (v.getId() != R.id.btn_commit) {
            super.onClick(v);
            return;
        }
        String money = et_money.getText().toString();
        int type = adapter.getPayType();
        // The amount is checked before the pay type, so an empty amount wins even when no type is
        // picked; the text is sent exactly as typed, with no numeric parsing here.
        if (money.length() == 0) {
            Utils.showToast(getContext(), "请输入充值金额");
        } else if (type == 0) {
            Utils.showToast(getContext(), "请选择支付方式");
        } else if (PaymentService.pay(type, "CZ" + Utils.getLoginId(getContext()) + System.currentTimeMillis(), money)) {
            recharge(money, type);
        } else {
            Utils.showToast(getContext(), "支付未完成");
        }
    }

    private void recharge(String money, int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("money", money);
        params.put("paytype", "" + type);
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//user/Recharge", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    Utils.showToast(getContext(), response.getString("msg"));
                    // The server msg is toasted for success and failure alike; only flag 1 closes
                    // the page with RESULT_OK.
                    if (response.getInt("flag") == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply without msg or flag only logs the exception; the dialog has already
                    // been dismissed above.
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
        // The dialog is shown before queueing so it covers the whole request.
        dialog.show();
        // Tagging with the class name lets BaseActivity.onDestroy cancel the request if the page
        // closes first.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
