/*
 * Pages a member's borrow records into a RecyclerView: each initData posts the member id, page and
 * page size 20 to getUrl(), and on flag 1 creates the adapter from data or appends to it.
 * Subclasses change only the endpoint, by overriding getUrl.
 */
package com.nornerix.app.antstore.fragment;


import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.adapter.YiBorrowGainMoneyOrderAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蚁借借账单—取现: 所有取现记录
 */
public class YIBorrowGainMoneyOrderFragment extends LoadMoreFragment {
    YiBorrowGainMoneyOrderAdapter adapter;

    /**
     * Overridden by the repayment subclass; everything else is shared.
     */
    protected String getUrl() {
        return "http://lending-api.example//borrow/getborrowlist";
    }

    @Override
    void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("pageindex", "" + page);
        params.put("pagesize", "20");
        CustomRequest request = new CustomRequest(Request.Method.POST, getUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    // getInt throws JSONException when flag is absent, which is caught below and
                    // leaves the list unchanged.
                    if (response.getInt("flag") == 1) {
                        JSONArray array = response.getJSONArray("data");
                        // A page shorter than 20 stops further loads; exactly 20 keeps paging even
                        // if the next page is empty.
                        REFRESHABLE = array.length() >= 20;
                        // The first successful response creates the adapter and every later one
                        // appends, since page is never reset here.
                        if (adapter == null) {
                            adapter = new YiBorrowGainMoneyOrderAdapter(array, getContext());
                            rv_list.setAdapter(adapter);
                        } else {
                            adapter.append(array);
                        }
                    } else {
                        Utils.showToast(getContext(), response.getString("msg"));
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
}
