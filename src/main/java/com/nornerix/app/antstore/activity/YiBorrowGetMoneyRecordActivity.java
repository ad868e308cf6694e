/*
 * Shows a paged list of records for the logged-in member, filtered by one of five state tabs, with
 * pull-to-refresh and load-more on scroll. onCreate wires the back button and tabs, then initView
 * sets up the list and makes the first request. Every load goes through initData, which posts the
 * member id, page, a page size of 20 and the current state, then replaces or extends the adapter's
 * data depending on whether page is 1. page, REFRESHABLE, the last-visible index and the progress
 * dialog come from BaseActivity and are shared by the tab clicks, the refresh and scroll listeners
 * and the response callbacks.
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
import com.nornerix.app.antstore.adapter.YiBorrowGainMoneyOrderAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取现记录界面
 */
public class YiBorrowGetMoneyRecordActivity extends BaseActivity{

    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_list;

    TextView tv_state1;
    TextView tv_state2;
    TextView tv_state3;
    TextView tv_state4;
    TextView tv_state5;
    /**
     * Sent as the "state" parameter; it starts at 1, the same value the first tab sets, and
     * onClick changes it to 1 through 5 to match the tapped tab.
     */
    int state=1;
    /**
     * Kept as a field because onScrolled reads the last visible position from it.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Stays null until the first successful response; the scroll listener and initData both branch
     * on that.
     */
    YiBorrowGainMoneyOrderAdapter yiBorrowGainMoneyOrderAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_borrow_get_money_record);

        // The activity itself handles clicks for the back button and all five tabs; onClick tells
        // them apart by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_state1).setOnClickListener(this);
        findViewById(R.id.tv_state2).setOnClickListener(this);
        findViewById(R.id.tv_state3).setOnClickListener(this);
        findViewById(R.id.tv_state4).setOnClickListener(this);
        findViewById(R.id.tv_state5).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("取现记录");
        tv_state1 = (TextView) findViewById(R.id.tv_state1);
        tv_state2 = (TextView) findViewById(R.id.tv_state2);
        tv_state3 = (TextView) findViewById(R.id.tv_state3);
        tv_state4 = (TextView) findViewById(R.id.tv_state4);
        tv_state5 = (TextView) findViewById(R.id.tv_state5);
        initView();
    }

    private void initView() {
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull goes back to the first page and re-enables load-more, so the response
                // goes through refresh and replaces the list rather than appending.
                REFRESHABLE = true;
                page =1;
                initData();
            }
        });
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Nothing is loaded on scroll until the first page has created the adapter.
                if (yiBorrowGainMoneyOrderAdapter != null) {
                    // 在当前新状态为空闲状态时进行逻辑处理
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && LAST_VISIABLE_IETM_INDEX == yiBorrowGainMoneyOrderAdapter.getItemCount() - 1
                            && REFRESHABLE) {
                        // Loads more only when at least one full page is shown: after a first page
                        // of 20 items the last index is 19, 19 + 1 >= 20 holds and page becomes 2,
                        // while with 7 items nothing is requested. REFRESHABLE, cleared when a
                        // short page arrives, stops further requests.
                        if (LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                            page++;
                            initData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /**
                 *  当前RecyclerView显示出来的最后一个的item的position
                 */
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager
                        .findLastVisibleItemPosition();
            }
        });
        // Shows the pull spinner for the initial load; whichever callback runs turns it off.
        srl_refresh.setRefreshing(true);
        initData();
    }
    /**
     * Builds the request from the current page and state, shows the progress dialog and queues the
     * request on the application's queue tagged with this class name; results arrive through the
     * two listeners below.
     */
    private void initData(){
        HashMap<String ,String > params=new HashMap<>();
        params.put("memberid",""+Utils.getLoginId(getContext()));
        params.put("pageindex",""+page);
        // Must agree with the 20 used in the short-page check and the scroll listener, which both
        // assume pages of exactly this size.
        params.put("pagesize","20");
        params.put("state",String.valueOf(state));
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://lending-api.example//borrow/getborrowlist",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A flag of 1 means success; any other value shows the server's msg text and
                    // leaves the list untouched.
                    if (response.getInt("flag")==1){
                        JSONArray array=response.getJSONArray("data");
                        // A page shorter than 20 is taken as the last: 12 items on page 3 shows
                        // the all-loaded toast and sets REFRESHABLE false, so scrolling no longer
                        // asks for page 4. Those 12 items are still shown below.
                        if (array==null||array.length()<20){
                            Utils.showToast(getContext(), "已加载全部");
                            REFRESHABLE =false;
                        }
                        if (yiBorrowGainMoneyOrderAdapter!=null) {
                            // Page 1 comes from the first load, a pull or a tab change and
                            // replaces the data; higher pages are added after the existing items.
                            if (page==1)
                                yiBorrowGainMoneyOrderAdapter.refresh(array);
                            else
                                yiBorrowGainMoneyOrderAdapter.append(array);
                        }else{
                            // Created once from the first page; the activity also receives the
                            // adapter's item child-view clicks.
                            yiBorrowGainMoneyOrderAdapter=new YiBorrowGainMoneyOrderAdapter(array,getContext());
                            yiBorrowGainMoneyOrderAdapter.setOnItemChildViewClickListener(YiBorrowGetMoneyRecordActivity.this);
                            rv_list.setAdapter(yiBorrowGainMoneyOrderAdapter);
                        }
                    }else{
                        Utils.showToast(getContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the dialog and spinner are still
                    // cleared below because those calls sit outside the try.
                    e.printStackTrace();
                }

                // Runs after both the success and the flag-failure branches, so the dialog and
                // pull spinner do not stay up.
                if (dialog.isShowing()) dialog.dismiss();
                if (srl_refresh.isRefreshing())srl_refresh.setRefreshing(false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the list keeps what it had and a message from
                // VolleyErrorHelper is shown.
                if (dialog.isShowing()) dialog.dismiss();
                if (srl_refresh.isRefreshing())srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error,getContext()));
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
    public void onClick(View v) {
        // Each tab case sets state, resets page to 1 and re-enables load-more, colours only the
        // tapped tab with text_red and the other four with text_black, then reloads; because page
        // is 1, the new results replace the old list.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
            break;
            case R.id.tv_state1:
                state=1;
                page=1;
                REFRESHABLE=true;
                tv_state1.setTextColor(getResources().getColor(R.color.text_red));
                tv_state2.setTextColor(getResources().getColor(R.color.text_black));
                tv_state3.setTextColor(getResources().getColor(R.color.text_black));
                tv_state4.setTextColor(getResources().getColor(R.color.text_black));
                tv_state5.setTextColor(getResources().getColor(R.color.text_black));
                initData();
            break;
            case R.id.tv_state2:
                state=2;
                page=1;
                REFRESHABLE=true;
                tv_state1.setTextColor(getResources().getColor(R.color.text_black));
                tv_state2.setTextColor(getResources().getColor(R.color.text_red));
                tv_state3.setTextColor(getResources().getColor(R.color.text_black));
                tv_state4.setTextColor(getResources().getColor(R.color.text_black));
                tv_state5.setTextColor(getResources().getColor(R.color.text_black));
                initData();
            break;
            case R.id.tv_state3:
                state=3;
                page=1;
                REFRESHABLE=true;
                tv_state1.setTextColor(getResources().getColor(R.color.text_black));
                tv_state2.setTextColor(getResources().getColor(R.color.text_black));
                tv_state3.setTextColor(getResources().getColor(R.color.text_red));
                tv_state4.setTextColor(getResources().getColor(R.color.text_black));
                tv_state5.setTextColor(getResources().getColor(R.color.text_black));
                initData();
            break;
            case R.id.tv_state4:
                state=4;
                page=1;
                REFRESHABLE=true;
                tv_state1.setTextColor(getResources().getColor(R.color.text_black));
                tv_state2.setTextColor(getResources().getColor(R.color.text_black));
                tv_state3.setTextColor(getResources().getColor(R.color.text_black));
                tv_state4.setTextColor(getResources().getColor(R.color.text_red));
                tv_state5.setTextColor(getResources().getColor(R.color.text_black));
                initData();
            break;
            case R.id.tv_state5:
                state=5;
                page=1;
                REFRESHABLE=true;
                tv_state1.setTextColor(getResources().getColor(R.color.text_black));
                tv_state2.setTextColor(getResources().getColor(R.color.text_black));
                tv_state3.setTextColor(getResources().getColor(R.color.text_black));
                tv_state4.setTextColor(getResources().getColor(R.color.text_black));
                tv_state5.setTextColor(getResources().getColor(R.color.text_red));
                initData();
            break;
        }
    }
}
