/*
 * Screen for asking for a higher borrowing limit. On creation it registers itself in
 * MineApplication.tempactivities, binds the views and posts a status query; the reply decides
 * which of the amount row, the submit button and the note are visible. Submitting checks the typed
 * amount against Utils.getAvailableamount before posting it. The inherited dialog is shown before
 * each request and dismissed in both the success and the error listener. Back navigation goes
 * through MineApplication.exittemp().
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.RoundImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterDegreeActivity extends BaseActivity {

    EditText ed_money;
    TextView tv_borrow,
            tv_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is added to the shared list here and removed again in onDestroy, so the list
        // holds it only while it exists.
        MineApplication.tempactivities.add(this);
        setContentView(R.layout.activity_alter_degree);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);
        ed_money = (EditText) findViewById(R.id.ed_money);
        tv_borrow = (TextView) findViewById(R.id.tv_borrow);
        tv_note = (TextView) findViewById(R.id.tv_note);
        RoundImageView iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        // Default and error images are the same placeholder, so the icon looks the same whether or
        // not the load succeeds.
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.tv_title)).setText("申请额度");
        ((TextView) findViewById(R.id.tv_action)).setText("调额记录");
        findViewById(R.id.bt_get_money).setOnClickListener(this);
        // Runs last because its callbacks write into tv_borrow and tv_note, which must already be
        // bound.
        initData();
    }

    /**
     * Posts the member ID to ask for the current adjustment state. flag 1 with data branches on
     * State. flag 1 with empty data, or flag -1, means no earlier request. Any other flag only
     * shows the server's msg.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("MemberID", Utils.getLoginId(getContext()) + "");
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//borrow/applyadjustmoneystate", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Dismissed first inside the try, so a JSON error further down still leaves no
                    // dialog on screen.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Set before the flag is checked, so intro shows for every flag; if the key is
                    // absent, the JSONException skips all of the view changes below.
                    tv_borrow.setText(jsonObject.getString("intro"));
                    if (jsonObject.getInt("flag") == 1) {
                        // data is first read as text; when Utils.isEmpty reports it empty, the
                        // not-applied branch runs instead of parsing it as an object.
                        if (!Utils.isEmpty(jsonObject.getString("data"))) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // State 1 hides the input row and the submit button and leaves only
                            // the note. State 2 and any other value show both and put Remarks in
                            // the note.
                            if(data.getInt("State") == 1){
                                findViewById(R.id.bt_get_money).setVisibility(View.GONE);
                                findViewById(R.id.ll_et).setVisibility(View.GONE);
                                findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
                            }else if(data.getInt("State") == 2){
                                findViewById(R.id.bt_get_money).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
                                tv_note.setText(data.getString("Remarks"));
                            }else{
                                findViewById(R.id.bt_get_money).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
                                tv_note.setText(data.getString("Remarks"));
                            }
                        } else {//未申请过
                            findViewById(R.id.bt_get_money).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
                            tv_note.setText("您尚未申请过蚁借借额度!");
                        }
                    }else if(jsonObject.getInt("flag") == -1){//未申请过
                        findViewById(R.id.bt_get_money).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
                        tv_note.setText("您尚未申请过蚁借借额度!");
                    } else {
                        // For other flags the visibilities stay as the layout set them.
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
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
            }
        });
        dialog.show();
        // Requests are tagged with this class name, so all requests from this screen share one tag
        // in the queue.
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MineApplication.tempactivities.remove(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon goes through exittemp rather than finish, the same as
                // onBackPressed.
                MineApplication.exittemp();
                break;
            case R.id.bt_get_money://提交审核
                submitAudit();
                break;
            case R.id.tv_action://调额记录
                intent = new Intent(this, AlterDegreeHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交审核
     */
    private void submitAudit() {
        // The checks run in order: empty text, then zero, then not above the stored available
        // amount. For example, with 3000 available, an entry of 3000 is rejected and 3500 is
        // posted.
        if(Utils.isEmpty(ed_money.getText().toString())){
            Utils.showToast(getContext(),"请输入您要调节的额度");
        }else if(Double.parseDouble(ed_money.getText().toString()) == 0){
            Utils.showToast(getContext(),"额度不能为0");
        }else if(Double.parseDouble(ed_money.getText().toString()) <= Utils.getAvailableamount(getContext())){
            Utils.showToast(getContext(),"提交额度小于或等于之前的额度");
        }else{
            HashMap<String, String> map = new HashMap<>();
            map.put("MemberID", Utils.getLoginId(getContext()) + "");
            // The raw text is sent, not the parsed double, so "3500.0" goes to the server exactly
            // as typed.
            map.put("newmonthmoney", ed_money.getText().toString());
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//borrow/applyadjustmoneyadd", map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // On flag 1 the message is shown and exittemp leaves the flow. Any other
                        // flag shows msg and keeps the screen open so the amount can be changed.
                        if (jsonObject.getInt("flag") == 1) {
                            Utils.showToast(getContext(), jsonObject.getString("msg"));
                            MineApplication.exittemp();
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
                    Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
        }
    }

    @Override
    public void onBackPressed() {
        // exittemp runs before the default back handling.
        MineApplication.exittemp();
        super.onBackPressed();
    }
}
