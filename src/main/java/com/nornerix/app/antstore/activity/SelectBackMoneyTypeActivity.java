/*
 * Loads installment options from the server and lists each as its months and rate. With a "one"
 * extra, tapping an option returns it to the caller. Otherwise it opens
 * YiBorrowExtractMoneyApplySecondActivity, passing on the "uses_id" and "count_id" extras together
 * with the chosen option's ID. The activity adds itself to MineApplication.tempactivities on
 * create and removes itself on destroy.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.SelectMoneyPurposeAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分期方式: 带one时返回所选分期, 否则进入申请提现第二页
 */
public class SelectBackMoneyTypeActivity extends BaseActivity {
    RecyclerView rv_list;
    SelectMoneyPurposeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_money_purpose);
        // Paired with the removal in onDestroy; the two must stay matched so the shared list does
        // not keep finished activities.
        MineApplication.tempactivities.add(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择分期方式");
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    private void initData() {
        // This endpoint takes no parameters, so an empty map is sent.
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//borrow/getstageitems", new HashMap<String, String>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // A flag other than 1 leaves the list empty without any message.
                            if (response.getInt("flag") == 1) {
                                // getText is overridden to format each row. Months 6 and Rate 1.5
                                // give "6个月  利率1.5%".
                                adapter = new SelectMoneyPurposeAdapter(response.getJSONArray("data"), getContext()) {
                                    @Override
                                    protected String getText(JSONObject object) throws JSONException {
                                        return object.getInt("Months") + "个月  利率" + object.getDouble("Rate") + "%";
                                    }
                                };
                                // Row clicks come back to onItemChildViewClickListener in this
                                // class.
                                adapter.setOnItemChildViewClickListener(SelectBackMoneyTypeActivity.this);
                                rv_list.setAdapter(adapter);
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
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MineApplication.tempactivities.remove(this);
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
        try {
            JSONObject object = adapter.getItem(position);
            if (getIntent().hasExtra("one")) {
                Intent intent = new Intent();
                // The types differ: back_id is a String, back_name is the int month count and
                // back_rate is a double. The caller must read each with the matching getter.
                intent.putExtra("back_id", object.getInt("ID") + "");
                intent.putExtra("back_name", object.getInt("Months"));
                intent.putExtra("back_rate", object.getDouble("Rate"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // The forward path does not finish this screen, so it stays in tempactivities
                // until it is destroyed.
                Intent intent = new Intent(this, YiBorrowExtractMoneyApplySecondActivity.class);
                intent.putExtra("uses_id", getIntent().getStringExtra("uses_id"));
                intent.putExtra("count_id", getIntent().getStringExtra("count_id"));
                intent.putExtra("back_id", object.getInt("ID") + "");
                startActivity(intent);
            }
        } catch (JSONException e) {
            // An item missing "ID", "Months" or "Rate" makes the tap do nothing apart from
            // logging.
            e.printStackTrace();
        }
    }
}
