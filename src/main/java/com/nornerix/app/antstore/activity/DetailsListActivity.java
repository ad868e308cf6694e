/*
 * Base for paged detail lists. Each subclass passes a title and an endpoint, and implements show
 * to turn one page of JSON into its adapter. initData posts memberid, pageindex and pagesize 20.
 * The reply's data array is handed to show, and the adapter is attached only if it differs from
 * the current one. Pull-to-refresh resets page to 1, and scrolling to the last row loads page+1
 * while the previous page came back full.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明细列表(消费, 销售, 余额, 提现, 积分): 下拉刷新, 滑到底加载下一页, 每页20条
 */
public abstract class DetailsListActivity extends BaseActivity {
    private final String title;
    private final String url;
    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_list_details;
    LinearLayoutManager linearLayoutManager;

    /**
     * Subclasses pass a fixed title and URL from a no-argument constructor.
     */
    protected DetailsListActivity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /** 显示一页: page为1时替换列表, 否则追加; 返回列表的adapter */
    protected abstract RecyclerView.Adapter show(JSONArray data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_change_in_out_details);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-enables loading and restarts from page 1, so show replaces rows
                // instead of appending.
                REFRESHABLE = true;
                page = 1;
                initData();
            }
        });
        rv_list_details = (RecyclerView) findViewById(R.id.rv_list_details);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_list_details.setLayoutManager(linearLayoutManager);
        rv_list_details.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A page is loaded only when scrolling stops, the last page was full, an adapter
                // exists and the last row is visible; with 20 rows that is position 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && REFRESHABLE && recyclerView.getAdapter() != null
                        && linearLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    // The page is incremented before the request, so initData sends the next page
                    // index.
                    page++;
                    initData();
                }
            }
        });
        initData();
    }

    private void initData() {
        // Each call sends the current page field, so callers set page before calling.
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", Utils.getLoginId(getContext()) + "");
        params.put("pageindex", page + "");
        params.put("pagesize", "20");
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The refresh spinner is stopped on success and on error, so a pull never stays
                // spinning.
                srl_refresh.setRefreshing(false);
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A full page of 20 allows another load; for example, 7 rows mean it was the
                    // last page, so scrolling stops loading.
                    REFRESHABLE = data.length() == 20;
                    RecyclerView.Adapter adapter = show(data);
                    // show returns the same adapter after the first page, so setAdapter runs only
                    // once and the scroll position is kept.
                    if (rv_list_details.getAdapter() != adapter) {
                        rv_list_details.setAdapter(adapter);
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
                srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The request is tagged with the class name so BaseActivity cancels it on destroy.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
