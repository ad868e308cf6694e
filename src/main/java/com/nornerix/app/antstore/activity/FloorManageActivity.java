/*
 * Shows a paged, pull-to-refresh list of applications for the current member and shop, and opens
 * one for review. initView wires the refresh gesture and a scroll listener, and both lead into
 * initData. initData posts a page request and, on the reply, creates the adapter or refreshes or
 * appends to it. The inherited page counter and REFRESHABLE flag are shared by the refresh
 * gesture, the scroll listener and the reply handler. A tapped row opens
 * FloorManageMessageActivity for result, and a RESULT_OK return reloads the first page.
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
import com.nornerix.app.antstore.adapter.FloorManageAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼层管理
 */

public class FloorManageActivity extends BaseActivity {

    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_list;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds only the rows of the most recent reply, not the whole list; the adapter keeps the
     * accumulated data.
     */
    JSONArray array;
    /**
     * Stays null until the first successful reply, which is why the scroll listener checks it
     * before reading the item count.
     */
    FloorManageAdapter floorManageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("层主审核");
        initView();
    }

    private void initView() {
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A short page earlier turned REFRESHABLE off, so a manual refresh turns it back
                // on; page 1 makes the reply replace the list instead of appending to it.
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
            // Worked case: after a first page of 20 rows, scrolling to the end leaves the last
            // visible index at 19, so 19 == 20 - 1 and 19 + 1 >= 20 both hold, and page 2 is
            // requested.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 判断 新的状态是停止状态
                if (floorManageAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                        // 并且 最后一条可见的item下标 是 adapter的最后一项
                        && LAST_VISIABLE_IETM_INDEX == floorManageAdapter.getItemCount() - 1
                        // 并且 还有更多数据可加载
                        && REFRESHABLE
                        // 并且 已加载的条数不少于一页
                        && LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                    // 加载下一页的数据
                    page++;
                    initData();
                }
            }

            // Records the last visible position on every scroll so the idle check above compares
            // against where scrolling stopped.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 得到 最后一条可见的item下标
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The spinner is turned on before the first load so the reply handler's isRefreshing check
        // can turn it off.
        srl_refresh.setRefreshing(true);
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", String.valueOf(Utils.getLoginId(getContext())));
        params.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));
        params.put("pageindex", page + "");
        // Page size 20 must match the short-page test in the reply handler and the 20-row
        // threshold in the scroll listener.
        params.put("pagesize", "20");
        // The fixed value "2" is sent unchanged on every page request.
        params.put("state", "2");
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.service.example//shop/getlayershopapplylist", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before parsing, so a reply without a "data" array still
                // clears it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    array = jsonObject.getJSONArray("data");
                    // Any page with fewer than 20 rows is treated as the last one; for example, 12
                    // rows stops further scroll loads until the next pull-to-refresh.
                    if (array.length() < 20) {
                        Utils.showToast(getContext(), "已加载全部");
                        REFRESHABLE = false;
                    }
                    if (floorManageAdapter != null) {
                        // Page 1 replaces the list, as on pull-to-refresh or return from an
                        // approved detail screen; higher pages are appended after the existing
                        // rows.
                        if (page == 1) {
                            floorManageAdapter.refresh(array);
                        } else {
                            floorManageAdapter.append(array);
                        }
                    } else {
                        // The first reply builds the adapter whatever the page, and registers this
                        // activity so row taps reach onItemChildViewClickListener.
                        floorManageAdapter = new FloorManageAdapter(array, getContext());
                        floorManageAdapter.setOnItemChildViewClickListener(FloorManageActivity.this);
                        rv_list.setAdapter(floorManageAdapter);
                    }
                    if (srl_refresh.isRefreshing()) {
                        srl_refresh.setRefreshing(false);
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
                // On a failed request both the dialog and the refresh spinner are cleared before
                // the error text is shown.
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        // The dialog is shown before queueing so that one of the two callbacks always has a dialog
        // to dismiss.
        dialog.show();
        // The request is tagged with this activity's class name in the shared application queue.
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call below; the detail screen sets
        // RESULT_OK only after the server accepts an audit.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            initData();
        }

    }

    @Override
    public void onItemChildViewClickListener(int childViewId, int position) {
        super.onItemChildViewClickListener(childViewId, position);
        try {
            JSONObject jsonObject = floorManageAdapter.getItem(position);
            switch (childViewId) {
                // Only a child view id equal to RecyclerView.NO_POSITION (-1) opens the detail
                // screen; other ids are passed to the superclass only.
                case RecyclerView.NO_POSITION:
                    Intent intent = new Intent(getContext(), FloorManageMessageActivity.class);
                    // The whole row travels as a JSON string, which the detail screen parses back
                    // into an object.
                    intent.putExtra("data", jsonObject.toString());
                    startActivityForResult(intent, 1);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
