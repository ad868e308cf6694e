/*
 * Message center with two tabs, my messages and platform notices. Tapping a tab marks it selected
 * and requests the first 20 entries from its endpoint. The reply replaces the list's adapter with
 * a new MsgListAdapter or NoticeListAdapter. The back icon is left to BaseActivity.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.MsgListAdapter;
import com.nornerix.app.antstore.adapter.NoticeListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 消息中心: 我的消息和平台公告两个标签
 */
public class MsgClassActivity extends BaseActivity {
    /**
     * The adapter is replaced on every tab load, so nothing is carried over between tabs.
     */
    private RecyclerView rv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_class);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_msg).setOnClickListener(this);
        findViewById(R.id.tv_notice).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("消息");
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // Opens on the messages tab.
        initData(R.id.tv_msg);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected loads it again.
        if (v.getId() == R.id.tv_msg || v.getId() == R.id.tv_notice) {
            initData(v.getId());
        } else {
            super.onClick(v);
        }
    }

    /** 加载消息(tv_msg)或公告(tv_notice) */
    private void initData(final int tab) {
        // Selection is set before the request, so the tab shows as selected even if loading fails.
        findViewById(R.id.tv_msg).setSelected(tab == R.id.tv_msg);
        findViewById(R.id.tv_notice).setSelected(tab == R.id.tv_notice);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        // Always page 1 of 20; no more pages are loaded.
        params.put("pageindex", "1");
        params.put("pagesize", "20");
        // tv_msg picks the message list; any other id picks notices.
        String url = tab == R.id.tv_msg ? "http://api.store.example//user/GetMessageList" : "http://api.store.example//user/GetNoticeList";
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // The captured tab decides the adapter type, so each reply fills the list with
                    // its own tab's adapter, and the last reply to arrive is what stays shown.
                    rv_list.setAdapter(tab == R.id.tv_msg ? new MsgListAdapter(response.getJSONArray("data"), getContext())
                            : new NoticeListAdapter(response.getJSONArray("data"), getContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // Tagged with the class name so BaseActivity cancels pending loads when the page is
        // destroyed.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
