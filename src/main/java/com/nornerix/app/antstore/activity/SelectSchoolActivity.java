/*
 * Shows the schools of one city and lets the user pick one. The city id comes from
 * MineApplication.shop_city_id when the launching intent has "shop", otherwise from
 * Utils.getCityId_1. initData POSTs it, plus any search text, to the GetSchool service and
 * flattens the response's nested "citygroup" arrays into one list of CarBrandModel rows. Typing,
 * the search button and a return from CityChangeActivity each call initData again. Tapping a row
 * saves its id as "school_id" in "sp_config", then either finishes (the "one" extra) or opens
 * SelectBuildingActivity.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectSchoolAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.bean.CarBrandModel;
import com.nornerix.app.antstore.utils.CharacterParser;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.PinyinComparator;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolActivity extends BaseActivity {
    private ListView sortListView;
    private SelectSchoolAdapter adapter;
    /**
     * Latest list built from a successful response; it is replaced on each one.
     */
    private List<CarBrandModel> SourceDateList;
    /**
     * City id sent as "cityid"; it is set in initView and changed only when the city picker
     * returns result 2.
     */
    String id;
    private EditText et_city;
    /**
     * Search text; it stays null until the user types or taps search. Once set, it is sent as
     * "school" and the loading dialog is no longer shown.
     */
    String school;
    /**
     * Launching intent, kept so the back handlers can check for the "must" extra.
     */
    Intent inintent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        et_city = (EditText) findViewById(R.id.et_city);
        ((TextView) findViewById(R.id.tv_title)).setText("选择学校");

        ((TextView) findViewById(R.id.tv_action)).setText("选择城市");
        inintent = getIntent();
        initView();
    }

    private void initView() {
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        // A "shop" launch lists schools in the shop's city rather than the user's saved city.
        if (getIntent().hasExtra("shop")){
            id = MineApplication.shop_city_id+"";
        }else {
            id = Utils.getCityId_1(getContext());
        }
        initData();
        et_city.addTextChangedListener(new
                                               TextWatcher() {
                                                   @Override
                                                   public void
                                                   beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                   }
                                                   @Override
                                                   public void
                                                   onTextChanged(CharSequence s, int start, int before, int
                                                           count) {
                                                   }
                                                   @Override
                                                   public void afterTextChanged(Editable s) {
                                                       // Each non-empty edit sends a new request. Clearing
                                                       // the field sends nothing, and school keeps its last
                                                       // non-empty value.
                                                       if (et_city.getText().toString().length() != 0) {
                                                           school = et_city.getText().toString();
                                                           initData();
                                                       }
                                                   }
                                               });
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityid", id + "");
        // With no search text the "school" key is left out, so the request asks for the whole
        // city.
        if (school != null) {
            params.put("school", school + "");
        }
        CustomRequest request = new
                CustomRequest(Request.Method.POST, "http://shopapi.example//openservice/GetSchool", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is shown only for requests made while school is null, so the
                        // guard avoids dismissing one that is not open.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // An empty "citygroup" hides the list but leaves the adapter and
                            // SourceDateList as they were.
                            if (Utils.isEmpty(response.getString("citygroup"))) {
                                sortListView.setVisibility(View.GONE);
                            } else {
                                sortListView.setVisibility(View.VISIBLE);
                            JSONArray new_city_group = response.getJSONArray("citygroup");
                            List<String> mString = new ArrayList<String>();
                            List<CarBrandModel> mSortList = new ArrayList<CarBrandModel>();
                            ArrayList<String> indexString = new ArrayList<String>();
                            // Each group holds its schools; the group's Address is used as the sort key
                            for (int i = 0; i < new_city_group.length(); i++) {
                                try {
                                    // Groups whose inner "citygroup" is empty add no rows. A
                                    // JSONException inside one group is caught per group, so rows
                                    // it added before the failure stay and later groups still
                                    // load.
                                    if (!Utils.isEmpty(new_city_group.getJSONObject(i).getString("citygroup"))) {
                                        JSONArray group_city_array = new_city_group.getJSONObject(i).getJSONArray(
                                                "citygroup");
                                        for (int j = 0; j < group_city_array.length(); j++) {
                                            CarBrandModel sortModel = new CarBrandModel();
                                            mString.add(group_city_array.getJSONObject(j).getString("Address"));
                                            // Example: group {Address:"A",
                                            // citygroup:[{Address:"X", id:5}]} yields one row
                                            // named "X" with car_id 5 and sort letters "A".
                                            sortModel.setName(group_city_array.getJSONObject(j).getString("Address"));
                                            sortModel.setCar_id(group_city_array.getJSONObject(j).getInt("id"));
                                            String sortString = new_city_group.getJSONObject(i).getString(
                                                    "Address");
                                            sortModel.setSortLetters(sortString);
                                            if (!indexString.contains(sortString)) {
                                                indexString.add(sortString);
                                            }
                                            mSortList.add(sortModel);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            SourceDateList = mSortList;
                            // The adapter is created once, with this activity as its child-click
                            // listener. Later responses only swap its data, so the listener is not
                            // attached again.
                            if (adapter != null) {
                                adapter.updateListView(mSortList);
                            } else {
                                adapter = new SelectSchoolAdapter(SelectSchoolActivity.this,
                                        mSortList);
                                adapter.setOnItemChildViewClickListener
                                        (SelectSchoolActivity.this);
                                sortListView.setAdapter(adapter);
                            }
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and a message from
                // VolleyErrorHelper is toasted. The list is left unchanged.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(SelectSchoolActivity.this,
                        VolleyErrorHelper.getMessage(error, SelectSchoolActivity.this));
            }
        });
        // Search-driven requests run without the blocking dialog, so typing is not interrupted on
        // each keystroke.
        if (school==null){
            dialog.show();
        }
        // The request is tagged with this class's name when it is added to the application-wide
        // queue.
        MineApplication.getInstance().addToRequestQueue(request,
                this.getClass().getName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the city picker; the id is re-read from Utils.getCityId_1 only when a
        // city was picked (result 2), so a cancelled pick keeps the city shown ("shop": the shop's).
        if (requestCode == 0) {
            if (resultCode == 2) {
                id=Utils.getCityId_1(getContext());
            }
            // Runs for any result code, so returning from the picker always reloads the list, with
            // the old id if nothing was picked.
            initData();
        }
    }

    @Override
    public void onItemChildViewClickListener(int viewId, int position) {
        super.onItemChildViewClickListener(viewId, position);
        // Only callbacks with viewId -1 act here; any other id goes only to the base class.
        if (viewId == -1) {
            if (getIntent().hasExtra("one")) {
                // Both branches write "school_id" with commit(), which writes synchronously before
                // this activity finishes or starts the next one.
                SharedPreferences sp = getSharedPreferences("sp_config", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit(); // 开启编辑器
                editor.putInt("school_id", ((CarBrandModel) adapter.getItem(position)).getCar_id());
                editor.commit(); // 提交
                // With "one", the caller gets RESULT_OK and reads the choice from "sp_config". It
                // gets no intent data.
                setResult(RESULT_OK);
                finish();
            } else {
                // Otherwise the building picker receives the school id as a string. This activity
                // stays on the back stack.
                Intent intent = new Intent(getContext(), SelectBuildingActivity.class);
                intent.putExtra("id", ((CarBrandModel) adapter.getItem(position)).getCar_id() + "");
                SharedPreferences sp = getSharedPreferences("sp_config", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit(); // 开启编辑器
                editor.putInt("school_id", ((CarBrandModel) adapter.getItem(position)).getCar_id());
                editor.commit(); // 提交
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A "must" launch cannot be left by Back without choosing; the iv_back button follows the
        // same rule.
        if (inintent.hasExtra("must")) {
            Utils.showToast(getContext(), "请选择");
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                if (inintent.hasExtra("must")) {
                    Utils.showToast(getContext(), "请选择");
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.iv_search:
                // Tapping search sends the field as is, even when it is empty. An empty string is
                // not null, so "school" is still sent and no dialog appears.
                school = et_city.getText().toString();
                initData();
                break;
            case R.id.tv_action:
                intent = new Intent(getContext(), CityChangeActivity.class);
                // The "shop" mode is passed on to the city picker as an extra with value 0.
                if (getIntent().hasExtra("shop")) {
                    intent.putExtra("shop", 0);
                }
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<CarBrandModel> filterDateList = new ArrayList<CarBrandModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (CarBrandModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, new PinyinComparator());
        adapter.updateListView(filterDateList);
    }

}
