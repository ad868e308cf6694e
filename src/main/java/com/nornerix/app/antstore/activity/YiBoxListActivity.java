/*
 * Fetches the shops for the "layid" extra from GetLayerShop and lists them with YiBoxListAdapter.
 * If the starting intent carries a "zhuandan" extra, the adapter is built in transfer mode. A
 * tv_sure_zhuandan tap then posts that order id, the chosen shop's ID and the login id to
 * OutOrder. A Flag of 1 sets result code 1 and closes the screen; any other outcome toasts a
 * message and stays. Both requests share the base class progress dialog and are tagged with the
 * class name.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.YiBoxListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一层(社区一栋)的蚁盒子(小店)列表; 带"zhuandan"(订单ID)时可把该订单转给其中一家
 */
public class YiBoxListActivity extends BaseActivity {
    private RecyclerView rv_list;
    /**
     * Stays null until the list response arrives. The transfer handler reads the tapped row from
     * it.
     */
    private YiBoxListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_box_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("蚁盒子");
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is requested only once, when the screen is created.
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        // A missing extra puts null into the params map.
        params.put("layid", getIntent().getStringExtra("layid"));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//openservice/GetLayerShop", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // A new adapter is built on each response. The third argument tells it
                            // whether the screen was opened to transfer an order. A response
                            // without a data array throws, and the list is then left without an
                            // adapter.
                            adapter = new YiBoxListAdapter(response.getJSONArray("data"), getContext(), getIntent().hasExtra("zhuandan"));
                            // The activity itself receives row clicks, which arrive in
                            // onItemChildViewClickListener below.
                            adapter.setOnItemChildViewClickListener(YiBoxListActivity.this);
                            rv_list.setAdapter(adapter);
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
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        // The base class handler runs for every click. Only the transfer button goes further here.
        super.onItemChildViewClickListener(id, position);
        if (id != R.id.tv_sure_zhuandan) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            // The target shop is the ID of the tapped row. A row without an integer ID is logged
            // and nothing is sent.
            params.put("toshopid", adapter.getItem(position).getInt("ID") + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        params.put("orderid", getIntent().getStringExtra("zhuandan"));
        params.put("MemberID", Utils.getLoginId(getContext()) + "");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//shoporder/OutOrder/", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // This endpoint reports success with a capitalised "Flag" key. optInt
                        // returns 0 for a missing key, so a missing key counts as failure.
                        if (response.optInt("Flag") == 1) {
                            Utils.showToast(getContext(), "转单成功");
                            // The result code is 1, not RESULT_OK (-1), so the caller must check
                            // for 1 to learn the order moved.
                            setResult(1);
                            finish();
                        } else {
                            // optString gives an empty toast when msg is absent.
                            Utils.showToast(getContext(), response.optString("msg"));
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
}
