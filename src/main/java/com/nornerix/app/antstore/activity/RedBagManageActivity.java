/*
 * A form for issuing a red packet, with a name, a date range, a minimum spend and an amount.
 * onCreate sets the title and calls initView, which builds the date popup, binds the views and
 * calls initData to load the user's balance and client count. Tapping either date row opens the
 * same popup, and confirming writes the chosen date into whichever field opened it. commit checks
 * the five inputs in order and stops at the first empty one with a toast; otherwise it posts them
 * and finishes the activity only when the server reports success.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.AppDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包发放
 */

public class RedBagManageActivity extends BaseActivity {

    /**
     * Filled only by the date popup and sent as begintime and endtime.
     */
    private TextView tv_begin_time;
    private TextView tv_finish_time;

    /**
     * Filled from the user-info response in initData.
     */
    private TextView tv_mine_balance;
    private TextView tv_client_count;

    EditText et_fullAmount;//满足金额
    EditText et_sendAmount;//赠送金额
    EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag_manage);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("红包发放");
        initView();
    }

    private void initView() {
        // The popup is built before any click listener is registered, because showSelectioDatePOP
        // reads buy_date_Pw and would fail if it were still null.
        selectionDatePOP(R.layout.select_date_pop_main_layout);
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);

        tv_mine_balance = (TextView) findViewById(R.id.tv_mine_balance);
        tv_client_count = (TextView) findViewById(R.id.tv_client_count);

        et_fullAmount = (EditText) findViewById(R.id.et_fullAmount);
        et_sendAmount = (EditText) findViewById(R.id.et_sendAmount);
        et_name = (EditText) findViewById(R.id.et_name);

        findViewById(R.id.view_begin_time).setOnClickListener(this);
        findViewById(R.id.view_finish_time).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", "" + Utils.getLoginId(getContext()));
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://shopapi.example//user/GetUserInfo/", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only flag 1 counts as success; any other value shows the server's msg as a
                    // toast.
                    if (response.getInt("flag") == 1) {

                        // Stores the data object as a JSON string, redbagnum as a string and
                        // shopid as an int; commit writes synchronously before the views are
                        // updated.
                        SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
                        editor.putString("user_info", response.getString("data"));
                        editor.putString("redbagnum", "" + response.getInt("redbagnum"));
                        editor.putInt("user_shopid", response.getInt("shopid"));
                        editor.commit();
                        tv_client_count.setText("" + response.getInt("count"));
                        // Balance is shown with Java's default double formatting, so 12.5 shows as
                        // "12.5" and 10 as "10.0".
                        tv_mine_balance.setText("" + response.getJSONObject("data").getDouble("Balance"));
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
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Popup state shared by the date handlers; target_tv is the field that receives the confirmed
     * date.
     */
    private View Pv;
    private PopupWindow buy_date_Pw;
    private TextView select_date_ok, select_date_canel;
    private DatePicker datePicker;
    private TextView target_tv;

    /**
     * If the popup is already open, nothing happens and target_tv keeps its earlier value, so a
     * second tap cannot send the date to the other field.
     */
    private void showSelectioDatePOP(TextView tv) {
        if (!buy_date_Pw.isShowing()) {
            buy_date_Pw.showAtLocation(tv, Gravity.BOTTOM, 0, 0);
            target_tv = tv;
        }
    }

    private void selectionDatePOP(int layoutId) {
        Pv = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId,
                null);
        buy_date_Pw = new PopupWindow(Pv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup don't close it, so it ends only through confirm or cancel.
        buy_date_Pw.setOutsideTouchable(false);
        buy_date_Pw.setAnimationStyle(R.style.AnimTop2);
        select_date_ok = (TextView) Pv.findViewById(R.id.select_date_ok);
        select_date_canel = (TextView) Pv.findViewById(R.id.select_date_canel);
        datePicker = (DatePicker) Pv.findViewById(R.id.date_picker);
        select_date_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_date_Pw.dismiss();
                StringBuffer sb = new StringBuffer();
                // DatePicker months start at 0, hence the + 1, and %02d pads month and day, so
                // month index 0 and day 5 come out as "-01-05".
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                target_tv.setText(sb);
            }
        });

        select_date_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_date_Pw.dismiss();
            }
        });
        buy_date_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("----", "onDismiss");
            }
        });
        buy_date_Pw.update();
        buy_date_Pw.setTouchable(true);
        // Making the popup focusable lets the DatePicker take input while it is shown.
        buy_date_Pw.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_begin_time:
                showSelectioDatePOP(tv_begin_time);
                break;
            case R.id.view_finish_time:
                showSelectioDatePOP(tv_finish_time);
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    /**
     * Only emptiness is checked; the amounts go to the server as typed text, and the date order is
     * not compared here.
     */
    private void commit() {

        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(), "请输入红包名称");
            return;
        }

        String startDate = tv_begin_time.getText().toString();
        if (TextUtils.isEmpty(startDate)) {
            Utils.showToast(getContext(), "请选择红包发放时间");
            return;
        }
        String endDate = tv_finish_time.getText().toString();
        if (TextUtils.isEmpty(endDate)) {
            Utils.showToast(getContext(), "请选择红包结束时间");
            return;
        }
        String fullAmount = et_fullAmount.getText().toString();
        if (TextUtils.isEmpty(fullAmount)) {
            Utils.showToast(getContext(), "请输入红包满送额度");
            return;
        }
        String sendAmount = et_sendAmount.getText().toString();
        if (TextUtils.isEmpty(sendAmount)) {
            Utils.showToast(getContext(), "请输入红包额度");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The type id comes from Utils.getCtypeId, unlike the login type / 2 used on other
        // screens.
        map.put("ctypeid", String.valueOf(Utils.getCtypeId(getContext())));
        map.put("name", name);
        map.put("money", sendAmount);
        map.put("minmoney", fullAmount);
        map.put("endtime", endDate);
        map.put("begintime", startDate);
        // The shop id comes from the stored login, not from the user_shopid saved in initData.
        map.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));

        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shopapi.example//shop/SendRedBag", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so it closes even when reading
                        // the response throws.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // Success needs a Flag key equal to 1. The Error text is then shown as
                            // a toast and the activity closes; any other response keeps the form
                            // open and shows that text in a modal dialog.
                            if (response.has("Flag") && response.getInt("Flag") == 1) {
                                Utils.showToast(getContext(), response.getString("Error"));
                                finish();
                            } else {
                                new AppDialog(getContext(), null, response.getString("Error"), "确定", null).show();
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
                // Network failures use a titled modal dialog rather than a toast, so the entered
                // values stay on screen to retry.
                new AppDialog(getContext(), "失败", VolleyErrorHelper.getMessage(error, getContext()), "确定", null).show();
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, TAG);
    }
}
