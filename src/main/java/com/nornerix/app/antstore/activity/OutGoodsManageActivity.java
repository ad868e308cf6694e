/*
 * Lets the user pick quantities of stock to return and hands the selection to
 * OutGoodsSureOrderActivity. onCreate builds a category popup and the list, and initData loads up
 * to 1000 stock rows into OutGoodsManageAdapter, keeping them in the array field. Opening the
 * popup fetches categories into DivClassDataAdapter. Choosing a category, or one of the two fixed
 * options, sets classid, reloads the list and dismisses the popup. tv_next reads per-row counts
 * from the adapter, builds comma-joined IDs, counts and a total price, and starts the confirm
 * screen; a RESULT_OK reply then closes this screen as well.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.DivClassDataAdapter;
import com.nornerix.app.antstore.adapter.OutGoodsManageAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutGoodsManageActivity extends BaseActivity {

    /**
     * Request code for the confirm screen; onActivityResult finishes this activity only when this
     * request comes back with RESULT_OK.
     */
    private static final int REQUESTCODE_CLOSE = 1;

    /**
     * Category popup built once in initDivClassPOP; every later show, dismiss and row click works
     * on this same instance.
     */
    private PopupWindow div_class_Pw;
    private View Pv;

    /**
     * Category filter that initData sends whenever it is non-empty; it starts at "-1",
     * tv_all_div_class restores "-1", tv_not_div_class sets "0" and a category row sets that row's
     * ID.
     */
    String classid = "-1";

    private RecyclerView recyclerView;

    /**
     * Shared by both lists: initDivClassPOP assigns it to the popup's RecyclerView, then initView
     * replaces the field with a new manager for rv_list, so afterwards the field points at the
     * list's manager.
     */
    LinearLayoutManager linearLayoutManager;

    DivClassDataAdapter divClassDataAdapter;

    OutGoodsManageAdapter outGoodsManageAdapter;

    RecyclerView rv_list;

    /**
     * Rows of the latest stock reply; tv_next walks it by index, so the adapter's count map must
     * use the same positions.
     */
    JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_goods_manage);
        // Built before initView, so the popup view, its RecyclerView and its click targets exist
        // before any tap on ll_action can open it.
        initDivClassPOP(R.layout.div_class_pop_main_layout);
        findViewById(R.id.ll_action).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("退货");
        initView();
    }


    /**
     * Shows the popup under ll_action and reloads the categories on every opening; a tap while it
     * is already showing does nothing here.
     */
    private void showDivClassPOP() {
        if (!div_class_Pw.isShowing()) {
            div_class_Pw.showAsDropDown(findViewById(R.id.ll_action));

            DivClassData();
        }
    }

    /**
     * Dims the whole window (0.5 from ll_action) or restores it (1 from the dismiss listener) by
     * setting the window's alpha, so every way of closing the popup undims the screen.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * Posts the shop, the member and a type derived from the login type, then fills the popup
     * list: the first reply creates DivClassDataAdapter and registers this activity for its row
     * clicks, and later replies refresh it.
     */
    private void DivClassData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        // Integer division halves the login type, e.g. 5 gives 2, 4 gives 2 and 3 gives 1.
        params.put("ctypeid", "" + Utils.getLoginType(getContext()) / 2);

        CustomRequestJsonArray jsonObjectRequest = new CustomRequestJsonArray(
                Request.Method.POST,
                "http://api.shop.example//ShopOrder/GoodTypeList", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {

                            // Fewer than 20 rows clears the inherited REFRESHABLE flag; this class
                            // never reads the flag or sets it back.
                            if (jsonArray == null || jsonArray.length() < 20) {
                                REFRESHABLE = false;
                            }
                            if (divClassDataAdapter != null) {
                                divClassDataAdapter.refresh(jsonArray);
                            } else {

                                divClassDataAdapter = new DivClassDataAdapter(jsonArray,
                                        getContext());
                                divClassDataAdapter.setOnItemChildViewClickListener(OutGoodsManageActivity.this);
                                recyclerView.setAdapter(divClassDataAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(),
                        VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });

        // The dialog is shown before queueing, and both listeners dismiss it, so it stays up until
        // the request ends either way; the request is tagged with this class's name in the
        // application's queue.
        dialog.show();
        // Adding request to request queue
        MineApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                this.getClass().getName());
    }

    private void initDivClassPOP(int res) {
        LayoutInflater m = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Pv = m.inflate(res, null);
        div_class_Pw = new PopupWindow(Pv, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        div_class_Pw.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.fullscreen_share_bg));
        div_class_Pw.setOutsideTouchable(true);

        WindowManager wm = (WindowManager) getContext().getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The popup width is set to a third of the screen width, overriding MATCH_PARENT.
        div_class_Pw.setWidth(width / 3);

        div_class_Pw.setAnimationStyle(R.style.AnimTop3);
        // Both fixed options go to this activity's onClick, which sets classid, reloads and closes
        // the popup.
        Pv.findViewById(R.id.tv_not_div_class).setOnClickListener(this);
        Pv.findViewById(R.id.tv_all_div_class).setOnClickListener(this);

        recyclerView = (RecyclerView) Pv.findViewById(R.id.rl_div_class);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Every dismissal, whether by a choice or by a touch outside, restores full window alpha.
        div_class_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                Log.i("----", "onDismiss");
            }
        });
        // 刷新状态
        div_class_Pw.update();
        div_class_Pw.setTouchable(true);
        div_class_Pw.setFocusable(true);
    }

    private void initView() {


        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);

        // When the user starts dragging the list, the adapter's clear() is called and its boolean
        // result is ignored; tv_next calls the same method and stops when it returns false.
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                if (outGoodsManageAdapter != null) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        outGoodsManageAdapter.clear();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));
        // Always asks for page 1 with up to 1000 rows; the reply replaces the adapter's rows when
        // the inherited page is 1 and is appended otherwise.
        params.put("pageIndex", "1");
        params.put("pageSize", "1000");
        params.put("goodname", "");
        params.put("px", "2");
        // classid is never empty in this class, so the filter is always sent, including "-1".
        if (!Utils.isEmpty(classid)) {
            params.put("classid", classid);
        }

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//good/tempStockList", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            // getJSONArray throws if rows is missing; the exception is caught
                            // below and leaves the array field and the list as they were.
                            array = jsonObject.getJSONArray("rows");
                            if (array == null || array.length() < 20) {
                                REFRESHABLE = false;
                            }
                            if (outGoodsManageAdapter != null) {
                                if (page == 1) {
                                    outGoodsManageAdapter.refresh(array);
                                } else {
                                    outGoodsManageAdapter.append(array);
                                }
                            } else {

                                outGoodsManageAdapter = new OutGoodsManageAdapter(array,
                                        getContext());
                                outGoodsManageAdapter.setOnItemChildViewClickListener(OutGoodsManageActivity.this);
                                rv_list.setAdapter(outGoodsManageAdapter);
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

    @Override
    public void onItemChildViewClickListener(int id, int potion) {
        super.onItemChildViewClickListener(id, potion);
        switch (id) {
            case -2:

                //选种分类后刷新列表
                try {
                    JSONObject object = divClassDataAdapter.getItem(potion);
                    classid = "" + object.getInt("ID");

                    initData();
                    div_class_Pw.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_next:
                    // Nothing can be submitted until the stock list has loaded and created the
                    // adapter.
                    if (outGoodsManageAdapter == null) break;
                    dialog.show();
                    // The adapter's clear() decides whether to go on; on false the dialog is
                    // dismissed and nothing is sent.
                    if (!outGoodsManageAdapter.clear()) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    }
                    String goodIDstr = "";
                    String GoodCountStr = "";
                    double TotalPrice = 0;
                    // Count maps each row position in array to its entered quantity as a string;
                    // rows whose quantity is "0" are skipped.
                    HashMap<Integer, String> Count = outGoodsManageAdapter.getData();
                    // Login types 3 and 5 pay RealStockPrice1, as their rows show; 2 and 4 pay StockPrice.
                    String priceKey = Utils.getLoginType(getContext()) == 3 || Utils.getLoginType(getContext()) == 5 ? "RealStockPrice1" : "StockPrice";
                    // Example: counts "2" at row 0 and "1" at row 2, with IDs 7 and 9, give
                    // goodIDstr "7,9" and GoodCountStr "2,1"; the first matched row starts both
                    // strings and each later row adds a comma first.
                    for (int i = 0; i < array.length(); i++) {
                        if (!Count.get(i).equalsIgnoreCase("0")) {
                            JSONObject object = array.getJSONObject(i);
                            if (goodIDstr.equalsIgnoreCase("")) {
                                goodIDstr = "" + array.getJSONObject(i).getInt("ID");
                                GoodCountStr = Count.get(i) + "";
                                // Each line adds count times that price through mul, e.g. 3 at 1.1
                                // adds 3.3 rather than the binary product of the doubles.
                                TotalPrice = TotalPrice + mul(Integer.parseInt(Count.get(i)), object.getDouble(priceKey));
                            } else {
                                goodIDstr = goodIDstr + "," + array.getJSONObject(i).getInt("ID");
                                GoodCountStr = GoodCountStr + "," + Count.get(i);
                                TotalPrice = TotalPrice + mul(Integer.parseInt(Count.get(i)), object.getDouble(priceKey));
                            }
                        }
                    }

                    // No row had a non-zero count, so a toast is shown and the confirm screen is
                    // not opened.
                    if (goodIDstr.equalsIgnoreCase("")) {
                        Utils.showToast(getContext(), "请输入退货数量");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    }

                    Intent intent = new Intent(getContext(), OutGoodsSureOrderActivity.class);

                    // This local array hides the field from here to the end of the case; it holds
                    // the adapter's selected goods, which must be non-empty to continue.
                    JSONArray array = outGoodsManageAdapter.getSelectGoods();
                    if (array.length() > 0) {
                        intent.putExtra("goods", outGoodsManageAdapter.getSelectGoods().toString());
                        // The total is passed as the string form of the double, e.g. 3.3 as "3.3",
                        // together with the comma strings built above.
                        intent.putExtra("TotalPrice", "" + TotalPrice);
                        intent.putExtra("goodIDstr", "" + goodIDstr);
                        intent.putExtra("GoodCountStr", "" + GoodCountStr);
                        // Started for a result so that RESULT_OK from the confirm screen also
                        // closes this screen.
                        startActivityForResult(intent, REQUESTCODE_CLOSE);
                    } else {
                        Utils.showToast(getContext(), "请编辑购买商品的数量");
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                case R.id.tv_all_div_class:
                    classid = "-1";
                    initData();
                    div_class_Pw.dismiss();
                    break;

                case R.id.tv_not_div_class:
                    classid = "0";
                    initData();
                    div_class_Pw.dismiss();
                    break;

                case R.id.ll_action:
                    // The window is dimmed first; the popup's dismiss listener undims it.
                    backgroundAlpha(0.5f);
                    showDivClassPOP();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_CLOSE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Multiplies through the decimal strings of both doubles, so 0.1 times 3 gives 0.3 rather than
     * 0.30000000000000004; the product is then converted back to a double.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
