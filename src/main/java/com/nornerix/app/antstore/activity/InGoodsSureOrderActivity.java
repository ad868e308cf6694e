/*
 * Shows the confirm-order screen for stock goods. initView fills the goods list and total price
 * from the launching Intent's extras, and fills the receiver name, phone and address from the
 * cached shop info in the sp_config preferences. Tapping the edit link opens ShopSettingActivity
 * with request code 10. When it returns OK, initData fetches the shop record again, rewrites the
 * cached shop keys and refreshes the receiver fields. Tapping commit disables the button, and
 * makeOrder posts the goods, receiver fields and remark; success opens the online payment screen
 * and finishes this one. Both requests use the dialog field as a progress indicator.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.nornerix.app.antstore.view.AppDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references that initView looks up once. adapter is set only when the Intent carries a
 * goods extra, and makeOrder reads the order's id and count strings from it.
 */
public class InGoodsSureOrderActivity extends BaseActivity {

    RecyclerView rv_list;
    TextView tv_tottalPrice, tv_name, tv_phone, tv_address, btn_commit;
    EditText et_remark;

    InGoodOrderGoodsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_goods_sure_order);

        // All three clickable views go to this activity's onClick; tv_xiugai is the one that opens
        // shop settings.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.tv_xiugai).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("确认订单");
        initView();
    }

    private void initView() {
        tv_tottalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_commit = (TextView) findViewById(R.id.btn_commit);
        et_remark = (EditText) findViewById(R.id.et_remark);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setFocusable(false);

        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rv_list.setLayoutManager(manager);
        // The list uses a vertical layout manager with a horizontal divider drawn between rows.
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).build());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {

                // goods is a JSON array string whose parsed form goes straight to the adapter.
                // TotalPrice is shown exactly as passed, with no arithmetic here. A goods string
                // that fails to parse is caught below and leaves adapter unset.
                if (bundle.containsKey("goods")) {
                    JSONArray data = new JSONArray(bundle.getString("goods"));
                    adapter = new InGoodOrderGoodsListAdapter(getContext(), data);
                    rv_list.setAdapter(adapter);

                    tv_tottalPrice.setText(bundle.getString("TotalPrice"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // shop_info holds the array string that initData stores from the data field, and only
            // the first element's Name is used. A stored value that is not a non-empty JSON array
            // throws JSONException, which is caught and leaves the three fields as laid out.
            JSONArray data = new JSONArray(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("shop_info", ""));
            JSONObject shopInfo = data.getJSONObject(0);
            tv_name.setText(shopInfo.getString("Name"));
            // Phone and address come through Utils, not from the cached shop JSON.
            tv_phone.setText(Utils.getLoginTel(getContext()));
            tv_address.setText(Utils.getShopAddress(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code onClick uses for ShopSettingActivity, so only a successful return
        // from that screen reloads the shop info.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            initData();
        }
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        // Login types 2 and 3 send ctypeid 1, and types 4 and 5 send ctypeid 2. Any other type
        // sends no ctypeid at all.
        switch (Utils.getLoginType(getContext())) {
            case 2:
            case 3:
                params.put("ctypeid", "1");
                break;
            case 4:
            case 5:
                params.put("ctypeid", "2");
                break;
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/AntShop", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        try {
                            // Flag must be present and equal 1. Otherwise the msg text is toasted,
                            // and a reply with no msg falls into the catch.
                            if (response.has("Flag") && response.getInt("Flag") == 1) {

                                JSONArray dataArr = response.getJSONArray("data");
                                JSONObject data = dataArr.getJSONObject(0);

                                // 保存信息
                                SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();

                                // The whole data array is cached as a string, the same form
                                // initView parses from shop_info, so a later screen load sees the
                                // updated record.
                                editor.putString("shop_info", response.getString("data"));// 首页商家信息

                                editor.putString("shop_info_two_code", response.getString("TwoCode"));// 商家二维码图片地址

                                editor.putString("shop_receive_address", response.getString("address"));// 商家收货地址

                                editor.putString("shop_receive_name", response.getString("name"));// 商家收货人

                                editor.putString("shop_receivete_l", response.getString("tel"));// 商家收货人联系方式

                                // These three keys end with the login id, so each account keeps
                                // its own shop id, shop name and address.
                                editor.putInt("bulid_shop_id" + Utils.getLoginId(getContext()), data.getInt("BuildID"));// 店铺 id

                                editor.putString("bulid_shop_name" + Utils.getLoginId(getContext()), data.getString("Build"));// 店铺名

                                // The address joins the seven fields from cityname to RoomNum in
                                // order with no separator between them.
                                editor.putString("sp_key_shop_address" + Utils.getLoginId(getContext()), data.getString("cityname") + data.getString("SchoolDistrictname")
                                        + data.getString("unicersityname") + data.getString("campusname") + data.getString("Build") + data.getString("Lay")
                                        + data.getString("RoomNum"));// 地址

                                // commit writes before returning, so the stored values are in
                                // place before the views are refreshed below.
                                editor.commit();

                                // Name is read from the response here, while phone and address
                                // come back through Utils, as in initView.
                                tv_name.setText(data.getString("Name"));
                                tv_phone.setText(Utils.getLoginTel(getContext()));
                                tv_address.setText(Utils.getShopAddress(getContext()));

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
                if (dialog.isShowing())
                    dialog.dismiss();

                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // The dialog is shown before the request is queued, so whichever callback runs can dismiss
        // it. The request is tagged with TAG.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_commit:
                // The button stays unclickable until one of makeOrder's callbacks turns it back
                // on, so repeated taps send no extra orders while one is pending.
                btn_commit.setClickable(false);
                makeOrder();
                break;
            case R.id.tv_xiugai:
                Intent intent = new Intent(this, ShopSettingActivity.class);
                // Request code 10 is what onActivityResult checks before reloading the shop info.
                startActivityForResult(intent, 10);

                break;

        }
    }

    private void makeOrder() {
        // makeOrder needs adapter, which exists only when the Intent carried goods. IdStr and
        // CountStr from the adapter's map are sent as goodIDstr and GoodCountStr.
        HashMap<String, String> goodsParams = adapter.getBuyOrderGoodsParams();
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", String.valueOf(Utils.getLoginId(getContext())));
        params.put("goodIDstr", goodsParams.get("IdStr"));
        params.put("GoodCountStr", goodsParams.get("CountStr"));
        params.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));
        // Receiver fields come from the displayed text, so the order uses whatever initView or
        // initData last put there.
        params.put("receivename", tv_name.getText().toString());
        params.put("receivetel", tv_phone.getText().toString());
        params.put("receiveaddress", tv_address.getText().toString());
        params.put("remark", et_remark.getText().toString());
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.store.example//good/InsertStockOrder",
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing())
                    dialog.dismiss();

                // Re-enabled on every reply, success or failure, before the body is parsed.
                btn_commit.setClickable(true);

                try {
                    if (response.has("Flag") && response.getInt("Flag") == 1) {
                        Intent intent = new Intent(getContext(), OrderOnLinePayActivity.class);
                        JSONObject orderJsonObject = response.getJSONObject("Order");
                        String OrderNo = orderJsonObject.getString("OrderCode");
                        // The amount is forwarded as the string form of a double, so 12.5 becomes
                        // "12.5" and 12 becomes "12.0".
                        String OrderAmount = orderJsonObject.getDouble("OrderAmount") + "";
                        String Phone = orderJsonObject.getString("ReceiveTel");
                        String Address = orderJsonObject.getString("ReceiveAddress");
                        String Name = orderJsonObject.getString("ReceiveName");

                        // The payment screen receives the order code, amount and receiver fields
                        // from the server's Order object rather than from the local views, plus
                        // in_good set to 1.
                        intent.putExtra("OrderNo", OrderNo);
                        intent.putExtra("OrderAmount", OrderAmount);
                        intent.putExtra("Phone", Phone);
                        intent.putExtra("Address", Address);
                        intent.putExtra("Name", Name);
                        intent.putExtra("in_good", 1);
                        startActivity(intent);
                        // RESULT_OK is set before finish, so the activity that started this one
                        // sees a success result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A rejected order shows the Error field in an AppDialog and keeps this
                        // screen open with the button enabled.
                        new AppDialog(getContext(), "下单失败", response.getString("Error"), "确定", null).show();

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
                btn_commit.setClickable(true);

                Utils.showVolleyError(getContext(), error);
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, TAG);
    }
}
