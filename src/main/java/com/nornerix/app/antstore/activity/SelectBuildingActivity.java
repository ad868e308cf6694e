/*
 * Lets the user pick a building within a school. It posts the school id to the GetBuild service,
 * shows the returned districts in the left list and the buildings of the selected district in the
 * right list. The school id comes from MineApplication.shop_school_id when the launching intent
 * carries "shop", otherwise from the "school_id" preference, and may be replaced after the school
 * picker returns. quArray holds the districts from the last response and buildArray the buildings
 * currently shown; district taps, building taps and the shop-state callback all read these two
 * fields. Picking a building either returns its name to the caller or opens the floor screen,
 * while the apply button checks the member's shop state before opening the building-host
 * application, whose return reloads the lists.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectBuildingAdapter;
import com.nornerix.app.antstore.adapter.SelectQuAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择楼幢
 */
public class SelectBuildingActivity extends BaseActivity {

    private ListView buildListView, quListView;
    private SelectBuildingAdapter buildingAdapter;
    private SelectQuAdapter quAdapter;
    /**
     * District array from the latest GetBuild response and the building array shown on the right.
     * buildArray is reassigned only when a district has a non-null building list, so after a
     * district with none it still holds the earlier list.
     */
    JSONArray buildArray, quArray;
    /**
     * School id sent as "schoolid"; a missing preference yields "0".
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_building);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择楼栋");
        ((TextView) findViewById(R.id.tv_action)).setText("选择学校");
        initView();
    }

    private void initView() {

        buildListView = (ListView) findViewById(R.id.lv_build);
        quListView = (ListView) findViewById(R.id.lv_qu);
        // The "shop" extra is only tested for presence, so its value does not matter.
        if (getIntent().hasExtra("shop")) {
            id = MineApplication.shop_school_id + "";
        } else {
            id = getSharedPreferences("sp_config", MODE_PRIVATE).getInt("school_id", 0) + "";
        }
        initData();
    }

    /**
     * Posts id and, on a non-empty response, builds new adapters for both lists; it also runs
     * again after the school picker or the application screen returns.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("schoolid", id);
        CustomRequest r = new CustomRequest(Request.Method.POST, "http://api.store-service.example//openservice/GetBuild", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog shown before queuing is dismissed first in both callbacks, so
                        // a parse failure below does not leave it on screen.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {

                            // When Utils.isEmpty judges the citygroup value empty, both lists are
                            // hidden rather than cleared; a later non-empty response shows them
                            // again.
                            if (Utils.isEmpty(jsonObject.getString("citygroup"))) {
                                quListView.setVisibility(View.GONE);
                                buildListView.setVisibility(View.GONE);
                            } else {
                                quListView.setVisibility(View.VISIBLE);
                                buildListView.setVisibility(View.VISIBLE);
                                quArray = jsonObject.getJSONArray("citygroup");
                                quAdapter = new SelectQuAdapter(getContext(), quArray);
                                quAdapter.setOnItemChildViewClickListener(SelectBuildingActivity.this);
                                quListView.setAdapter(quAdapter);

                                // The first district is preselected. org.json reads a JSON null as
                                // the string "null", so for example [{"citygroup":null}] gives an
                                // empty building list; an empty district array throws at index 0
                                // and ends in the catch after the district list is already set.
                                if (quArray.getJSONObject(0).getString("citygroup").equalsIgnoreCase("null")) {
                                    buildingAdapter = new SelectBuildingAdapter(getContext(), new JSONArray());
                                } else {
                                    buildArray = quArray.getJSONObject(0).getJSONArray("citygroup");

                                    buildingAdapter = new SelectBuildingAdapter(getContext(), buildArray);
                                }

                                // The activity listens to both adapters, so their child-view taps
                                // arrive in onItemChildViewClickListener with the view id and row
                                // position.
                                buildingAdapter.setOnItemChildViewClickListener(SelectBuildingActivity.this);
                                buildListView.setAdapter(buildingAdapter);
                            }

                        } catch (Exception e) {
                            // A JSON error, such as a missing citygroup key, is only logged; the
                            // lists keep whatever state was set before the failing step.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure only a toast with VolleyErrorHelper's message is
                // shown, and the lists keep their previous contents.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(r, this.getClass().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                Intent intent = new Intent(getContext(), SelectSchoolActivity.class);

                // The "shop" extra is forwarded only when this screen received it; request code 0
                // routes the return to the school branch of onActivityResult.
                if (getIntent().hasExtra("shop")) {

                    intent.putExtra("shop", 0);
                }
                intent.putExtra("one", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_back:
                finish();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so any return from the school picker reloads. The id is
        // taken from the "school_id" preference only when that value is non-zero, so in "shop"
        // mode a non-zero stored school replaces shop_school_id.
        if (requestCode == 0) {

            if (getSharedPreferences("sp_config", MODE_PRIVATE).getInt("school_id", 0) != 0) {
                id = getSharedPreferences("sp_config", MODE_PRIVATE).getInt("school_id", 0) + "";
            }
            initData();

        }
        // Request code 1 is the return from ApplyBuildingHostActivity, which getShopApplyState
        // starts; the lists reload whatever the result.
        if (requestCode == 1) {

            initData();

        }

    }

    /**
     * Dispatches child-view taps from both adapters by view id; position indexes quArray for
     * district taps and buildArray for the apply button and building rows.
     */
    @Override
    public void onItemChildViewClickListener(int viewId, int position) {
        super.onItemChildViewClickListener(viewId, position);
        // The editor is created on every tap but written only when a building is chosen; commit
        // writes the preference synchronously before the next screen starts.
        SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
        switch (viewId) {
            case R.id.tv_apple:
                if (Utils.isLogin(getContext())) {
                    getShopApplyState(position);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    Utils.showToast(getContext(), "请先登录");
                    startActivity(intent);
                }
                break;
            case R.id.tv_qu_name: {//区
                try {
                    // Tapping district 2, for example, shows quArray[2].citygroup and makes it
                    // buildArray, so later building taps index into that district's list; a null
                    // group shows an empty list.
                    if (!quArray.toString().equalsIgnoreCase("null") && !quArray.getJSONObject(position).getString("citygroup").equalsIgnoreCase("null")) {

                        Utils.sysout(quArray.getJSONObject(position).getJSONArray("citygroup"));
                        buildArray = quArray.getJSONObject(position).getJSONArray("citygroup");
                        buildingAdapter.updateListView(buildArray);
                    } else {
                        buildingAdapter.updateListView(new JSONArray());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.rl_content: // 楼栋
                try {
                    // Only buildings whose IsExist equals 1 react; rows without the key or with
                    // another value do nothing.
                    JSONObject object = buildArray.getJSONObject(position);
                    if (object.has("IsExist") && object.getInt("IsExist") == 1) {
                        // With the "one" extra, the building's ID goes to the "bulid_id"
                        // preference and its name goes back to the caller as "build_name".
                        // Otherwise the same ID is stored and also passed as a string to the floor
                        // screen.
                        if (getIntent().hasExtra("one")) {
                            Intent intent = new Intent();
                            editor.putInt("bulid_id", object.getInt("ID"));
                            editor.commit();
                            intent.putExtra("build_name", object.getString("Name"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(getContext(), SelectFloorActivity.class);
                            editor.putInt("bulid_id", object.getInt("ID"));
                            editor.commit();
                            intent.putExtra("build_id", object.getInt("ID") + "");
                            intent.putExtra("build_name", object.getString("Name"));
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Asks GetShopState for the logged-in member's shop status. It opens the building-host
     * application only for flag 0, or for flag 1 with data 4. The building is read from buildArray
     * when the response arrives, using the position captured at tap time.
     */
    private void getShopApplyState(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", Utils.getLoginId(getContext()) + "");
        CustomRequest r = new CustomRequest(Request.Method.POST, "http://api.store-service.example//shop/GetShopState", params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
                    if (jsonObject.getInt("flag") == 1) {

                        // Data values 1 to 3 only show a toast, and values outside 1 to 4 do
                        // nothing.
                        switch (jsonObject.getInt("data")) {

                            case 1: {
                                Utils.showToast(getContext(), "店铺状态正常");
                            }
                            break;
                            case 2: {
                                Utils.showToast(getContext(), "您已申请店铺");
                            }
                            break;
                            case 3: {
                                Utils.showToast(getContext(), "您的店铺申请通过");
                            }
                            break;
                            case 4: {
                                Utils.showToast(getContext(), "您的申请被驳回,请重新申请");

                                // Stores the building ID under "bulid_id" and passes the ID and
                                // name as extras; request code 1 makes the return reload the
                                // lists.
                                Intent intent = new Intent(getContext(), ApplyBuildingHostActivity.class);
                                editor.putInt("bulid_id", buildArray.getJSONObject(position).getInt("ID"));
                                editor.commit();
                                intent.putExtra("build_id", buildArray.getJSONObject(position).getInt("ID") + "");
                                intent.putExtra("build_name", buildArray.getJSONObject(position).getString("Name"));
                                startActivityForResult(intent, 1);
                            }
                            break;
                        }
                    } else if (jsonObject.getInt("flag") == 0) {
                        // Same launch as the rejected case, without the toast.
                        Intent intent = new Intent(getContext(), ApplyBuildingHostActivity.class);
                        editor.putInt("bulid_id", buildArray.getJSONObject(position).getInt("ID"));
                        editor.commit();
                        intent.putExtra("build_id", buildArray.getJSONObject(position).getInt("ID") + "");
                        intent.putExtra("build_name", buildArray.getJSONObject(position).getString("Name"));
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
        MineApplication.getInstance().addToRequestQueue(r, this.getClass().getName());
    }
}
