/*
 * Lets the user pick a community within a city, using the same two-list layout as the building
 * screen. It posts the city id to ShequGetQu, then shows the returned districts on the left and
 * the selected district's communities on the right. The city id comes from
 * MineApplication.socitey_shop_city_id when the intent carries "shop", otherwise from
 * Utils.getCityId_2, and is re-read after the city picker returns a city. The activity adds itself
 * to MineApplication.tempactivities on create and removes itself on destroy. A launching intent
 * with "must" blocks leaving by either back path. Choosing a community returns it to the caller or
 * opens the community floor screen, while the apply button checks shop state before opening the
 * community-host application.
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

public class SelectCommunityActivity extends BaseActivity {
    /**
     * District array from the last response and the community array shown; buildArray is what
     * community taps and the shop-state callback index into.
     */
    ListView buildListView, quListView;
    SelectBuildingAdapter buildingAdapter;
    SelectQuAdapter quAdapter;
    JSONArray buildArray, quArray;
    /**
     * City id sent as "cityid".
     */
    String id;
/**
 * Launching intent, kept for the "must" checks in both back handlers.
 */
Intent inintent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy.
        MineApplication.tempactivities.add(this);
        setContentView(R.layout.activity_select_building);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择社区");
        ((TextView) findViewById(R.id.tv_action)).setText("选择城市");
        inintent = getIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MineApplication.tempactivities.remove(this);
    }

    private void initView() {
        buildListView = (ListView) findViewById(R.id.lv_build);
        quListView = (ListView) findViewById(R.id.lv_qu);
        if (getIntent().hasExtra("shop")) {
            id = MineApplication.socitey_shop_city_id + "";
        } else {
            id = Utils.getCityId_2(getContext());
        }
        initData();
    }

    /**
     * Each call posts id and, on a non-empty response, rebuilds both adapters and preselects the
     * first district. It runs again after the city picker (code 0) and the application screen
     * (code 1) return.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cityid", id + "");
        CustomRequest r = new CustomRequest(Request.Method.POST, "http://api.store-service.example//openservice/ShequGetQu", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog is dismissed before parsing, so a JSON failure, which the
                        // catch only logs, does not leave it shown.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {

                            // An empty citygroup hides both lists; a later non-empty response
                            // makes them visible again.
                            if (Utils.isEmpty(jsonObject.getString("citygroup"))) {
                                quListView.setVisibility(View.GONE);
                                buildListView.setVisibility(View.GONE);
                            } else {
                                quListView.setVisibility(View.VISIBLE);
                                buildListView.setVisibility(View.VISIBLE);
                                quArray = jsonObject.getJSONArray("citygroup");
                                quAdapter = new SelectQuAdapter(getContext(), quArray);
                                quAdapter.setOnItemChildViewClickListener(SelectCommunityActivity.this);
                                quListView.setAdapter(quAdapter);

                                // A first district whose citygroup is JSON null reads as "null"
                                // and gets an empty community list; an empty district array throws
                                // at index 0 and is only logged.
                                if (quArray.getJSONObject(0).getString("citygroup").equalsIgnoreCase("null")) {
                                    buildingAdapter = new SelectBuildingAdapter(getContext(), new JSONArray());
                                } else {
                                    buildArray = quArray.getJSONObject(0).getJSONArray("citygroup");

                                    buildingAdapter = new SelectBuildingAdapter(getContext(), buildArray);
                                }

                                buildingAdapter.setOnItemChildViewClickListener(SelectCommunityActivity.this);
                                buildListView.setAdapter(buildingAdapter);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only show a toast with VolleyErrorHelper's message; the lists keep
                // their earlier contents.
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
                // The "shop" extra is forwarded to CityChangeActivity; request code 0 sends its
                // return to the city branch of onActivityResult.
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                if (getIntent().hasExtra("shop")) {
                    intent.putExtra("shop", 0);
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_back:
                // With "must" in the launching intent the screen stays open and only a toast is
                // shown; otherwise it finishes with RESULT_OK and no data.
                if (inintent.hasExtra("must"))
                {
                    Utils.showToast(getContext(), "请选择");
                }
                else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

        }

    }
    /**
     * Applies the same "must" rule to the system back key as to the back button.
     */
    @Override
    public void onBackPressed() {
        if (inintent.hasExtra("must"))
        {
            Utils.showToast(getContext(), "请选择");
        }
        else {
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {

                // The city is re-read only when the picker returns a city (result 2), so a
                // cancelled pick keeps the city shown (in "shop" mode the shop's).
                if (resultCode == 2) {
                    id = Utils.getCityId_2(getContext());
                }

            // The list is reloaded even when the id was kept.
            initData();

        }
        // Request code 1 is the return from ApplySocietyHostActivity; the list reloads whatever
        // the result.
        if (requestCode == 1) {

            initData();

        }

    }

    /**
     * Dispatches adapter child-view taps by view id; position indexes quArray for district taps
     * and buildArray for the apply button and community rows.
     */
    @Override
    public void onItemChildViewClickListener(int viewId, int position) {
        super.onItemChildViewClickListener(viewId, position);
        // Only the community branch writes through this editor, under "she_id"; commit is
        // synchronous.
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

                    // As on the building screen, a JSON null district reads back as "null", and
                    // the else branch empties the community list.
                    if (!quArray.toString().equalsIgnoreCase("null") && !quArray.getJSONObject(position).getString("citygroup").equalsIgnoreCase("null")) {

                        Utils.sysout(quArray.getJSONObject(position).getJSONArray("citygroup"));
                        // The tapped district's communities become buildArray, so tapping district
                        // 1 and then community 3 picks quArray[1].citygroup[3].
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

            case R.id.rl_content: // 社区
                try {
// Community rows have no IsExist check, so every row responds. With "one", the ID is stored as
// "she_id" and the name is returned under the key "build_name". Otherwise the ID and name go to
// the floor screen as "she_id" and "she_name".
if (getIntent().hasExtra("one")) {
    Intent intent = new Intent();
    editor.putInt("she_id",  buildArray.getJSONObject(position).getInt("ID"));
    editor.commit();
    intent.putExtra("build_name", buildArray.getJSONObject(position).getString("Name"));
    setResult(RESULT_OK, intent);
    finish();
}
else {
    Intent intent = new Intent(getContext(), SelectCommunityFloorActivity.class);
    editor.putInt("she_id", buildArray.getJSONObject(position).getInt("ID"));
    editor.commit();
    intent.putExtra("she_id", buildArray.getJSONObject(position).getInt("ID") + "");
    intent.putExtra("she_name", buildArray.getJSONObject(position).getString("Name"));
    startActivity(intent);
}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }



    /**
     * Checks the logged-in member's shop state. Flag 0, or flag 1 with data 4, opens
     * ApplySocietyHostActivity with request code 1. Data 1 to 3 only shows a toast, and other
     * flags do nothing beyond dismissing the dialog.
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

                        // A missing flag or data key throws JSONException, which is only logged
                        // after the dialog is dismissed.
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

                                Intent intent = new Intent(getContext(), ApplySocietyHostActivity.class);
                                // The community is read from buildArray when the response arrives,
                                // so position refers to the list shown at that moment, which may
                                // differ from the one tapped.
                                editor.putInt("she_id", buildArray.getJSONObject(position).getInt("ID"));
                                editor.commit();
                                intent.putExtra("she_id", buildArray.getJSONObject(position).getInt("ID") + "");
                                intent.putExtra("she_name", buildArray.getJSONObject(position).getString("Name"));
                                startActivityForResult(intent, 1);
                            }
                            break;
                        }
                    } else if (jsonObject.getInt("flag") == 0) {
                        // Same launch as the rejected case but without the toast.
                        Intent intent = new Intent(getContext(), ApplySocietyHostActivity.class);
                        editor.putInt("she_id", buildArray.getJSONObject(position).getInt("ID"));
                        editor.commit();
                        intent.putExtra("she_id", buildArray.getJSONObject(position).getInt("ID") + "");
                        intent.putExtra("she_name", buildArray.getJSONObject(position).getString("Name"));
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
        // The dialog is shown before queuing so either callback can dismiss it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(r, this.getClass().getName());
    }
}
