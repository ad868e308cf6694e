/*
 * Shows the floors of one building together with a header for the shop that serves it, and lets
 * the user act on a floor or on the shop. The building id is chosen once from the launching
 * intent's extras or from the sp_config preference. initData then posts that id and fills both the
 * floor list adapter and the shop header from one response. The response arrays stay in fields and
 * are read later by the click handlers, so those handlers do nothing until a load has succeeded.
 * Picking another building or returning from a floor application comes back through
 * onActivityResult, which reloads the data.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectFloorAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.NoScrollLinearLayoutManager;
import com.nornerix.app.antstore.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFloorActivity extends BaseActivity {
    private RoundImageView iv_icon;
    private TextView tv_shop_name, tv_business_time, tv_distribute_range, tv_business_state, tv_notice, tv_build_name;
    private RecyclerView buildListView;
    /**
     * Building id kept as a string and sent as buildid; set once in initView and replaced in
     * onActivityResult after a building is picked.
     */
    private String id;
    /**
     * Floor rows from the last successful load. getShopApplyState indexes it by adapter position,
     * so it must hold the same rows the adapter shows.
     */
    private JSONArray boxArray;
    /**
     * Shop rows from the last load; only element 0 is ever read. It stays null until the first
     * response arrives, which the click handlers check before using it.
     */
    private JSONArray shopArray;
    private SelectFloorAdapter selectFloorAdapter;
    FrameLayout ll_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_floor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.ll_in_shop).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择楼层");
        // With the zhuandan extra the confirm button is shown and wired, and the action label
        // keeps its layout text; otherwise the label is replaced and the confirm button is left as
        // the layout sets it.
        if (getIntent().hasExtra("zhuandan")) {
            findViewById(R.id.tv_sure_zhuandan).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sure_zhuandan).setOnClickListener(this);
        } else {
            ((TextView) findViewById(R.id.tv_action)).setText("选择楼栋");
        }
        initView();

    }

    private void initView() {
        buildListView = (RecyclerView) findViewById(R.id.country_lvcountry);
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        buildListView.setLayoutManager(layoutManager);
        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        ll_head = (FrameLayout) findViewById(R.id.ll_head);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_business_time = (TextView) findViewById(R.id.tv_business_time);
        tv_distribute_range = (TextView) findViewById(R.id.tv_distribute_range);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_business_state = (TextView) findViewById(R.id.tv_business_state);
        tv_build_name = (TextView) findViewById(R.id.tv_build_name);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        // Keeps the header frame drawn above its sibling views; repeated after the logo URL is set
        // in the response handler.
        ll_head.bringToFront();
        // The id source depends on the launch: shop uses the application-wide shop_build_id,
        // zhuandan or see use the id Utils keeps for the shop's building, and any other launch
        // reads bulid_id from sp_config. If that key is unset, getInt returns 0 and the request
        // posts buildid "0".
        if (getIntent().hasExtra("shop")) {
            id = MineApplication.shop_build_id + "";
            tv_build_name.setText(getIntent().getStringExtra("build_name"));
        } else if (getIntent().hasExtra("zhuandan") || getIntent().hasExtra("see")) {
            id = Utils.getShopBuilddID(getContext()) + "";
            tv_build_name.setText(Utils.getShopBuilddName(getContext()));
        } else {
            SharedPreferences shared = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
            id = shared.getInt("bulid_id", 0) + "";
            tv_build_name.setText(getIntent().getStringExtra("build_name"));
        }
        initData();
    }

    /**
     * Posts the current id as buildid and shows the shared progress dialog, which each callback
     * dismisses. On success the adapter is created on the first response only and refreshed on
     * later ones, so reloads from onActivityResult reuse the same adapter and its item click
     * listener.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("buildid", id);
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//openservice/GetLayer", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            boxArray = response.getJSONArray("box");
                            shopArray = response.getJSONArray("shop");
                            // The first response creates the adapter and registers this activity
                            // for row child clicks; later responses only swap in the new floor
                            // rows.
                            if (selectFloorAdapter == null) {
                                selectFloorAdapter = new SelectFloorAdapter(boxArray, getContext());
                                selectFloorAdapter.setOnItemChildViewClickListener(SelectFloorActivity.this);
                                buildListView.setAdapter(selectFloorAdapter);
                            } else {
                                selectFloorAdapter.refresh(boxArray);
                            }
                            // Every header field comes from the first shop row. If the shop array
                            // is empty, getJSONObject(0) throws and the catch leaves the header as
                            // it was, although the floor list above has already been updated.
                            iv_icon.setImageUrl("http://shop-api.example/" + shopArray.getJSONObject(0).getString("Logo"), MineApplication.getInstance().getImageLoader());
                            ll_head.bringToFront();
                            tv_shop_name.setText(shopArray.getJSONObject(0).getString("Name"));
                            tv_business_time.setText(shopArray.getJSONObject(0).getString("BusinessTime"));
                            // A JSON null read with getString comes back as the text null, so that
                            // case, in any letter case, is shown as an empty string.
                            tv_distribute_range.setText(shopArray.getJSONObject(0).getString("DistributeRange").equalsIgnoreCase("null") ? "" : shopArray.getJSONObject(0).getString("DistributeRange"));
                            tv_notice.setText(shopArray.getJSONObject(0).getString("Notice"));
                            // finalstate 0 selects the first label; any other integer selects the
                            // second.
                            tv_business_state.setText(shopArray.getJSONObject(0).getInt("finalstate") == 0 ? "歇业" : "营业中");
                        } catch (Exception e) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the building picker opened from tv_action. On RESULT_OK the id is
        // taken from sp_config's bulid_id only when it is non-zero, so a 0 keeps the previous
        // building. The list reloads either way, and the building name is updated only when a
        // result intent is returned.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            SharedPreferences shared = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
            if((shared.getInt("bulid_id", 0)) != 0) {
                id = shared.getInt("bulid_id", 0) + "";
            }
            initData();
            if (data != null) {
                tv_build_name.setText(data.getStringExtra("build_name"));
            }
        }
        // Request code 1 is ApplyFloorHostActivity opened from getShopApplyState; the list reloads
        // whatever result code comes back.
        if(requestCode == 1){
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // The outer try catches JSONException from reading the shop row in the confirm case, so a
        // malformed row just drops the click.
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                // Opens SelectBuildingActivity with request code 0 so that onActivityResult
                // receives the pick; the shop extra is passed along only when this screen was
                // itself opened with it.
                case R.id.tv_action:
                    Intent intent = new Intent(getContext(), SelectBuildingActivity.class);
                    intent.putExtra("one", 0);
                    if (getIntent().hasExtra("shop")) {
                        intent.putExtra("shop", 0);
                    }
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_in_shop:
                    // Does nothing until a load has returned at least one shop row.
                    if (shopArray == null || shopArray.length() == 0) break;
                    try {
                        // Finishes the activity held in MineApplication.activitie and stores the
                        // shop's ID in MineApplication.shop_id_1. It then starts MainActivity with
                        // shop set to 1 before calling exitNoIsMainActivity.
                        MineApplication.activitie.finish();
                        Intent mainIntent = new Intent(getContext(), MainActivity.class);
                        SharedPreferences shared = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
                        Editor editor = shared.edit();
                        MineApplication.shop_id_1 = shopArray.getJSONObject(0).getInt("ID");
                        editor.commit();
                        mainIntent.putExtra("shop", 1);
                        startActivity(mainIntent);
                        MineApplication.exitNoIsMainActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_sure_zhuandan:
                    // Only a null array is checked here; with an empty array getJSONObject(0)
                    // throws and the outer catch drops the click before any request is sent.
                    if (shopArray == null) break;
                    Map<String, String> params = new HashMap<>();
                    // Posts the loaded shop's ID as toshopid, the zhuandan extra as orderid and
                    // the logged-in member id.
                    params.put("toshopid", shopArray.getJSONObject(0).getString("ID") + "");
                    params.put("orderid", getIntent().getStringExtra("zhuandan"));
                    params.put("MemberID", Utils.getLoginId(getContext()) + "");
                    CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//shoporder/OutOrder/", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Success needs a Flag field equal to 1; the screen then sets
                                // result code 1 and closes. Any other reply shows the server's
                                // msg, and a reply without msg throws into the catch after the
                                // dialog is already gone.
                                if (response.has("Flag") && response.getInt("Flag") ==1) {
                                    Utils.showToast(getContext(), "转单成功");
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
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
                        }
                    }
                    );
                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        super.onItemChildViewClickListener(id, position);
        try {
            final SharedPreferences shared = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
            Editor editor = shared.edit();
            switch (id) {
                case R.id.tv_hezi:
                    JSONObject object = selectFloorAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), YiBoxListActivity.class);
                    // With zhuandan, the extra is passed on and FLAG_ACTIVITY_FORWARD_RESULT hands
                    // this screen's pending result to YiBoxListActivity. That is why this screen
                    // finishes straight after starting it.
                    if (getIntent().hasExtra("zhuandan")) {
                        intent.putExtra("zhuandan", getIntent().getStringExtra("zhuandan"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    // layid is the tapped floor row's ID, sent as a string.
                    intent.putExtra("layid", object.getInt("ID") + "");
                    startActivity(intent);
                    if (getIntent().hasExtra("zhuandan")) {
                        finish();
                    }

                    break;
                case R.id.tv_apple:
                    if (Utils.isLogin(getContext())) {
                        getShopApplyState(position);
                    } else {
                        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                        Utils.showToast(getContext(), "请先登录");
                        startActivity(loginIntent);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the logged-in member id and branches on the reply. flag 1 with data 1 to 3 only shows
     * a toast. data 4, or flag 0, opens ApplyFloorHostActivity for the floor at position with
     * request code 1, so onActivityResult reloads afterwards. Any other flag or data value only
     * closes the dialog.
     */
    private void getShopApplyState(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("memberid", Utils.getLoginId(getContext()) + "");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//shop/GetShopState", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            SharedPreferences shared = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
                            Editor editor = shared.edit();
                            if (json.getInt("flag") == 1) {
                                switch (json.getInt("data")) {
                                    case 1:
                                        Utils.showToast(getContext(), "店铺状态正常");
                                        break;
                                    case 2:
                                        Utils.showToast(getContext(), "您已申请店铺");
                                        break;
                                    case 3:
                                        Utils.showToast(getContext(), "您的店铺申请通过");
                                        break;
                                    case 4:
                                        Utils.showToast(getContext(), "您的申请被驳回,请重新申请");
                                        Intent intent = new Intent(getContext(), ApplyFloorHostActivity.class);
                                        // The floor's ID is committed to sp_config as floor_id and
                                        // also passed as an extra. build_id and build_name are
                                        // copied from this screen's own intent and are null if it
                                        // lacks them. For example, with position 2 the ID of
                                        // boxArray row 2 is used.
                                        editor.putInt("floor_id", boxArray.getJSONObject(position).getInt("ID"));
                                        editor.commit();
                                        intent.putExtra("build_id", getIntent().getStringExtra("build_id"));
                                        intent.putExtra("build_name", getIntent().getStringExtra("build_name"));
                                        intent.putExtra("floor_id", boxArray.getJSONObject(position).getInt("ID") + "");
                                        intent.putExtra("floor_name", boxArray.getJSONObject(position).getString("Name"));
                                        startActivityForResult(intent, 1);
                                        break;
                                }
                            } else if (json.getInt("flag") == 0) {
                                // Same launch as the data 4 case, without a toast.
                                Intent intent = new Intent(getContext(), ApplyFloorHostActivity.class);
                                editor.putInt("floor_id", boxArray.getJSONObject(position).getInt("ID"));
                                editor.commit();
                                intent.putExtra("build_id", getIntent().getStringExtra("build_id"));
                                intent.putExtra("build_name", getIntent().getStringExtra("build_name"));
                                intent.putExtra("floor_id", boxArray.getJSONObject(position).getInt("ID") + "");
                                intent.putExtra("floor_name", boxArray.getJSONObject(position).getString("Name"));
                                startActivityForResult(intent, 1);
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
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
