/*
 * Builds the campus home screen: a banner that scrolls by itself, sized to half the screen width,
 * with a row of page dots, plus image buttons that route the user by login state and login type.
 * onCreateView inflates the layout and wires the clicks. onViewCreated then reads the saved city
 * name from the "sp_config" preferences and passes it to initData, which posts it and fills the
 * banner and dot adapters from the reply. Every request is tagged with the class name so that
 * onDestroy can cancel any still queued. Every click first writes ctypeid 1 into the same
 * preferences, then dispatches on the view id.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.activity.MarkChangeActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.activity.WebActivity;
import com.nornerix.app.antstore.activity.YiBorrowActivity;
import com.nornerix.app.antstore.activity.YiShopBuildingActivity;
import com.nornerix.app.antstore.adapter.DotAdapter;
import com.nornerix.app.antstore.adapter.ImageViewPagerAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.asvp.AutoScrollViewPager;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园
 */
public class SchoolFragment extends Fragment implements View.OnClickListener {
    View view;
    ImageView iv_mark_exchange, iv_host_employ;
    AutoScrollViewPager asvp_pager;

    /**
     * Shared loading dialog. It is shown while a request runs and dismissed by both the success
     * and the error listeners.
     */
    LoadingDialog dialog;
    /**
     * Rebuilt on each successful ad load with one dot per banner item. The page listener reads
     * this field to mark the selected page.
     */
    DotAdapter dotAdapter;
    RecyclerView rv_dot;
    boolean REFRESHABLE = true;
    int FIRST_VISIABLE_IETM_INDEX;
    int LAST_VISIABLE_IETM_INDEX;
    int page = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_school_new, null);
        // A dialog left showing from an earlier view is dismissed before its reference is
        // replaced, so it does not stay on screen with nothing left to close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new LoadingDialog(getActivity());

        view.findViewById(R.id.iv_ant_shop).setOnClickListener(this);
        view.findViewById(R.id.iv_ant_box).setOnClickListener(this);
        view.findViewById(R.id.iv_ant_borrow).setOnClickListener(this);
        view.findViewById(R.id.iv_mark_exchange).setOnClickListener(this);
        view.findViewById(R.id.iv_host_employ).setOnClickListener(this);

        // These two image views are looked up again after their click listeners are set, so they
        // can be kept in fields.
        iv_mark_exchange = (ImageView) view.findViewById(R.id.iv_mark_exchange);
        iv_host_employ = (ImageView) view.findViewById(R.id.iv_host_employ);

        asvp_pager = (AutoScrollViewPager) view.findViewById(R.id.asvp_pager);
        // The banner height is half the display width, giving a 2:1 box. For example, a
        // 1080-pixel-wide display gives 1080 x 540.
        ViewGroup.LayoutParams paramsTop = asvp_pager.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        paramsTop.width = display.getWidth();
        paramsTop.height = (int) (display.getWidth() / 2.0);
        asvp_pager.setLayoutParams(paramsTop);
        // Once auto-scroll starts, pages advance every 2000 ms.
        asvp_pager.setInterval(2000);
        asvp_pager.startAutoScroll();
        asvp_pager.setSlideBorderMode(2);

        rv_dot = (RecyclerView) view.findViewById(R.id.rv_dot);
        // The dots sit in a horizontal RecyclerView under the banner; its adapter is set only
        // after ads arrive.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_dot.setLayoutManager(manager);
        return view;
    }

    /**
     * 加载广告轮播
     *
     * @param regionname
     */
    public void initData(String regionname) {
        // When Utils.isEmpty reports the region name as empty, no request is sent and no dialog is
        // shown, so the banner stays without an adapter.
        if (!Utils.isEmpty(regionname)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("regionname", regionname);
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.campus.example//ad/adlist/", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Only flag 1 counts as success; any other value shows a toast. A missing
                        // "flag" or "Data" key throws JSONException, which is caught below and
                        // leaves the banner unchanged.
                        if (jsonObject.getInt("flag") == 1) {
                            JSONArray asvp_ja = jsonObject.getJSONArray("Data");
                            if (asvp_pager != null) {
                                // The image adapter reads each ad's picture from its "AdUrl" key.
                                // The dot adapter only needs the item count, so dots and pages
                                // match one to one.
                                asvp_pager.setAdapter(new ImageViewPagerAdapter(getActivity(), asvp_ja, "AdUrl"));
                                dotAdapter = new DotAdapter(getActivity(), asvp_ja.length());
                                rv_dot.setAdapter(dotAdapter);
                                // A new listener is added on every successful load. Each one
                                // writes to the dotAdapter field, so each one updates the newest
                                // dot adapter.
                                asvp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // The page position is used directly as the dot index.
                                        dotAdapter.setSelectPosition(position);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                        } else {
                            Utils.showToast(getContext(), "广告获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The error listener also closes the dialog and then shows Volley's error
                    // translated by VolleyErrorHelper.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
                }
            });
            // The dialog is shown after the request is built and just before it is queued, so the
            // listeners above are what close it.
            if (dialog != null) {
                dialog.show();
            }
            // This tag matches the cancelAll call in onDestroy.
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        }
    }

    @Override
    public void onClick(View v) {
        // commit writes ctypeid 1 synchronously before any branch runs, so each activity started
        // below can already read it from "sp_config".
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
        edit.putInt("ctypeid", 1);
        edit.commit();
        switch (v.getId()) {
            case R.id.iv_ant_shop://蚂蚁校园商店
                // Logged-in types 2 and 4 open the building screen. Every other case, logged out
                // included, is handed to the host, which must be a MainActivity for this cast.
                if (Utils.isLogin(getActivity()) && (Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4)) {
                    Intent intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                    startActivity(intent);
                } else {
                    ((MainActivity) getActivity()).showShop();
                }
                break;
            case R.id.iv_ant_box:
                // Types 2 and 4 go through BuildGo to reach floor selection, while types 3 and 5
                // open the building screen directly. Anyone else, logged out included, goes to the
                // host's showShop.
                if (Utils.isLogin(getActivity()) && (Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4)) {
                    BuildGo();
                } else if (Utils.isLogin(getActivity()) && (Utils.getLoginType(getContext()) == 3 || Utils.getLoginType(getContext()) == 5)) {
                    Intent intent = new Intent(getActivity(), YiShopBuildingActivity.class);
                    startActivity(intent);
                } else {
                    ((MainActivity) getActivity()).showShop();
                }
                break;
            case R.id.iv_ant_borrow:
                action(YiBorrowActivity.class);
                break;
            case R.id.iv_host_employ:
                // Any logged-in type other than 1 opens the web page with the "js" flag set. Type
                // 1, or no login, falls through to school selection.
                if (Utils.isLogin(getActivity()) && Utils.getLoginType(getContext()) != 1) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("js", true);
                    intent.putExtra("url", "http://wap.campus.example//wap/about.aspx?id=4");
                    startActivity(intent);
                } else {
                    // A city id of "0" means the service is not open there, so only a nonzero id
                    // opens school selection. Otherwise a toast is shown.
                    if (!Utils.getCityId_1(getContext()).equalsIgnoreCase("0")) {
                        Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        Utils.showToast(getContext(), "暂无开通");
                    }
                }
                break;
            case R.id.iv_mark_exchange:
                // Points exchange needs a login. Without one the login screen opens instead, with
                // the same request code 0.
                if (!Utils.isLogin(getActivity())) {
                    Utils.showToast(getActivity(), "请先登陆");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(getActivity(), MarkChangeActivity.class);
                    // The ctypeid is passed here as the string "1", while the preference above
                    // holds the int 1.
                    intent.putExtra("ctypeid", "1");
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    /**
     * 未保存楼栋时先获取店铺所在楼栋，再进入选择楼层
     */
    private void BuildGo() {
        // A building id of 0 means none is stored yet. It is then fetched from the shop endpoint
        // using the login's shop id and ctypeid 1, saved, and only then is floor selection opened.
        if (Utils.getShopBuilddID(getContext()) == 0) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("shopid", Utils.getLoginShopId(getContext()) + "");
            params.put("ctypeid", 1 + "");
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.campus.example//shop/AntShop", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Unlike initData, this listener uses dialog without a null check, so it
                    // relies on onCreateView having already created it.
                    if (dialog.isShowing()) dialog.dismiss();
                    try {
                        // Success needs "Flag" to be present and equal to 1. Only the first
                        // element of "data" is read; an empty array throws and is caught below.
                        if (jsonObject.has("Flag") && jsonObject.getInt("Flag") == 1) {
                            JSONObject object = jsonObject.getJSONArray("data").getJSONObject(0);
                            SharedPreferences.Editor edit = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                            // Both keys end in the login id, so each account stores its own
                            // building id and name in "sp_config".
                            edit.putInt("bulid_shop_id" + Utils.getLoginId(getContext()), object.getInt("BuildID"));
                            edit.putString("bulid_shop_name" + Utils.getLoginId(getContext()), object.getString("Build"));
                            edit.commit();
                            Intent intent = new Intent(getActivity(), SelectFloorActivity.class);
                            intent.putExtra("see", 0);
                            startActivity(intent);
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
                    if (dialog.isShowing()) dialog.dismiss();
                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        } else {
            // When a building is already stored, floor selection opens at once with the same "see"
            // value of 0 as after a fetch.
            Intent intent = new Intent(getActivity(), SelectFloorActivity.class);
            intent.putExtra("see", 0);
            startActivity(intent);
        }
    }

    /**
     * A shared login gate: without a login it opens the login screen, otherwise the given
     * activity. Both paths use request code 0.
     */
    private void action(Class activityClass) {
        if (!Utils.isLogin(getActivity())) {
            Utils.showToast(getActivity(), "请先登陆");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), activityClass);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The city name comes from "city_str" with an empty default, which initData treats as
        // nothing to load.
        SharedPreferences sp_config = getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        String city_name = sp_config.getString("city_str", "");
        initData(city_name);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancelling by the class-name tag drops queued ad and building requests, so their
        // listeners do not run after the fragment is destroyed.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }
}
