/*
 * Shows one return order passed in as JSON through the "data" intent extra, and can send a
 * confirmation for it to the server. onCreate reuses the order-info layout, hides two rows and
 * relabels the titles, then initView binds the views and calls initData. initData fills the header
 * fields and the goods list from that JSON. The bottom action button appears only for order type
 * 2; clicking it posts the member and order IDs while the inherited dialog is shown. Every exit
 * path, whether back, the back icon or a successful post, returns result code 1 to the caller.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.OrderGoodsListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.FullyLinearLayoutManager;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutGoodsOrderInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_orderinfo);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_1).setVisibility(View.GONE);
        findViewById(R.id.rl_2).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        ((TextView) findViewById(R.id.tv_order_msg_title)).setText("退货信息");
        ((TextView) findViewById(R.id.tv_pay_name)).setText("退货款");
        // Must follow setContentView, because initView looks up views from this layout and then
        // fills them through initData.
        initView();
    }

    /**
     * Bound once in initView and written by initData; they stay null if initView has not run.
     */
    TextView tv_receive_name, tv_receive_phone, tv_receive_address, tv_order_code, tv_remark,
            tv_bottom_cancel, tv_bottom_action;
    RecyclerView rv_list;

    private void initView() {
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_bottom_action = (TextView) findViewById(R.id.tv_bottom_action);
        tv_bottom_cancel = (TextView) findViewById(R.id.tv_bottom_cancel);
        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
        tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
        tv_receive_address = (TextView) findViewById(R.id.tv_receive_address);
        tv_bottom_action.setOnClickListener(this);
        tv_bottom_cancel.setOnClickListener(this);
        // The "type" extra defaults to -1. Only 2 shows the button, labelled as the action; 1 and
        // 3 hide it. Any other value, including the -1 default, leaves the layout's own
        // visibility.
        int orderState = getIntent().getIntExtra("type", -1);
        switch (orderState) {
            case 1:
                tv_bottom_action.setVisibility(View.GONE);
                break;
            case 2:
                tv_bottom_action.setVisibility(View.VISIBLE);
                tv_bottom_action.setText("确认完成");
                break;
            case 3:
                tv_bottom_action.setVisibility(View.GONE);
                break;
        }
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // Keeps the list from taking focus when the screen opens.
        rv_list.setFocusable(false);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        rv_list.setLayoutManager(linearLayoutManager);
        // Runs last, because initData writes into the views bound above and attaches the adapter
        // after the layout manager is set.
        initData();
    }

    JSONObject order_object;
    JSONArray details_array;
    JSONObject jsonObject;
    OrderGoodsListAdapter orderGoodsListAdapter;

    private void initData() {
        try {
            // order_object and jsonObject point to the same parsed object. A missing key in any
            // getString or getDouble below throws JSONException, which skips all later fields and
            // leaves the goods list without an adapter.
            jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            order_object = jsonObject;
            tv_order_code.setText(order_object.getString("OrderCode"));
            tv_receive_name.setText(order_object.getString("ReceiveName"));
            tv_receive_phone.setText(order_object.getString("ReceiveTel"));
            tv_receive_address.setText(order_object.getString("ReceiveAddress"));
            // An empty Remark is shown as the fixed placeholder text instead of a blank field.
            tv_remark.setText(Utils.isEmpty(order_object.getString("Remark")) ? "无" : order_object.getString("Remark"));
            ((TextView) findViewById(R.id.tv_pay_ment)).setText("" + order_object.getDouble("OrderAmount"));
            ((TextView) findViewById(R.id.tv_order_time)).setText(order_object.getString("ApplyDate").replace("T", " "));
            // Each element of Details becomes one row; clicks on a row's child views come back to
            // this activity as their listener.
            details_array = jsonObject.getJSONArray("Details");
            orderGoodsListAdapter = new OrderGoodsListAdapter(getContext(), details_array);
            orderGoodsListAdapter.setOnItemChildViewClickListener(this);
            rv_list.setAdapter(orderGoodsListAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Result code 1 is used for every way of leaving, so the caller cannot tell a back press
        // from a successful confirmation.
        setResult(1);
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    setResult(1);
                    finish();
                    break;
                case R.id.tv_bottom_action: {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("MemberID", "" + Utils.getLoginId(getContext()));
                    // If ID is missing, getInt throws before dialog.show(), so nothing is sent and
                    // the outer catch only logs it.
                    params.put("orderid", "" + jsonObject.getInt("ID"));
                    CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//shoporder/ReturnGood/", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The dialog is dismissed before Flag is read, so it closes even
                                // when parsing the response fails.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Only a Flag of exactly 1 counts as success. Any other Flag, or
                                // no Flag, shows the server's msg; if msg is also absent, the
                                // JSONException is logged and nothing is shown.
                                if (response.has("Flag") && response.getInt("Flag") == 1) {
                                    Utils.showToast(getContext(), "操作成功");
                                    setResult(1);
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
                            // The application context is used here, so the toast does not depend
                            // on this activity still being shown.
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
                        }
                    });
                    // The dialog is shown before the request is queued so that either callback can
                    // dismiss it; both check isShowing first.
                    dialog.show();
                    // The request is tagged with this class's name.
                    MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
