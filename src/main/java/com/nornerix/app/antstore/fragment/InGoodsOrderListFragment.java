/*
 * Shows one order-state tab of goods-purchase orders as a paged list. initData posts the member,
 * shop, page, page size 20 and state, then either rebuilds the adapter for page 1 or appends to
 * it. Pull-to-refresh, ReData and a qualifying activity result restart at page 1, and scrolling to
 * the end of a full page loads the next. Row clicks open the detail or payment screen, or post a
 * cancel or receipt action that removes the row on success.
 */
package com.nornerix.app.antstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.InGoodsOrderInfoActivity;
import com.nornerix.app.antstore.activity.OrderOnLinePayActivity;
import com.nornerix.app.antstore.adapter.InGoodsOrderListAdatper;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进货订单列表的一个状态页(参数state: 0待付款 1已付款 5待收货 2已完成)
 */
public class InGoodsOrderListFragment extends BaseFragment {
    RecyclerView rl_list;
    SwipeRefreshLayout srl_refresh;
    LinearLayoutManager layoutManager;
    /**
     * Kept after the first inflate so onCreateView can hand back the same view and list when the
     * fragment's view is recreated.
     */
    View view;
    /**
     * Order state from the state argument; it picks the server filter and decides what tv_action
     * does.
     */
    int OrderState = 0;
    InGoodsOrderListAdatper adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the rows, and onViewCreated then skips reloading because
        // adapter is already set.
        if (view != null) {
            return view;
        }
        // Bundle.getInt returns 0 for a missing key, which loads the unpaid tab.
        OrderState = getArguments().getInt("state");
        view = inflater.inflate(R.layout.fragment_order_list, null);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging and re-enables loading more.
                page = 1;
                REFRESHABLE = true;
                initData();
            }
        });
        rl_list = (RecyclerView) view.findViewById(R.id.lv_goods);
        layoutManager = new LinearLayoutManager(getActivity());
        rl_list.setLayoutManager(layoutManager);
        rl_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 滚动到底部且上一页已满时加载更多
                if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && REFRESHABLE
                        && LAST_VISIABLE_IETM_INDEX == adapter.getItemCount() - 1 && LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                    page += 1;
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LAST_VISIABLE_IETM_INDEX = layoutManager.findLastVisibleItemPosition();
            }
        });
        // The spinner runs until the first response or error stops it.
        srl_refresh.setRefreshing(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only when no adapter exists, so a reused view keeps its data.
        if (adapter == null) {
            page = 1;
            initData();
        }
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("pageindex", "" + page);
        // This 20 matches the 20 checked when deciding whether more pages exist.
        params.put("pagesize", "20");
        params.put("state", "" + OrderState);
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST, "http://shopapi.example//ShopOrder/OrderList", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // A short page marks the end; a page of exactly 20 allows one more request
                        // even if it returns nothing.
                        if (array.length() < 20) {
                            REFRESHABLE = false;
                        }
                        // Page 1 always rebuilds the adapter, so a refresh drops appended pages;
                        // the empty-state view is updated only on this path.
                        if (adapter != null && page != 1) {
                            adapter.append(array);
                        } else {
                            view.findViewById(R.id.no_content).setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                            adapter = new InGoodsOrderListAdatper(getContext(), array);
                            adapter.setOnItemChildViewClickListener(InGoodsOrderListFragment.this);
                            rl_list.setAdapter(adapter);
                        }
                        srl_refresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Errors also stop the spinner so the user can pull again.
                srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Public reload from page 1, also used after returning from detail or payment.
     */
    public void ReData() {
        page = 1;
        REFRESHABLE = true;
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页返回-1(返回键)或1(已操作), 支付页返回RESULT_OK(-1)
        if (requestCode == 0 && (resultCode == 1 || resultCode == Activity.RESULT_OK)) {
            ReData();
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        // Set before any branch, including cancel and receipt, for other screens that read this
        // shared flag.
        MineApplication.refresh = true;
        JSONObject object = (JSONObject) adapter.getItem(position);
        try {
            // -1 is handled as a click on the whole row.
            if (id == -1) {
                Intent intent = new Intent(getContext(), InGoodsOrderInfoActivity.class);
                intent.putExtra("type", object.getInt("State"));
                intent.putExtra("id", "" + object.getInt("ID"));
                startActivityForResult(intent, 0);
            } else if (id == R.id.tv_cancel) {
                // Cancel posts DelelteOrder in every tab.
                post("DelelteOrder", object, position);
            } else if (id == R.id.tv_action && OrderState == 5) {
                post("GoodOrderReceipt", object, position);
            } else if (id == R.id.tv_action && OrderState == 0) {
                Intent intent = new Intent(getContext(), OrderOnLinePayActivity.class);
                intent.putExtra("OrderNo", object.getString("OrderCode"));
                // The amount is passed as the string form of a double.
                intent.putExtra("OrderAmount", "" + object.getDouble("OrderAmount"));
                intent.putExtra("Phone", object.getString("ReceiveTel"));
                intent.putExtra("Address", object.getString("ReceiveAddress"));
                intent.putExtra("Name", object.getString("ReceiveName"));
                intent.putExtra("in_good", 1);
                startActivityForResult(intent, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 取消/删除订单或确认收货, 成功后移出本页 */
    private void post(String action, JSONObject object, final int position) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("orderid", "" + object.getInt("ID"));
        params.put("shopid", "" + object.getInt("ShopID"));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shopapi.example//ShopOrder/" + action, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // This endpoint reports success as Flag 1 and puts failure text in Error.
                        if (response.optInt("Flag") == 1) {
                            Utils.showToast(getContext(), "操作成功");
                            // Removes the row by the position captured at click time.
                            adapter.remove(position);
                        } else {
                            Utils.showToast(getContext(), response.optString("Error"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
