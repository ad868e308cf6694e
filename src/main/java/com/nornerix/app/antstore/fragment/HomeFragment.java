/*
 * Runs the home screen: a two-page pager (societyFragment at page 0, schoolFragment at page 1),
 * tab labels for the two pages, and a city label. On first view it either starts a Baidu location
 * request or reuses the city saved under city_str in the sp_config preferences. It hands that city
 * to both pages through initData and posts it to the getcity endpoint. The response stores city
 * and shop ids in sp_config and decides whether the pager may change pages; the chosen page is
 * saved there as ctypeid. City picking goes through CityChangeActivity with request code 0 and
 * comes back in onActivityResult.
 */
package com.nornerix.app.antstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MsgClassActivity;
import com.nornerix.app.antstore.adapter.HomePagerAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.view.AppDialog;
import com.nornerix.app.antstore.view.IndexViewPager;
import com.nornerix.app.antstore.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements View.OnClickListener, OnItemChildViewClickListener, BDLocationListener {
    boolean REFRESHABLE = true;
    int page = 1;

    //类型:1校园,2小区
    int ctypeid = 1;
    //城市名
    private String citystr = "";
    /**
     * 定位
     */
    public LocationClient mLocationClient = null;
    TextView tv_city, tv_society, tv_school;

    HomePagerAdapter homePagerAdapter;
    SocietyFragment societyFragment;
    SchoolFragment schoolFragment;
    View view;
    /**
     * Page order follows the list built in onCreateView, so changeItem maps page 0 to ctypeid 2
     * and page 1 to ctypeid 1.
     */
    IndexViewPager vp_pager;
    /**
     * Built in onCreate so it exists before getGps and initCityData show it; their callbacks are
     * what dismiss it.
     */
    LoadingDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(getActivity());
    }

    /**
     * Runs after onCreateView, so the views used here are set. Scrolling is switched on first,
     * then each check that finds a city id of "0" forces a page and switches it off again. If both
     * ids are "0", the second check wins and the pager ends on page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Utils.isEmpty(MineApplication.city_str)) {
            tv_city.setText(MineApplication.city_str);
            vp_pager.setScanScroll(true);
            if (Utils.getCityId_1(getContext()).equalsIgnoreCase("0")) {
                vp_pager.setCurrentItem(0);
                vp_pager.setScanScroll(false);
            }
            if (Utils.getCityId_2(getContext()).equalsIgnoreCase("0")) {
                vp_pager.setCurrentItem(1);
                vp_pager.setScanScroll(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the fields bound to it, and the two child pages, valid
        // when the view is requested again.
        if (view != null) {
            return view;
        }

        // The ctypeid written below is the stored type (1 when none is stored yet), so a fresh
        // view keeps the page the user chose last.
        view = inflater.inflate(R.layout.fragment_home, null);
        tv_city = ((TextView) view.findViewById(R.id.tv_city));//城市
        tv_society = ((TextView) view.findViewById(R.id.tv_society));//小区
        tv_school = ((TextView) view.findViewById(R.id.tv_school));//校园

        tv_society.setOnClickListener(this);
        tv_school.setOnClickListener(this);

        view.findViewById(R.id.tv_city).setOnClickListener(this);
        view.findViewById(R.id.iv_city).setOnClickListener(this);
        view.findViewById(R.id.iv_action).setOnClickListener(this);

        vp_pager = (IndexViewPager) view.findViewById(R.id.vp_pager);
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        homePagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        List<Fragment> data = new ArrayList<>();
        societyFragment = new SocietyFragment();
        schoolFragment = new SchoolFragment();
        data.add(societyFragment);
        data.add(schoolFragment);
        homePagerAdapter.setData(data);

        vp_pager.setAdapter(homePagerAdapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both end in changeItem, so styling and the saved ctypeid
                // follow whichever page is shown.
                changeItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

//保存默认类型
        ctypeid = Utils.getCtypeId(getContext());
        // Written with commit, so the value is already on disk when onViewCreated reads the type
        // back.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
        editor.putInt("ctypeid", ctypeid);
        editor.commit();
        return view;
    }

    /**
     * Styles the chosen tab, brings it in front of the other, and saves the matching ctypeid to
     * sp_config. It acts only while the pager reports scrolling as enabled.
     */
    void changeItem(int position) {
        if (vp_pager.getScanScroll()) {
            if (position == 0) {
                ctypeid = 2;
                tv_society.setTextColor(getResources().getColor(R.color.text_blue));
                tv_society.setBackgroundResource(R.drawable.btn_school_normal);

                tv_school.setTextColor(getResources().getColor(R.color.dark_white));
                tv_school.setBackgroundResource(R.drawable.btn_school_press);
                tv_society.bringToFront();
            } else {
                ctypeid = 1;
                tv_society.setTextColor(getResources().getColor(R.color.dark_white));
                tv_society.setBackgroundResource(R.drawable.btn_school_press);

                tv_school.setTextColor(getResources().getColor(R.color.text_blue));
                tv_school.setBackgroundResource(R.drawable.btn_school_normal);
                tv_school.bringToFront();
            }
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
            editor.putInt("ctypeid", ctypeid);
            editor.commit();

            // A tab click lands here with the pager still on the old page, so setCurrentItem fires
            // onPageSelected. That calls changeItem again with the same position, and on that
            // second pass this check is false, which ends the loop.
            if (vp_pager.getCurrentItem() != position) {
                vp_pager.setCurrentItem(position);
            }
        } else {
            // With scrolling off, nothing changes, including the stored ctypeid.
            Utils.showToast(getContext(), "暂未开通");
        }

    }

    int FIRST_VISIABLE_IETM_INDEX, LAST_VISIABLE_IETM_INDEX;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MineApplication.gps is static, so once a fix has set it, later views of this fragment
        // skip location and reuse the saved city_str.
        if (!MineApplication.gps) {
            getGps();
        } else {
            tv_city.setText(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", "未定位"));
            societyFragment.initData(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
            schoolFragment.initData(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
        }

        // Stored type 1 selects page 1 (school). Any other value selects page 0. changeItem is
        // also called directly because setCurrentItem fires no page-change callback when the page
        // is already current.
        if (Utils.getCtypeId(getContext()) == 1) {
            vp_pager.setCurrentItem(1);
            changeItem(1);
        } else {
            vp_pager.setCurrentItem(0);
            changeItem(0);
        }

    }

    /**
     * Registers this fragment as the listener, so results arrive in onReceiveLocation. The loading
     * dialog shown here is closed by the getcity callbacks or by the no-city fallback.
     */
    private void getGps() {
        mLocationClient = new LocationClient(getContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        //设置定位模式,高精度,低功耗,仅设备
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回的定位结果是百度经纬度,默认值bd09ll
        option.setCoorType("bd09ll");
        //返回的定位结果包含地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        //开启定位
        mLocationClient.start();
        dialog.show();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only these three result types count as a usable fix.
        if (location.getLocType() == BDLocation.TypeGpsLocation//GPS定位结果
                || location.getLocType() == BDLocation.TypeNetWorkLocation//网络定位结果
                || location.getLocType() == BDLocation.TypeOffLineLocation) {//离线定位结果
            double latitude = location.getLatitude();    //获取纬度信息
            double lontitude = location.getLongitude();    //获取经度信息
            // A city is saved only when the result names one and the coordinate test passes.
            // initCityData runs either way. If the test fails on a first run, citystr is still "",
            // so the request goes out without a cityname parameter.
            if ((latitude == 0D || lontitude != 0D) && location.getCity() != null) {
                citystr = location.getCity();
                // Setting the flag makes the next view skip location and read the city just saved.
                MineApplication.gps = true;
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                editor.putString("city_str", citystr);
                editor.commit();
                tv_city.setText(citystr);
                societyFragment.initData(citystr);
                schoolFragment.initData(citystr);
            }
            initCityData();
        } else {
            // For every other type (server error, no network, no criteria, and any type not listed
            // above), the code falls back to the last city stored under city_str. If none is
            // stored, it sends the user to pick one by hand.
            //读取缓存的城市
            if (Utils.isEmpty(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""))) {
                // The dialog must be closed here because initCityData, whose callbacks would close
                // it, is not reached on this path.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), "定位失败,请自行切换城市");
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                startActivityForResult(intent, 0);
            } else {
                Utils.showToast(getContext(), "定位失败,读取历史记录城市");
                citystr = getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", "");
                tv_city.setText(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                societyFragment.initData(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                schoolFragment.initData(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                initCityData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 2 is handled; results from the login and message screens, which also use
        // request code 0, fall through. A non-empty MineApplication.city_str then takes over from
        // the returned extra.
        if (requestCode == 0 && resultCode == 2) {
            citystr = data.getStringExtra("city_result");
            tv_city.setText(data.getStringExtra("city_result"));
            //手动修改城市
            if (!Utils.isEmpty(MineApplication.city_str)) {
                tv_city.setText(MineApplication.city_str);
                citystr = MineApplication.city_str;
            }
            // This path does not call initCityData, so the checks below read whatever city ids the
            // last getcity response stored.
            societyFragment.initData(citystr);
            schoolFragment.initData(citystr);
            vp_pager.setScanScroll(true);
            if (Utils.getCityId_1(getContext()).equalsIgnoreCase("0")) {
                vp_pager.setCurrentItem(0);
                vp_pager.setScanScroll(false);
            }
            if (Utils.getCityId_2(getContext()).equalsIgnoreCase("0")) {
                vp_pager.setCurrentItem(1);
                vp_pager.setScanScroll(false);
            }
        }
    }

    /***
     * 根据定位城市获取城市及店铺信息
     */
    private void initCityData() {
        // Adds memberid only for a logged-in user and cityname only when citystr is non-empty. An
        // empty map is still posted.
        HashMap<String, String> params = new HashMap<String, String>();
        if (Utils.isLogin(getContext())) {
            params.put("memberid", "" + Utils.getLoginId(getContext())); //用户id
        }

        if (citystr.length() != 0) {
            params.put("cityname", "" + citystr); //城市名
        }

        // The class-name tag is what onDestroy uses to cancel this request.
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://shop-api.example//user/getcity", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is closed before parsing, so a malformed response that
                            // throws below still clears it.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // getJSONArray throws when a key is absent. The catch then skips every
                            // write below, leaving the earlier sp_config values in place.
                            JSONArray cityarray = response.getJSONArray("city");
                            JSONArray xiaoyuanarray = response.getJSONArray("xiaoyuan");
                            JSONArray shequarray = response.getJSONArray("shequ");


                            // An empty city list means the server has no service for this city, so
                            // the user is sent to pick another.
                            if (cityarray.length() == 0) {
                                Utils.showToast(getContext(), "定位城市未开通服务,请切换城市");
                                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                                startActivityForResult(intent, 0);
                            } else {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                                // Only the first entry is used, and the ints are stored as
                                // strings. For example, ID1 = 5 and ID2 = 0 store "5" and "0". The
                                // second check then moves to page 1 and locks scrolling.
                                editor.putString("city_id_1", "" + cityarray.getJSONObject(0).getInt("ID1"));
                                editor.putString("city_id_2", "" + cityarray.getJSONObject(0).getInt("ID2"));
                                editor.commit();
                                vp_pager.setScanScroll(true);
                                if (Utils.getCityId_1(getContext()).equalsIgnoreCase("0")) {
                                    vp_pager.setCurrentItem(0);
                                    vp_pager.setScanScroll(false);
                                }
                                if (Utils.getCityId_2(getContext()).equalsIgnoreCase("0")) {
                                    vp_pager.setCurrentItem(1);
                                    vp_pager.setScanScroll(false);
                                }
                            }
                            // Shop ids are written even when the city list was empty.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();

                            if (xiaoyuanarray.length() != 0) {
                                // Only the first campus entry is kept; its name goes into
                                // shop_id_school_1.
                                editor.putInt("shop_id_1", xiaoyuanarray.getJSONObject(0).getInt("ID"));
                                editor.putString("shop_id_school_1", xiaoyuanarray.getJSONObject(0).getString("schoolname"));
                            } else {
                                // -1 marks that no shop was returned. shop_id_school_1 is not
                                // cleared in this case, so the previous name remains.
                                editor.putInt("shop_id_1", -1);
                            }

                            if (shequarray.length() != 0) {
                                editor.putInt("shop_id_2", shequarray.getJSONObject(0).getInt("ID"));
                            } else {
                                editor.putInt("shop_id_2", -1);
                            }
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is only closed; no ids are changed and the pager
                // keeps its current state.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        );
        // When called from onReceiveLocation, the dialog may already be showing from getGps. Both
        // paths use this same instance, so one dismiss clears it.
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Both the city text and its icon open the city picker. The tab labels go through changeItem,
     * so they obey the same scroll lock as swipes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action:
                action(MsgClassActivity.class);
                break;
            case R.id.tv_city:
            case R.id.iv_city:
                // 进入城市切换
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_society:
                changeItem(0);
                break;
            case R.id.tv_school:
                changeItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {

    }


    /**
     * 城市未开通提示框
     */
    public void AppDialog() {
        // Passes the current citystr to the picker as the cityname extra. Because request code 0
        // is used, a resultCode of 2 comes back to onActivityResult like any other city change.
        AppDialog appDialog = new AppDialog(getContext(), "温馨提示", "你所在的城市暂时未开通,请切换城市。", "确认", new AppDialog.DialogButtonOnClickListener() {

            @Override
            public void clickconfirm() {
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                intent.putExtra("cityname", citystr);
                startActivityForResult(intent, 0);

            }

            @Override
            public void clickcancel() {

            }

        });
        appDialog.show();
    }


    /**
     * A logged-out user is sent to LoginActivity instead of the requested screen. Both launches
     * use request code 0, so their results are ignored unless they return resultCode 2.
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

    @Override
    public void onDestroy() {
        // mLocationClient is only created in getGps, so it is null whenever the saved city was
        // used instead.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Cancels pending getcity requests by the tag set in initCityData, so their callbacks
        // cannot act on this fragment after it is destroyed.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }


}
