/*
 * Paged list of earlier limit-adjustment requests, fetched 20 rows per page. The page counter, the
 * REFRESHABLE flag and LAST_VISIABLE_IETM_INDEX are inherited and shared by the refresh listener,
 * the scroll listener and initData. Pull-to-refresh resets to page 1 and turns paging back on.
 * Scrolling to the end of a full page loads the next one. Each reply either replaces or extends
 * the adapter's rows, or creates the adapter on the first reply.
 */
package com.nornerix.app.antstore.activity;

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
import com.nornerix.app.antstore.adapter.AlterDegreeHistoryAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlterDegreeHistoryActivity extends BaseActivity {

    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_list_details;
    LinearLayoutManager linearLayoutManager;
    //蚂借借历史
    AlterDegreeHistoryAdapter alterDegreeHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses another screen's layout, so that layout must provide srl_refresh,
        // rv_list_details, tv_title and iv_back.
        setContentView(R.layout.activity_mark_change_in_out_details);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("调额记录");
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is turned back on because a short page earlier set REFRESHABLE to false.
                REFRESHABLE = true;
                page = 1;
                initData();
            }
        });
        rv_list_details = (RecyclerView) findViewById(R.id.rv_list_details);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list_details.setLayoutManager(linearLayoutManager);
        rv_list_details.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once the last item of a full page is visible
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        LAST_VISIABLE_IETM_INDEX == (alterDegreeHistoryAdapter.getItemCount() - 1)
                        && REFRESHABLE && (LAST_VISIABLE_IETM_INDEX + 1 >= 20)) {
                    // For example, after page 1 returns 20 rows, the last visible index 19 equals
                    // count - 1 and 19 + 1 >= 20, so page becomes 2. A list shorter than 20 rows
                    // never asks for more.
                    page++;
                    initData();
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible position on every scroll, for the idle check above.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The pull spinner marks the first load; both listeners clear it.
        srl_refresh.setRefreshing(true);
        initData();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberid", Utils.getLoginId(getContext()) + "");
        // page is read when the request is built, so it reflects any change made by the refresh or
        // scroll listener just before.
        map.put("pageindex", page + "");
        map.put("pagesize", "20");
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//borrow/getapplyadjustmoneylist", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A page shorter than 20 rows is taken as the last one. For example, 35
                    // records arrive as 20 and then 15; the second reply shows the toast and stops
                    // paging.
                    if (data.length() < 20) {
                        Utils.showToast(getContext(), "已加载全部");
                        REFRESHABLE = false;
                    }
                    if (alterDegreeHistoryAdapter != null) {
                        // Page 1 replaces the rows, which covers pull-to-refresh. Later pages are
                        // appended.
                        if (page == 1) {
                            alterDegreeHistoryAdapter.refresh(data);
                        } else {
                            alterDegreeHistoryAdapter.append(data);
                        }
                    } else {
                        // The adapter is created only on the first reply. This activity is passed
                        // as the item child click listener, so its inherited type must implement
                        // the adapter's listener interface.
                        alterDegreeHistoryAdapter = new AlterDegreeHistoryAdapter(data, getContext());
                        alterDegreeHistoryAdapter.setOnItemChildViewClickListener(AlterDegreeHistoryActivity.this);
                        rv_list_details.setAdapter(alterDegreeHistoryAdapter);
                    }
                    if (srl_refresh.isRefreshing()) {
                        srl_refresh.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The error path clears both the dialog and the pull spinner before showing the
                // message.
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
                case R.id.iv_back:
                // The back icon and the back button both return RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
