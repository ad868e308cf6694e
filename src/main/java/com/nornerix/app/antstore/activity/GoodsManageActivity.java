/*
 * Shows a shop's stock list from the tempStockList endpoint 20 rows at a time, with a text filter,
 * two sort toggles, a category drop-down and per-row actions for shelving, reducing stock and
 * opening profit-sharing screens. Every list request is built from the same shared state: page,
 * REFRESHABLE, px, classid and the et_goods text. Any change to the filter, sort or category
 * resets page to 1 and reloads. Scrolling to the end of a full page increments page and appends.
 * Screens launched with request code 11 reset the category and reload when they return.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.DivClassDataAdapter;
import com.nornerix.app.antstore.adapter.GoodsManageListAdapter;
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
 * 描述：进入商品管理界面
 */

public class GoodsManageActivity extends BaseActivity {
    /**
     * Rows from the most recent list response; initData and search overwrite it on every response
     * before handing it to the adapter.
     */
    JSONArray array;
    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_list;

    /**
     * List inside the category popup, not the main goods list; it is filled by DivClassData
     * through divClassDataAdapter.
     */
    private RecyclerView recyclerView;
    /**
     * Assigned twice, first by initDivClassPOP for the popup list and then by initView for
     * rv_list. onScrolled reads this field, so initView must run after initDivClassPOP for it to
     * end up pointing at the main list's manager.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Created lazily on the first category response and refreshed in place after that; the -2
     * branch of onItemChildViewClickListener reads rows from it.
     */
    DivClassDataAdapter divClassDataAdapter;

    /**
     * Created lazily on the first list response; later responses either refresh it (page 1) or
     * append to it.
     */
    GoodsManageListAdapter goodsManageListAdapter;
    private TextView tv_profit, tv_sell_count;
    private ImageView iv_profit, iv_sell_count;

    /**
     * Category drop-down built once in onCreate and reused; Pv is its inflated content view.
     */
    private PopupWindow div_class_Pw;
    private View Pv;

    NewClassDialog newClassDialog;

    /**
     * Its text is sent as goodname on every list request, and each edit triggers search().
     */
    EditText et_goods;

    /**
     * px is the sort code sent to the server: "1"/"2" toggle through ll_sell_count and "3"/"4"
     * through ll_profit. classid "-1" is set by tv_all_div_class and by returns from child
     * screens, "0" by tv_not_div_class, and otherwise the ID of the tapped category row.
     */
    String px = "2", classid = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_manage);
        // The popup must be inflated before initView, because initView reassigns
        // linearLayoutManager last, and the scroll listener depends on that final value.
        initDivClassPOP(R.layout.div_class_pop_main_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.ll_profit).setOnClickListener(this);
        findViewById(R.id.ll_sell_count).setOnClickListener(this);
        findViewById(R.id.select_goods).setOnClickListener(this);
        findViewById(R.id.batch_process).setOnClickListener(this);
        findViewById(R.id.apply_out_goods).setOnClickListener(this);
        findViewById(R.id.good_class).setOnClickListener(this);
        //分类
        findViewById(R.id.ll_div_class).setOnClickListener(this);


        tv_profit = (TextView) findViewById(R.id.tv_profit);
        tv_sell_count = (TextView) findViewById(R.id.tv_sell_count);
        et_goods = (EditText) findViewById(R.id.et_goods);
        iv_profit = (ImageView) findViewById(R.id.iv_profit);
        iv_sell_count = (ImageView) findViewById(R.id.iv_sell_count);
        // Runs last because it starts the first list load, which reads et_goods, so every view it
        // uses must already be bound.
        initView();

    }

    // 设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window. The category popup uses 0.5 to dim the
        // screen behind it, and its dismiss listener restores 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    // 显示分类弹出框
    private void showDivClassPOP() {
        // A second tap while the popup is open neither re-shows it nor sends another category
        // request.
        if (!div_class_Pw.isShowing()) {
            div_class_Pw.showAsDropDown(findViewById(R.id.tv_action));
            // Categories are fetched again each time the popup opens, so the list reflects edits
            // made on other screens.
            DivClassData();
        }
    }


    /**
     * 分类数据
     */
    private void DivClassData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        // Integer division halves the login type, so types 2 and 3 both send 1, and types 4 and 5
        // both send 2.
        params.put("ctypeid", "" + Utils.getLoginType(getContext()) / 2);
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST,
                "http://api.shop.example//ShopOrder/GoodTypeList", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The shared progress dialog is shown just before the request is queued,
                        // so each response path dismisses it if it is still up.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {
                            // Only the first response creates the adapter and registers this
                            // activity for row taps. Later openings just swap the data, which
                            // keeps the -2 tap handling wired to the same adapter.
                            if (divClassDataAdapter != null) {
                                divClassDataAdapter.refresh(response);

                            } else {
                                divClassDataAdapter = new DivClassDataAdapter(response, getContext());
                                divClassDataAdapter.setOnItemChildViewClickListener(GoodsManageActivity.this);
                                recyclerView.setAdapter(divClassDataAdapter);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //取消dialog
                if (dialog.isShowing())
                    dialog.dismiss();
                //提示报错信息
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // Shown before queuing so that a fast response finds it already visible and can dismiss
        // it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());

    }

    // 选择弹出框
    private void initDivClassPOP(int id) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Pv = inflater.inflate(id, null);

        // Full width is only the starting value; setWidth below narrows it to a third of the
        // display, for example 1080 px becomes 360 px.
        div_class_Pw = new PopupWindow(Pv, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        div_class_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        div_class_Pw.setOutsideTouchable(true);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display's width in pixels, read once at creation, so the popup width
        // does not follow later rotation.
        int width = wm.getDefaultDisplay().getWidth();
        div_class_Pw.setWidth(width / 3);
        div_class_Pw.setAnimationStyle(R.style.AnimTop3);
        // Choosing this entry filters by classid "-1", restarts at page 1, reloads the list and
        // closes the popup.
        Pv.findViewById(R.id.tv_all_div_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classid = "-1";
                page = 1;
                initData();
                div_class_Pw.dismiss();
            }
        });
        // This entry filters by classid "0". Like the entry above, it resets paging before
        // reloading so results are not appended to an old page.
        Pv.findViewById(R.id.tv_not_div_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classid = "0";
                page = 1;
                initData();
                div_class_Pw.dismiss();
            }
        });
        // The popup's category rows are shown here; they get their adapter only after the first
        // DivClassData response.
        recyclerView = (RecyclerView) Pv.findViewById(R.id.rl_div_class);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 选择框消失时背景恢复
        div_class_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes (outside tap, a category choice or the explicit
                // dismiss calls), so the dimming set in onClick is always undone.
                backgroundAlpha(1.0f);
                Log.i("----", "onDismiss");

            }
        });
        div_class_Pw.update();

        // Together with the background drawable and setOutsideTouchable, focusability lets the
        // popup take touches and close on taps outside it.
        div_class_Pw.setTouchable(true);
        div_class_Pw.setFocusable(true);

    }

    //初始化视图
    private void initView() {
        et_goods.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke restarts from page 1. search() also sets page to 1 itself, so
                // this line is redundant but harmless.
                page = 1;
                search();

            }
        });
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull-to-refresh re-enables paging, in case a short earlier page had turned it
                // off, and then reloads page 1.
                REFRESHABLE = true;
                page = 1;
                initData();

            }
        });

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // A new manager replaces the popup's one in the shared field; from here on the field
        // belongs to rv_list.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is checked only when scrolling stops, not on every scroll frame, so a
                // fling triggers at most one load.
                if (goodsManageListAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Loads the next page only when three things hold: the last item is visible,
                    // the previous response was full, and at least 20 rows exist. Example: with 20
                    // rows the last index is 19, which equals 20 − 1, and 19 + 1 ≥ 20, so page
                    // goes to 2. With 15 rows the last condition fails.
                    if (LAST_VISIABLE_IETM_INDEX == goodsManageListAdapter.getItemCount() - 1 && REFRESHABLE
                            && LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                        page++;
                        initData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the index that onScrollStateChanged compares against the adapter count; -1
                // is returned when nothing is visible.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // Shows the pull indicator for the first load; the response and error listeners both turn
        // it off.
        srl_refresh.setRefreshing(true);
        initData();
    }

    private void initData() {
        // Any restart from page 1 re-enables paging, because the previous query may have ended on
        // a short page.
        if (page == 1)
            REFRESHABLE = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("pageindex", "" + page);
        params.put("pagesize", "20");
        params.put("px", "" + px);
        params.put("goodname", "" + et_goods.getText().toString());
        // classid is sent only when non-empty, so an empty value loads without a category filter;
        // "-1" and "0" are still sent.
        if (!Utils.isEmpty(classid))
            params.put("classid", "" + classid);
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//good/tempStockList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {

                            // getJSONArray throws JSONException when "rows" is missing or is not
                            // an array. The catch below then skips every UI update, including
                            // stopping the refresh spinner.
                            array = jsonObject.getJSONArray("rows");
                            // A page shorter than 20 rows is taken as the last one. Example: 13
                            // rows sets REFRESHABLE to false, so further scrolling loads nothing
                            // until a page-1 reload.
                            if (array == null || array.length() < 20)
                                REFRESHABLE = false;

                            if (goodsManageListAdapter != null) {
                                // Page 1 replaces the adapter contents and updates the empty-state
                                // view. Later pages only append, so an empty later page leaves
                                // no_content untouched.
                                if (page == 1) {
                                    //如果是第一页，就提示无内容啊
                                    if (array.length() == 0) {
                                        findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.no_content).setVisibility(View.GONE);
                                    }
                                    goodsManageListAdapter.refresh(array);
                                } else {
                                    goodsManageListAdapter.append(array);

                                }
                            } else {
                                // First response of the activity's life: it sets the empty-state
                                // view, then creates the adapter and registers this activity for
                                // row-child taps.
                                if (array.length() == 0) {
                                    findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.no_content).setVisibility(View.GONE);
                                }

                                goodsManageListAdapter = new GoodsManageListAdapter(array, getContext());
                                goodsManageListAdapter.setOnItemChildViewClickListener(GoodsManageActivity.this);
                                rv_list.setAdapter(goodsManageListAdapter);
                            }
                            // Stops the pull-to-refresh indicator whether it was started by a
                            // swipe or by initView.
                            if (srl_refresh.isRefreshing())
                                srl_refresh.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //取消dialog
                if (dialog.isShowing())
                    dialog.dismiss();
                // On a network error the spinner and dialog are cleared, and page keeps its value,
                // so a failed page-2 load leaves page at 2.
                if (srl_refresh.isRefreshing())
                    srl_refresh.setRefreshing(false);
                //提示报错信息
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
        // Every case that changes the query resets page to 1 before reloading.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                search();
                break;
            case R.id.tv_action:
                Intent previewIntent = new Intent(getContext(), PreviewShopActivity.class);
                startActivity(previewIntent);
                break;
            case R.id.ll_div_class:
                //显示分类选择的POP
                backgroundAlpha(0.5f);
                // Dimming is applied before the popup check, and the dismiss listener later
                // restores it.
                showDivClassPOP();
                break;
            case R.id.select_goods:
                Intent classListIntent = new Intent(getContext(), GoodsDivClassListActivity.class);
                // All four child screens use request code 11, which onActivityResult treats as a
                // signal to reset the category and reload.
                startActivityForResult(classListIntent, 11);
                break;
            case R.id.apply_out_goods:

                Intent inGoodsIntent = new Intent(getContext(), InGoodsManageActivity.class);
                startActivityForResult(inGoodsIntent, 11);
                break;
            case R.id.batch_process:
                Intent batchIntent = new Intent(getContext(), BatchProcessGoodsActivity.class);
                startActivityForResult(batchIntent, 11);
                break;
            case R.id.good_class:
                Intent classEditorIntent = new Intent(getContext(), GoodsDivClassEditorActivity.class);
                startActivityForResult(classEditorIntent, 11);
                break;
            // Highlights the sell-count sort and dims the profit sort.
            case R.id.ll_sell_count:
                tv_profit.setTextColor(getResources().getColor(R.color.text_black));
                tv_sell_count.setTextColor(getResources().getColor(R.color.text_red));
                iv_profit.setImageResource(R.mipmap.sort_normal);
                iv_sell_count.setImageResource(R.mipmap.sort_pressed);
                page = 1;
                // Toggles between "1" and "2". Coming from a profit sort ("3" or "4"), px is not
                // "2", so the first tap always selects "2".
                if (px.equalsIgnoreCase("2")) {
                    px = "1";
                } else {
                    px = "2";
                }
                initData();
                break;
            case R.id.ll_profit:
                tv_profit.setTextColor(getResources().getColor(R.color.text_red));
                tv_sell_count.setTextColor(getResources().getColor(R.color.text_black));
                iv_profit.setImageResource(R.mipmap.sort_pressed);
                iv_sell_count.setImageResource(R.mipmap.sort_normal);
                page = 1;
                // Toggles between "3" and "4". Starting from the default "2", the first tap
                // selects "4" and the next selects "3".
                if (px.equalsIgnoreCase("4")) {
                    px = "3";
                } else {
                    px = "4";
                }
                initData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with code 11 reloads, whatever the resultCode, and resets to classid "-1", so
        // a category filter chosen earlier is dropped.
        if (requestCode == 11) {
            classid = "-1";
            page = 1;
            initData();
        }
    }

    private void search() {
        // Always queries page 1, so its response path always takes the refresh branch, never
        // append.
        page = 1;
        REFRESHABLE = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("pageindex", "" + page);
        params.put("pagesize", "20");
        params.put("px", "" + px);
        // Unlike initData, classid is sent even when empty.
        params.put("classid", "" + classid);
        params.put("goodname", "" + et_goods.getText().toString());
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//good/tempStockList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        try {

                            // Same handling as initData. No progress dialog is shown first, so the
                            // dismiss below only closes one left open by another request.
                            array = jsonObject.getJSONArray("rows");
                            if (array == null || array.length() < 20)
                                REFRESHABLE = false;

                            if (goodsManageListAdapter != null) {
                                if (page == 1) {
                                    //如果是第一页，就提示无内容啊
                                    if (array.length() == 0) {
                                        findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.no_content).setVisibility(View.GONE);
                                    }
                                    goodsManageListAdapter.refresh(array);
                                } else {
                                    goodsManageListAdapter.append(array);

                                }
                            } else {
                                if (array.length() == 0) {
                                    findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.no_content).setVisibility(View.GONE);
                                }

                                goodsManageListAdapter = new GoodsManageListAdapter(array, getContext());
                                goodsManageListAdapter.setOnItemChildViewClickListener(GoodsManageActivity.this);
                                rv_list.setAdapter(goodsManageListAdapter);
                            }
                            if (srl_refresh.isRefreshing())
                                srl_refresh.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //取消dialog
                if (dialog.isShowing())
                    dialog.dismiss();
                if (srl_refresh.isRefreshing())
                    srl_refresh.setRefreshing(false);
                //提示报错信息
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The request is queued without dialog.show(), so typing in et_goods fires requests
        // without blocking the screen.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());

    }

    @Override
    public void onItemChildViewClickListener(int viewId, int position) {
        super.onItemChildViewClickListener(viewId, position);
        try {
            // viewId is either a child view id reported by an adapter, or -1 or -2 for a whole
            // row. The -2 case reads from divClassDataAdapter, so it handles taps in the category
            // popup.
            switch (viewId) {
                case R.id.tv_add_market:
                    //上下架
                    JSONObject object = goodsManageListAdapter.getItem(position);
                    int managetype;
                    // A State of 1 sends managetype 2 (the off-shelf request). Any other State
                    // sends 1, which the inline comment in process marks as putting on sale.
                    if (object.getInt("State") == 1)
                        managetype = 2;
                    else
                        managetype = 1;
                    // Putting on sale is refused locally when Store is 0, so no request is sent
                    // for an empty item.
                    if (managetype == 1 && object.getInt("Store") == 0) {
                        Utils.showToast(getContext(), "库存为0,不能上架");
                        return;
                    }
                    // The row position is passed along so a successful response can flip that
                    // row's text without reloading the list.
                    process(managetype, "" + object.getInt("ID"), position);


                    break;
                case R.id.tv_share_profit:
                    object = goodsManageListAdapter.getItem(position);
                    // Login types 2 and 4 open the building-level screen, and 3 and 5 open the
                    // floor-level one. Any other type does nothing. Both screens get the row ID
                    // and the full row JSON.
                    if (Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4) {
                        //楼栋
                        Intent intent = new Intent(this, DivMarketManageBuildingActivity.class);
                        intent.putExtra("id", object.getInt("ID"));
                        intent.putExtra("data", object.toString());
                        startActivityForResult(intent, 11);
                    } else if (Utils.getLoginType(getContext()) == 3 ||
                            Utils.getLoginType(getContext()) == 5) {
                        //楼层
                        Intent intent = new Intent(this, DivMarketManageFloorActivity.class);
                        intent.putExtra("id", object.getInt("ID"));
                        intent.putExtra("data", object.toString());
                        startActivityForResult(intent, 11);
                    }

                    break;
                case R.id.iv_jian:
                    //减少库存
                    reduceStore(viewId, position);
                    break;
                // A tap on a whole goods row only reads the item; nothing else happens.
                case -1:
                    //商品
                    object = goodsManageListAdapter.getItem(position);

                    break;
                case -2:
                    //分类
                    object = divClassDataAdapter.getItem(position);

                    // Filters by the tapped category's ID and restarts paging before reloading,
                    // then closes the popup.
                    classid = "" + object.getInt("ID");
                    page = 1;
                    initData();
                    div_class_Pw.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //减少库存
    private void reduceStore(int id, int position) throws JSONException {
        // ID and Store are captured when the dialog opens, so the check below compares against the
        // stock shown at that moment, not a value fetched again.
        JSONObject object = goodsManageListAdapter.getItem(position);
        final int good_id = object.getInt("ID");
        final int good_count = object.getInt("Store");

        newClassDialog = new NewClassDialog(GoodsManageActivity.this, "减少库存", "确定",
                new NewClassDialog.DialogButtonOnClickListener() {
                    @Override
                    public void clickconfirm() {
                        Utils.sysout(newClassDialog.getTv_content());

                        String count = newClassDialog.getTv_content();
                        // An empty entry keeps the dialog open with a prompt.
                        if (count.length() == 0) {
                            Utils.showToast(getContext(), "请输入减少数量");
                            return;
                        }
                        // Integer.parseInt throws NumberFormatException on non-numeric text, and
                        // nothing here catches it. Example: with Store 5, entering 7 shows the
                        // shortage toast and resets the field to "5", while entering 3 proceeds.
                        if (Integer.parseInt(count) > good_count) {
                            Utils.showToast(getContext(), "库存不足");
                            // The dialog stays open with the maximum allowed amount filled in, so
                            // the next confirm succeeds.
                            newClassDialog.setTv_content("" + good_count);

                        } else {
                            newClassDialog.dismiss();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("memberid", "" + Utils.getLoginId(getContext()));
                            params.put("goodid", "" + good_id);
                            // The parsed value is re-stringified, so an entry of "007" is sent as
                            // "7".
                            params.put("num", "" + Integer.parseInt(count));
                            CustomRequest request = new CustomRequest(Request.Method.POST,
                                    "http://api.shop.example//good/ReduceStock/", params,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            try {
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                // Success is flag 1. The whole list then reloads
                                                // from page 1 so the new stock figure appears; any
                                                // other flag shows the server's msg.
                                                if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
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
                                    //取消dialog
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    //提示报错信息
                                    Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                                }
                            });
                            dialog.show();
                            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
                        }
                    }
                });
        // setEdtextTYPE is called after show(), so it acts on the dialog once it is on screen.
        newClassDialog.show();
        newClassDialog.setEdtextTYPE();
    }

    //上下架
    private void process(final int managetype, String goodIDstr, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberID", "" + Utils.getLoginId(getContext()));
        // goodIDstr takes IDs joined by commas, as the inline note says; this screen always sends
        // a single ID.
        params.put("managetype", "" + managetype);//1上架
        params.put("goodIDstr", "" + goodIDstr);//goodIDstr商品ID字符串，用,分隔
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://api.shop.example//good/GoodManage", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // On flag 1 the toast text is chosen by managetype, 1 for on-shelf and
                            // 2 for off-shelf. Otherwise the server's msg is shown and the row is
                            // left as it was.
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
                                if (managetype == 1)
                                    Utils.showToast(getContext(), "上架成功");
                                else
                                    Utils.showToast(getContext(), "下架成功");
                                // Updates only the tapped row in the adapter instead of reloading;
                                // the next tap on the row reads State from the adapter's item
                                // again.
                                goodsManageListAdapter.SwitchText(position);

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
                //取消dialog
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //提示报错信息
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });

        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());

    }

}
