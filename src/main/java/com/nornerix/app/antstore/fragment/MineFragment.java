/*
 * Shows the account tab: a fragment that switches between a logged-out panel and a logged-in
 * profile header, and sends each menu tap to a screen, a network call or logout. On view creation,
 * and whenever a screen started with request code 0 returns, loginJudge checks the stored login
 * state. When logged in, it calls loginData, which fetches the profile through Volley, stores
 * parts of it in the sp_config preferences and fills the header. The profile, sign-in and
 * shop-state requests share one LoadingDialog, which is shown before each request is queued and
 * dismissed in the callbacks. Every request is tagged with the class name so that onDestroy can
 * cancel them together.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.EnvelopesActivity;
import com.nornerix.app.antstore.activity.FreebackAndHelpActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.MineOrderListActivity;
import com.nornerix.app.antstore.activity.RegisterActivity;
import com.nornerix.app.antstore.activity.SettingActivity;
import com.nornerix.app.antstore.activity.ShopStateCheckActivity;
import com.nornerix.app.antstore.activity.UserInfoActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.AppDialog;
import com.nornerix.app.antstore.view.CircleNetworkImageView;
import com.nornerix.app.antstore.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    boolean REFRESHABLE = true;
    int page = 1;
    /**
     * Root view kept across onCreateView calls; loginJudge and the response callbacks look up rows
     * through it, so it must be inflated before they run.
     */
    View view;
    /**
     * One dialog shared by every request in this class; each request method shows it before
     * queuing and its callbacks dismiss it.
     */
    LoadingDialog dialog;
    CircleNetworkImageView iv_icon;
    FrameLayout ll_head;
    int FIRST_VISIABLE_IETM_INDEX, LAST_VISIABLE_IETM_INDEX;
    private TextView tv_phone;
    private TextView tv_name;
    private TextView tv_type;
    private LinearLayout ll_no_login;
    private LinearLayout ll_logined;
    private TextView tv_go_shop;
    private TextView tv_shop_state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so it already exists before any click or view
        // callback can show it.
        dialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so view and the panel fields are set; the header
        // is redrawn each time the fragment's view is created again.
        loginJudge();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the tree inflated earlier, so the lookups and listener wiring below happen only
        // once per fragment instance.
        if (null != view) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_mine, null);
        ll_no_login = (LinearLayout) view.findViewById(R.id.ll_no_login);
        ll_logined = (LinearLayout) view.findViewById(R.id.ll_logined);
        ll_head = (FrameLayout) view.findViewById(R.id.ll_head);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_go_shop = (TextView) view.findViewById(R.id.tv_go_shop);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_shop_state = (TextView) view.findViewById(R.id.tv_shop_state);
        iv_icon = (CircleNetworkImageView) view.findViewById(R.id.iv_icon);
        // Placeholder used while the avatar loads and again if loading fails.
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        // Every clickable row forwards to onClick, which switches on the view id.
        view.findViewById(R.id.iv_icon).setOnClickListener(this);
        view.findViewById(R.id.view_userInfo).setOnClickListener(this);
        view.findViewById(R.id.view_myenvelopes).setOnClickListener(this);
        view.findViewById(R.id.view_apply_state).setOnClickListener(this);
        view.findViewById(R.id.view_order).setOnClickListener(this);
        view.findViewById(R.id.view_share).setOnClickListener(this);
        view.findViewById(R.id.view_help).setOnClickListener(this);
        view.findViewById(R.id.view_setting).setOnClickListener(this);
        view.findViewById(R.id.view_logout).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_register).setOnClickListener(this);
        view.findViewById(R.id.tv_go_shop).setOnClickListener(this);
        view.findViewById(R.id.iv_action).setOnClickListener(this);
        return view;
    }

    /**
     * 是否已经登录
     */
    private void loginJudge() {
        // The logged-in branch only adjusts rows and labels; the logged-in panel itself is
        // revealed by loginData's success callback, so a failed fetch leaves the panels as they
        // were.
        if (Utils.isLogin(getContext())) {

            view.findViewById(R.id.view_myenvelopes).setVisibility(View.GONE);//我的红包
            view.findViewById(R.id.v_myenvelopes).setVisibility(View.GONE);

            view.findViewById(R.id.view_apply_state).setVisibility(View.VISIBLE);//.我的店铺
            view.findViewById(R.id.v_apply_state).setVisibility(View.VISIBLE);
            // Login type 1 gets the review-progress label and any other type gets the shop-status
            // label; either way the row opens checkShopState.
            if (Utils.getLoginType(getContext()) == 1) {
                tv_shop_state.setText("审核进度");
            } else {
                tv_shop_state.setText("店铺状态");
            }
            loginData();
        } else {

            view.findViewById(R.id.view_apply_state).setVisibility(View.VISIBLE);//.我的店铺
            view.findViewById(R.id.v_apply_state).setVisibility(View.VISIBLE);
            // The logged-out branch hides the profile panel and logout row and shows the
            // login/register panel.
            ll_logined.setVisibility(View.GONE);
            ll_no_login.setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_logout).setVisibility(View.GONE);
            iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
            iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
            iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
            // Raises the head frame above its siblings so the avatar stays drawn on top after the
            // visibility changes.
            ll_head.bringToFront();
        }
    }

    /**
     * 获取登录用户信息
     */
    private void loginData() {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as text by string concatenation under the key userid; the other endpoints
        // use memberid.
        params.put("userid", "" + Utils.getLoginId(getContext()));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.shop.example//user/GetUserInfo/", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before any parsing, so a JSONException below still leaves
                            // the dialog closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // flag 1 means success; any other value shows the server's msg text
                            // and leaves the panels unchanged.
                            if (response.getInt("flag") == 1) {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                                editor.putString("user_info", response.getString("data"));
                                // redbagnum arrives as an int but is stored as a string, while
                                // shopid is stored as an int.
                                editor.putString("redbagnum", "" + response.getInt("redbagnum"));
                                editor.putInt("user_shopid", response.getInt("shopid"));
                                // commit writes synchronously, so the preferences are updated
                                // before the header is filled below.
                                editor.commit();

                                ll_no_login.setVisibility(View.GONE);
                                ll_logined.setVisibility(View.VISIBLE);
                                tv_go_shop.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.view_logout).setVisibility(View.VISIBLE);
                                tv_phone.setText(Utils.getLoginTel(getContext()));
                                tv_name.setText(Utils.getLoginName(getContext()));
                                // The avatar path from Utils is appended to the server host prefix
                                // and loaded through the shared image loader.
                                iv_icon.setImageUrl("http://api.shop.example/" + Utils.getLoginavatar(getContext()), MineApplication.getInstance().getImageLoader());
                                ll_head.bringToFront();
                                // Maps the login type to a role label: 1 is the ordinary user and
                                // also hides the go-shop button, 2 and 5 share one label, and an
                                // unknown type leaves tv_type as it was.
                                switch (Utils.getLoginType(getContext())) {
                                    case 1:
                                        tv_type.setText("普通用户");
                                        tv_go_shop.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        tv_type.setText("楼主");
                                        break;
                                    case 3:
                                        tv_type.setText("层主");
                                        break;
                                    case 4:
                                        tv_type.setText("社主");
                                        break;

                                    case 5:
                                        tv_type.setText("楼主");
                                        break;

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

                // The error path also dismisses the dialog, so every outcome of this request
                // closes it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        // Shown before queuing so the dialog is up while the request runs; the success and error
        // callbacks both dismiss it.
        dialog.show();
        // Adding request to request queue
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 (login, register, logout, go-shop and the menu screens) triggers a
        // redraw; the shop-state screen uses code 1 and does not.
        if (requestCode == 0) {
            loginJudge();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action:
                //签到
                if (Utils.isLogin(getContext())) {
                    // On success signDay reloads the profile through loginData, so the header
                    // refreshes without leaving the tab.
                    signDay();
                }else{
                    Utils.showToast(getActivity(),"请先登陆");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.iv_icon:
            // The avatar and the profile row open the same screen through the login gate in
            // action.
            case R.id.view_userInfo:
                action(UserInfoActivity.class);
                break;
            case R.id.view_setting:
                action(SettingActivity.class);
                break;
            case R.id.view_envelopes:
            case R.id.view_myenvelopes:
                action(EnvelopesActivity.class);
                break;

            case R.id.ll_coin:
                action(MarkChangeActivity.class);
                break;

            // Sharing needs a logged-in phone number; without one, the user is sent to login with
            // code 0 instead.
            case R.id.view_share:
                if (Utils.isLogin(getContext())) {
                    // The invite link carries the login phone, a fixed ostype of 1 and the saved
                    // city_str, which defaults to empty when it was never stored.
                    share("http://wap.shop.example//wap/reg.aspx?phone=" + Utils.getLoginTel(getContext()) + "&ostype=1&cityname=" + getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                } else {
                    Utils.showToast(getActivity(), "请先登陆");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.tv_login:
                // This intent variable is declared in the switch's shared scope and reused by the
                // later cases.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_register:
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_go_shop:
                // Types 2 to 5 open the shop-building screen and reset the role label; type 1 or
                // any other value does nothing, and type 1 never sees this button because
                // loginData hides it.
                switch (Utils.getLoginType(getContext())) {
                    case 2:
                        intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                        startActivityForResult(intent, 0);
                        tv_type.setText("楼主");
                        break;
                    case 3:
                        intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                        startActivityForResult(intent, 0);
                        tv_type.setText("层主");
                        break;
                    case 4:
                        intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                        startActivityForResult(intent, 0);
                        tv_type.setText("社主");
                        break;

                    case 5:
                        intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                        startActivityForResult(intent, 0);
                        tv_type.setText("楼主");
                        break;

                }
                break;
            case R.id.view_order:
                action(MineOrderListActivity.class);
                break;
            case R.id.view_apply_state:
                // Shop state is fetched only for a logged-in user; otherwise a please-log-in toast
                // is shown and login opens with code 0.
                if (Utils.isLogin(getContext())) {
                    checkShopState();
                } else {
                    Utils.showToast(getActivity(), "请先登陆");
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.view_help:
                action(FreebackAndHelpActivity.class);
                break;
            case R.id.view_logout:
                // Logout runs only after the confirmation dialog's confirm button; cancel does
                // nothing.
                new AppDialog(getContext(), "", "确认退出登录么?", "确认", new AppDialog.DialogButtonOnClickListener() {
                    @Override
                    public void clickconfirm() {
                        // Clears the stored login, then resets both shop ids to -1 in memory and
                        // in sp_config so the two copies agree.
                        Utils.removeLoginDataValue(getContext());
                        MineApplication.shop_id_1 = -1;
                        MineApplication.shop_id_2 = -1;

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                        editor.putInt("shop_id_1", MineApplication.shop_id_1);
                        editor.putInt("shop_id_2", MineApplication.shop_id_2);
                        // The school shop key is removed rather than reset, unlike the two shop
                        // ids above.
                        editor.remove("shop_id_school_1");
                        editor.commit();

                        Platform platform = null;
                        // login_type selects a third-party platform in its values 1 to 3; 0 or any
                        // other value leaves platform null.
                        int platFormType = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("login_type", 0);// 1,微信;2,QQ;3,人人

                        switch (platFormType) {
                            case 1:
                                platform = ShareSDK.getPlatform(Wechat.NAME);
                                break;
                            case 2:
                                platform = ShareSDK.getPlatform(QQ.NAME);
                                break;
                            case 3:
                                platform = ShareSDK.getPlatform(Renren.NAME);
                                break;
                        }
                        // Only a platform that still holds a valid authorization is asked to drop
                        // its account; a null platform skips this.
                        if (null != platform && platform.isAuthValid()) {
                            platform.removeAccount(true);
                        }
                        // Opens login with code 0, so returning from it makes onActivityResult
                        // redraw the header as logged in or logged out.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void clickcancel() {

                    }
                }).show();
                break;
        }
    }

    /**
     * 一键分享注册链接
     */
    private void share(String url) {
        // Builds a one-key share whose title, text, site and links all point at the given
        // registration URL, with a fixed logo image.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name) + "注册");
        oks.setTitleUrl(url);
        // The body text repeats the URL after a newline so it still appears on targets that show
        // only text.
        oks.setText(getString(R.string.app_name) + "分享注册\n" + url);
        oks.setImageUrl("http://download.shop.example/app/logo/logo.png");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        // Opens the share panel on the host activity; the share result is not observed here.
        oks.show(getActivity());
    }

    @Override
    public void onDestroy() {
        // Cancels every queued or running request tagged with this class name, so their callbacks
        // are not delivered after the fragment is destroyed.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }

    /**
     * 申请店铺状态
     */
    private void checkShopState() {
        HashMap<String, String> params = new HashMap<>();
        // Posted under memberid; the response's data field carries the shop state code.
        params.put("memberid", "" + Utils.getLoginId(getContext()));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//shop/GetShopState", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // With flag 1, states 1 to 4 open the status screen and any other
                            // state only closes the dialog; for example {flag:1,data:3} opens it
                            // with state 3, while {flag:1,data:0} does nothing more.
                            if (response.getInt("flag") == 1) {
                                switch (response.getInt("data")) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        Intent intent = new Intent(getContext(), ShopStateCheckActivity.class);
                                        intent.putExtra("state", response.getInt("data"));
                                        // Request code 1 keeps onActivityResult from redrawing the
                                        // header when this screen returns.
                                        startActivityForResult(intent, 1);
                                        break;
                                }

                            } else if (response.getInt("flag") == 0) {
                                // With flag 0 the screen opens with whatever data holds,
                                // unfiltered; any other flag value only closes the dialog.
                                Intent intent = new Intent(getContext(), ShopStateCheckActivity.class);
                                intent.putExtra("state", response.getInt("data"));
                                startActivityForResult(intent, 1);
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
        // Adding request to request queue
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
    }

    /**
     * 签到
     */
    private void signDay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.shop.example//user/Sign", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This endpoint uses capitalized Flag and Error keys. On success the
                            // dialog stays up, because loginData shows it again and its callbacks
                            // dismiss it.
                            if (response.getInt("Flag") == 1) {
                                // The Error text is shown as the server's message on success as
                                // well as on failure.
                                Utils.showToast(getContext(), response.getString("Error"));
                                loginData();
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Utils.showToast(getContext(), response.getString("Error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the dialog and shows a message built by
                // VolleyErrorHelper.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        // Adding request to request queue
        MineApplication.getInstance().addToRequestQueue(jsObjRequest, getClass().getName());
    }

    /**
     * Login gate for the menu screens: logged-out users get a toast and the login screen, and
     * others get screen c; both start with code 0, so returning from either redraws the header.
     */
    private void action(Class c) {
        if (!Utils.isLogin(getActivity())) {
            Utils.showToast(getActivity(), "请先登陆");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), c);
            startActivityForResult(intent, 0);
        }
    }
}
