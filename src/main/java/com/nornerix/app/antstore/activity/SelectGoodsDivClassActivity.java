/*
 * Shows one goods category's products as a paged list that the user can search, sort and pick
 * from, then adds the picked products to the logged-in member's shop. Every trigger (opening the
 * screen, typing, the search button, pull-to-refresh, the two sort headers, scrolling to the end)
 * sets the shared page counter and calls initData. initData posts the category id from the "id"
 * intent extra along with page, fixed size 20, px and goodname. Its response either replaces or
 * extends the adapter's rows. The sure button reads the adapter's selection and posts the chosen
 * IDs to addgood, closing the screen when the server reports success.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectGoodsDivClassAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商品
 */
public class SelectGoodsDivClassActivity extends BaseActivity {
    RecyclerView rv_list;
    SelectGoodsDivClassAdapter selectGoodsDivClassAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds only the rows of the most recent response, not the whole list shown in the adapter.
     */
    JSONArray array;
    SwipeRefreshLayout srl_refresh;
    /**
     * Sent as the px parameter on every list request; starts at "2" and is changed only by the two
     * sort header clicks in onClick.
     */
    String px = "2";
    private TextView tv_sell_count;
    private TextView tv_profit;
    private ImageView iv_profit;
    private ImageView iv_sell_count;
    private EditText et_content;
    /**
     * Sent as goodname on every list request. initData shows the blocking dialog only while this
     * is empty, so requests fired by typing run without it.
     */
    String goodname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_div_class);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_profit).setOnClickListener(this);
        findViewById(R.id.ll_sell_count).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        tv_profit = (TextView) findViewById(R.id.tv_profit);
        tv_sell_count = (TextView) findViewById(R.id.tv_sell_count);
        iv_profit = (ImageView) findViewById(R.id.iv_profit);
        iv_sell_count = (ImageView) findViewById(R.id.iv_sell_count);
        et_content = (EditText) findViewById(R.id.et_content);
        initView();
    }

    /**
     * Wiring order matters: listeners are attached before the first initData so that refresh and
     * paging state is in place when the first page arrives.
     */
    private void initView() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the list from page 1 with the full current text, so each
                // keystroke sends its own request.
                goodname = et_content.getText().toString();
                page = 1;
                initData();
            }
        });
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging that a short last page may have turned off before the list is
                // reloaded from page 1.
                REFRESHABLE = true;
                page = 1;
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
                // Loads the next page only when scrolling stops on the last adapter row, paging is
                // still enabled, and at least 20 rows are shown. For example, with 20 rows the
                // last index is 19, 19+1 = 20 ≥ 20, so page becomes 2. With 12 rows, 13 is below
                // 20 and nothing more is loaded.
                if (selectGoodsDivClassAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && LAST_VISIABLE_IETM_INDEX == selectGoodsDivClassAdapter.getItemCount() - 1 && REFRESHABLE && (LAST_VISIABLE_IETM_INDEX + 1) >= 20) {
                    page++;
                    initData();

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked here because onScrollStateChanged is not given the last visible position
                // itself.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The pull-refresh spinner is shown for the first load; both response callbacks turn it
        // off.
        srl_refresh.setRefreshing(true);
        initData();
    }

    /**
     * Builds the list request from the current page, px and goodname and queues it. The response
     * decides whether paging stays enabled and whether the rows replace or extend the list.
     */
    private void initData() {
        // Any page-1 load (search, sort or refresh) turns paging back on before the new result is
        // known.
        if (page == 1)
            REFRESHABLE = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // The category id must come in the "id" extra of the intent that started this screen.
        params.put("goodtypeid", getIntent().getStringExtra("id"));
        params.put("pageindex", page + "");
        params.put("pagesize", "20");
        params.put("px", px);
        params.put("goodname", goodname);
        params.put("Memberid", Utils.getLoginId(getContext()) + "");
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//good/GoodList", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    array = response.getJSONArray("rows");
                    // A page shorter than 20 rows is taken as the last one. For example, 12 rows
                    // sets REFRESHABLE to false, so the scroll listener stops asking for more.
                    if (array == null || array.length() < 20) {
                        REFRESHABLE = false;
                    }
                    // Page 1 replaces the rows and later pages append. The adapter is created only
                    // by the first successful response, and this screen registers as its item
                    // listener.
                    if (selectGoodsDivClassAdapter != null) {
                        if (page == 1) {
                            selectGoodsDivClassAdapter.refresh(array);
                        } else {
                            selectGoodsDivClassAdapter.append(array);
                        }
                    } else {
                        selectGoodsDivClassAdapter = new SelectGoodsDivClassAdapter(array, getContext());
                        selectGoodsDivClassAdapter.setOnItemChildViewClickListener(SelectGoodsDivClassActivity.this);
                        rv_list.setAdapter(selectGoodsDivClassAdapter);
                    }
                    if (srl_refresh.isRefreshing()) {
                        srl_refresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                // Both the dialog and the pull spinner are cleared on failure so neither stays on
                // screen, then the helper's message for the error is shown.
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        if(goodname.length()==0){
            dialog.show();
        }
        // Queued on the application-wide request queue, tagged with this class's name.
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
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
            case R.id.iv_search:
                // Same effect as the text watcher: reloads page 1 with the current text.
                goodname = et_content.getText().toString();
                page = 1;
                initData();
                break;
            case R.id.ll_sell_count:
                // Highlights the sell-count header's label and icon and resets the profit header,
                // so only one header looks active.
                tv_profit.setTextColor(getResources().getColor(R.color.text_black));
                tv_sell_count.setTextColor(getResources().getColor(R.color.text_red));
                iv_profit.setImageResource(R.mipmap.sort_normal);
                iv_sell_count.setImageResource(R.mipmap.sort_pressed);
                // A second click on this header flips px between "4" and "3". Coming from any
                // other value, such as "2" after a profit sort, it always starts at "4".
                if (px.equalsIgnoreCase("4")) {
                    px = "3";
                } else {
                    px = "4";
                }
                page = 1;
                initData();
                break;
            case R.id.ll_profit:
                tv_profit.setTextColor(getResources().getColor(R.color.text_red));
                tv_sell_count.setTextColor(getResources().getColor(R.color.text_black));
                iv_profit.setImageResource(R.mipmap.sort_pressed);
                iv_sell_count.setImageResource(R.mipmap.sort_normal);
                // Flips px between "2" and "1" on repeat clicks. Coming from "3" or "4" it always
                // starts at "2".
                if (px.equalsIgnoreCase("2")) {
                    px = "1";
                } else {
                    px = "2";
                }
                page = 1;
                initData();
                break;
            case R.id.tv_sure:
                // Nothing can be submitted before the first list response has created the adapter.
                if (selectGoodsDivClassAdapter == null) return;
                try {
                    // The adapter supplies the selected rows; an empty selection only shows a
                    // prompt.
                    JSONArray array = selectGoodsDivClassAdapter.getJsonArray();
                    if (array.length() == 0) {
                        Utils.showToast(getContext(), "请选择商品");
                    } else {
                        String id = "";
                        // Joins the selected rows' ID values with commas and no trailing
                        // separator. For example, IDs 5, 9 and 12 give "5,9,12".
                        for (int i = 0; i < array.length(); i++) {
                            if (i == 0) {
                                id = id + array.getJSONObject(i).getInt("ID");
                            } else {
                                id = id + "," + array.getJSONObject(i).getInt("ID");
                            }
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("memberid", Utils.getLoginId(getContext()) + "");
                        params.put("shopid", Utils.getLoginShopId(getContext()) + "");
                        params.put("goodIDstr", id + "");
                        // Posts the member id, shop id and the joined ID string in a single
                        // request.
                        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//good/addgood", params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // A Flag of 1 closes the screen. Otherwise the server's Error
                                    // text is shown; if Error is absent, the JSONException is only
                                    // printed.
                                    if (response.has("Flag") && response.getInt("Flag") == 1) {
                                        finish();
                                    } else {
                                        Utils.showToast(getContext(), response.getString("Error"));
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
                        // The dialog blocks input until one of the two callbacks dismisses it.
                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
