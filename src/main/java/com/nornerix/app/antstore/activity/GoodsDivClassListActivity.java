/*
 * Lists the logged-in shop's goods categories 20 at a time for selection. initData posts the shop
 * id, page index and page size, then fills or extends a SelectGoodsDivClassListAdapter from the
 * response's "rows" array. Pull-to-refresh resets paging to page 1. The scroll listener requests
 * the next page when the user stops at the last loaded row. The inherited page, REFRESHABLE and
 * LAST_VISIABLE_IETM_INDEX fields carry this paging state between the listeners and the response
 * handler. Tapping a row opens SelectGoodsDivClassActivity for that category.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectGoodsDivClassListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDivClassListActivity extends BaseActivity {

    RecyclerView rv_list;

    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout srl_refresh;
    /**
     * Rows from the latest response only, not the accumulated list held by the adapter.
     */
    JSONArray array;
    SelectGoodsDivClassListAdapter goodsDivClassListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品分类");
        initView();
    }

    private void initView() {
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging before reloading, because a short earlier page may have
                // cleared REFRESHABLE.
                REFRESHABLE = true;
                page = 1;
                initData();
            }
        });
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last loaded row is visible, the
                // last page was full and at least 20 rows are shown. With 20 rows loaded and index
                // 19 visible, page goes to 2; after a first page of 12 rows, REFRESHABLE is false
                // and 11 + 1 < 20, so nothing loads.
                if (goodsDivClassListAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && LAST_VISIABLE_IETM_INDEX == goodsDivClassListAdapter.getItemCount() - 1 && REFRESHABLE && LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                    page++;
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The idle callback gets no position, so the last visible index is recorded on
                // every scroll for the check above to use.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Shopid", Utils.getLoginShopId(getContext()) + "");
        params.put("pageindex", page + "");
        // The page size of 20 must match the 20-row thresholds in the scroll check and the
        // response handler.
        params.put("pagesize", 20 + "");
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//good/GoodTypeList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    // A response without "rows" throws JSONException here, so nothing below it
                    // runs.
                    array = jsonObject.getJSONArray("rows");
                    // A page shorter than 20 rows means the end was reached, so the scroll
                    // listener stops asking for more.
                    if (array == null || array.length() < 20) {
                        REFRESHABLE=false;
                    }
                    if (goodsDivClassListAdapter != null) {
                        // Page 1 replaces the adapter rows, so a refresh does not duplicate them;
                        // later pages are appended.
                        if (page == 1) {
                            goodsDivClassListAdapter.refresh(array);
                        } else {
                            goodsDivClassListAdapter.append(array);
                        }
                    } else {
                        goodsDivClassListAdapter = new SelectGoodsDivClassListAdapter(array, getContext());
                        goodsDivClassListAdapter.setOnItemChildViewClickListener(GoodsDivClassListActivity.this);
                        rv_list.setAdapter(goodsDivClassListAdapter);
                    }
                    if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) dialog.dismiss();
                if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(int type, int position) {
        super.onItemChildViewClickListener(type, position);
        try {
            final JSONObject object = goodsDivClassListAdapter.getItem(position);
            switch (type) {
                // Only whole-row taps (type -1) are handled, passing the category ID as a string
                // extra.
                case -1:
                    Intent intent = new Intent(getContext(), SelectGoodsDivClassActivity.class);
                    intent.putExtra("id", "" + object.getInt("ID"));
                    startActivity(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
