/*
 * Shows the shop owner's dashboard: it loads shop details and weekly figures from the AntShop
 * endpoint, caches parts of them in the "sp_config" preferences and fills the header and
 * statistics views. Clicks either open an AlterShopMsgDialog with one field of the loaded record
 * or start another screen. The toggle posts the open/closed state to UpdateShop and reloads from
 * the server when the server refuses it. The field `object` links these paths: it is set only by a
 * successful load, and the detail dialogs and the settings screen read it. ShopSettingActivity is
 * always started with request code 10, so returning from it with RESULT_OK triggers a fresh load.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.AlterShopMsgDialog;
import com.nornerix.app.antstore.view.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog callback so the "去修改" button of any detail dialog shown here routes back
 * to clickconfirm.
 */
public class YiShopBuildingActivity extends BaseActivity implements AlterShopMsgDialog.DialogButtonOnClickListener {

    /**
     * Checked means business state 1 is sent or shown, unchecked means 0; the label colours of
     * tv_yingye and tv_xiuxi follow it.
     */
    private CheckBox toggle_btn;
    private TextView tv_yingye, tv_xiuxi, tv_zong_shoru, tv_week_shouru, tv_week_profit, tv_week_order, tv_in_good, tv_shop_name;
    RoundImageView iv_icon;

    /**
     * First record of the "data" array from the last successful AntShop response, or null before
     * any load has succeeded; a later load replaces it.
     */
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_shop_building);

        // Every registered view reports to this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_action).setOnClickListener(this);

        findViewById(R.id.iv_icon).setOnClickListener(this);
        findViewById(R.id.tv_shop_name).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_yingye_time).setOnClickListener(this);
        findViewById(R.id.ll_adress).setOnClickListener(this);
        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_send_renge).setOnClickListener(this);
        findViewById(R.id.ll_ad_language).setOnClickListener(this);
        findViewById(R.id.view_shop_setting).setOnClickListener(this);
        findViewById(R.id.view_two_code).setOnClickListener(this);
        findViewById(R.id.view_share).setOnClickListener(this);
        findViewById(R.id.view_red_bag_manage).setOnClickListener(this);
        findViewById(R.id.view_marketing_manage).setOnClickListener(this);
        findViewById(R.id.view_in_goods_manage).setOnClickListener(this);
        findViewById(R.id.view_floor_manage).setOnClickListener(this);

        findViewById(R.id.ll_good_manage).setOnClickListener(this);
        findViewById(R.id.ll_order_manage).setOnClickListener(this);
        findViewById(R.id.ll_div_mar_manage).setOnClickListener(this);
        findViewById(R.id.ll_people_manage).setOnClickListener(this);
        findViewById(R.id.ll_week_shouru).setOnClickListener(this);
        findViewById(R.id.ll_week_profit).setOnClickListener(this);
        findViewById(R.id.ll_week_order).setOnClickListener(this);
        findViewById(R.id.ll_in_good).setOnClickListener(this);
        findViewById(R.id.tv_zong_shoru).setOnClickListener(this);
        findViewById(R.id.iv_zong_shoru).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_action)).setText("预览");

        toggle_btn = (CheckBox) findViewById(R.id.toggle_btn);
        toggle_btn.setOnClickListener(this);

        tv_yingye = (TextView) findViewById(R.id.tv_yingye);
        tv_xiuxi = (TextView) findViewById(R.id.tv_xiuxi);

        tv_zong_shoru = (TextView) findViewById(R.id.tv_zong_shoru);
        tv_week_shouru = (TextView) findViewById(R.id.tv_week_shouru);
        tv_week_profit = (TextView) findViewById(R.id.tv_week_profit);
        tv_week_order = (TextView) findViewById(R.id.tv_week_order);
        tv_in_good = (TextView) findViewById(R.id.tv_in_good);

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);

        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        // Starts with an empty URL so the placeholder set above is used; the real logo URL is set
        // in the load response.
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());

        // Login types 2 and 4 show the red-bag, in-goods and floor entries, and 3 and 5 hide them;
        // any other type keeps the layout's visibility. The same pairs decide ctypeid in initData
        // (2 or 3 gives "1", 4 or 5 gives "2") and which market screen opens.
        if (Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4) {
            findViewById(R.id.view_red_bag_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.v_red_bag_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.view_in_goods_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.v_in_goods_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.v_floor_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.view_floor_manage).setVisibility(View.VISIBLE);
        } else if (Utils.getLoginType(getContext()) == 3 || Utils.getLoginType(getContext()) == 5) {
            findViewById(R.id.view_red_bag_manage).setVisibility(View.GONE);
            findViewById(R.id.v_red_bag_manage).setVisibility(View.GONE);
            findViewById(R.id.view_in_goods_manage).setVisibility(View.GONE);
            findViewById(R.id.v_in_goods_manage).setVisibility(View.GONE);
            findViewById(R.id.v_floor_manage).setVisibility(View.GONE);
            findViewById(R.id.view_floor_manage).setVisibility(View.GONE);
        }

        // A caller may pass a message under "first", which is shown once as a toast on creation.
        if (getIntent().hasExtra("first")) {
            Utils.showToast(getContext(), getIntent().getStringExtra("first"));
        }
        // Each creation triggers a fresh load, so the dashboard never starts from cached
        // preference data.
        initData();
    }

    /**
     * Posts shopid, plus ctypeid for login types 2 to 5, then fills the views and preferences from
     * the reply; the shared dialog stays up until either listener dismisses it.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", Utils.getLoginShopId(getContext()) + "");

        // For a login type outside 2 to 5 the request carries shopid only.
        switch (Utils.getLoginType(getContext())) {
            case 2:
            case 3:
                params.put("ctypeid", "1");

                break;
            case 4:
            case 5:
                params.put("ctypeid", "2");
                break;
        }

        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/AntShop", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing so a JSONException below cannot leave the dialog on
                // screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // Only Flag 1 counts as success; a missing Flag or any other value shows the
                    // server's "msg" instead. If "msg" is missing too, the JSONException is only
                    // logged.
                    if (response.has("Flag") && response.getInt("Flag") == 1) {
                        // Only the first shop record is used; an empty array throws and the catch
                        // below skips the whole update.
                        object = response.getJSONArray("data").getJSONObject(0);

                        // Any missing key before commit throws, so nothing is persisted and no
                        // view changes; the editor is simply dropped.
                        SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
                        editor.putString("shop_info", response.getString("data"));
                        editor.putString("shop_info_two_code", response.getString("TwoCode"));

                        editor.putString("shop_receive_address", response.getString("address"));
                        editor.putString("shop_receive_name", response.getString("name"));
                        editor.putString("shop_receivete_l", response.getString("tel"));

                        // These keys end in the login id so several accounts on one device keep
                        // separate values; login id 7 gives "bulid_shop_id7".
                        editor.putInt("bulid_shop_id" + Utils.getLoginId(YiShopBuildingActivity.this.getContext()), object.getInt("BuildID"));
                        editor.putString("bulid_shop_name" + Utils.getLoginId(YiShopBuildingActivity.this.getContext()), object.getString("Build"));
                        // The seven location parts are joined with no separator into one address
                        // string.
                        editor.putString("sp_key_shop_address" + Utils.getLoginId(YiShopBuildingActivity.this.getContext()), object.getString("cityname") + object.getString("SchoolDistrictname") + object.getString("unicersityname") + object.getString("campusname") + object.getString("Build") + object.getString("Lay") + object.getString("RoomNum"));
                        editor.commit();

                        // A null or empty name from the server is shown as an empty label.
                        tv_shop_name.setText(Utils.isEmpty(object.getString("Name1"))?"":object.getString("Name1"));
                        // The server returns a relative logo path, which is appended to the API
                        // host.
                        iv_icon.setImageUrl("http://api.store.example/" + object.getString("Logo"), MineApplication.getInstance().getImageLoader());
                        // Numbers are rendered with Java's double formatting, so a total of 12 is
                        // shown as "12.0".
                        tv_zong_shoru.setText(response.getDouble("total1") + "");
                        tv_week_shouru.setText(response.getDouble("shouru") + "");
                        // An empty "lirun" string is shown as "0.0" instead of being parsed;
                        // "12.5" is shown as "12.5".
                        tv_week_profit.setText(Utils.isEmpty(response.getString("lirun"))?"0.0":response.getDouble("lirun")+"");
                        tv_week_order.setText(response.getInt("count") + "");
                        tv_in_good.setText(response.getDouble("jinhuo") + "");

                        // The toggle is only updated when BusinessState is present and non-empty,
                        // otherwise it keeps its previous state. setChecked does not fire the
                        // click listener, so this does not post UpdateShop.
                        if(object.has("BusinessState")&&!Utils.isEmpty(object.getString("BusinessState"))) {
                            if (object.getInt("BusinessState") == 1) {
                                toggle_btn.setChecked(true);
                            } else {
                                toggle_btn.setChecked(false);
                            }

                            // Same colour rule as in refreshToggle, repeated here because
                            // setChecked does not run onClick.
                            if (toggle_btn.isChecked()) {
                                tv_xiuxi.setTextColor(getResources().getColor(R.color.text_black));
                                tv_yingye.setTextColor(getResources().getColor(R.color.bg_white));
                            } else {
                                tv_xiuxi.setTextColor(getResources().getColor(R.color.bg_white));
                                tv_yingye.setTextColor(getResources().getColor(R.color.text_black));
                            }
                        }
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
                // The toast text comes from VolleyErrorHelper's reading of the Volley error.
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });

        // Shown before queuing so the dialog is already visible when either listener checks
        // isShowing.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is used only for ShopSettingActivity; on RESULT_OK the dashboard reloads to show
        // the edited data. Code 0 results are ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // One catch covers every case: a missing field in `object` makes getString throw, so that
        // dialog is simply not shown.
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.view_shop_setting:
                case R.id.iv_icon:
                    // Nothing happens until a load has succeeded, since `object` is still null.
                    if (object == null) break;
                    Intent intent = new Intent(this, ShopSettingActivity.class);
                    intent.putExtra("data", object.toString());
                    // Passes the whole record as JSON text so the settings screen can prefill its
                    // fields.
                    startActivityForResult(intent, 10);
                    break;
                case R.id.tv_action:
                    intent = new Intent(getContext(), PreviewShopActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_shop_name:
                    if (object == null) break;
                    // An empty name is shown as "暂无"; "去修改" leads through clickconfirm to the
                    // settings screen.
                    new AlterShopMsgDialog(this, "店铺名字", Utils.isEmpty(object.getString("Name1"))?"暂无":object.getString("Name1"), "去修改", "知道了", this).show();
                    break;
                case R.id.ll_adress:
                    if (object == null) break;
                    // The address format follows Utils.getCtypeId, not the login type: ctype 1
                    // joins building, floor and room, ctype 2 joins estate, building and room, and
                    // any other value shows nothing.
                    if (Utils.getCtypeId(getContext()) == 1) {
                        new AlterShopMsgDialog(this, "地址", object.getString("Build") + object.getString("Lay") + object.getString("RoomNum"), "去修改", "知道了", this).show();
                    } else if (Utils.getCtypeId(getContext()) == 2) {
                        new AlterShopMsgDialog(this, "地址", object.getString("xiaoquname") + object.getString("Build") + object.getString("RoomNum"), "去修改", "知道了", this).show();
                    }
                    break;
                case R.id.ll_weixin:
                    if (object == null) break;
                    new AlterShopMsgDialog(this, "微信号", Utils.isEmpty(object.getString("WeiXin"))?"暂无":object.getString("WeiXin"), "去修改", "知道了", this).show();
                    break;
                case R.id.ll_phone:
                    if (object == null) break;
                    // The phone number is shown as stored, with no "暂无" fallback.
                    new AlterShopMsgDialog(this, "手机号", object.getString("Tel"), "去修改", "知道了", this).show();
                    break;
                case R.id.ll_name:
                    if (object == null) break;
                    new AlterShopMsgDialog(this, "姓名", Utils.isEmpty(object.getString("Name"))?"暂无":object.getString("Name"), "去修改", "知道了", this).show();
                    break;
                // A CheckBox flips its checked state before the click listener runs, so
                // refreshToggle reads the state the user just chose.
                case R.id.toggle_btn:
                    refreshToggle();
                    break;
                case R.id.ll_yingye_time:
                    if (object == null) break;
                    new AlterShopMsgDialog(this, "营业时间", Utils.isEmpty(object.getString("BusinessTime"))?"暂无":object.getString("BusinessTime"), "去修改", "知道了", this).show();
                    break;
                case R.id.ll_send_renge:
                    if (object == null) break;
                    new AlterShopMsgDialog(this, "配送范围", Utils.isEmpty(object.getString("DistributeRange"))?"暂无":object.getString("DistributeRange"), "去修改", "知道了", this).show();
                    break;
                case R.id.ll_ad_language:
                    if (object == null) break;
                    new AlterShopMsgDialog(this, "广告语", Utils.isEmpty(object.getString("Notice"))?"暂无":object.getString("Notice"), "去修改", "知道了", this).show();
                    break;
                case R.id.view_two_code:
                    intent = new Intent(this, ShopTwoCodeActivity.class);
                    startActivity(intent);
                    break;

                case R.id.view_share:
                    // The registration link carries the login phone, a fixed ostype of 1 and the
                    // cached "city_str", which is empty if it was never stored.
                    share("http://www.store.example//wap/reg.aspx?phone=" + Utils.getLoginTel(getContext()) + "&ostype=1" + "&cityname=" + getSharedPreferences("sp_config", MODE_PRIVATE).getString("city_str", ""));
                    break;


                case R.id.tv_zong_shoru:
                case R.id.iv_zong_shoru:
                    intent = new Intent(getContext(), AccountSellDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_week_shouru:
                    intent = new Intent(getContext(), WebTongJiActivity.class);
                    // Each statistics row opens the same page with a different "visible" value:
                    // weekly income 1, profit 4, orders 2, in-goods 3.
                    intent.putExtra("url", "http://www.store.example//wap/tongji.aspx" + "?id=" + Utils.getLoginShopId(getContext()) + "&visible=" + 1);
                    startActivity(intent);
                    break;
                case R.id.ll_week_profit:
                    intent = new Intent(getContext(), WebTongJiActivity.class);
                    intent.putExtra("url", "http://www.store.example//wap/tongji.aspx" + "?id=" + Utils.getLoginShopId(getContext()) + "&visible=" + 4);
                    startActivity(intent);
                    break;
                case R.id.ll_week_order:
                    intent = new Intent(getContext(), WebTongJiActivity.class);
                    intent.putExtra("url", "http://www.store.example//wap/tongji.aspx" + "?id=" + Utils.getLoginShopId(getContext()) + "&visible=" + 2);
                    startActivity(intent);
                    break;
                case R.id.ll_in_good:
                    intent = new Intent(getContext(), WebTongJiActivity.class);
                    intent.putExtra("url", "http://www.store.example//wap/tongji.aspx" + "?id=" + Utils.getLoginShopId(getContext()) + "&visible=" + 3);
                    startActivity(intent);
                    break;
                case R.id.ll_good_manage:
                    intent = new Intent(this, GoodsManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_order_manage:
                    intent = new Intent(this, OrderManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_div_mar_manage:
                    // Uses the same login-type pairs as onCreate; any other type makes this row do
                    // nothing.
                    if (Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4) {
                        intent = new Intent(this, DivMarketManageBuildingActivity.class);
                        startActivity(intent);
                    } else if (Utils.getLoginType(getContext()) == 3 || Utils.getLoginType(getContext()) == 5) {
                        intent = new Intent(this, DivMarketManageFloorActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_people_manage:
                    intent = new Intent(this, ClientManageActivity.class);
                    // Passes "mine" as 0 and the login id as a string.
                    intent.putExtra("mine", 0);
                    intent.putExtra("id", Utils.getLoginId(getContext()) + "");
                    // Request code 0 is ignored by onActivityResult, so returning from here does
                    // not reload.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.view_floor_manage:
                    intent = new Intent(this, FloorManageActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.view_in_goods_manage:
                    intent = new Intent(this, OutGoodsManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.view_marketing_manage:
                    intent = new Intent(this, MarketManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.view_red_bag_manage:
                    intent = new Intent(this, RedBagManageActivity.class);
                    startActivity(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One URL is used as title link, content URL and site URL, and it is also appended to the text
     * after a newline; the image comes from a fixed download address.
     */
    private void share(String url) {
        final OnekeyShare oks = new OnekeyShare();
        String appName = getString(R.string.app_name);
        oks.setTitle(appName + "注册");
        oks.setTitleUrl(url);
        oks.setText(appName + "分享注册" + "\n" + url);
        oks.setImageUrl("http://download.store.example/app/AntStore/AntStore.png");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the label colours at once for the new state and then posts it, showing the shared
     * dialog meanwhile.
     */
    private void refreshToggle() {
        if (toggle_btn.isChecked()) {
            tv_xiuxi.setTextColor(getResources().getColor(R.color.text_black));
            tv_yingye.setTextColor(getResources().getColor(R.color.bg_white));
        } else {
            tv_xiuxi.setTextColor(getResources().getColor(R.color.bg_white));
            tv_yingye.setTextColor(getResources().getColor(R.color.text_black));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopid", Utils.getLoginShopId(getContext()) + "");
        // State is sent as "1" or "0", matching the BusinessState values read in initData.
        if (toggle_btn.isChecked()) {
            params.put("businessstate", "1");
        } else {
            params.put("businessstate", "0");
        }

        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/UpdateShop", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // On any Flag other than 1 the change was not saved, so initData reloads and
                    // resets the toggle from the server. A missing Flag throws and is only logged,
                    // with no reload.
                    if (response.getInt("Flag") != 1) {// 未保存: 提示并按服务器的状态显示
                        Utils.showToast(getContext(), response.getString("msg"));
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast is shown; the toggle and colours keep the state
                // the user chose.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });

        dialog.show();
        // Queued under the class name rather than TAG, unlike the load request.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Reached only from a detail dialog, and every dialog is created only after the null check on
     * `object`, so the record is set here.
     */
    @Override
    public void clickconfirm() {
        Intent intent;
        intent = new Intent(this, ShopSettingActivity.class);
        intent.putExtra("data", object.toString());
        // Same request code as the settings entry in onClick, so a saved edit reloads the
        // dashboard.
        startActivityForResult(intent, 10);
    }

    /**
     * "知道了" needs no action from this activity.
     */
    @Override
    public void clickcancel() {

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to TWO_CODE.jpg in the external storage root,
     * replacing any earlier file. The File is returned even when writing failed, so it may be
     * missing or incomplete.
     */
    public File saveBitmapFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "TWO_CODE.jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
