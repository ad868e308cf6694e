/*
 * Lists the floors of one building and returns the tapped floor to the caller. The id and the
 * displayed name come from the intent's id and name extras. The she extra selects the sqgetlayer
 * request, which sends the id as id; otherwise GetLayer is posted with the id as buildid. Both
 * handlers fill the same adapter field, creating it on the first response and refreshing it
 * afterwards. A row tap reported with child id -1 ends the screen with result code 11.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectFloorSampleAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFloorSampleActivity extends BaseActivity {
    private TextView tv_build_name;
    private RecyclerView buildListView;
    private String id;
    private JSONArray boxArray;
    private SelectFloorSampleAdapter selectFloorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_floor_sample);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择楼层");
        initView();

    }

    private void initView() {
        buildListView = (RecyclerView) findViewById(R.id.country_lvcountry);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        buildListView.setLayoutManager(layoutManager);
        tv_build_name = (TextView) findViewById(R.id.tv_build_name);
        // When Utils.isEmpty reports the name extra empty, an empty string is shown instead.
        tv_build_name.setText(Utils.isEmpty(getIntent().getStringExtra("name")) ? "" : getIntent().getStringExtra("name"));
        id = getIntent().getStringExtra("id");
        // Exactly one of the two loaders runs per launch, chosen only by whether the she extra is
        // present.
        if (getIntent().hasExtra("she")) {
            initsoceityData();
        } else {
            initschoolData();
        }

    }

    /**
     * Differs from initschoolData only in endpoint and parameter name; the response handling is
     * the same and reads only the box array.
     */
    private void initsoceityData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//openservice/sqgetlayer", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // Any failure here, including a missing box array, is caught and
                            // printed, which leaves the list as it was.
                            boxArray = response.getJSONArray("box");
                            if (selectFloorAdapter == null) {
                                selectFloorAdapter = new SelectFloorSampleAdapter(boxArray, getContext());
                                selectFloorAdapter.setOnItemChildViewClickListener(SelectFloorSampleActivity.this);
                                buildListView.setAdapter(selectFloorAdapter);
                            } else {
                                selectFloorAdapter.refresh(boxArray);
                            }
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
        // The dialog is shown before the request is queued, and either callback dismisses it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    private void initschoolData() {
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
                            if (selectFloorAdapter == null) {
                                selectFloorAdapter = new SelectFloorSampleAdapter(boxArray, getContext());
                                selectFloorAdapter.setOnItemChildViewClickListener(SelectFloorSampleActivity.this);
                                buildListView.setAdapter(selectFloorAdapter);
                            } else {
                                selectFloorAdapter.refresh(boxArray);
                            }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_action:
                Intent intent = new Intent(getContext(), SelectSchoolActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        super.onItemChildViewClickListener(id, position);
        switch (id) {
            // Only child id -1 is acted on; any other id reported by the adapter is ignored.
            case -1:
                try {
                    JSONObject object = selectFloorAdapter.getItem(position);
                    Intent intent = new Intent();
                    // floor_id is sent as a string, so ID 7 becomes "7", together with Name. The
                    // caller must check for result code 11. If either field is missing, the catch
                    // leaves the screen open.
                    intent.putExtra("floor_id", object.getInt("ID") + "");
                    intent.putExtra("floor_name", object.getString("Name"));
                    setResult(11, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
