/*
 * Lists the goods of one shop category in pages, using the shopid and id fragment arguments, and
 * lets rows open the goods detail or add one unit to the cart. After a cart insert succeeds, or
 * the detail screen returns RESULT_OK, it asks the parent YiShopCityFragment to reload its cart
 * through shopData. The adapter receives this fragment, and later appends pass it again.
 */
package com.nornerix.app.antstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.activity.GoodsDetailsActivity;
import com.nornerix.app.antstore.adapter.YiShopCityItemListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺一个分类(id, -1为全部)的商品; 点一行看商品详情, 购物车按钮加入购物车
 */
public class YIShopCityItemFragment extends LoadMoreFragment {
    YiShopCityItemListAdapter adapter;

    @Override
    void initData() {
        HashMap<String, String> params = new HashMap<>();
        // Both arguments must be set; Bundle.getInt sends 0 for a missing key.
        params.put("shopid", "" + getArguments().getInt("shopid"));
        params.put("goodtypeid", "" + getArguments().getInt("id"));
        params.put("pageindex", "" + page);
        params.put("pagesize", "20");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//good/GoodList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    // This endpoint carries no flag; a response without rows throws JSONException,
                    // is caught, and leaves the list as it was.
                    JSONArray array = response.getJSONArray("rows");
                    // Fewer than 20 rows means the last page, so the scroll listener stops
                    // requesting more.
                    REFRESHABLE = array.length() >= 20;
                    if (adapter == null) {
                        adapter = new YiShopCityItemListAdapter(array, getContext(), YIShopCityItemFragment.this);
                        adapter.setOnItemChildViewClickListener(YIShopCityItemFragment.this);
                        rv_list.setAdapter(adapter);
                    } else {
                        adapter.append(array, YIShopCityItemFragment.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        // -1 is handled as a click on the whole row; other ids are ignored here.
        if (id == -1) {
            try {
                Intent intent = new Intent(getContext(), GoodsDetailsActivity.class);
                // The goods id is sent as a string extra; a row without ID is logged and nothing
                // opens.
                intent.putExtra("id", "" + adapter.getItem(position).getInt("ID"));
                startActivityForResult(intent, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 从详情页回来(加过购物车或下过单)时刷新店铺页的购物车 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the parent type first, so any other parent simply skips the refresh.
        if (resultCode == Activity.RESULT_OK && getParentFragment() instanceof YiShopCityFragment) {
            ((YiShopCityFragment) getParentFragment()).shopData();
        }
    }

    /** 把这一行的商品加入购物车, 然后刷新店铺页的购物车 */
    public void addToCar(Drawable icon, int[] xyInWindow, int position) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("shopid", "" + getArguments().getInt("shopid"));
            params.put("MemberID", "" + Utils.getLoginId(getContext()));
            // The row is read before the request is built; a row without ID skips the request
            // through the outer catch.
            params.put("GoodID", "" + adapter.getItem(position).getInt("ID"));
            // Each call adds exactly one unit.
            params.put("goodCount", "1");
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shoppingcart/Insert", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (dialog.isShowing()) dialog.dismiss();
                    try {
                        // has() sends a missing Flag to the error branch; if Error is also absent,
                        // getString throws and the catch shows nothing.
                        if (response.has("Flag") && response.getInt("Flag") == 1) {
                            Utils.showToast(getContext(), "已加入购物车");
                            ((YiShopCityFragment) getParentFragment()).shopData();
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
                    if (dialog.isShowing()) dialog.dismiss();
                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
