/*
 * Shows one order's details: it reads the order id and state from the launching Intent, posts to
 * the order-detail endpoint, and fills the receiver, amount and remark views and a goods list from
 * the reply. The "type" state decides which bottom buttons show and what they do. State 0 opens
 * the online pay screen for a result, state 5 posts a receipt confirmation, and the cancel button
 * posts a delete request. The order JSON is stored in fields on success and read later by the
 * click handlers, so those handlers need the detail reply to have arrived first. The inherited
 * dialog is shown before each request and dismissed in both its success and error callbacks.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 我的订单详情
 */
public class MineOrderInfoActivity extends BaseActivity {

    RecyclerView rv_list;
    /**
     * Goods lines from the "Details" array of the last successful detail reply; passed to the
     * adapter.
     */
    JSONArray details_array;
    /**
     * Taken from the "type" extra, -1 if absent; the code acts on 0, 1, 2 and 5, and any other
     * value leaves the buttons as the layout defines them.
     */
    int orderState;
    /**
     * Same JSONObject as order_object once the detail reply succeeds; both stay null until then,
     * and the click handlers read "ID" from this one.
     */
    JSONObject object;
    JSONObject order_object;
    TextView tv_order_code;
    TextView tv_bottom_action;
    TextView tv_bottom_cancel;
    TextView tv_receive_name;
    TextView tv_receive_phone;
    TextView tv_receive_address;
    OrderGoodsListAdapter orderGoodsListAdapter;

    TextView tv_order_time;
    TextView tv_order_ment;
    TextView tv_pay_ment;
    TextView tv_red_bag_ment;
    TextView tv_remark;
    TextView order_id;
    /**
     * Stored from the "id" extra, though initData reads the extra again rather than this field.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_orderinfo);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // These views are bound here, before initView starts the request, because the reply
        // handler writes to them.
        tv_order_ment = (TextView) findViewById(R.id.tv_order_ment);
        tv_red_bag_ment = (TextView) findViewById(R.id.tv_red_bag_ment);
        tv_pay_ment = (TextView) findViewById(R.id.tv_pay_ment);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        tv_bottom_action = (TextView) findViewById(R.id.tv_bottom_action);
        tv_bottom_cancel = (TextView) findViewById(R.id.tv_bottom_cancel);
        tv_bottom_action.setOnClickListener(this);
        tv_bottom_cancel.setOnClickListener(this);

        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
        tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
        tv_receive_address = (TextView) findViewById(R.id.tv_receive_address);
        // Missing extra gives -1, which matches no case below.
        orderState = getIntent().getIntExtra("type", -1);
        // Only labels and visibility of the two bottom buttons change here; state 5 relabels the
        // action button but leaves the cancel button at its layout visibility.
        switch (orderState) {
            case 0://待付款
                tv_bottom_action.setText("去支付");
                tv_bottom_cancel.setText("取消订单");
                tv_bottom_cancel.setVisibility(View.VISIBLE);
                break;
            case 1://待发货
                tv_bottom_action.setVisibility(View.GONE);
                break;
            case 2://已完成
                tv_bottom_action.setVisibility(View.GONE);
                tv_bottom_cancel.setText("删除订单");
                tv_bottom_cancel.setVisibility(View.VISIBLE);
                break;
            case 5://已发货,待收货
                tv_bottom_action.setText("确认收货");
                break;
        }

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // Kept non-focusable so the list does not take focus when its adapter is set.
        rv_list.setFocusable(false);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getContext());
        manager.setOrientation(FullyLinearLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_list.setLayoutManager(manager);
        // The request goes out only after every view and the layout manager are set, since its
        // handler fills them and attaches the adapter.
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        // String concatenation turns a missing extra into the text "null", which is then sent as
        // the order id.
        params.put("orderid", "" + getIntent().getStringExtra("id"));
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "https://api.shop.example//order/orderdetail", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed first so the dialog closes even if reading a field below
                            // throws.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Success needs "Flag" present and equal to 1; any other reply goes to
                            // the toast branch.
                            if (response.has("Flag") && response.getInt("Flag") == 1) {
                                //正常
                                order_object = response.getJSONObject("Order");
                                object = order_object;
                                // An empty IsSend or a value of 1 gives the delivery title, any
                                // other number the pickup title; a missing key or non-numeric
                                // value throws and stops the fill here.
                                if (Utils.isEmpty(order_object.getString("IsSend"))
                                        || order_object.getInt("IsSend") == 1) {
                                    ((TextView) findViewById(R.id.tv_order_msg_title)).setText("送货信息");
                                } else {
                                    ((TextView) findViewById(R.id.tv_order_msg_title)).setText("取货信息");
                                }
                                tv_order_code.setText(order_object.getString("OrderCode"));
                                tv_receive_name.setText(order_object.getString("ReceiveName"));
                                tv_receive_phone.setText(order_object.getString("ReceiveTel"));
                                tv_receive_address.setText(order_object.getString("ReceiveAddress"));
                                // An empty remark is shown as "无".
                                tv_remark.setText(Utils.isEmpty(order_object.getString("Remark")) ? "无" : order_object.getString("Remark"));
                                tv_order_time.setText(order_object.getString("CreateDate"));
                                tv_order_ment.setText(order_object.getDouble("OrderAmount") + "");
                                // The discount shown is OrderAmount minus PayAmount, e.g. 100.0 -
                                // 85.5 gives "14.5"; doubles print with a decimal, so 20 shows as
                                // "20.0".
                                tv_red_bag_ment.setText((order_object.getDouble("OrderAmount") - order_object.getDouble("PayAmount")) + "");
                                tv_pay_ment.setText(order_object.getDouble("PayAmount") + "");

                                details_array = response.getJSONArray("Details");
                                orderGoodsListAdapter = new OrderGoodsListAdapter(getContext(), details_array);
                                // Item actions show only for finished orders (state 2), the same
                                // state onItemChildViewClickListener checks before opening an
                                // evaluation.
                                if (orderState == 2) {
                                    orderGoodsListAdapter.setVisiable(true);
                                } else {
                                    orderGoodsListAdapter.setVisiable(false);
                                }
                                // Clicks on views inside each goods row come back to
                                // onItemChildViewClickListener below.
                                orderGoodsListAdapter.setOnItemChildViewClickListener(MineOrderInfoActivity.this);
                                rv_list.setAdapter(orderGoodsListAdapter);

                                if(response.has("red")){
                                }

                            } else {
                                // Prefers "msg", then "Error"; if neither key exists getString
                                // throws and no toast appears.
                                Utils.showToast(getContext(), response.has("msg") ? response.getString("msg") : response.getString("Error"));
                            }

                        } catch (JSONException e) {
                            // A parse failure only logs; views filled before the failing field
                            // keep their new values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        // Shown before queueing so it is already up when either callback dismisses it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back ends the screen with RESULT_OK, like the back icon.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the pay screen started from onClick; after a successful payment both
        // buttons are hidden, but orderState and the shown details stay unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            tv_bottom_action.setVisibility(View.GONE);
            tv_bottom_cancel.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handlers below read the stored order, so they need the detail reply first; before it,
     * object and order_object are null.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // One button serves both cancel (state 0) and delete (state 2), and both post to
                // the same delete endpoint with the order's "ID".
                case R.id.tv_bottom_cancel:
                    HashMap<String, String> deleteParams = new HashMap<String, String>();
                    deleteParams.put("memberid", "" + Utils.getLoginId(getContext()));
                    deleteParams.put("orderid", "" + object.getInt("ID"));
                    CustomRequest deleteRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//order/delelteorder", deleteParams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // A reply without Flag 1 only closes the dialog and the
                                        // screen stays open.
                                        if (response.has("Flag") && response.getInt("Flag") == 1) {
                                            Utils.showToast(getContext(), "操作成功");
                                            // Result code 1 differs from RESULT_OK (-1) returned
                                            // on back, so the caller can tell an order was
                                            // changed.
                                            setResult(1);
                                            finish();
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
                    MineApplication.getInstance().addToRequestQueue(deleteRequest, getClass().getName());
                    break;
                case R.id.tv_bottom_action:
                    // Paying passes PayAmount, not OrderAmount, as a string, e.g. "85.5"; request
                    // code 0 is matched in onActivityResult.
                    if (orderState == 0) {
                        Intent intent = new Intent(getContext(), OrderOnLinePayActivity.class);
                        JSONObject obj = order_object;
                        String OrderNo = obj.getString("OrderCode");
                        String OrderAmount = obj.getDouble("PayAmount") + "";
                        String Phone = obj.getString("ReceiveTel");
                        String Address = obj.getString("ReceiveAddress");
                        String Name = obj.getString("ReceiveName");
                        intent.putExtra("OrderNo", OrderNo);
                        intent.putExtra("OrderAmount", OrderAmount);
                        intent.putExtra("Phone", Phone);
                        intent.putExtra("Address", Address);
                        intent.putExtra("Name", Name);
                        startActivityForResult(intent, 0);
                    } else {
                        // Receipt confirmation sends the order id under the key "ID" rather than
                        // "orderid"; states 1 and 2 do nothing on this button.
                        if (orderState == 5) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("memberid", "" + Utils.getLoginId(getContext()));
                            params.put("ID", "" + object.getInt("ID"));
                            CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//order/Receive", params,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                if (response.has("Flag") && response.getInt("Flag") == 1) {
                                                    Utils.showToast(getContext(), "收货成功");
                                                    // Same result code 1 as after deletion, then the
                                                    // screen closes.
                                                    setResult(1);
                                                    finish();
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
                            MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
                        }
                    }
                    break;

            }
        } catch (JSONException e) {
            // A missing or mistyped field aborts the click with only a logged trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildViewClickListener(final int viewId, final int position) {
        super.onItemChildViewClickListener(viewId, position);
        try {
            // This local shadows the field: it is the clicked goods row, while order_object still
            // holds the whole order.
            final JSONObject object = (JSONObject) orderGoodsListAdapter.getItem(position);
            switch (viewId) {
                case R.id.tv_action://去评价
                    if (orderState == 2) {
                        Intent intent = new Intent(getContext(), GoodEvaluateActivity.class);
                        intent.putExtra("OrderID", "" + order_object.getInt("ID"));
                        intent.putExtra("GoodID", "" + object.getInt("GoodID"));
                        intent.putExtra("OrderDetailID", "" + object.getInt("ID"));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
