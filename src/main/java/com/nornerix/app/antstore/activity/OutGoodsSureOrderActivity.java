/*
 * Confirms a return request for a set of goods chosen on an earlier screen and posts it to the
 * server. onCreate keeps the launching intent in inintent and calls initView. initView shows the
 * goods from the "goods" extra, the total price, and the receiver name, phone and address stored
 * for the logged-in shop. The commit button calls makeOrder, which builds POST parameters from
 * that intent, the stored receiver data and the typed remark. On a Flag of 1 it returns RESULT_OK
 * to the caller and closes.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.InGoodOrderGoodsListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.recycleviewdivider.HorizontalDividerItemDecoration;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.FullyLinearLayoutManager;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutGoodsSureOrderActivity extends BaseActivity {
    /**
     * All four are bound in initView; tv_tottalPrice is filled only when a goods list is passed
     * in.
     */
    TextView tv_name, tv_phone, tv_address, tv_tottalPrice;
    RecyclerView rv_list;
    InGoodOrderGoodsListAdapter adapter;
    EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_goods_sure_order);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // The shared order-confirmation layout is adapted: the edit link is hidden, and the remark
        // input with its separator is shown.
        findViewById(R.id.tv_xiugai).setVisibility(View.GONE);
        findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
        findViewById(R.id.v_et).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("确认订单");
        // Must be set before the commit button can be pressed, because makeOrder reads the goods
        // ID and count strings from it.
        inintent=getIntent();
        initView();
    }

    private void initView() {
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_tottalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setFocusable(false);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).build());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // Without a "goods" extra, the list gets no adapter and the total price stays as
                // the layout default. If the JSON fails to parse, the exception is logged and the
                // price is not set either.
                if (bundle.containsKey("goods")) {
                    JSONArray goodArray = new JSONArray(bundle.getString("goods"));
                    adapter = new InGoodOrderGoodsListAdapter(getContext(), goodArray);
                    rv_list.setAdapter(adapter);
                    // TotalPrice is shown exactly as passed, with no formatting or recalculation
                    // here.
                    tv_tottalPrice.setText(bundle.getString("TotalPrice"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The receiver details come from stored shop data, not from the intent. makeOrder sends
        // these same values, so the screen matches what is posted.
        tv_name.setText(Utils.getShopreceivename(getContext()));
        tv_phone.setText(Utils.getShopreceivetel(getContext()));
        tv_address.setText(Utils.getShopreceiveaddress(getContext()));
    }
    Intent inintent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaves without calling setResult, so the caller receives Android's default
                // cancelled result.
                finish();
                break;
            case R.id.btn_commit:
                makeOrder();
                break;
        }
    }

    private void makeOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("MemberID", "" + Utils.getLoginId(getContext()));
        // Both strings are passed through unchanged. If an extra is absent, "" + null sends the
        // literal text "null".
        params.put("goodIDstr", "" + inintent.getStringExtra("goodIDstr"));
        params.put("GoodCountStr", "" + inintent.getStringExtra("GoodCountStr"));
        params.put("receivename", "" + Utils.getShopreceivename(getContext()));
        params.put("receivetel", "" + Utils.getShopreceivetel(getContext()));
        params.put("receiveaddress", "" + Utils.getShopreceiveaddress(getContext()));
        // The remark is sent as typed and may be empty.
        params.put("remark", et_remark.getText().toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.shop.example//shoporder/ApplyReturnGood/", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only Flag == 1 closes the screen with RESULT_OK. Any other reply shows a
                    // fixed failure toast, ignores the server's message and keeps the screen open
                    // for another attempt.
                    if (response.has("Flag") && response.getInt("Flag") == 1) {
                        Utils.showToast(getContext(), "申请退货成功");
                        OutGoodsSureOrderActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showToast(getContext(), "退货失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before the error text is shown, so the screen becomes
                // usable again after a network failure.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        // Shown before queueing so that both callbacks have a dialog to dismiss. The request is
        // tagged with this class's name.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());

    }
}
