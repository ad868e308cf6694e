/*
 * Shows the user's two loan amounts and opens the other borrowing screens. initData shows the
 * shared progress dialog and posts the member's login id to the available-amount endpoint. On a
 * flag 1 reply it writes both amounts into the text views and stores one of them in preferences.
 * onRestart repeats the request, so the figures refresh whenever the user returns from a screen
 * started here. Both the back arrow and the system back set RESULT_OK before finishing.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蚁借借页面
 */
public class YiBorrowActivity extends BaseActivity {
    /**
     * Filled only by the response handler in initData; they keep their layout text until a flag 1
     * reply arrives.
     */
    private TextView tv_monthamount, tv_availableamount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_borrow);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_get_money).setOnClickListener(this);
        findViewById(R.id.bt_alter_degree).setOnClickListener(this);
        findViewById(R.id.bt_query_order).setOnClickListener(this);
        findViewById(R.id.bt_get_money_note).setOnClickListener(this);
        tv_monthamount = (TextView) findViewById(R.id.tv_monthamount);
        tv_availableamount = (TextView) findViewById(R.id.tv_availableamount);
        ((TextView) findViewById(R.id.tv_title)).setText("蚁借借");
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        // The login id is joined with "" to turn it into the String value the parameter map takes.
        params.put("MemberID", Utils.getLoginId(getContext()) + "");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//borrow/getavailableamount", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed before any parsing, so it also closes when
                            // the JSON reads below throw.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // This is read before the flag check, so a reply without a data object
                            // throws JSONException. The exception is only printed, and the amounts
                            // stay as they were.
                            JSONObject data = response.getJSONObject("data");
                            if (response.getInt("flag") == 1) {
                                // Amounts appear as plain Double.toString text, e.g. 3000 shows as
                                // 3000.0 with no currency formatting.
                                tv_monthamount.setText(data.getDouble("MonthAmount") + "");
                                tv_availableamount.setText(data.getDouble("AvailableAmount") + "");
                                SharedPreferences sp = getSharedPreferences("sp_config", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // The value stored under availableamount is MonthAmount, narrowed
                                // to float. commit writes it to sp_config before returning.
                                editor.putFloat("availableamount", (float) data.getDouble("MonthAmount"));
                                editor.commit();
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
                // Network and server failures only show a toast built by VolleyErrorHelper, and
                // the views keep their last values.
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the stopped activity comes back to the front, e.g. after the withdrawal flow,
        // so new amounts appear without reopening the page.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same exit as the back arrow: RESULT_OK, then finish.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.bt_get_money:
                // Started for result with request code 0, but onActivityResult only calls super,
                // so the refresh on return comes from onRestart.
                Intent intent = new Intent(this, YiBorrowExtractMoneyApplyFirstActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.bt_alter_degree:
                Intent degreeIntent = new Intent(this, AlterDegreeActivity.class);
                startActivity(degreeIntent);
                break;
            case R.id.bt_get_money_note:
                Intent recordIntent = new Intent(this, YiBorrowGetMoneyRecordActivity.class);
                startActivity(recordIntent);
                break;
            case R.id.bt_query_order:
                Intent orderIntent = new Intent(this, YiBorrowAccountOrderActivity.class);
                startActivity(orderIntent);
                break;
        }
    }
}
