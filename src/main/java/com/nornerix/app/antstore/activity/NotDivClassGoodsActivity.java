/*
 * Lists the goods of one class, whose id arrives in the "id" extra, and lets the user send some of
 * them to DivClassGoodsHalfActivity. initData posts the shop id and class id for one page of up to
 * 1000 rows. It shows the returned "rows" array in NotDivClassGoodsAdapter, building the adapter
 * on the first load and refreshing it after that. The action button joins the IDs of the adapter's
 * array and opens the class picker for a result. A result code of 11 reloads the list.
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
import com.nornerix.app.antstore.adapter.NotDivClassGoodsAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类下的商品(id 为 "0" 时是未分类的商品): 勾选商品后"移动到"另一个分类(DivClassGoodsHalfActivity)
 */
public class NotDivClassGoodsActivity extends BaseActivity {
    RecyclerView rv_list;
    /**
     * Null until the first successful load and reused after it; onClick treats null as nothing
     * chosen.
     */
    NotDivClassGoodsAdapter notDivClassGoodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_div_class_goods);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "未分类商品");
        ((TextView) findViewById(R.id.tv_action)).setText("移动到");
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        // The values are sent as strings. A missing "id" extra is sent as the text "null", because
        // null is concatenated onto the empty string.
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("pageindex", "1");
        // Only page 1 is requested, so at most the first 1000 goods of the class are listed.
        params.put("pagesize", "1000");
        params.put("classid", "" + getIntent().getStringExtra("id"));
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//good/tempStockList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The progress dialog shown before queuing is closed on both the success
                        // and the error path.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {
                            JSONArray array = jsonObject.getJSONArray("rows");
                            // Reusing the adapter keeps the registered listener and the
                            // RecyclerView binding, and only swaps its data.
                            if (notDivClassGoodsAdapter != null) {
                                notDivClassGoodsAdapter.refresh(array);
                            } else {
                                notDivClassGoodsAdapter = new NotDivClassGoodsAdapter(array, getContext());
                                // This activity is passed as the item child-click listener.
                                notDivClassGoodsAdapter.setOnItemChildViewClickListener(NotDivClassGoodsActivity.this);
                                rv_list.setAdapter(notDivClassGoodsAdapter);
                            }
                        } catch (JSONException e) {
                            // A response without a "rows" array leaves the list as it was; the
                            // error is only logged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The dialog is shown before the request is queued, so both callbacks can dismiss it.
        dialog.show();
        // The request is queued on the application-wide queue, tagged with this class name.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_action) {
            // Before the first load finishes the adapter is null, which counts as an empty array
            // and gives the "choose goods" toast.
            JSONArray array = notDivClassGoodsAdapter == null ? new JSONArray() : notDivClassGoodsAdapter.getJsonArray();
            if (array.length() == 0) {
                Utils.showToast(getContext(), "请选择商品");
                return;
            }
            String id = "";
            // The IDs are joined with commas: items with ID 5, 9 and 12 give "5,9,12". optInt
            // gives 0 for an item that has no ID.
            for (int i = 0; i < array.length(); i++) {
                id = id + (i == 0 ? "" : ",") + array.optJSONObject(i).optInt("ID");
            }
            Intent intent = new Intent(getContext(), DivClassGoodsHalfActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child that finishes with
        // result 11 causes a reload.
        if (resultCode == 11) {
            initData();
        }
    }
}
