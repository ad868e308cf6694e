/*
 * Edits the current shop's profile. initView fills the form from the "data" extra or, without it,
 * from the first element of the JSON array stored as shop_info in sp_config. Tapping the logo
 * picks an image, whose bytes are Base64-encoded into logo and previewed. Tapping the work time
 * opens SelectWorkTimeActivity and takes back its "time" result. save posts every field, adds Logo
 * only when a new image was picked, and on Flag 1 returns RESULT_OK and closes.
 */
package com.nornerix.app.antstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置: 编辑店铺信息(extra data为shop/AntShop的data[0], 无则取sp中的shop_info), 保存后返回RESULT_OK
 */
public class ShopSettingActivity extends BaseActivity {
    /**
     * Request codes for the image picker and the work-time screen, told apart in onActivityResult.
     */
    private static final int REQUEST_LOGO = 1, REQUEST_TIME = 11;
    NetworkImageView iv_icon;
    EditText et_shop_name, et_name, et_phone, et_weixin, et_room, et_range, et_notice;
    TextView tv_address, tv_work_time;
    /**
     * Empty until an image is picked; save leaves out the Logo parameter while it stays empty.
     */
    String logo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        findViewById(R.id.tv_work_time).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("店铺设置");
        iv_icon = (NetworkImageView) findViewById(R.id.iv_icon);
        // The shop placeholder is shown while the logo loads and when it fails.
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        et_shop_name = (EditText) findViewById(R.id.et_shop_name);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_weixin = (EditText) findViewById(R.id.et_weixin);
        et_room = (EditText) findViewById(R.id.et_room);
        et_range = (EditText) findViewById(R.id.et_range);
        et_notice = (EditText) findViewById(R.id.et_notice);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
        initView();
    }

    private void initView() {
        try {
            // If the stored shop_info text is not a JSON array with at least one element, parsing
            // throws and the form stays blank.
            JSONObject data = getIntent().hasExtra("data") ? new JSONObject(getIntent().getStringExtra("data"))
                    : new JSONArray(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("shop_info", "")).getJSONObject(0);
            // Logo holds a path that is appended to the server base address.
            iv_icon.setImageUrl("http://api.store.example/" + data.getString("Logo"), MineApplication.getInstance().getImageLoader());
            // getString throws at the first missing key. Fields set before it keep their values
            // and all later ones stay empty.
            et_shop_name.setText(data.getString("Name1"));
            et_name.setText(data.getString("Name"));
            et_phone.setText(data.getString("Tel"));
            et_weixin.setText(data.getString("WeiXin"));
            // 校园: 楼栋+楼层; 社区: 小区+楼栋; 门牌号可改
            tv_address.setText(data.getInt("CTypeID") == 2 ? data.getString("xiaoquname") + data.getString("Build")
                    : data.getString("Build") + data.getString("Lay"));
            et_room.setText(data.getString("RoomNum"));
            tv_work_time.setText(data.getString("BusinessTime"));
            et_range.setText(data.getString("DistributeRange"));
            et_notice.setText(data.getString("Notice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class runs first, so the back icon is handled there and matches no case below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_icon:
                // Lets the user pick any content with an image MIME type; the result arrives under
                // REQUEST_LOGO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_LOGO);
                break;
            case R.id.tv_work_time:
                Intent intent = new Intent(getContext(), SelectWorkTimeActivity.class);
                // The current text is passed on only when it contains "-".
                if (tv_work_time.getText().toString().contains("-")) {
                    intent.putExtra("time", tv_work_time.getText().toString());
                }
                startActivityForResult(intent, REQUEST_TIME);
                break;
            case R.id.btn_commit:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The time result is accepted by request code plus result code 11, not RESULT_OK.
        if (requestCode == REQUEST_TIME && resultCode == 11) {
            tv_work_time.setText(data.getStringExtra("time"));
        } else if (requestCode == REQUEST_LOGO && resultCode == RESULT_OK && data != null) {
            try {
                // The whole picked file is read into memory in 4096-byte chunks.
                InputStream in = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                in.close();
                // NO_WRAP gives single-line Base64 of the original bytes, which are not resized or
                // re-encoded.
                logo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                // The preview is decoded from the same bytes; decodeByteArray returns null if they
                // are not a decodable image.
                iv_icon.setImageBitmap(BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()));
            } catch (IOException e) {
                // On a read failure logo keeps its earlier value, so the previous pick, if any, is
                // still what gets sent.
                Utils.showToast(getContext(), "图片读取失败");
            }
        }
    }

    private void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("Name1", et_shop_name.getText().toString());
        params.put("Name", et_name.getText().toString());
        params.put("Tel", et_phone.getText().toString());
        params.put("WeiXin", et_weixin.getText().toString());
        params.put("RoomNum", et_room.getText().toString());
        params.put("BusinessTime", tv_work_time.getText().toString());
        params.put("DistributeRange", et_range.getText().toString());
        params.put("Notice", et_notice.getText().toString());
        if (!Utils.isEmpty(logo))
            params.put("Logo", logo);
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/UpdateShop", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // optInt returns 0 when "Flag" is missing, so such a response is handled
                        // as a failure, and optString then gives an empty message.
                        if (response.optInt("Flag") == 1) {
                            Utils.showToast(getContext(), "保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Utils.showToast(getContext(), response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }
}
