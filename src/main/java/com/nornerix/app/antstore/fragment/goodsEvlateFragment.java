/*
 * Loads one page of evaluations for a single product and feeds them into the fragment's list.
 * initData reads goodid and cid from the fragment arguments and posts them with the inherited page
 * number and a fixed page size of 20. It shows the inherited loading dialog and then queues the
 * request. On success, the first response creates the adapter and later responses append to it. On
 * failure, the dialog is closed and an error toast is shown.
 */
package com.nornerix.app.antstore.fragment;


import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.adapter.goodsEvlateAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个商品(goodid)的一类评价: cid 0全部, 3好评, 2中评, 1差评
 */
public class goodsEvlateFragment extends LoadMoreFragment {
    /**
     * Created on the first successful response and reused afterwards, so null here means no page
     * has arrived yet.
     */
    goodsEvlateAdapter adapter;

    @Override
    void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("goodid", getArguments().getString("goodid"));
        params.put("cid", "" + getArguments().getInt("cid"));
        params.put("pageindex", "" + page);
        params.put("pagesize", "20");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//good/GetEvalList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    JSONArray array = response.getJSONArray("data");
                    // A full page means more may follow: 20 rows sets the flag and 13 rows clears
                    // it. This test must stay in step with the pagesize value sent above.
                    REFRESHABLE = array.length() >= 20;
                    if (adapter == null) {
                        adapter = new goodsEvlateAdapter(array, getContext());
                        rv_list.setAdapter(adapter);
                    } else {
                        adapter.append(array);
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
        // Tagging with the class name lets the queue cancel this fragment's requests by tag.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
