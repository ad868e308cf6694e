/*
 * Shows the buildings of one community and that community's shop header, both filled from one POST
 * whose response feeds the list adapter and the header views. The community id comes from the
 * application-wide shop community id when the launching intent has "shop", and otherwise from
 * "she_id" in the "sp_config" preferences. Picking another community in SelectCommunityActivity
 * can change that id, and the screen then reloads. Taps on list items either check the member's
 * shop-application state before opening the apply screen, or open the building's box list. When
 * started with a "zhuandan" order id, a confirm button posts that order to the loaded shop and
 * finishes with result 1.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.nornerix.app.antstore.view.CircleNetworkImageView;
import com.nornerix.app.antstore.view.NoScrollLinearLayoutManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress `dialog`, getContext() and the click callbacks come from BaseActivity. Every
 * request here calls dialog.show() just before it is queued, and each callback dismisses the
 * dialog only if it is still showing.
 */
public class SelectCommunityFloorActivity extends BaseActivity {
    private RecyclerView buildListView;
    private TextView tv_build_name;
    /**
     * boxArray has one JSON object per building row, indexed by adapter position. The first
     * element of shopArray feeds the header and supplies the shop ID used to enter the shop and to
     * transfer an order. Both arrays stay null until a load succeeds.
     */
    private JSONArray boxArray, shopArray;
    /**
     * Community id is sent as text. It is built by prefixing "" to an int, so a missing preference
     * value becomes "0".
     */
    private String id;
    private SelectFloorAdapter selectFloorAdapter;

    private CircleNetworkImageView iv_icon;
    private TextView tv_shop_name;
    private TextView tv_business_time;
    private TextView tv_distribute_range;
    private TextView tv_notice;
    private TextView tv_business_state;

    FrameLayout ll_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_floor);

        ((TextView) findViewById(R.id.tv_title)).setText("选择楼栋");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.ll_in_shop).setOnClickListener(this);

        // A "zhuandan" extra holds an order id and turns on transfer mode, which shows the confirm
        // button. Without it, the action label is set to "选择社区" (select community).
        if(getIntent().hasExtra("zhuandan")){
            findViewById(R.id.tv_sure_zhuandan).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sure_zhuandan).setOnClickListener(this);
        }else {
            ((TextView) findViewById(R.id.tv_action)).setText("选择社区");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        buildListView = (RecyclerView) findViewById(R.id.country_lvcountry);
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(NoScrollLinearLayoutManager.VERTICAL);
        buildListView.setLayoutManager(layoutManager);

        iv_icon = (CircleNetworkImageView) findViewById(R.id.iv_icon);
        ll_head = (FrameLayout) findViewById(R.id.ll_head);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_business_time = (TextView) findViewById(R.id.tv_business_time);
        tv_distribute_range = (TextView) findViewById(R.id.tv_distribute_range);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_business_state = (TextView) findViewById(R.id.tv_business_state);

        tv_build_name = (TextView) findViewById(R.id.tv_build_name);
        // The header title starts with the community name passed by the caller. It changes only
        // when the community picker returns a "build_name".
        tv_build_name.setText(getIntent().getStringExtra("she_name"));
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        // Raises the header above its siblings in the parent's drawing order. It is raised again
        // after the logo URL is set on each load.
        ll_head.bringToFront();
        // Example: with no "shop" extra and no saved "she_id", getInt falls back to 0 and the
        // request posts id "0".
        if (getIntent().hasExtra("shop") ) {
            id = "" + MineApplication.socitey_shop_socitey_id;
        }else {
            id = "" + getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("she_id", 0);
        }
        // Runs last because the response writes into the views bound above.
        initData();

    }

    /**
     * On the first successful response, the adapter is created and this activity is registered as
     * its child-click listener. Later loads, after the picker or the apply screen returns, call
     * refresh on the same adapter. Any exception while parsing is printed and leaves the views as
     * they were; a network error shows a toast instead.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shopapi.example//openservice/sqgetlayer", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    boxArray = jsonObject.getJSONArray("box");
                    shopArray = jsonObject.getJSONArray("shop");
                    if (selectFloorAdapter == null) {
                        selectFloorAdapter = new SelectFloorAdapter(boxArray, getContext());
                        selectFloorAdapter.setOnItemChildViewClickListener(SelectCommunityFloorActivity.this);
                        buildListView.setAdapter(selectFloorAdapter);
                    } else {
                        selectFloorAdapter.refresh(boxArray);
                    }
                        iv_icon.setImageUrl("http://shopapi.example/"+shopArray.getJSONObject(0).getString("Logo"), MineApplication.getInstance().getImageLoader());
                        ll_head.bringToFront();
                        tv_shop_name.setText(shopArray.getJSONObject(0).getString("Name"));
                        tv_business_time.setText(shopArray.getJSONObject(0).getString("BusinessTime"));
                        // Android's org.json getString turns a JSON null into the text "null".
                        // That text, in any letter case, is shown as an empty range.
                        tv_distribute_range.setText(shopArray.getJSONObject(0).getString("DistributeRange").equalsIgnoreCase("null") ? "" : shopArray.getJSONObject(0).getString("DistributeRange"));
                        tv_notice.setText(shopArray.getJSONObject(0).getString("Notice"));
                        // finalstate 0 shows "歇业" (closed). Any other value, such as 2, shows
                        // "营业中" (open).
                        tv_business_state.setText(shopArray.getJSONObject(0).getInt("finalstate") == 0 ? "歇业" : "营业中");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        // The request is tagged with this class's name when it joins the shared queue.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the community picker started from the action label.
        if (requestCode == 0) {
            // Only a pick returns data; a cancelled pick keeps the community shown.
            if (data != null && getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("she_id", 0) != 0) {
                id = "" + getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("she_id", 0);
            }
            if (data != null) {
                tv_build_name.setText(data.getStringExtra("build_name"));
            }
            initData();
        }
        // Request code 1 is the apply screen started from getShopApplyState. The list reloads
        // whatever that screen returns.
        if (requestCode == 1){
            initData();
        }

    }

    @Override
    public void onClick(View v) {
        // The outer catch covers JSONExceptions thrown while building the transfer parameters.
        try {
            SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_action:
                    // The picker always gets "one", and gets "shop" only when this screen was
                    // itself started with "shop". Both values are 0. Its result comes back to
                    // onActivityResult with code 0.
                    Intent intent = new Intent(getContext(), SelectCommunityActivity.class);
                    if (getIntent().hasExtra("shop")) {
                        intent.putExtra("shop", 0);

                    }
                    intent.putExtra("one", 0);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_in_shop:
                    // Entering a shop needs a loaded first shop entry, so the tap does nothing
                    // before a load succeeds or if it returned no shops.
                    if (shopArray == null || shopArray.length() == 0) break;
                    try {
                        // Finishes the activity held in MineApplication.activitie and stores the
                        // shop ID in shop_id_2. Only after that does it start MainActivity with
                        // shop=1 and call exitNoIsMainActivity.
                        MineApplication.activitie.finish();
                        Intent mainIntent = new Intent(getContext(), MainActivity.class);
                        MineApplication.shop_id_2 = shopArray.getJSONObject(0).getInt("ID");
                        mainIntent.putExtra("shop", 1);
                        startActivity(mainIntent);
                        MineApplication.exitNoIsMainActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_sure_zhuandan:
                    if (shopArray == null) break;
                    //确定转单    参数 【toshopid 转入的店铺ID，orderid 订单ID】
                    HashMap<String, String> params = new HashMap<>();
                    // The target shop's ID is read as a string from the first shop entry. The
                    // order id comes from the "zhuandan" extra and MemberID from the login id.
                    params.put("toshopid", ""+shopArray.getJSONObject(0).getString("ID"));
                    params.put("orderid", getIntent().getStringExtra("zhuandan"));
                    params.put("MemberID", ""+Utils.getLoginId(getContext()));
                    CustomRequest request = new CustomRequest(Request.Method.POST, "http://shopapi.example//shoporder/OutOrder/", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Success requires a "Flag" equal to 1, which shows a toast, sets
                                // result 1 for the caller and closes this screen. Any other reply
                                // shows the server's "msg"; if "msg" is absent, getString throws
                                // and the exception is only printed.
                                if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                    Utils.showToast(getContext(), "转单成功");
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
                        public void onErrorResponse(VolleyError volleyError) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                        }
                    });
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
            SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
            Intent boxIntent;
            switch (id) {
                case R.id.tv_apple:
                    // Applying needs a login. Otherwise LoginActivity is started without a request
                    // code, so returning from it does not reload this list.
                    if (Utils.isLogin(getContext())) {
                        getShopApplyState(position);
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        Utils.showToast(getContext(), "请先登录");
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_hezi:
                    // Opens the box list for the tapped building, passing its ID as "layid". In
                    // transfer mode it also forwards the order id and closes this screen, so the
                    // transfer continues from the box list.
                    boxIntent = new Intent(getContext(), YiBoxListActivity.class);
                    if(getIntent().hasExtra("zhuandan")){
                        boxIntent.putExtra("zhuandan", getIntent().getStringExtra("zhuandan"));
                    }
                    boxIntent.putExtra("layid", ""+boxArray.getJSONObject(position).getInt("ID"));
                    startActivity(boxIntent);
                    if(getIntent().hasExtra("zhuandan")){
                        finish();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//    flag的值为0  --》进入申请入驻
//    flag的值为1  --》
//    data为值为1  --》 店铺状态正常
//    data为值为2  --》 您已申请店铺
//    data为值为3  --》 您的店铺申请通过
//    data为值为4  --》 您的申请被驳回,请重新申请

    private void getShopApplyState(final int position) {
        // Posts the logged-in member id. A response flag of 0 means the member must apply. A flag
        // of 1 carries a data code from 1 to 4, each shown as a toast; code 4 (rejected) also
        // reopens the apply screen. Both apply paths save the building ID as "floor_id" and pass
        // community and building ids and names to ApplySocietyBuildingHostActivity, started with
        // request code 1 so the list reloads on return.
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shopapi.example//shop/GetShopState", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                    // `position` is captured as final and read against boxArray when the response
                    // arrives. Flags other than 0 and 1, and data codes outside 1 to 4, only
                    // dismiss the dialog.
                    if (jsonObject.getInt("flag") == 1) {
                        switch (jsonObject.getInt("data")) {
                            case 4://重新申请
                                Utils.showToast(getContext(), "您的申请被驳回,请重新申请");
                                Intent intent = new Intent(getContext(), ApplySocietyBuildingHostActivity.class);
                                editor.putInt("floor_id", boxArray.getJSONObject(position).getInt("ID"));
                                // commit writes the preference synchronously, so "floor_id" is
                                // stored before the apply screen starts.
                                editor.commit();
                                // "she_id" and "she_name" are copied from this screen's launching
                                // intent, not from the community id currently in the field.
                                intent.putExtra("she_id", getIntent().getStringExtra("she_id"));
                                intent.putExtra("she_name", getIntent().getStringExtra("she_name"));
                                intent.putExtra("floor_id", ""+boxArray.getJSONObject(position).getInt("ID"));
                                intent.putExtra("floor_name", boxArray.getJSONObject(position).getString("Name"));
                                startActivityForResult(intent, 1);

                                break;
                            case 1:
                                Utils.showToast(getContext(), "店铺状态正常");
                                break;
                            case 2:
                                Utils.showToast(getContext(), "您已申请店铺");
                                break;
                            case 3:
                                Utils.showToast(getContext(), "您的店铺申请通过");
                                break;
                        }
                    } else if (jsonObject.getInt("flag") == 0) { // 需要申请
                        Intent intent = new Intent(getContext(), ApplySocietyBuildingHostActivity.class);
                        // Same preference write and intent as the rejected case above, reached
                        // when the member has no application yet.
                        editor.putInt("floor_id", boxArray.getJSONObject(position).getInt("ID"));
                        editor.commit();
                        intent.putExtra("she_id", getIntent().getStringExtra("she_id"));
                        intent.putExtra("she_name", getIntent().getStringExtra("she_name"));
                        intent.putExtra("floor_id", ""+boxArray.getJSONObject(position).getInt("ID"));
                        intent.putExtra("floor_name", boxArray.getJSONObject(position).getString("Name"));
                        startActivityForResult(intent, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        // Shows the progress dialog before queueing the state request; both callbacks above
        // dismiss it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

}
