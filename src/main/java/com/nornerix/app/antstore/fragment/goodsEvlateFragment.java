package com.nornerix.app.antstore.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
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
public class goodsEvlateFragment extends BaseFragment {
    RecyclerView rv_list;
    LinearLayoutManager linearLayoutManager;
    goodsEvlateAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yi_borrow_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null && REFRESHABLE
                        && LAST_VISIABLE_IETM_INDEX == adapter.getItemCount() - 1) {
                    page++;
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        initData();
    }

    private void initData() {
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
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
