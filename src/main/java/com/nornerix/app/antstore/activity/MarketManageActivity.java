/*
 * Shop order settings page: minimum delivery amount, full-reduction values and whether red
 * envelopes may be used, with a change history below. Every call goes through send, which adds the
 * shop id and posts to a path under the shop endpoint. The reply is handled by path: GetMarketSet
 * fills the fields, MarketSetHistory fills or refreshes the list, and SaveMarketSet toasts and
 * reloads the history. Any reply whose flag is not 1 only toasts msg.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.MarketManageHistoryAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单设置: 起送金额, 满减, 是否可用红包; 下方为修改记录
 */
public class MarketManageActivity extends BaseActivity {

    /**
     * Fields for the delivery, full and send money values; their text is sent exactly as typed.
     */
    EditText et_delive_money, et_full_money, et_send_money;
    /**
     * Checked means 1 for IsUseRedBag both when loading and when saving.
     */
    CheckBox cb_red_bag;
    RecyclerView rv_list;
    /**
     * Created by the first history reply and refreshed by later ones.
     */
    MarketManageHistoryAdapter marketManageHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_manage);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("接单设置");
        et_delive_money = (EditText) findViewById(R.id.et_delive_money);
        et_full_money = (EditText) findViewById(R.id.et_full_money);
        et_send_money = (EditText) findViewById(R.id.et_send_money);
        cb_red_bag = (CheckBox) findViewById(R.id.cb_red_bag);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // Two requests share one dialog, so whichever reply comes first dismisses it.
        send("GetMarketSet", new HashMap<String, String>());
        send("MarketSetHistory", new HashMap<String, String>());
    }

    @Override
    public void onClick(View v) {
        // super runs first so iv_back closes the page; commit fails that check there and is
        // handled below.
        super.onClick(v);
        if (v.getId() == R.id.btn_commit) {
            HashMap<String, String> params = new HashMap<>();
            params.put("delivemoney", et_delive_money.getText().toString());
            params.put("fullmoney", et_full_money.getText().toString());
            params.put("sendmoney", et_send_money.getText().toString());
            params.put("isuseredbag", cb_red_bag.isChecked() ? "1" : "0");
            // Saving sends all four values together, including unchanged ones.
            send("SaveMarketSet", params);
        }
    }

    /** 读取设置, 读取修改记录或保存设置(成功后刷新记录) */
    private void send(final String path, HashMap<String, String> params) {
        // shopid is added to whatever map is passed in, so every path gets it without the caller
        // setting it.
        params.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));
        // path is appended to the shop base URL and also picks the branch in onResponse, so a new
        // path also needs a branch there.
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/" + path, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A failed flag is handled the same way for all three paths: the msg toast is
                    // shown and no fields change.
                    if (response.getInt("flag") != 1) {
                        Utils.showToast(getContext(), response.getString("msg"));
                    } else if (path.equals("GetMarketSet")) {
                        JSONObject data = response.getJSONObject("data");
                        et_delive_money.setText(data.getString("DeliveMoney"));
                        et_full_money.setText(data.getString("FullMoney"));
                        et_send_money.setText(data.getString("SendMoney"));
                        // Only the value 1 checks the box; any other number leaves it unchecked.
                        cb_red_bag.setChecked(data.getInt("IsUseRedBag") == 1);
                    } else if (path.equals("MarketSetHistory")) {
                        // The adapter is set once so later history loads update the same list.
                        if (marketManageHistoryAdapter == null) {
                            marketManageHistoryAdapter = new MarketManageHistoryAdapter(response.getJSONArray("data"), getContext());
                            rv_list.setAdapter(marketManageHistoryAdapter);
                        } else {
                            marketManageHistoryAdapter.refresh(response.getJSONArray("data"));
                        }
                    } else {
                        // Reached only for SaveMarketSet; after a successful save the history is
                        // requested again so the new change shows.
                        Utils.showToast(getContext(), response.getString("msg"));
                        send("MarketSetHistory", new HashMap<String, String>());
                    }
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
        // Each send shows the dialog, including the history reload started from inside a reply.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
