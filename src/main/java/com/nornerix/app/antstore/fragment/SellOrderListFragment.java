/*
 * Shows a paged list of the shop's sold orders, filtered by the "state" argument, with
 * pull-to-refresh, loading at the end of a scroll, and actions on each row. The view is built once
 * and reused, and onViewCreated triggers the first load only while no adapter exists. initData
 * posts the shop id, page, page size 20 and state. Page 1 replaces the adapter's contents and
 * later pages are appended; a short page clears REFRESHABLE to stop further loads. Row taps
 * confirm payment or mark shipment depending on the state, open floor selection, or open order
 * details, and returning from a started screen reloads page 1.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SellOrderInfoActivity;
import com.nornerix.app.antstore.adapter.SellOrderListAdatper;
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
 * 我的卖出订单列表
 */
public class SellOrderListFragment extends BaseFragment {
    SwipeRefreshLayout srl_refresh;
    View view;
    LinearLayoutManager layoutManager;
    RecyclerView rl_list;
    SellOrderListAdatper adapter;
    JSONArray array;
    /**
     * Read from the "state" argument. The values 0 and 1 choose which server action tv_action
     * performs.
     */
    int OrderState = 0;
    boolean isCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is returned as is, so the list, adapter and scroll state survive the view
        // being recreated. The arguments are read only on this first build, and Bundle.getInt
        // gives 0 when "state" is absent.
        if (view != null) {
            return view;
        } else {
            OrderState = getArguments().getInt("state");
            view = inflater.inflate(R.layout.fragment_order_list, null);
            srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
            srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts at page 1 and turns paging back on. This is the
                    // only place here that sets REFRESHABLE to true.
                    page = 1;
                    REFRESHABLE = true;
                    initData();
                }
            });
            rl_list = (RecyclerView) view.findViewById(R.id.lv_goods);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rl_list.setLayoutManager(layoutManager);
            rl_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The next page is requested only when scrolling has stopped and the last
                    // visible row is the adapter's last item.
                    if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && LAST_VISIABLE_IETM_INDEX == adapter.getItemCount() - 1) {
                        // Requiring index + 1 >= 20 means at least one full page is on screen. For
                        // example, with 20 rows the last index is 19, 19 + 1 = 20 passes, and page
                        // 2 loads. With 15 rows nothing loads.
                        if (REFRESHABLE && LAST_VISIABLE_IETM_INDEX + 1 >= 20) {
                            page++;
                            initData();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Updated on every scroll so the idle check above sees the latest position.
                    LAST_VISIABLE_IETM_INDEX = layoutManager.findLastVisibleItemPosition();
                }
            });
            // The spinner starts before the first load, and both listeners in initData stop it.
            srl_refresh.setRefreshing(true);
            return view;
        }
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Shopid", Utils.getLoginShopId(getContext()) + "");
        params.put("pageindex", page + "");
        // The page size of 20 matches the threshold in the scroll listener and the short-page
        // check in the response.
        params.put("pagesize", "20");
        params.put("state", OrderState + "");
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST, "http://api.campus.example//shoporder/SaleList/", params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                array = jsonArray;
                // Fewer than 20 rows marks the last page. For example, page 3 returning 7 orders
                // stops further loads until a pull-to-refresh re-enables them. ReData and
                // onActivityResult reset page but leave this flag as it is.
                if (array == null || array.length() < 20) {
                    REFRESHABLE = false;
                }
                if (adapter != null) {
                    // Page 1 replaces the list and shows the empty view when no rows came back.
                    // Later pages are only appended and leave the empty view untouched.
                    if (page == 1) {
                        if (array.length() == 0) {
                            view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.no_content).setVisibility(View.GONE);
                        }
                        adapter.refresh(array);
                    } else adapter.append(array);
                } else {
                    // The first response creates the adapter and registers this fragment as its
                    // row-click listener, which routes taps to onItemChildViewClickListener.
                    if (array.length() == 0) {
                        view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.no_content).setVisibility(View.GONE);
                    }
                    adapter = new SellOrderListAdatper(getContext(), array);
                    adapter.setOnItemChildViewClickListener(SellOrderListFragment.this);
                    rl_list.setAdapter(adapter);
                }
                if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (srl_refresh.isRefreshing()) srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });

        // The dialog is shown just before queueing, and each listener closes it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first view creation loads data. A reused view keeps its adapter and skips this.
        if (adapter == null) {
            page = 1;
            initData();
        }
    }

    /**
     * Reloads the first page on request from outside. Unlike pull-to-refresh, it does not turn
     * paging back on.
     */
    public void ReData() {
        page = 1;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started here uses request code 0, so any return reloads page 1. A result
        // code of 1 also reloads for other request codes.
        if (requestCode == 0 || resultCode == 1) {
            page = 1;
            initData();
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, final int position) {
        // The application-wide refresh flag is set before any branch, even when the JSON lookup
        // below fails.
        MineApplication.refresh = true;
        JSONObject object = (JSONObject) adapter.getItem(position);
        try {
            switch (id) {
                case R.id.tv_action:
                    // State 0 confirms payment using the numeric "ID", and state 1 marks the order
                    // shipped using "OrderCode". For any other state tv_action does nothing.
                    if (OrderState == 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("memberid", Utils.getLoginId(getContext()) + "");
                        params.put("orderid", object.getInt("ID") + "");
                        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.campus.example//shoporder/surepay/", params, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if (dialog.isShowing()) dialog.dismiss();
                                    if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                        Utils.showToast(getContext(), "操作成功");
                                        // On success the row at the position captured at click
                                        // time is removed, rather than reloading the list.
                                        adapter.remove(position);
                                    } else
                                        Utils.showToast(getContext(), jsonObject.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) dialog.dismiss();
                                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
                            }
                        });
                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
                    } else if (OrderState == 1) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("memberid", Utils.getLoginId(getContext()) + "");
                        params.put("orderid", object.getString("OrderCode") + "");
                        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.campus.example//shoporder/Salesend/", params, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if (dialog.isShowing()) dialog.dismiss();
                                    if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                        Utils.showToast(getContext(), "发货成功");
                                        // As with payment, a successful shipment removes the row
                                        // at its captured position. A failure shows the server's
                                        // "msg".
                                        adapter.remove(position);
                                    } else
                                        Utils.showToast(getContext(), jsonObject.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) dialog.dismiss();
                                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
                            }
                        });
                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
                    }


                    break;
                case R.id.tv_zhuan:
                    // The order's ID goes to floor selection as a string extra, and the reload on
                    // return updates the list.
                    Intent intent = new Intent(getContext(), SelectFloorActivity.class);
                    intent.putExtra("zhuandan", object.getInt("ID") + "");//选择楼层
                    startActivityForResult(intent, 0);
                    break;
                // An id of -1 stands for a tap on the whole row. It opens the details screen with
                // the order's "State" and its full JSON as a string.
                case -1:
                    Intent infoIntent = new Intent(getContext(), SellOrderInfoActivity.class);
                    infoIntent.putExtra("type", object.getInt("State"));
                    infoIntent.putExtra("data", object.toString());
                    startActivityForResult(infoIntent, 0);
                    break;
            }
        } catch (JSONException e) {
            // A missing key in the row's JSON ends the action here without any message to the
            // user.
            e.printStackTrace();
        }
    }
}
