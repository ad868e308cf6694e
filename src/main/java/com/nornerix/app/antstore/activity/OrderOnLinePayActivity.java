/*
 * Shows an order described by intent extras and takes payment with the type chosen in
 * PayTypeSelectAdapter. The commit button branches on that type. 0 means nothing was chosen, 4
 * posts a balance payment to the server, and any other type goes to PaymentService.pay, whose
 * boolean return decides success. Both successful paths end in paid(), which sets RESULT_OK and
 * finishes.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * 在线支付: 余额支付由服务器扣款, 支付宝/微信/银联交给支付平台; 支付成功返回RESULT_OK
 */
public class OrderOnLinePayActivity extends BaseActivity {
    /** InterfaceType: 4余额 2支付宝 1微信 3银联 */
    private static final int[] PAY_TYPES = {4, 2, 1, 3};
    /**
     * Built from PAY_TYPES in onCreate; its current choice is read when commit is pressed.
     */
    private PayTypeSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_online_pay);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("在线支付");
        ((TextView) findViewById(R.id.tv_order_code)).setText(getIntent().getStringExtra("OrderNo"));
        ((TextView) findViewById(R.id.tv_pay_ment)).setText(getIntent().getStringExtra("OrderAmount"));
        ((TextView) findViewById(R.id.tv_receive_name)).setText(getIntent().getStringExtra("Name"));
        ((TextView) findViewById(R.id.tv_receive_phone)).setText(getIntent().getStringExtra("Phone"));
        ((TextView) findViewById(R.id.tv_receive_address)).setText(getIntent().getStringExtra("Address"));
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // The four types are offered in the order they appear in PAY_TYPES.
        adapter = PayTypeSelectAdapter.of(this, PAY_TYPES);
        rv_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Views other than the commit button, such as the back icon, are left to BaseActivity.
        if (v.getId() != R.id.btn_commit) {
            super.onClick(v);
            return;
        }
        // A value of 0 means no type has been selected yet.
        int type = adapter.getPayType();
        if (type == 0) {
            Utils.showToast(getContext(), "请选择支付方式");
        } else if (type == 4) {
            payFromBalance();
        } else if (PaymentService.pay(type, getIntent().getStringExtra("OrderNo"), getIntent().getStringExtra("OrderAmount"))) {
            paid();
        } else {
            Utils.showToast(getContext(), "支付未完成");
        }
    }

    private void payFromBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("OrderNo", getIntent().getStringExtra("OrderNo"));
        // Without an "in_good" extra the default 0 is sent as "0".
        params.put("in_good", "" + getIntent().getIntExtra("in_good", 0));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//order/BalancePay", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // This endpoint reports success with a capitalised "Flag". Any other value
                    // shows the server's "msg". A missing key throws, and the error is only logged
                    // after the dialog is already closed.
                    if (response.getInt("Flag") == 1) {
                        paid();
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

    /**
     * Shared success ending for both balance and channel payments: the caller receives RESULT_OK.
     */
    private void paid() {
        Utils.showToast(getContext(), "支付成功");
        setResult(RESULT_OK);
        finish();
    }
}
