/*
 * Runs a restocking screen: it fetches the shop's stock list into a RecyclerView, lets the user
 * raise or lower a per-item Goods_Count, and shows the running purchase total. A drop-down popup
 * lists goods categories fetched each time it opens; picking one, or the fixed uncategorised and
 * all entries, stores a classid, zeroes the total text and reloads the list with that filter. Both
 * adapters report clicks back through onItemChildViewClickListener, where the view id tells
 * category picks apart from the plus and minus buttons. Commit passes the selected goods and the
 * total text to InGoodsSureOrderActivity, and this screen finishes when that one returns
 * RESULT_OK.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.DivClassDataAdapter;
import com.nornerix.app.antstore.adapter.InGoodsManageAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemValueChangleListener;
import com.nornerix.app.antstore.recycleviewdivider.HorizontalDividerItemDecoration;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both adapters and as the count-change listener of
 * InGoodsManageAdapter, so adapter callbacks drive the quantity edits and the total recalculation.
 */
public class InGoodsManageActivity extends BaseActivity implements OnItemValueChangleListener {
    RecyclerView rv_list;
    LinearLayoutManager linearLayoutManager;
    TextView tv_totalPrice;
    /**
     * Request code for the confirm screen; onActivityResult closes this activity only for this
     * code together with RESULT_OK.
     */
    private static final int REQUESTCODE_CLOSE = 1;
    InGoodsManageAdapter inGoodsManageAdapter;
    /**
     * Category popup and its inflated content view, built once in onCreate and reused for every
     * showing.
     */
    private PopupWindow div_class_Pw;
    private View Pv;
    private RecyclerView recyclerView;

    DivClassDataAdapter divClassDataAdapter;
    /**
     * Category filter sent to tempStockList: it starts at -1, is set to -1 by the all entry, to 0
     * by the uncategorised entry, or to a category's ID when a row is picked.
     */
    String classid = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_goods_manage);
        // The popup is built before initView, so initView's later assignment replaces the popup's
        // manager in the linearLayoutManager field; each RecyclerView keeps the instance it was
        // given.
        initDivClassPOP(R.layout.div_class_pop_main_layout);
        findViewById(R.id.ll_action).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("进货管理");
        initView();
    }

    /**
     * Fetches categories only when the popup is not already open, so repeated taps do not queue
     * duplicate requests; the popup shows at once and its list fills when the reply arrives.
     */
    private void showDivClassPOP() {
        if (!div_class_Pw.isShowing()) {
            div_class_Pw.showAsDropDown(findViewById(R.id.ll_action));
            DivClassData();
        }
    }

    /**
     * Dims the whole activity window; ll_action sets 0.5 before showing the popup, and the popup's
     * dismiss listener restores 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void DivClassData() {


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        // Integer division maps login types in pairs: 2 and 3 give ctypeid 1, 4 and 5 give 2.
        params.put("ctypeid", "" + (Utils.getLoginType(getContext()) / 2));

        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST, "http://api.shop.example//ShopOrder/GoodTypeList", params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A reply of fewer than 20 entries, or none, clears the inherited REFRESHABLE
                    // flag.
                    if (jsonArray == null || jsonArray.length() < 20) {
                        REFRESHABLE = false;
                    }
                    // The category adapter is created on the first reply and wired to this
                    // activity; later openings refresh it in place instead of replacing it.
                    if (divClassDataAdapter != null) {
                        divClassDataAdapter.refresh(jsonArray);
                    } else {
                        divClassDataAdapter = new DivClassDataAdapter(jsonArray, getContext());
                        divClassDataAdapter.setOnItemChildViewClickListener(InGoodsManageActivity.this);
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
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The inherited dialog shown here is dismissed by whichever callback runs.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());

    }

    private void initDivClassPOP(int vid) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Pv = inflater.inflate(vid, null);
        div_class_Pw = new PopupWindow(Pv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        div_class_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, which runs the dismiss listener below.
        div_class_Pw.setOutsideTouchable(true);

        // 弹窗宽度为屏幕宽度的三分之一
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Overrides the MATCH_PARENT width given to the constructor; on a 1080-pixel-wide screen
        // the popup is 360 pixels wide.
        div_class_Pw.setWidth(screenWidth / 3);

        div_class_Pw.setAnimationStyle(R.style.AnimTop3);

        Pv.findViewById(R.id.tv_not_div_class).setOnClickListener(this);
        Pv.findViewById(R.id.tv_all_div_class).setOnClickListener(this);

        recyclerView = (RecyclerView) Pv.findViewById(R.id.rl_div_class);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        div_class_Pw
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                        Log.i("----", "onDismiss");
                    }

                });

        div_class_Pw.update();
        div_class_Pw.setTouchable(true);
        div_class_Pw.setFocusable(true);
    }

    private void initView() {
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).build());

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag calls the adapter's clear(), the same call that commit checks
                // before leaving this screen.
                if (inGoodsManageAdapter != null && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    inGoodsManageAdapter.clear();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        initData();
    }

    /**
     * Requests page 1 with up to 1000 rows, so the whole list arrives in one reply; classid is
     * sent whenever Utils.isEmpty reports it non-empty.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));
        params.put("pageIndex", "1");
        params.put("pageSize", "1000");
        params.put("px", "2");
        if (!Utils.isEmpty(classid))
            params.put("classid", classid);


        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//good/tempStockList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONArray array = jsonObject.getJSONArray("rows");
                    // Each reply builds a new adapter, so counts entered under the previous filter
                    // are dropped; the callers reset tv_totalPrice to 0 to match.
                    inGoodsManageAdapter = new InGoodsManageAdapter(array, getContext());
                    inGoodsManageAdapter.setOnItemChildViewClickListener(InGoodsManageActivity.this);
                    inGoodsManageAdapter.setOnItemValueChangleListener(InGoodsManageActivity.this);
                    rv_list.setAdapter(inGoodsManageAdapter);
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
                Utils.showVolleyError(getContext(), volleyError);
            }
        });
        dialog.show();
        // Queued under the inherited TAG, while the category request uses the class name as its
        // tag.
        MineApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_not_div_class:
                tv_totalPrice.setText("0");

                classid = "0";
                initData();
                div_class_Pw.dismiss();
                break;
            case R.id.tv_all_div_class:

                tv_totalPrice.setText("0");
                classid = "-1";
                initData();

                div_class_Pw.dismiss();
                break;
            case R.id.ll_action:

                backgroundAlpha(0.5f);
                showDivClassPOP();
                break;
            case R.id.btn_commit:
                // Commit proceeds only when the adapter exists and clear() returns true; an empty
                // selection only shows a toast asking the user to set quantities.
                if (inGoodsManageAdapter != null && inGoodsManageAdapter.clear()) {
                    Intent intent = new Intent(getContext(), InGoodsSureOrderActivity.class);
                    JSONArray array = inGoodsManageAdapter.getSelectGoods();
                    if (array.length() > 0) {
                        // Goods travel as the JSON array's string form and the total as the
                        // label's formatted text, such as 37.50, so the confirm screen gets
                        // exactly what is shown here.
                        intent.putExtra("goods", inGoodsManageAdapter.getSelectGoods().toString());
                        intent.putExtra("TotalPrice", tv_totalPrice.getText().toString());
                        startActivityForResult(intent, REQUESTCODE_CLOSE);
                    } else {
                        Utils.showToast(getContext(), "请编辑购买商品的数量");
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the confirm screen closes this one; any other result returns to the
        // edited list.
        if (requestCode == REQUESTCODE_CLOSE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onItemChildViewClickListener(int vID, int position) {
        switch (vID) {
            case -2:
                try {
                    JSONObject object = divClassDataAdapter.getItem(position);
                    // The category ID is read as an int and stored as text; a row without ID
                    // throws before the assignment, so the filter and list stay unchanged.
                    classid = "" + object.getInt("ID");
                    tv_totalPrice.setText("0");
                    initData();
                    div_class_Pw.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_minus:
                minusGoods(position);
                break;
            case R.id.iv_plus:
                plusGoods(position);
                break;
        }
    }

    /**
     * A missing Goods_Count counts as 0, and the raised count must not exceed TopStore: with
     * TopStore 5, a count of 5 becomes 6 and is refused with a toast. The item object is changed
     * in place and then handed to updateItem; a row lacking TopStore throws and the error is only
     * printed.
     */
    private void plusGoods(int position) {
        try {
            JSONObject object = inGoodsManageAdapter.getItem(position);
            int count = 0;
            if (object.has("Goods_Count")) {
                count = object.getInt("Goods_Count");
            }
            count++;
            if (count > object.getInt("TopStore")) {
                Utils.showToast(getContext(), "已超过库存");
            } else {
                object.put("Goods_Count", count);
                inGoodsManageAdapter.updateItem(position, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never lets the count fall below 0; at 0 it shows a toast instead of saving a change.
     */
    private void minusGoods(int position) {
        try {
            JSONObject object = inGoodsManageAdapter.getItem(position);
            int count = 0;
            if (object.has("Goods_Count")) {
                count = object.getInt("Goods_Count");
            }
            if (count > 0) {
                count--;
                object.put("Goods_Count", count);
                inGoodsManageAdapter.updateItem(position, object);
            } else {
                Utils.showToast(getContext(), "库存为0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemValueChangleListener() {
        // Totals only the selected goods, multiplying each Goods_Count by the price field chosen
        // by the login type.
        JSONArray array = inGoodsManageAdapter.getSelectGoods();
        double totalPrice = 0;
        try {

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // 登录类型决定使用哪个进货价字段
                if (Utils.getLoginType(getContext()) == 2||Utils.getLoginType(getContext()) == 4) {
                    totalPrice += mul(object.getInt("Goods_Count"), object.getDouble("StockPrice"));
                } else if (Utils.getLoginType(getContext()) == 3|| Utils.getLoginType(getContext()) == 5) {
                    totalPrice += mul(object.getInt("Goods_Count"), object.getDouble("RealStockPrice1"));
                }
            }
            // The pattern keeps a leading zero and two decimals: 3 items at 12.5 give 37.50, and a
            // total of 0.5 gives 0.50.
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_totalPrice.setText("" + df.format(totalPrice));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds each BigDecimal from Double.toString so the decimal text is multiplied: 3 times 0.1
     * gives 0.3, where plain double multiplication gives 0.30000000000000004.
     */
    public static double mul(double v1,double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
