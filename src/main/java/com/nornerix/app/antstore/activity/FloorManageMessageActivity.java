/*
 * Shows a single application passed in by the list screen and lets the reviewer approve or reject
 * it. onCreate binds the views and calls initData. initData parses the "data" extra into the
 * shared object field and fills the avatar, the three document images and the text fields. The
 * image taps and the two audit buttons read that same object in onClick. shenhe posts the chosen
 * state and, on a flag of 1, returns RESULT_OK so the caller reloads its list.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.RoundImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请信息
 */
public class FloorManageMessageActivity extends BaseActivity {

    RoundImageView iv_icon;
    NetworkImageView iv_body_card;
    NetworkImageView iv_student_card;
    NetworkImageView iv_mark_order;

    /**
     * Kept so initData can read the "data" extra after the views are bound.
     */
    Intent inintent;
    /**
     * Parsed once in initData and read again by onClick and shenhe for image paths and the
     * application ID.
     */
    JSONObject object;

    TextView tv_name;
    TextView tv_sex;
    TextView tv_phone;
    TextView tv_weixin;
    TextView tv_city;
    TextView tv_floor;
    TextView tv_rummer;
    TextView tv_xuezhi;
    TextView tv_time;
    TextView tv_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_manage_message);
        inintent = getIntent();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_fail).setOnClickListener(this);
        findViewById(R.id.ll_success).setOnClickListener(this);
        // The three document images are clickable so the reviewer can open each one full screen.
        findViewById(R.id.iv_body_card).setOnClickListener(this);
        findViewById(R.id.iv_student_card).setOnClickListener(this);
        findViewById(R.id.iv_mark_order).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("申请信息");
        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        iv_body_card = (NetworkImageView) findViewById(R.id.iv_body_card);
        iv_student_card = (NetworkImageView) findViewById(R.id.iv_student_card);
        iv_mark_order = (NetworkImageView) findViewById(R.id.iv_mark_order);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_floor = (TextView) findViewById(R.id.tv_floor);
        tv_rummer = (TextView) findViewById(R.id.tv_rummer);
        tv_xuezhi = (TextView) findViewById(R.id.tv_xuezhi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_id = (TextView) findViewById(R.id.tv_id);
        initData();
    }



    private void initData() {
        try {
            // The extra is the JSON string written by the list screen's item-click handler.
            object = new JSONObject(inintent.getStringExtra("data"));
            // The placeholder is used both while the avatar loads and if loading fails.
            iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
            iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
            // The server returns relative paths, so each image URL is the fixed base address plus
            // the stored path.
            iv_icon.setImageUrl("http://api.service.example/" + object.getString("Avatar"), MineApplication.getInstance().getImageLoader());
            iv_body_card.setImageUrl("http://api.service.example/" + object.getString("IdentyCardUrl"), MineApplication.getInstance().getImageLoader());
            iv_student_card.setImageUrl("http://api.service.example/" + object.getString("StudentCardUrl"), MineApplication.getInstance().getImageLoader());
            iv_mark_order.setImageUrl("http://api.service.example/" + object.getString("SchoolReportUrl"), MineApplication.getInstance().getImageLoader());
            // Each text field shows an empty string when Utils.isEmpty reports the value empty. A
            // missing key makes getString throw, which skips every later line of this block, so
            // the fields after it stay unset.
            tv_name.setText(Utils.isEmpty(object.getString("FamilyName")) ? "" : object.getString("FamilyName"));
            tv_phone.setText(Utils.isEmpty(object.getString("UserName")) ? "" : object.getString("UserName"));
            tv_weixin.setText(Utils.isEmpty(object.getString("WeiXin")) ? "" : object.getString("WeiXin"));
            tv_city.setText(Utils.isEmpty(object.getString("CityName")) ? "" : object.getString("CityName"));
            tv_floor.setText(Utils.isEmpty(object.getString("FloorName")) ? "" : object.getString("FloorName"));
            tv_rummer.setText(Utils.isEmpty(object.getString("RoomNum")) ? "" : object.getString("RoomNum"));
            tv_xuezhi.setText(Utils.isEmpty(object.getString("SchoolSys")) ? "" : object.getString("SchoolSys"));
            // Entrance and graduation times share one view, separated by two spaces; an empty side
            // leaves just the separator.
            tv_time.setText((Utils.isEmpty(object.getString("EntranceTime")) ? "" : object.getString("EntranceTime")) + "  " + (Utils.isEmpty(object.getString("GraduateTime")) ? "" : object.getString("GraduateTime")));
            tv_id.setText(Utils.isEmpty(object.getString("IDentyNum")) ? "" : object.getString("IDentyNum"));
            // A Sex value of 0 shows female and 1 shows male; any other value leaves the view
            // blank.
            if (object.getInt("Sex") == 0) {
                tv_sex.setText("女");
            } else if (object.getInt("Sex") == 1) {
                tv_sex.setText("男");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_body_card:
                    // A full-screen view opens only when a path is present, so tapping an empty
                    // document image does nothing.
                    if (!Utils.isEmpty(object.getString("IdentyCardUrl"))) {
                        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                        intent.putExtra("url", "http://api.service.example/" + object.getString("IdentyCardUrl"));
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_student_card:
                    if (!Utils.isEmpty(object.getString("StudentCardUrl"))) {
                        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                        intent.putExtra("url", "http://api.service.example/" + object.getString("StudentCardUrl"));
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_mark_order:
                    if (!Utils.isEmpty(object.getString("SchoolReportUrl"))) {
                        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                        intent.putExtra("url", "http://api.service.example/" + object.getString("SchoolReportUrl"));
                        startActivity(intent);
                    }
                    break;
                //失败
                case R.id.ll_fail:
                    shenhe(4);
                    break;
                //成功
                case R.id.ll_success:
                    shenhe(3);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the audit decision: the fail button passes 4 and the success button passes 3.
     */
    private void shenhe(int state) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // The application's numeric ID is sent as "shopid"; if the ID key is absent, the
            // request goes out without that parameter.
            params.put("shopid", String.valueOf(object.getInt("ID")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("state", String.valueOf(state));
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.service.example//shop/layershopapplyauditing", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Success here is read from the lowercase "flag" key; the server's "msg" text
                    // is shown in both branches.
                    if (jsonObject.getInt("flag") == 1) {
                        Utils.showToast(getContext(), jsonObject.getString("msg"));
                        // RESULT_OK makes the list screen's onActivityResult reload page 1, so the
                        // audited entry reflects its new state.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a refused audit the screen stays open, so the reviewer can try again.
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
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
            }
        });
        // The dialog is shown before queueing and dismissed by whichever callback runs.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
    }
}
