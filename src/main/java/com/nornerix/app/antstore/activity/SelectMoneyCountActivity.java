/*
 * Lists the cash-withdrawal amounts fetched from the server and lets the user pick one. When
 * opened with a "one" extra, the pick is returned to the caller as a result. Otherwise the pick is
 * forwarded, together with the uses_id and uses_name extras this screen received, to
 * SelectBackMoneyTypeActivity. The list comes from a single parameterless request, with no paging
 * or refresh.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectMoneyCountAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择取现金额
 */
public class SelectMoneyCountActivity extends BaseActivity {
    RecyclerView rv_list;
    SelectMoneyCountAdapter selectMoneyCountAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * The full list of amount rows from the one response; the adapter is built from it.
     */
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_money_purpose);
        // Registered in the application's shared tempactivities list on create and removed in
        // onDestroy, so the entry lasts exactly as long as this activity.
        MineApplication.tempactivities.add(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择取现金额");
        initView();
    }

    private void initView() {
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        initData();
    }

    /**
     * Posts an empty parameter map and builds the adapter only when the response's flag is 1.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//borrow/getgetmoneyitems", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // Any flag other than 1 leaves the list empty and shows no message; the dialog
                    // has already been dismissed above.
                    if (response.getInt("flag") == 1) {
                        array = response.getJSONArray("data");
                        selectMoneyCountAdapter = new SelectMoneyCountAdapter(array, getContext());
                        selectMoneyCountAdapter.setOnItemChildViewClickListener(SelectMoneyCountActivity.this);
                        rv_list.setAdapter(selectMoneyCountAdapter);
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
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MineApplication.tempactivities.remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Only id -1 is handled. The row is read from the adapter by position, and its ID and Money
     * fields are passed on.
     */
    @Override
    public void onItemChildViewClickListener(int id, int position) {
        super.onItemChildViewClickListener(id, position);
        try {
            JSONObject object = selectMoneyCountAdapter.getItem(position);
            switch (id) {
                case -1:
                    // The "one" extra switches between handing the choice back with setResult and
                    // moving forward to the next step of the flow.
                    if (getIntent().hasExtra("one")) {
                        Intent intent = new Intent();
                        intent.putExtra("count_id", object.getInt("ID") + "");
                        // count_id is put as a String but count_name as an int, so receivers must
                        // read count_name with getIntExtra.
                        intent.putExtra("count_name", object.getInt("Money"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, SelectBackMoneyTypeActivity.class);
                        // The purpose chosen on the previous screen is copied through unchanged so
                        // the next step receives both choices.
                        intent.putExtra("uses_id", getIntent().getStringExtra("uses_id"));
                        intent.putExtra("uses_name", getIntent().getStringExtra("uses_name"));
                        intent.putExtra("count_id", object.getInt("ID") + "");
                        intent.putExtra("count_name", object.getInt("Money"));
                        startActivity(intent);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
