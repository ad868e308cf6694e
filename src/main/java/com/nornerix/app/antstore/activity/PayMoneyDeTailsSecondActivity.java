/*
 * Order-confirmation screen for a shopping cart. It loads the cart total and the member's saved
 * delivery address from the server, and lets the user pick a red packet and a floor in other
 * screens before submitting the order. initData sends the cart request, and its success handler
 * starts GetMessage for the address; both requests share the inherited progress dialog. Picker
 * results return through onActivityResult under request codes 0 and 10 and fill the fields that
 * createOrder later reads. Once the order succeeds, createOrder either opens online payment or
 * only informs the user, and the screen closes with RESULT_OK.
 */
package com.nornerix.app.antstore.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import com.nornerix.app.antstore.view.PayDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyDeTailsSecondActivity extends BaseActivity {




    TextView tv_price;//商品总价

    EditText tv_name;//收货人姓名
    EditText tv_comment;//订单备注

    TextView tv_phone;//收货人手机号

    TextView tv_building;//提货楼层

    /**
     * Cart items from the last successful list response; they are read only inside that response
     * handler.
     */
    JSONArray shop_car_jsonArray;//商品列表
    TextView tv_remark;

    String redbag_id = ""; //选中的红包Id
    String floor_id = ""; //选中的楼层的Id
    String floor_name = "";  //选中的楼层的名字

    EditText tv_room;// 门牌号

    TextView tv_red_bag;
    /**
     * Launching intent, kept so the delivemoney extra can be read again when the online-order
     * success message is built.
     */
    Intent inintent ;
    /**
     * ShopID of the last cart item visited by the list loop, empty until then; it is sent to the
     * red-packet picker.
     */
    String shopid =  "" ;

    double price ;  //用于重置 选择不同红包时的金额

    JSONObject shopcarobject;   //进入本页面传过来参数，包含 buildid 和 buildname

    private String[] items = {"线上支付", "线下支付", "继续购物"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_money_details_second);
        inintent = getIntent();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.tv_red_bag).setOnClickListener(this);
        findViewById(R.id.red_bag_right).setOnClickListener(this);
        findViewById(R.id.tv_building).setOnClickListener(this);
        findViewById(R.id.building_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("付款详情");

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_name = (EditText) findViewById(R.id.tv_name);
        tv_comment = (EditText) findViewById(R.id.tv_comment);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_building = (TextView) findViewById(R.id.tv_building);
        tv_red_bag = (TextView) findViewById(R.id.tv_red_bag);
        tv_room = (EditText) findViewById(R.id.tv_room);
        tv_remark = (TextView)findViewById(R.id.tv_remark);
        tv_remark.setText("您的订单金额已满" + inintent.getStringExtra("delivemoney")  + "元，可提供送货上门服务！");
        // initData must run after the views above are bound, because its callbacks write into
        // them.
        initData();

    }
    private void initData() {

        try {
            // Parsed once here and kept for GetMessage and createOrder, which read buildid from
            // it; on a parse error the field stays null.
            shopcarobject = new JSONObject(getIntent().getStringExtra("shopcarobject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The name is prefilled only when a login name is stored, otherwise the field is left
        // untouched; the phone is always copied.
        if (!Utils.isEmpty(Utils.getLoginName(getContext()))) {
            tv_name.setText(Utils.getLoginName(getContext()));
        }
        tv_phone.setText(Utils.getLoginTel(getContext()));
        HashMap<String, String> p = new HashMap<>();
        p.put("memberid", "" + Utils.getLoginId(getContext()));

        // Cart list request; the address request is chained from its success handler rather than
        // sent alongside it.
        CustomRequest req = new CustomRequest(Request.Method.POST, "http://shop-api.example//shoppingcart/List",
                p, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The address lookup starts before Flag is checked, so it runs even when the
                    // cart call reports failure; a JSONException from it, such as a missing
                    // buildid, skips the total below.
                    GetMessage();
                    int flag = response.getInt("Flag");
                    JSONObject object = null;
                    if (flag == 1) {
                        shop_car_jsonArray = response.getJSONArray("data");
                        int nunm = 0;
                        // Reset so that a repeated response does not add onto an old total.
                        price = 0;
                        for (int i = 0; i < shop_car_jsonArray.length(); i++) {
                             object = shop_car_jsonArray.getJSONObject(i);
                            shopid = ""+object.getInt("ShopID");
                            nunm += object.getInt("GoodCount");
                            // The total is the sum of unit price times quantity, e.g. items at 2.5
                            // x 2 and 10 x 1 give 15.0, shown as "15.0".
                            price +=  object.getDouble("Price") * object.getInt("GoodCount");
                        }
                        tv_price.setText("" + price);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is shared with the other requests, so it is dismissed only if it is
                // still showing.
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // Shown before queueing; the address response or either error handler dismisses it, not
        // the cart success path.
        dialog.show();
        // Tagged with the class name so the queue can treat this screen's requests as one group.
        MineApplication.getInstance().addToRequestQueue(req, getClass().getName());
    }

    /**
     * Fetches the member's saved receiving address for the building in shopcarobject and prefills
     * floor, room and floor_id; shopcarobject must already be parsed, and a missing or non-integer
     * buildid throws JSONException to the caller.
     */
    private void GetMessage() throws JSONException {

        HashMap<String, String> p = new HashMap<String, String>();
        p.put("memberid", "" + Utils.getLoginId(getContext()));
        p.put("buildid", "" + shopcarobject.getInt("buildid"));

        CustomRequest req = new CustomRequest(Request.Method.POST,
               "http://shop-api.example//order/GetReceive", p,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        try {
                            if (response.has("Flag")
                                    && response.getInt("Flag") == 1) {
                                // data is read as a string first so that an empty value skips the
                                // prefill; otherwise it must be an object holding LayName, RoomNum
                                // and LayID.
                                if (!Utils.isEmpty(response.getString("data"))) {
                                    tv_building
                                            .setText(response.getJSONObject(
                                                    "data").getString("LayName"));
                                    tv_room.setText(response.getJSONObject(
                                            "data").getString("RoomNum"));
                                    // floor_id becomes empty when LayID is an empty string,
                                    // otherwise its integer form, e.g. "7".
                                    floor_id = Utils.isEmpty(response.getJSONObject("data").getString("LayID")) ? "" : "" + response.getJSONObject("data").getInt("LayID");
                                }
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
                Utils.showToast(getContext(),
                        VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // Shown again while the cart request's show may still be up; this request's callbacks
        // dismiss it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(req, getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the red-packet picker, started with request code 0.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            redbag_id = data.getStringExtra("id");
            tv_red_bag.setText(data.getStringExtra("Amount") + "元");
            // The discount is taken from price, which keeps the undiscounted total, so picking
            // another packet replaces rather than stacks the discount: 15.0 minus "3" shows 12.0.
            // Amount must parse as a double or parseDouble throws NumberFormatException.
            tv_price.setText(""+(price - Double.parseDouble(data.getStringExtra("Amount"))));
        }
        // Result of the floor picker, started with request code 10; it must answer with result
        // code 11, not RESULT_OK.
        if (requestCode == 10 && resultCode == 11) {
            floor_id = data.getStringExtra("floor_id");
            floor_name = data.getStringExtra("floor_name");
            tv_building.setText(floor_name);

        }
    }
    @Override
    public void onBackPressed() {
        // RESULT_OK is set so the caller gets the same result whether the user leaves by the back
        // key or by the back icon.
        setResult(RESULT_OK);
        super.onBackPressed();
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
            case R.id.tv_red_bag:
            case R.id.red_bag_right:
                Intent in = new Intent(getContext(), EnvelopesActivity.class);
                // The picker receives select 0, the current undiscounted total and the shop ID;
                // its answer arrives in onActivityResult under code 0.
                in.putExtra("select", 0);
                in.putExtra("money",price);
                in.putExtra("shopid", shopid);
                startActivityForResult(in, 0);
                break;

            case R.id.btn_next:

                // Checked in the order name, floor, room, so only the first missing field is
                // reported.
                if (tv_name.getText().toString().length() == 0) {
                    Utils.showToast(getContext(), "请输入姓名");

                } else if (tv_building.getText().toString().length() == 0) {
                    Utils.showToast(getContext(), "请选择楼层");
                } else if (tv_room.getText().toString().length() == 0) {
                    Utils.showToast(getContext(), "请输入房间号");

                } else {

                    // The dialog's three buttons map to online payment (type 1), offline payment
                    // (type 2) and going back to shop.
                    new PayDialog(getContext(),
                            new PayDialog.DialogButtonOnClickListener() {
                                @Override
                                public void first() {
                                    createOrder(1);

                                }

                                @Override
                                public void second() {
                                    createOrder(2);

                                }

                                @Override
                                public void third() {
                                    //去购物
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();

                }
                break;
            case R.id.tv_building:
            case R.id.building_right:
                Intent building_in = new Intent(getContext(), SelectFloorSampleActivity.class);
                // The she extra is added only for users whose ctype id is 2.
                if (Utils.getCtypeId(getContext()) == 2) {
                    building_in.putExtra("she", 0);
                }
                // The extra is parsed again rather than read from shopcarobject; a JSONException
                // here is caught around the whole switch.
                building_in.putExtra("id", new JSONObject(getIntent().getStringExtra("shopcarobject")).getString("buildid"));
                building_in.putExtra("name", new JSONObject(getIntent().getStringExtra("shopcarobject")).getString("buildname"));
                startActivityForResult(building_in, 10);
                break;

            default:
                break;
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the order built from the form fields and picker results; type 1 means online and 2
     * offline payment, and it selects which success dialog follows.
     */
    private void createOrder(final int type) {
        try {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("memberid", "" + Utils.getLoginId(getContext()));
            // redbagid is sent only after a packet was picked, so otherwise the server receives no
            // such key at all.
            if (redbag_id.length() != 0)
                p.put("redbagid",  "" + redbag_id);
            p.put("roomnum",  "" + tv_room.getText().toString());
            p.put("remark",  "" + tv_comment.getText().toString());
            p.put("layerid", floor_id);
            p.put("receivename",  "" + tv_name.getText().toString());
            p.put("receivetel",  "" + tv_phone.getText().toString());
            // The address is the floor name and room joined with no separator, e.g. "3F" and "302"
            // give "3F302".
            p.put("receiveaddress",tv_building.getText().toString() + tv_room.getText().toString());
            p.put("buildid", "" + shopcarobject.getInt("buildid"));
            p.put("layname", tv_building.getText().toString());
            p.put("copy", "1");

            CustomRequest req = new CustomRequest(Request.Method.POST,
                   "https://shop-api.example//order/insertgoodorder", p,
                    new Response.Listener<JSONObject>() {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                             if (dialog.isShowing())
                                 dialog.dismiss();
                            // Flag 1 means success; the Coin field must also exist, or the
                            // JSONException skips the success dialog.
                            if (response.has("Flag") && response.getInt("Flag") == 1) {
                                if (type == 1) {

                                    // Closing this dialog by any means also sets the result and
                                    // finishes the screen, through the dismiss listener.
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("温馨提示")
                                            .setMessage("下单成功,购物将获取" + response.getInt("Coin") + "积分,您的订单金额已满" +inintent.getStringExtra("delivemoney")+"元，可提供送货上门服务！")
                                            .setPositiveButton("去支付", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    // All order fields are read before any extra is put,
                                                    // so if one is missing the payment screen still
                                                    // opens but with no order extras.
                                                    Intent i_pay = new Intent(getContext(), OrderOnLinePayActivity.class);
                                                    try {
                                                        JSONObject orderJsonObject = response.getJSONObject("Order");
                                                        String OrderNo = orderJsonObject.getString("OrderCode");
                                                        String OrderAmount = "" + orderJsonObject.getDouble("PayAmount");
                                                        String Phone = orderJsonObject.getString("ReceiveTel");
                                                        String Address = orderJsonObject.getString("ReceiveAddress");
                                                        String Name = orderJsonObject.getString("ReceiveName");
                                                        i_pay.putExtra("OrderNo", OrderNo);
                                                        i_pay.putExtra("OrderAmount", OrderAmount);
                                                        i_pay.putExtra("Phone", Phone);
                                                        i_pay.putExtra("Address", Address);
                                                        i_pay.putExtra("Name", Name);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    startActivity(i_pay);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show();
                                } else if (type == 2) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("温馨提示")
                                            .setMessage("下单成功,购物将获取" + response.getInt("Coin") + "积分,请线下联系店主.")
                                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show();
                                }
                            }else
                            {
                                // The failure text comes from msg when present, otherwise from
                                // Error; if neither exists, the JSONException is only logged.
                                Utils.showToast(getContext(),
                                        (response.has("msg") ? response.getString("msg")
                                                        :  response.getString("Error")
                                        ));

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
                    // This toast uses the application context, unlike the other error handlers.
                    Utils.showToast(getApplicationContext(),
                            VolleyErrorHelper.getMessage(error, getApplicationContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(req, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
