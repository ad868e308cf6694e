/*
 * Shows one sales order passed in as a JSON string and lets the seller act on it. onCreate binds
 * views, initView reads the "type" extra into orderState and adjusts the bottom buttons, and
 * initData parses the order, fills the customer fields and posts a detail request. The response to
 * that request fills the amounts, remark, time, delivery label and goods list. onClick uses the
 * same orderState and the parsed order to open the transfer screen or send a payment-confirm or
 * shipping-confirm request. A successful action, or result code 1 from the transfer screen, sets
 * result 1 and closes the activity.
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

public class SellOrderInfoActivity extends BaseActivity {

    /**
     * The order as passed in the intent, set by initData; onClick reads its ID and OrderCode. The
     * detail response's own order object is a local and never replaces it.
     */
    JSONObject order_object;
    RecyclerView rv_list;
    OrderGoodsListAdapter orderGoodsListAdapter;
    /**
     * Goods rows from the detail response, handed to the adapter as received.
     */
    JSONArray details_array;
    TextView tv_bottom_action;//确认支付,确认发货按钮
    TextView tv_bottom_zhuan;//转单按钮
    TextView tv_bottom_cancel;
    TextView tv_order_code;
    TextView tv_receive_name;
    TextView tv_receive_phone;
    TextView tv_receive_address;//顾客信息
    TextView tv_order_ment;
    TextView tv_red_bag_ment;
    TextView tv_pay_ment;
    TextView tv_order_time;
    TextView tv_remark;
    /**
     * Order state from the "type" extra; initView uses it to set up the buttons and onClick uses
     * it to pick which action request to send.
     */
    int orderState;
    /**
     * Same object as order_object; the transfer button reads the order ID from here.
     */
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_orderinfo);
        // The back icon is handled in this class's onClick, which closes the screen.
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        tv_order_ment = (TextView) findViewById(R.id.tv_order_ment);
        tv_red_bag_ment = (TextView) findViewById(R.id.tv_red_bag_ment);
        tv_pay_ment = (TextView) findViewById(R.id.tv_pay_ment);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        initView();
    }

    private void initView() {
        tv_bottom_action = (TextView) findViewById(R.id.tv_bottom_action);
        tv_bottom_zhuan = (TextView) findViewById(R.id.tv_bottom_zhuan);
        tv_bottom_cancel = (TextView) findViewById(R.id.tv_bottom_cancel);
        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
        tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
        tv_receive_address = (TextView) findViewById(R.id.tv_receive_address);

        tv_bottom_action.setOnClickListener(this);
        tv_bottom_cancel.setOnClickListener(this);
        tv_bottom_zhuan.setOnClickListener(this);
        // Defaults to -1 when the extra is missing, which matches no case below and leaves the
        // buttons as laid out.
        orderState = this.getIntent().getIntExtra("type", -1);
        // State 0 relabels the action button for payment confirmation, 1 keeps it and also reveals
        // the transfer button, and 5 and 2 hide the action button.
        switch (orderState) {
            case 0://待付款
                tv_bottom_action.setText("确认支付");
                break;
            case 1:
                tv_bottom_zhuan.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_bottom_action.setVisibility(View.GONE);
                break;
            case 2:
                tv_bottom_action.setVisibility(View.GONE);
                break;

        }
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // Keeps the list from taking focus when it is filled.
        rv_list.setFocusable(false);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_list.setLayoutManager(manager);
        // Runs last because it writes to the text views and sets the adapter on rv_list, all found
        // above.
        initData();
    }

    private void initData() {
        try {
            // The "data" extra must be a JSON object string; a parse failure or a missing
            // OrderCode, ReceiveName, ReceiveTel or ReceiveAddress jumps to the catch at the end,
            // so no detail request is sent.
            jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            order_object = jsonObject;
            tv_order_code.setText(order_object.getString("OrderCode"));
            tv_receive_name.setText(order_object.getString("ReceiveName"));
            tv_receive_phone.setText(order_object.getString("ReceiveTel"));
            tv_receive_address.setText(order_object.getString("ReceiveAddress"));
            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", "" + Utils.getLoginId(getContext()));
            params.put("ordercode", "" + order_object.getString("OrderCode"));
            // Posts the logged-in member ID and the order code; Volley delivers both callbacks on
            // the main thread, so they update views directly.
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.antstore.example//shoporder/stockorderdetail", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Closes the loading dialog shown just before queuing; the isShowing check
                    // skips one that is already closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        // A reply without Flag equal to 1 only closes the dialog: the fields
                        // filled from the intent stay, and the amounts and goods list stay empty,
                        // with no message shown.
                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                            // Shadows the field, so the values below come from the server's copy
                            // while onClick keeps using the intent's copy.
                            JSONObject order_object = jsonObject.getJSONObject("Order");
                            // Missing IsSend or SaleType gives the unknown label. SaleType 1 with
                            // IsSend 1 or empty gives the delivery label, any other IsSend gives
                            // pickup; SaleType 2 gives delivery; any other SaleType leaves the
                            // layout text. A non-numeric IsSend makes getInt throw, which skips
                            // everything below.
                            if (jsonObject.has("IsSend") && jsonObject.has("SaleType")) {

                                if (jsonObject.getInt("SaleType") == 1) {
                                    if (!Utils.isEmpty(jsonObject.getString("IsSend"))) {
                                        if (jsonObject.getInt("IsSend") == 1) {
                                            // 1 送货
                                            ((TextView) findViewById(R.id.tv_msg)).setText("送货信息");
                                        } else {
                                            ((TextView) findViewById(R.id.tv_msg)).setText("取货信息");
                                        }
                                    } else {
                                        ((TextView) findViewById(R.id.tv_msg)).setText("送货信息");
                                    }
                                } else if (jsonObject.getInt("SaleType") == 2) {
                                    ((TextView) findViewById(R.id.tv_msg)).setText("送货信息");
                                }
                            } else {
                                ((TextView) findViewById(R.id.tv_msg)).setText("未知信息");
                            }


                            // When Utils.isEmpty reports the remark empty, a placeholder is shown
                            // instead.
                            tv_remark.setText(Utils.isEmpty(order_object.getString("Remark")) ? "无" : order_object.getString("Remark"));
                            tv_order_ment.setText((order_object.getDouble("OrderAmount")) + "");
                            // tv_red_bag_ment is derived, not sent: OrderAmount minus PayAmount,
                            // e.g. 100.0 - 85.5 shows "14.5". Doubles always print with a decimal
                            // part, so 30 shows as "30.0".
                            tv_red_bag_ment.setText((order_object.getDouble("OrderAmount") - order_object.getDouble("PayAmount")) + "");
                            tv_pay_ment.setText((order_object.getDouble("PayAmount")) + "");
                            tv_order_time.setText(order_object.getString("CreateDate"));
                            details_array = jsonObject.getJSONArray("Details");
                            orderGoodsListAdapter = new OrderGoodsListAdapter(getContext(), details_array);
                            // Child-view clicks inside goods rows are reported back to this
                            // activity.
                            orderGoodsListAdapter.setOnItemChildViewClickListener(SellOrderInfoActivity.this);
                            rv_list.setAdapter(orderGoodsListAdapter);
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
                    Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error,
                            getApplicationContext()));
                }
            }
            );
            // Shown before queuing so that either callback can dismiss it.
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the transfer screen started in onClick; its result 1 is passed on as
        // result 1 and this screen closes, the same exit as a successful action.
        if (requestCode == 0 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Filled by whichever action branch runs, each putting memberid and orderid. A
        // JSONException while reading the order, such as a missing ID, is caught below and the
        // click then does nothing.
        HashMap<String, String> params = new HashMap();
        try {
            switch (v.getId()) {
                case R.id.tv_bottom_zhuan:
                    Intent intent = new Intent(getContext(), SelectFloorActivity.class);
                    // The order ID goes to the floor selection screen as a string under
                    // "zhuandan"; its answer arrives in onActivityResult with request code 0.
                    intent.putExtra("zhuandan", "" + jsonObject.getInt("ID"));
                    startActivityForResult(intent, 0);
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_bottom_action:
                    // Chosen by orderState from initView: 0 confirms payment, 1 confirms shipping,
                    // 2 does nothing; for 5 the button is hidden, and -1 or other values match no
                    // case.
                    switch (orderState) {
                        case 0:
                            //确认支付
                            params.put("memberid", "" + Utils.getLoginId(getContext()));
                            // Payment confirmation identifies the order by its numeric ID.
                            params.put("orderid", "" + order_object.getInt("ID"));

                            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.antstore.example//shoporder/surepay/", params, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {


                                        // Dismissed before parsing so the dialog closes even if
                                        // reading the reply throws.
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        // Success returns result 1 and closes; otherwise the
                                        // server's msg is toasted. If msg is absent, getString
                                        // throws and no toast appears, though the dialog is
                                        // already closed.
                                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                            Utils.showToast(getContext(), "操作成功");
                                            setResult(1);
                                            finish();

                                        } else {
                                            Utils.showToast(getContext(), jsonObject.getString("msg"));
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
                                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error,
                                            getContext()));
                                }
                            }
                            );
                            dialog.show();
                            MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
                            break;
                        case 1:
                            //确认发货
                            params.put("memberid", "" + Utils.getLoginId(getContext()));
                            params.put("orderid", "" + order_object.getString("OrderCode"));

                            CustomRequest sendRequest = new CustomRequest(Request.Method.POST, "http://api.antstore.example//shoporder/Salesend/", params, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {


                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        // Same handling as the payment reply: result 1 and close
                                        // on success, otherwise the server's msg.
                                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                            Utils.showToast(getContext(), "发货成功");
                                            setResult(1);
                                            finish();

                                        } else {
                                            Utils.showToast(getContext(), jsonObject.getString("msg"));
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
                                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error,
                                            getContext()));
                                }
                            }
                            );
                            dialog.show();
                            MineApplication.getInstance().addToRequestQueue(sendRequest, this.getClass().getName());
                            break;
                        case 2:
                            break;

                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
