/*
 * Lists the member's bound Alipay accounts, lets the user delete one or pick one to hand back to
 * the caller, and opens AliPayAccountAddActivity to add more. initData posts the member id and
 * reads the reply's data array. On the first load it builds the adapter; after that it refreshes
 * the same adapter and shows or hides the empty-state view by the array's length. The first load,
 * a pull-to-refresh and a RESULT_OK from the add screen (request code 0) all go through initData.
 * Row events come back through onItemChildViewClickListener: tv_delete sends a delete request and
 * removes the row on success, and id -1 returns that account and its ID to the caller and
 * finishes.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.AliPayAccountManageAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAccountManageActivity extends BaseActivity {

    ImageView iv_action;
    RecyclerView rv_list;
    SwipeRefreshLayout srl_refresh;
    LinearLayoutManager linearLayoutManager;
    AliPayAccountManageAdapter aliPayAccountManageAdapter;
    /**
     * The latest data array from the server, passed to the adapter when it is created or
     * refreshed.
     */
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_account_manage);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("支付宝账户管理");
        iv_action = (ImageView) findViewById(R.id.iv_action);
        iv_action.setOnClickListener(this);
        // The header action icon is reused as the add button, with padding to shrink the image
        // inside its bounds.
        iv_action.setPadding(10, 10, 10, 10);
        iv_action.setImageResource(R.mipmap.add_alipay_account);
        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.tv_no_content_note)).setText("您还没有支付宝账户,快去添加吧!");
        ((TextView) findViewById(R.id.tv_go)).setText("去添加  >>");
        // tv_go belongs to the empty-state view and opens the same add screen as iv_action.
        findViewById(R.id.tv_go).setOnClickListener(this);

        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sets REFRESHABLE back to true before reloading; a page shorter than 20
                // rows clears it again in onResponse.
                REFRESHABLE = true;
                initData();
            }
        });
        srl_refresh.setColorSchemeResources(R.color.base_title_bg);

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.setItemAnimator(new DefaultItemAnimator());
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible row is only stored in the BaseActivity field here; this class
                // never reads it.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The spinner is started by hand because setRefreshing does not fire onRefresh, so
        // initData has to be called directly for the first load.
        srl_refresh.setRefreshing(true);
        initData();
    }

    //初始化数据
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        //uid	用户ID	memberid	是	int
        params.put("memberid", "" + Utils.getLoginId(getContext()));

        CustomRequest post = new CustomRequest(Request.Method.POST, "http://service.example//borrow/getalipaycardlist", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            array = jsonObject.getJSONArray("data");
                            // Fewer than 20 rows counts as the last page. With 3 accounts, for
                            // example, the loaded-all toast shows and REFRESHABLE is cleared,
                            // while exactly 20 leaves it set. An empty list gets the same toast as
                            // well as the empty-state view.
                            if (array.length() < 20) {
                                Utils.showToast(getContext(), "已加载全部");
                                REFRESHABLE = false;
                            }
                            if (array.length() == 0) {
                                findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.no_content).setVisibility(View.GONE);
                            }
                            // The adapter is built once and then refreshed in place, so the
                            // item-child click listener is attached only on the first load.
                            if (aliPayAccountManageAdapter != null) {
                                aliPayAccountManageAdapter.refresh(array);
                            } else {
                                aliPayAccountManageAdapter = new AliPayAccountManageAdapter(array, getContext());
                                aliPayAccountManageAdapter.setOnItemChildViewClickListener(AliPayAccountManageActivity.this);
                                rv_list.setAdapter(aliPayAccountManageAdapter);
                            }
                            // Stop the pull spinner whichever path started this load: the first
                            // load, a pull, or a return from the add screen.
                            if (srl_refresh.isRefreshing()) {
                                srl_refresh.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            // A reply without a data array ends here with only a log. By then the
                            // dialog is closed, but the spinner has not been stopped.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                // On a network error both the progress dialog and the spinner are stopped before
                // the message is shown.
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));

            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(post, getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the add screen reports success. This reload shows the
        // progress dialog but does not start the spinner.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action:
            case R.id.tv_go:
                Intent intent = new Intent(this, AliPayAccountAddActivity.class);
                // Request code 0 is the one onActivityResult checks before reloading.
                startActivityForResult(intent,0);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    //条目点击：删除或选中
    @Override
    public void onItemChildViewClickListener(int id, final int position) {
        super.onItemChildViewClickListener(id, position);
        try {
            // The row's JSON is fetched once for both branches. JSONExceptions from the -1
            // branch's getString and getInt fall through to the outer catch and are only logged.
            final JSONObject object = aliPayAccountManageAdapter.getItem(position);
            switch (id) {
                case R.id.tv_delete:
                    try {
                        //memberid	用户ID	memberid	是	int
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("MemberID", "" + Utils.getLoginId(getContext()));
                        // The delete is keyed on the row's server ID together with the member id.
                        params.put("ID", "" + object.getInt("ID"));
                        CustomRequest post = new CustomRequest(Request.Method.POST, "http://service.example//borrow/alipaycarddelete", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (jsonObject.getInt("flag") == 1) {
                                                Utils.showToast(getApplicationContext(), "删除成功");
                                                // position was captured when the row was tapped, and
                                                // the adapter drops that index only after the server
                                                // confirms the delete.
                                                aliPayAccountManageAdapter.remove(position);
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
                        Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                            }
                        });
                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(post, getClass().getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // An id of -1 selects the account rather than deleting it: the account and its ID
                // go back in the result intent and the screen closes.
                case -1:
                    Intent intent = new Intent();
                    intent.putExtra("alipay",object.getString("AlipayAccount"));
                    // The ID is sent as a string extra, so a caller has to read it with
                    // getStringExtra rather than getIntExtra.
                    intent.putExtra("alipay_id",object.getInt("ID")+"");
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
