/*
 * Shows a shop's goods filtered by shelf state, name text and category, and lets the user list,
 * delist, delete or cut stock for one or many goods through POST requests. onCreate builds the
 * category popup, binds the views and calls initView, which wires the search box and
 * pull-to-refresh and starts the first initData load. The fields state, goodname and classid,
 * together with the inherited page counter, are shared by every request path, and each change to
 * them is followed by initData. Screen clicks arrive in onClick and adapter row clicks arrive in
 * onItemChildViewClickListener. Both pass goods actions to process or reduceStore, and a
 * successful response from either reloads or edits the list.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.BatchProcessGoodsAdapter;
import com.nornerix.app.antstore.adapter.DivClassDataAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.NewClassDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for screen views, popup entries and both adapters, so one
 * onClick and one row callback handle every user action here.
 */
public class BatchProcessGoodsActivity extends BaseActivity {
    RecyclerView rv_list;

    /**
     * Created by the first successful initData response, and null until then, which is why the
     * click handlers return early while it is missing.
     */
    BatchProcessGoodsAdapter batchProcessGoodsAdapter;

    SwipeRefreshLayout srl_refresh;

    CheckBox check_all;

    TextView tv_below_market;

    TextView tv_profit;

    TextView tv_sell_count;

    /**
     * Shelf filter sent with every list request: "1" while the top tab is active and "2" after the
     * bottom tab is tapped. It also decides which management type the list/delist button sends.
     */
    String state = "1";//1上架

    /**
     * Name filter taken from et_content; it is sent as-is, so an empty string goes out when
     * nothing is typed.
     */
    String goodname ="";

    EditText 	et_content;
    /**
     * Category filter. "-1" is set by the tv_all_div_class entry, "0" by tv_not_div_class, and a
     * row's ID by a tap on a popup row. It is only added to the request when Utils.isEmpty rejects
     * it as non-empty.
     */
    String classid = "-1";
    /**
     * Category drop-down built once in initDivClassPOP; its list is filled on every opening by
     * DivClassData.
     */
    private	 PopupWindow  div_class_Pw;

    private View           popupView;
    /**
     * Shared by both lists: initDivClassPOP stores the popup's manager here first, then initView
     * overwrites it with rv_list's. The popup's RecyclerView keeps its own instance, so only the
     * field changes.
     */
    LinearLayoutManager linearLayoutManager;
    private   RecyclerView     recyclerView;
    DivClassDataAdapter divClassDataAdapter;
    NewClassDialog newClassDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_process_goods);
        // The popup is built before any listener is set, so its two entries and its list exist
        // before onClick can be reached.
        initDivClassPOP(R.layout.div_class_pop_main_layout);
        findViewById(R.id.ll_div_class).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.ll_top_frame).setOnClickListener(this);
        findViewById(R.id.ll_bottom_frame).setOnClickListener(this);
        findViewById(R.id.check_all).setOnClickListener(this);
        findViewById(R.id.tv_below_market).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);

        // These views are bound before initView runs, because initView's text watcher, refresh
        // listener and first initData call all touch et_content and check_all.
        tv_profit = (TextView) findViewById(R.id.tv_profit);

        tv_sell_count = (TextView) findViewById(R.id.tv_sell_count);

        tv_below_market = (TextView) findViewById(R.id.tv_below_market);

        et_content = (EditText) findViewById(R.id.et_content);

        check_all = (CheckBox) findViewById(R.id.check_all);
        initView();
    }

    /**
     * The isShowing guard stops a second tap from showing the popup again and firing another
     * category request while it is already open.
     */
    private void showDivClassPOP() {
        if (!div_class_Pw.isShowing()) {
            div_class_Pw.showAsDropDown(findViewById(R.id.tv_action));
            // Categories are fetched again on each opening, so the popup reflects the server's
            // current list rather than a cached one.
            DivClassData();
        }
    }



    /**
     * 设置添加屏幕的背景透明度
     *
     */
    public void backgroundAlpha(float bgAlpha) {
        // Reads the window's current attributes, changes only alpha, and writes them back, so the
        // other layout settings are kept. onClick dims to 0.5 before opening the popup and the
        // popup's dismiss listener restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Loads the shop's goods categories into the popup list. The shop id, member id and login type
     * divided by two are sent as form fields. The inherited dialog is shown until either callback
     * dismisses it.
     */
    private void DivClassData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("ctypeid", "" + (Utils.getLoginType(getContext()) / 2));
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST, "http://shop-api.example//ShopOrder/GoodTypeList", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {

                            // Fewer than 20 categories, for example 12, clear the inherited
                            // REFRESHABLE flag, as does a null array.
                            if (jsonArray == null || jsonArray.length() < 20)
                                REFRESHABLE = false;
                            // The first response creates the adapter and registers this activity
                            // for its row clicks; later responses only refresh its data, so the
                            // listener is registered once.
                            if (BatchProcessGoodsActivity.this.divClassDataAdapter != null) {
                                BatchProcessGoodsActivity.this.divClassDataAdapter.refresh(jsonArray);
                            } else {
                                divClassDataAdapter = new DivClassDataAdapter(jsonArray, getContext());
                                divClassDataAdapter.setOnItemChildViewClickListener(BatchProcessGoodsActivity.this);
                                BatchProcessGoodsActivity.this.recyclerView.setAdapter(divClassDataAdapter);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Failures only close the progress dialog and show Volley's message; the popup
                // keeps whatever categories it already had.
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }


    /**
     * Inflates the popup layout into a full-width, wrap-height PopupWindow, then narrows it to a
     * third of the screen. On a 1080-pixel-wide display the width becomes 1080 / 3 = 360.
     */
    private void initDivClassPOP(int layout_res) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(layout_res, null);

        div_class_Pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        div_class_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        // Outside touches only dismiss the popup because a background drawable is set on the line
        // above.
        div_class_Pw.setOutsideTouchable(true);//添加这行代码PopupWindow点击外部才会消失，有动画
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        div_class_Pw.setWidth(screenWidth / 3);
        div_class_Pw.setAnimationStyle(R.style.AnimTop3);
        // Both fixed entries send their clicks to onClick, where they set classid to "-1" or "0"
        // and reload.
        popupView.findViewById(R.id.tv_not_div_class).setOnClickListener(this);
        popupView.findViewById(R.id.tv_all_div_class).setOnClickListener(this);


        recyclerView = (RecyclerView) popupView.findViewById(R.id.rl_div_class);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        div_class_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {
                // Restores full opacity however the popup closes, whether by an entry click or an
                // outside touch, undoing the dimming done in onClick.
                backgroundAlpha(1f);
                Log.i("----", "onDismiss");
            }

        });


        div_class_Pw.update();
        div_class_Pw.setTouchable(true);
        // Focusable lets the popup take touches and back presses while open.
        div_class_Pw.setFocusable(true);

    }


    private void initView() {
        // Every edit in the search box resets page to 1 and reloads, so each keystroke sends a new
        // list request with the current text as goodname.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                goodname = et_content.getText().toString();
                page = 1;
                initData();

            }
        });


        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // A pull-down unticks select-all, sets REFRESHABLE back to true and reloads from page 1.
        // The spinner is stopped in either initData callback.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                check_all.setChecked(false);
                REFRESHABLE = true;
                page = 1;
                initData();
            }
        });

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);


        // First load runs with the default filters: state "1", empty name and classid "-1".
        initData();
    }

    /**
     * Rows from the most recent list response; onClick's select-all passes it to the adapter.
     */
    JSONArray array;

    /**
     * Requests up to 1000 goods for the current page with the state, name and, when set, category
     * filters. The "rows" array of the response replaces the list when page is 1 and is appended
     * otherwise.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("pageindex", "" + page);
        params.put("pagesize", "1000");
        params.put("state", "" + state);
        params.put("goodname", "" + goodname);
        if (!Utils.isEmpty(classid)) {
            params.put("classid", classid);
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//good/tempStockList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {
                            array = jsonObject.getJSONArray("rows");
                            // Fewer than 20 rows, for example 7, clear REFRESHABLE; a missing
                            // "rows" key instead throws and is caught below, leaving the list
                            // unchanged.
                            if (array == null || array.length() < 20)
                                REFRESHABLE = false;
                            if (batchProcessGoodsAdapter != null) {
                                // A page-1 result replaces every row, so select-all is unticked to
                                // match the new, unselected rows.
                                if (page == 1) {
                                    batchProcessGoodsAdapter.refresh(array);
                                    check_all.setChecked(false);

                                } else {
                                    batchProcessGoodsAdapter.append(array);
                                }
                            } else {
                                batchProcessGoodsAdapter = new BatchProcessGoodsAdapter(array, getContext());
                                batchProcessGoodsAdapter.setOnItemChildViewClickListener(BatchProcessGoodsActivity.this);
                                rv_list.setAdapter(batchProcessGoodsAdapter);
                            }
                            // Stops the pull-to-refresh spinner only if it is running, so loads
                            // started by search or tabs are unaffected.
                            if (srl_refresh.isRefreshing())
                                srl_refresh.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // The error path also stops the spinner, so a failed refresh does not leave it
                // spinning.
                if (srl_refresh.isRefreshing())
                    srl_refresh.setRefreshing(false);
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

    /**
     * Handles every screen and popup click. managetype and goodIDstr are local defaults that the
     * list/delist and delete cases overwrite before calling process. A JSONException from reading
     * an ID aborts the action and is only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            int managetype = -1;
            String goodIDstr = "";
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_search:
                    goodname = et_content.getText().toString();
                    page = 1;
                    initData();
                    break;
                // The top tab shows listed goods: state "1", the action button reads the delist
                // text, and the tab colours swap before reloading from page 1.
                case R.id.ll_top_frame:
                    tv_below_market.setText("下架");
                    tv_profit.setTextColor(getResources().getColor(R.color.text_black));
                    tv_sell_count.setTextColor(getResources().getColor(R.color.text_red));
                    page = 1;
                    state = "1";
                    initData();
                    break;
                // The bottom tab shows state "2" goods: the action button reads the list text, and
                // the colours swap the other way.
                case R.id.ll_bottom_frame:
                    tv_below_market.setText("上架");
                    tv_profit.setTextColor(getResources().getColor(R.color.text_red));
                    tv_sell_count.setTextColor(getResources().getColor(R.color.text_black));
                    page = 1;
                    state = "2";
                    initData();
                    break;
                case R.id.ll_div_class:
                    backgroundAlpha(0.5f);
                    showDivClassPOP();
                    break;
                case R.id.check_all:
                    if (batchProcessGoodsAdapter == null) return;
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new value. Ticking marks the last loaded rows; unticking clears every mark.
                    if (check_all.isChecked()) {
                        batchProcessGoodsAdapter.allCheckTrue(array);
                        batchProcessGoodsAdapter.notifyDataSetChanged();
                    } else {
                        batchProcessGoodsAdapter.allCheckFalse();
                        batchProcessGoodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_below_market://下架或者上架
                    //操作类型：1=上架；2=下架；3=删除 managetype
//                商品ID列表：多个时用逗号分隔 goodIDstr
//                店铺登录帐户 MemberID
                    managetype = -1;
                    // Uses the adapter's getJsonArray; when it is empty the user is asked to
                    // choose goods and no request is sent.
                    if (batchProcessGoodsAdapter == null) return;
                    JSONArray array = batchProcessGoodsAdapter.getJsonArray();
                    if (array.length() == 0) {
                        Utils.showToast(getContext(), "请选择商品");
                        return;
                    }
                    // The management type depends only on state: 2 while listed goods are shown
                    // and 1 otherwise. The IDs are joined with commas, for example IDs 4, 9 and 12
                    // give "4,9,12".
                    for (int i = 0; i < array.length(); i++) {
                        if (state.equalsIgnoreCase("1")) {
                            managetype = 2;
                        } else {
                            managetype = 1;
                        }
                        if (i == 0) {
                            goodIDstr = "" + array.getJSONObject(i).getInt("ID");
                        } else {
                            goodIDstr = goodIDstr + "," + array.getJSONObject(i).getInt("ID");
                        }
                    }
                    // Position -1 makes process reload the whole list on success instead of
                    // removing one row.
                    process(managetype, goodIDstr, -1);
                    break;
                case R.id.tv_delete://删除
                    //操作类型：1=上架；2=下架；3=删除 managetype
//                商品ID列表：多个时用逗号分隔 goodIDstr
//                店铺登录帐户 MemberID
                    managetype = 3;
                    if (batchProcessGoodsAdapter == null) return;
                    JSONArray array2 = batchProcessGoodsAdapter.getJsonArray();
                    if (array2.length() == 0) {
                        Utils.showToast(getContext(), "请选择商品");
                        return;
                    }
                    for (int i = 0; i < array2.length(); i++) {
                        if (i == 0) {
                            goodIDstr = "" + array2.getJSONObject(i).getInt("ID");
                        } else {
                            goodIDstr = goodIDstr + "," + array2.getJSONObject(i).getInt("ID");
                        }
                    }
                    process(managetype, goodIDstr, -1);
                    break;
                case R.id.tv_all_div_class:
                    // Category changes reload before the popup closes. page is left unchanged
                    // here, unlike the tab and search paths.
                    classid = "-1";
                    initData();
                    div_class_Pw.dismiss();
                    break;
                case R.id.tv_not_div_class:
                    classid = "0";
                    initData();
                    div_class_Pw.dismiss();
                    break;


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildViewClickListener(int type, int item) {
        super.onItemChildViewClickListener(type, item);
        try {
            int managetype;
            switch (type) {
                case R.id.tv_below_market://下架或者上架
                    JSONObject jobject = batchProcessGoodsAdapter.getItem(item);
                    managetype = -1;
                    if (state.equalsIgnoreCase("1")) {
                        managetype = 2;
                    } else {
                        managetype = 1;
                    }
                    // A good whose Store is 0 cannot be listed: the user sees the zero-stock
                    // message and no request is sent. Delisting skips this check.
                    if (managetype == 1 && jobject.getInt("Store") == 0) {
                        Utils.showToast(getContext(), "库存为0,不能上架");
                        return;
                    }
                    // Passing the row position lets process remove just that row on success
                    // instead of reloading.
                    process(managetype, jobject.getInt("ID") + "", item);
                    break;
                case R.id.iv_jian://减少库存
                    batchProcessGoodsAdapter.getItem(item);
                    reduceStore(type,item);

                    break;

                case -1:
                    try {
                        batchProcessGoodsAdapter.getItem(item);
                        if (batchProcessGoodsAdapter != null) {
                            // Keeps select-all in step with the rows: it is ticked only when the
                            // adapter reports every row checked, and unticked otherwise.
                            if (batchProcessGoodsAdapter.CheckallCheckTrue()) {
                                check_all.setChecked(true);
                            } else {
                                check_all.setChecked(false);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -2:
                    try {
                        // Takes the tapped category's ID as the new filter, reloads, then closes
                        // the popup.
                        JSONObject object = divClassDataAdapter.getItem(item);
                        classid = object.getInt("ID") + "";
                        initData();
                        div_class_Pw.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an input dialog to cut one good's stock. Its ID and current Store value are captured
     * when the dialog opens, so the limit check uses that value even if the list reloads
     * meanwhile.
     */
    private void reduceStore(int type, int item) throws JSONException {
        final JSONObject object = batchProcessGoodsAdapter.getItem(item);
        final int good_id = object.getInt("ID");
        final int good_count = object.getInt("Store");


        newClassDialog = new NewClassDialog(this, "减少库存", "确定", new NewClassDialog.DialogButtonOnClickListener() {
            @Override
            public void clickconfirm() {
                String count = newClassDialog.getTv_content();
                // An empty entry keeps the dialog open and asks for a quantity.
                if (count.length() == 0) {
                    Utils.showToast(getContext(), "请输入减少数量");
                    return;
                }
                // Asking for more than the captured stock keeps the dialog open and fills the
                // field with the stock. For example, with Store 5, an entry of 8 is replaced by
                // "5".
                if (Integer.parseInt(count ) > good_count) {
                    Utils.showToast(getContext(), "库存不足");
                    newClassDialog.setTv_content(good_count+"");
                } else {
                    newClassDialog.dismiss();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("memberid", Utils.getLoginId(getContext()) + "");
                    params.put("goodid", good_id+"");
                    params.put("num", Integer.parseInt(count)+"");


                    CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//good/ReduceStock/", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        // Only a response with flag equal to 1 counts as success
                                        // and triggers a page-1 reload; any other response shows
                                        // its msg text.
                                        if (jsonObject.has("flag") && (jsonObject.getInt("flag") == 1)) {

                                            page = 1;
                                            initData();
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
                            if (dialog.isShowing())
                                dialog.dismiss();
                            Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                        }
                    });
                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
                }
            }
        });
        newClassDialog.show();
        newClassDialog.setEdtextTYPE();
    }

    /**
     * Sends a list, delist or delete request for one or more comma-joined goods IDs on behalf of
     * the logged-in member. position is the single row to drop on success, or -1 to force a full
     * reload.
     */
    private void process(int managetype, final String goodIDstr, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("MemberID", Utils.getLoginId(getContext()) + "");
        params.put("managetype", managetype + "");
        params.put("goodIDstr", goodIDstr);


        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//good/GoodManage", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();

                            if (jsonObject.has("flag") && (jsonObject.getInt("flag") == 1)) {
                                // Several IDs or no position mean the changed rows cannot be
                                // dropped one by one, so the whole list is reloaded from page 1.
                                // For example, "4,9" reloads, while "4" with position 2 removes
                                // row 2 only.
                                if (goodIDstr.contains(",") || position == -1) {
                                    page = 1;
                                    initData();
                                } else {
                                    batchProcessGoodsAdapter.remove(position);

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
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        // The progress dialog is shown only when no name filter is set, but both callbacks still
        // dismiss it if it is showing.
        if (goodname.length() == 0) {
            dialog.show();
        }
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());

    }
}
