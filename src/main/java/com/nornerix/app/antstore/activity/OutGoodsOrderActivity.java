/*
 * Lists the logged-in member's return orders 20 at a time in a swipe-to-refresh RecyclerView
 * backed by OutGoodsOrderAdatper. initView wires up the refresh gesture and a scroll listener,
 * then loads page 1. initData posts the current page and either creates the adapter, replaces its
 * rows on page 1 or appends later pages. The inherited page and REFRESHABLE fields drive paging,
 * and both a pull and a result from the detail screen reset them. Child clicks from the adapter
 * either open OutGoodsOrderInfoActivity for a result or post a return action for that order and
 * update the row when it succeeds.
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
import com.nornerix.app.antstore.adapter.OutGoodsOrderAdatper;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货单列表
 */
public class OutGoodsOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv);

        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("退货单");
        ((TextView) findViewById(R.id.no_content)).setText("暂无退货信息");

        initView();
    }

    private void initView() {
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // A pull resets to page 1 and turns paging back on before reloading, because a short
        // earlier page left REFRESHABLE false.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                REFRESHABLE = true;
                initData();
            }
        });


        rl_list = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_list.setLayoutManager(layoutManager);

        rl_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }
                // Loads the next page only when scrolling stops on the adapter's last item, the
                // last reply was a full page and at least 20 items are shown. Example: with 20
                // items and index 19 visible, 19 == 20 - 1 and 20 >= 20, so page 2 is requested;
                // after a 15-row page 2 the flag is false and paging stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && LAST_VISIABLE_IETM_INDEX == adapter.getItemCount() - 1 && REFRESHABLE && (LAST_VISIABLE_IETM_INDEX + 1) >= 20) {
                    page = page + 1;
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible position on every scroll for the idle check above.
                LAST_VISIABLE_IETM_INDEX = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Shows the spinner for the first load; both listeners turn it off.
        srl_refresh.setRefreshing(true);
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("pageindex", "" + page);
        // Page size 20 matches the 20 used by the short-page check and the scroll check.
        params.put("pagesize", "20");

        CustomRequestJsonArray jsObjRequest = new CustomRequestJsonArray(Request.Method.POST, "http://api.shop.example//shoporder/ReturnGoodList/", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The field keeps only the newest page, not the whole list.
                        array = jsonArray;
                        if (array == null || array.length() < 20) {
                            REFRESHABLE = false;
                        }
                        if (adapter != null) {
                            if (page == 1) {

                                // The empty-state view is updated only for page 1 and for the
                                // first reply; an empty later page leaves it as it was.
                                if (array.length() == 0) {
                                    findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.no_content).setVisibility(View.GONE);
                                }
                                adapter.refresh(array);
                            } else {
                                adapter.append(array);
                            }
                        } else {

                            if (array.length() == 0) {
                                findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.no_content).setVisibility(View.GONE);
                            }

                            // The first reply creates the adapter, whatever page it carries, and
                            // registers this activity for its child clicks.
                            adapter = new OutGoodsOrderAdatper(getContext(), array);
                            adapter.setOnItemChildViewClickListener(OutGoodsOrderActivity.this);
                            rl_list.setAdapter(adapter);
                        }
                        if (srl_refresh.isRefreshing()) {
                            srl_refresh.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                Utils.showToast(getContext(),
                        VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read in onScrolled to track the last visible item.
     */
    LinearLayoutManager layoutManager;
    RecyclerView rl_list;
    OutGoodsOrderAdatper adapter;

    JSONArray array;
    SwipeRefreshLayout srl_refresh;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 0 with result code 1 from the order detail screen reloads the list, from
        // page 1, and allows paging again.
        if (requestCode == 0 && resultCode == 1) {
            page = 1;
            REFRESHABLE = true;
            initData();
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, int potion) {
        super.onItemChildViewClickListener(id, potion);


        try {
            // The item at potion is read before the switch, so every click handled here needs a
            // valid row; a JSONException from the item or its fields ends the click after the
            // stack trace is logged.
            final JSONObject jsonObject = adapter.getItem(potion);
            switch (id) {
                case TextView.NO_ID:
                    // Passes the order's State as type and its whole JSON as data, under request
                    // code 0, which is the code onActivityResult checks.
                    Intent intent = new Intent(getContext(), OutGoodsOrderInfoActivity.class);
                    intent.putExtra("type", jsonObject.getInt("State"));
                    intent.putExtra("data", jsonObject.toString());
                    startActivityForResult(intent, 0);
                    break;

                case R.id.tv_action:
                    // Posts the member and the order ID; the dialog stays up until a reply or an
                    // error arrives.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("MemberID", "" + Utils.getLoginId(getContext()));
                    params.put("orderid", "" + jsonObject.getInt("ID"));

                    CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//shoporder/ReturnGood/", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        if (jsonObject.has("Flag")) {
                                            // Only Flag 1 updates the clicked row through
                                            // switchtext; every reply shows its msg, and a reply
                                            // without msg throws, which is caught and logged.
                                            if (jsonObject.getInt("Flag") == 1) {
                                                adapter.switchtext(potion);
                                                Utils.showToast(getContext(), jsonObject.getString("msg"));
                                            } else {
                                                Utils.showToast(getContext(), jsonObject.getString("msg"));
                                            }
                                        } else {
                                            Utils.showToast(getContext(), jsonObject.getString("msg"));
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

                            Utils.showToast(getApplicationContext(),
                                    VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                        }
                    });

                    dialog.show();
                    // Adding request to request queue
                    MineApplication.getInstance().addToRequestQueue(jsObjRequest,
                            this.getClass().getName());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
