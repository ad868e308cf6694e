/*
 * Shows the details of one stock order, fetched from the server by the "id" extra, and offers the
 * bottom actions that the state code in the "type" extra allows. onCreate sets up the screen and
 * then hands off to initView. initView chooses the buttons for the state, prepares the goods list
 * and calls initData. initData posts the OrderDetail request and fills the text fields and the
 * list adapter from the reply. The loaded order_object is shared with onClick, which needs it
 * before it can start payment or confirm receipt. Confirm-receipt and cancel/delete post to the
 * server and finish the screen with result 1 on success.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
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

public class InGoodsOrderInfoActivity extends BaseActivity {

    RecyclerView rv_list;
    OrderGoodsListAdapter orderGoodsListAdapter;
    /**
     * Stays null until the detail request succeeds; onClick reads the code, amount, receiver
     * fields and ShopID from it.
     */
    JSONObject order_object;
    JSONArray details_array;
    TextView tv_order_code, tv_receive_name, tv_receive_phone, tv_receive_address;
    /**
     * Read once from the "type" extra, with -1 when absent; only the codes 0, 1, 2 and 5 change
     * the bottom buttons, and any other value leaves them as the layout defines.
     */
    int orderState;

    TextView tv_remark, tv_bottom_action, tv_bottom_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_orderinfo);
        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.rl_1).setVisibility(View.GONE);
        findViewById(R.id.rl_2).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        ((TextView) findViewById(R.id.tv_order_msg_title)).setText("进货信息");
        initView();
    }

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
        // The default -1 matches no case below, so a missing extra keeps both buttons as laid out.
        orderState = getIntent().getIntExtra("type", -1);
        // State 0 shows pay plus cancel, 1 hides the action button, 5 relabels it to confirm
        // receipt, and 2 hides it and shows the cancel button relabelled to delete.
        switch (orderState) {
            case 0:
                tv_bottom_action.setText("去支付");
                tv_bottom_cancel.setText("取消订单");
                tv_bottom_cancel.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_bottom_action.setVisibility(View.GONE);
                break;
            case 5:
                tv_bottom_action.setText("确认收货");
                break;
            case 2:
                tv_bottom_action.setVisibility(View.GONE);
                tv_bottom_cancel.setText("删除订单");
                tv_bottom_cancel.setVisibility(View.VISIBLE);
                break;
        }


        rv_list = (RecyclerView) findViewById(R.id.rv_list);


        // Keeps the list from taking focus away from the rest of the screen.
        rv_list.setFocusable(false);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);


        rv_list.setLayoutManager(manager);

        // Called only after rv_list has its layout manager, because the reply handler attaches the
        // adapter to it.
        initData();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberid", "" + Utils.getLoginId(getContext()));
        // String concatenation turns a missing "id" extra into the text "null" rather than failing
        // here.
        map.put("orderid", "" + getIntent().getStringExtra("id"));
        CustomRequest req = new CustomRequest(Request.Method.POST,
                "http://shopapi.example//ShopOrder/OrderDetail", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed before the reply is parsed, so a parse
                            // failure still leaves it closed.
                            if (dialog.isShowing())
                                dialog.dismiss();

                            // Only a Flag of exactly 1 counts as success; a missing or different
                            // Flag shows the server's Error text instead.
                            if (response.has("Flag")
                                    && response.getInt("Flag") == 1) {

                                order_object = response.getJSONObject("Order");
                                tv_order_code.setText(order_object.getString("OrderCode"));
                                tv_receive_name.setText(order_object.getString("ReceiveName"));
                                tv_receive_phone.setText(order_object.getString("ReceiveTel"));
                                tv_receive_address.setText(order_object.getString("ReceiveAddress"));

                                // When Utils.isEmpty reports the remark empty, the fixed text 无 is
                                // shown in its place.
                                tv_remark.setText(Utils.isEmpty(order_object.getString("Remark")) ? "无" : order_object.getString("Remark"));

                                ((TextView) findViewById(R.id.tv_pay_ment)).setText("" + order_object.getDouble("OrderAmount"));
                                ((TextView) findViewById(R.id.tv_order_time)).setText(order_object.getString("CreateDate"));

                                // The adapter is rebuilt from the Details array on each successful
                                // reply and replaces any earlier one.
                                details_array = response.getJSONArray("Details");
                                orderGoodsListAdapter = new OrderGoodsListAdapter(getContext(), details_array);
                                // Clicks on child views inside list rows are delivered back to
                                // this activity.
                                orderGoodsListAdapter.setOnItemChildViewClickListener(InGoodsOrderInfoActivity.this);
                                rv_list.setAdapter(orderGoodsListAdapter);

                            } else {
                                Utils.showToast(getContext(), response.getString("Error"));
                            }
                        } catch (JSONException e) {
                            // A missing field stops the filling at that point; fields already set
                            // keep their new values and no adapter is attached.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });

        // The dialog is shown before the request is queued, and both callbacks dismiss it when a
        // reply or error arrives.
        dialog.show();
        // The request is tagged with this class's name when it is added to the shared queue.
        MineApplication.getInstance().addToRequestQueue(req, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the payment screen started from onClick; when it returns RESULT_OK,
        // both bottom buttons are hidden.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            tv_bottom_action.setVisibility(View.GONE);
            tv_bottom_cancel.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK, the same as the iv_back button, so both ways out report alike.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.tv_bottom_action:
                    // Taps are ignored until the detail reply has filled order_object.
                    if (order_object == null) break;

                    // Only state 0 leads to payment and only state 5 to confirming receipt; other
                    // states do nothing here.
                    if (orderState == 0) {
                        Intent intent = new Intent(getContext(), OrderOnLinePayActivity.class);
                        String OrderNo = order_object.getString("OrderCode");
                        // The amount is passed as text built from the double, e.g. 12.5 becomes
                        // "12.5".
                        String OrderAmount = "" + order_object.getDouble("OrderAmount");
                        String Phone = order_object.getString("ReceiveTel");
                        String Address = order_object.getString("ReceiveAddress");
                        String Name = order_object.getString("ReceiveName");

                        intent.putExtra("OrderNo", OrderNo);
                        intent.putExtra("OrderAmount", OrderAmount);
                        intent.putExtra("Phone", Phone);
                        intent.putExtra("Address", Address);
                        intent.putExtra("Name", Name);
                        intent.putExtra("in_good", 1);
                        startActivityForResult(intent, 0);

                    } else if (orderState == 5) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("memberid", "" + Utils.getLoginId(getContext()));
                        map.put("orderid", "" + getIntent().getStringExtra("id"));
                        // ShopID is read as an int; if it is missing, the JSONException skips the
                        // request entirely.
                        map.put("shopid", "" + order_object.getInt("ShopID"));
                        CustomRequest req = new CustomRequest(Request.Method.POST,
                                "http://shopapi.example//ShopOrder/GoodOrderReceipt", map,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            if (dialog.isShowing())
                                                dialog.dismiss();

                                            if (response.has("Flag")
                                                    && response.getInt("Flag") == 1) {
                                                // Finishes with result code 1, which differs from
                                                // the RESULT_OK (-1) returned by back.
                                                setResult(1);
                                                finish();
                                            } else {
                                                Utils.showToast(getContext(), response.getString("Error"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                            }
                        });

                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(req, getClass().getName());
                    }
                    break;
                case R.id.tv_bottom_cancel:
                    // The same DelelteOrder request is sent whatever the state, whether the button
                    // reads cancel (state 0) or delete (state 2).
                    HashMap<String, String> map = new HashMap<>();
                    map.put("memberid", "" + Utils.getLoginId(getContext()));
                    map.put("orderid", "" + getIntent().getStringExtra("id"));
                    CustomRequest req = new CustomRequest(Request.Method.POST,
                            "http://shopapi.example//ShopOrder/DelelteOrder", map,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        if (response.has("Flag")
                                                && response.getInt("Flag") == 1) {
                                            setResult(1);
                                            finish();

                                        } else {
                                            Utils.showToast(getContext(), response.getString("Error"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                        }
                    });

                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(req, getClass().getName());
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
