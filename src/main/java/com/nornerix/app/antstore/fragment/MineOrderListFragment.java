/*
 * Shows a paged list of the member's orders, filtered by the integer "state" argument, and lets
 * the user cancel, open, pay or confirm receipt for an order. onCreateView builds a cached view
 * with pull-to-refresh and bottom-of-list paging. onViewCreated triggers the first load, and each
 * initData response either creates the adapter or refreshes or appends to it. The inherited fields
 * page, REFRESHABLE, LAST_VISIABLE_IETM_INDEX and dialog are shared by every path: page picks the
 * page to fetch, REFRESHABLE gates further paging, and dialog is shown before each request and
 * dismissed in its callbacks.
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
import com.nornerix.app.antstore.activity.MineOrderInfoActivity;
import com.nornerix.app.antstore.activity.OrderOnLinePayActivity;
import com.nornerix.app.antstore.adapter.MineOrderListAdatper;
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

public class MineOrderListFragment extends BaseFragment {
    RecyclerView rl_list;
    JSONArray array;
    SwipeRefreshLayout srl_refresh;
    LinearLayoutManager layoutManager;
    View view;
    /**
     * Order state taken from the "state" argument, sent as the list filter and checked in
     * onItemChildViewClickListener, where the values 0 and 5 choose what the action button does.
     */
    int OrderState = 0;
    /**
     * Stays null until the first successful response. Whether it exists decides if later responses
     * refresh or append or build a new adapter, and onViewCreated skips the initial load once it
     * exists.
     */
    MineOrderListAdatper adapter;
    boolean isCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the already inflated view keeps the list, adapter and listeners when the
        // fragment's view is recreated, so the setup below runs once per fragment instance.
        if (view != null) {
            return view;
        }
        // onViewCreated reads the same argument again, so both lifecycle paths see the current
        // state value.
        OrderState = getArguments().getInt("state");
        view = inflater.inflate(R.layout.fragment_order_list, null);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts again from page 1 and turns paging back on, because a short
                // earlier page may have switched REFRESHABLE off.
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

                if (adapter == null) {
                    return;
                }
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (LAST_VISIABLE_IETM_INDEX == adapter.getItemCount() - 1) {
                        if (!REFRESHABLE) {
                            return;
                        }
                        // A first screen with fewer than 20 rows is a complete result, so no next
                        // page is requested. With 20 rows the last index is 19, 19 + 1 is not
                        // below 20, and page 2 is fetched.
                        if (LAST_VISIABLE_IETM_INDEX + 1 < 20) {
                            return;
                        }
                        //加载更多功能的代码
                        page += 1;
                        initData();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Records the last visible position on every scroll so onScrollStateChanged can
                // compare it with the item count once scrolling settles.
                LAST_VISIABLE_IETM_INDEX = layoutManager.findLastVisibleItemPosition();

            }
        });
        // The spinner stays on until the first response or error arrives; both callbacks turn it
        // off.
        srl_refresh.setRefreshing(true);
        return view;

    }

    /**
     * Posts the member id, the current page, a page size of 20 and the state filter, and shows the
     * dialog while the request waits in the queue under this class's name. The page value at
     * response time decides the outcome: page 1 replaces the adapter contents, and any later page
     * is appended.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("pageindex", "" + page + "");
        params.put("pagesize", "20");
        params.put("state", OrderState + "");
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST, "http://api.store.example//order/List", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        array = jsonArray;
                        // A page shorter than the 20 requested means the end has been reached. For
                        // example, a response of 7 orders turns REFRESHABLE off, so scrolling to
                        // the bottom no longer loads more.
                        if (array == null || array.length() < 20) {
                            REFRESHABLE = false;
                        }
                        if (adapter != null) {
                            // Only a first-page response updates the empty placeholder; an empty
                            // later page appends nothing and leaves the placeholder as it was.
                            if (page == 1) {
                                if (array.length() == 0) {
                                    view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                                } else {
                                    view.findViewById(R.id.no_content).setVisibility(View.GONE);
                                }
                                adapter.refresh(array);
                            } else {
                                adapter.append(array);
                            }
                        } else {
                            if (array.length() == 0) {
                                view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.no_content).setVisibility(View.GONE);
                            }
                            // On the first response the fragment registers itself as the adapter's
                            // child-click listener, which routes row clicks to
                            // onItemChildViewClickListener.
                            adapter = new MineOrderListAdatper(getContext(), array);
                            adapter.setOnItemChildViewClickListener(MineOrderListFragment.this);
                            rl_list.setAdapter(adapter);
                        }
                        if (srl_refresh.isRefreshing())
                            srl_refresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (srl_refresh.isRefreshing())
                    srl_refresh.setRefreshing(false);
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));

            }
        });

        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OrderState = getArguments().getInt("state");
        if (adapter == null) {
            page = 1;
            initData();
        }
    }

    /**
     * Public entry for reloading from page 1 with paging turned back on; it takes the same steps
     * as a pull-to-refresh.
     */
    public void ReData() {
        page = 1;
        REFRESHABLE = true;
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by both the order detail screen and the online payment screen. A
        // result of RESULT_OK or 1 reloads the list from page 1 so that changed orders show up.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 1:
                    case Activity.RESULT_OK:
                        page = 1;
                        REFRESHABLE = true;
                        initData();
                        break;
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onItemChildViewClickListener(int id, final int position) {
        // Sets the application-wide refresh flag before any click is handled.
        MineApplication.refresh = true;
        // The order at the clicked position supplies the ID and the other fields. A missing key
        // throws JSONException, which is caught at the end and skips the action.
        final JSONObject object = (JSONObject) adapter.getItem(position);
        try {
            switch (id) {
                // Cancel posts memberid and orderid. A response with Flag equal to 1 removes the
                // row at the captured position; any other response shows its msg text.
                case R.id.tv_cancel:
                    Map<String, String> params = new HashMap<>();
                    params.put("memberid", "" + Utils.getLoginId(getContext()));
                    params.put("orderid", "" + object.getInt("ID"));
                    CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//order/delelteorder", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                            Utils.showToast(getContext(), "操作成功");
                                            adapter.remove(position);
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
                            Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));

                        }
                    });

                    dialog.show();
                    MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
                    break;
                // An id of -1 opens the order detail screen, passing the order's State and its ID
                // as a string.
                case -1:
                    Intent intent = new Intent(getContext(), MineOrderInfoActivity.class);
                    intent.putExtra("type", object.getInt("State"));
                    intent.putExtra("id", object.getInt("ID") + "");
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_action:
                    // The action button depends on which list this is. In the state 0 list it
                    // starts online payment with the order code, pay amount and receiver details;
                    // in the state 5 list it posts a receive request; in any other state it does
                    // nothing.
                    if (OrderState == 0) {
                        Intent payIntent = new Intent(getContext(), OrderOnLinePayActivity.class);
                        JSONObject orderJsonObject = (JSONObject) adapter.getItem(position);
                        String OrderNo = orderJsonObject.getString("OrderCode");
                        // PayAmount is read as a double and passed on as its string form, so 12.5
                        // becomes "12.5".
                        String OrderAmount = "" + orderJsonObject.getDouble("PayAmount");
                        String Phone = orderJsonObject.getString("ReceiveTel");
                        String Address = orderJsonObject.getString("ReceiveAddress");
                        String Name = orderJsonObject.getString("ReceiveName");
                        payIntent.putExtra("OrderNo", OrderNo);
                        payIntent.putExtra("OrderAmount", OrderAmount);
                        payIntent.putExtra("Phone", Phone);
                        payIntent.putExtra("Address", Address);
                        payIntent.putExtra("Name", Name);
                        startActivityForResult(payIntent, 0);
                    } else if (OrderState == 5) {
                        Map<String, String> receiveParams = new HashMap<>();
                        receiveParams.put("memberid", "" + Utils.getLoginId(getContext()));
                        // This request sends the order key as ID, not as orderid like the cancel
                        // request.
                        receiveParams.put("ID", "" + object.getInt("ID"));
                        CustomRequest receiveRequest = new CustomRequest(Request.Method.POST, "http://api.store.example//order/Receive", receiveParams,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                            if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                                                Utils.showToast(getContext(), "收货成功");
                                                // On Flag 1 the row is removed from the adapter
                                                // locally, without reloading the page.
                                                adapter.remove(position);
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
                                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));

                            }
                        });

                        dialog.show();
                        MineApplication.getInstance().addToRequestQueue(receiveRequest, this.getClass().getName());
                    }

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
