/*
 * Drives a home screen that finds the user's city, asks a server which services exist there, and
 * saves the answer in the "sp_config" preferences for other screens. When the view is first
 * created, it either starts a Baidu location request or, if the application-wide
 * MineApplication.gps flag is already set, shows the saved city. Location results, the city
 * picker's result and the server reply all feed the same citystr field, the pager's SchoolFragment
 * and the pager's scroll lock. The loading dialog opens when location starts and again around the
 * server call; the reply, a request error or a failed location with no saved city closes it.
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
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.adapter.HomePagerAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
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
 * Acts as its own click listener, child-view click listener and Baidu location listener, so every
 * callback below runs on this one instance and shares its fields.
 */
public class NewHomeFragment extends Fragment implements View.OnClickListener,OnItemChildViewClickListener,BDLocationListener {
    View view;
    TextView tv_city,tv_title;
    IndexViewPager vp_pager;
    HomePagerAdapter  homePagerAdapter;
    LoadingDialog dialog;
    boolean REFRESHABLE = true;
    int page = 1;
    int ctypeid = 1;
    /**
     * Stays empty until a city comes from location, saved preferences or the picker; while it is
     * empty, initCityData sends no cityname parameter.
     */
    private String citystr = "";
    int FIRST_VISIABLE_IETM_INDEX,LAST_VISIABLE_IETM_INDEX;
    /**
     * Stays null unless getGps ran, which is why onDestroy checks it before stopping.
     */
    public LocationClient mLocationClient = null;
    SchoolFragment schoolFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built earlier, so the pager, adapter and listeners are not built a
        // second time when the fragment's view is requested again.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_new_home, null);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_city).setOnClickListener(this);
        view.findViewById(R.id.iv_city).setOnClickListener(this);
        view.findViewById(R.id.iv_action).setOnClickListener(this);
        view.findViewById(R.id.tv_title).setOnClickListener(this);
        vp_pager = (IndexViewPager)view.findViewById(R.id.vp_pager);
        // Uses the child fragment manager, so the school page's fragment belongs to this fragment
        // rather than to the activity.
        homePagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        List<Fragment> data = new ArrayList<>();
        schoolFragment = new SchoolFragment();
        data.add(schoolFragment);
        homePagerAdapter.setData(data);
        vp_pager.setAdapter(homePagerAdapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
             changeItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This writes back the stored type (1 when none is stored yet).
        ctypeid = Utils.getCtypeId(getContext());
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
        editor.putInt("ctypeid",ctypeid);
        editor.commit();
        return view;
    }
    /**
     * Has an empty body, so page selection and the calls from onViewCreated have no further effect
     * here.
     */
    void changeItem(int position){
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the school name saved by an earlier server reply, or "选择校区" before any reply has
        // stored one.
        tv_title.setText(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("shop_id_school_1", "选择校区"));
        tv_title.requestFocus();
        // Locates only while the application-wide flag is false; once a fix has set it, later view
        // creations reuse the saved city and send no request.
        if (MineApplication.gps==false) {
            getGps();
        }else{
            tv_city.setText(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", "未定位"));
        }
        // A stored type of 1 selects index 1, and any other value selects index 0.
        if ((Utils.getCtypeId(getContext())== 1)){
            vp_pager.setCurrentItem(1);
            changeItem(1);
        }else{
            vp_pager.setCurrentItem(0);
            changeItem(0);
        }
    }


    /**
     * Registers this fragment as the listener before start() so the first fix reaches
     * onReceiveLocation; the dialog shown here stays up until initCityData's reply or the
     * no-saved-city branch closes it.
     */
    private void getGps(){
        mLocationClient = new LocationClient(getContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(this);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        mLocationClient.setLocOption(option);

        mLocationClient.start();
        dialog.show();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only GPS, network and offline fixes count as success; any other type falls through to
        // the saved-city fallback below.
        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
            //获取经纬度信息
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Stores the city only while the shared flag is still false, so a later fix that
            // reaches this code leaves the saved city alone but still triggers the server query
            // below.
            if ((lat == 0 || lng != 0) && location.getCity() != null && MineApplication.gps==false) {
                citystr = location.getCity();
                MineApplication.gps = true;
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                editor.putString("city_str", citystr);
                editor.commit();
                tv_city.setText(citystr);
                schoolFragment.initData(citystr);
            }
            // Runs for every accepted fix, using citystr as it stands, which may still be empty if
            // the city was not stored above.
            initCityData();
        } else {
            // When location fails (or returns any type not listed above), a previously saved city
            // is reused if there is one. With no saved city, the loading dialog is closed and the
            // user is sent to pick a city by hand.
            if (Utils.isEmpty(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""))) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), "定位失败,请自行切换城市");
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                // Request code 0 routes the picker's answer to onActivityResult, which acts only
                // on result code 2.
                startActivityForResult(intent, 0);
            } else {
                Utils.showToast(getContext(), "定位失败,读取历史记录城市");
                citystr = getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", "");
                tv_city.setText(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                schoolFragment.initData(getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
                initCityData();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every launch from this fragment uses request code 0, so only result code 2 separates a
        // city-picker answer from the other screens' results.
        if (requestCode == 0 && resultCode == 2) {
            citystr = data.getStringExtra("city_result");
            tv_city.setText(data.getStringExtra("city_result"));
            // A non-empty city in MineApplication.city_str overrides the extra that was just
            // applied.
            if (!Utils.isEmpty(MineApplication.city_str)){
                tv_city.setText(MineApplication.city_str);
                citystr = MineApplication.city_str;
            }
            schoolFragment.initData(citystr);
            // Unlocks swiping, then locks it on a page. For example, with city_id_1 "0" and
            // city_id_2 "5", it ends locked on page 0; with both "0", the second check wins and it
            // ends locked on page 1.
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



    private void initCityData() {
        HashMap<String, String> params = new HashMap<>();
        // Sends memberid only for a logged-in user and cityname only when a city is known, so the
        // server may get an empty parameter map.
        if (Utils.isLogin(getContext())) {
            params.put("memberid", "" + Utils.getLoginId(getContext()));
        }
        if (citystr.length() != 0) {
            params.put("cityname", "" + citystr);
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//user/getcity", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // getJSONArray throws when a key is missing, which skips to the catch block,
                    // so a reply lacking any of the three arrays saves nothing.
                    JSONArray cityarray = jsonObject.getJSONArray("city");
                    JSONArray xiaoyuanarray = jsonObject.getJSONArray("xiaoyuan");
                    JSONArray shequarray = jsonObject.getJSONArray("shequ");
                    if (cityarray.length() == 0) {
                        Utils.showToast(getContext(),"定位城市未开通服务,请切换城市");
                        Intent intent = new Intent(getContext(), CityChangeActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                        // Stores both ids as strings from the first city entry; an ID1 of 0
                        // becomes "0", which the checks below and the title click treat as not
                        // open.
                        editor.putString("city_id_1",""+cityarray.getJSONObject(0).getInt("ID1"));
                        editor.putString("city_id_2",""+cityarray.getJSONObject(0).getInt("ID2"));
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
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                    // With no campus entry, shop_id_1 becomes -1, while the previously saved
                    // school name and the title text stay as they were.
                    if (xiaoyuanarray.length() != 0){
                        editor.putInt("shop_id_1",xiaoyuanarray.getJSONObject(0).getInt("ID"));
                        editor.putString("shop_id_school_1",xiaoyuanarray.getJSONObject(0).getString("schoolname"));
                        tv_title.setText(xiaoyuanarray.getJSONObject(0).getString("schoolname"));
                        tv_title.requestFocus();
                    }else{
                        editor.putInt("shop_id_1",-1);
                    }
                    if (shequarray.length() != 0){
                        editor.putInt("shop_id_2",shequarray.getJSONObject(0).getInt("ID"));
                    }else{
                        editor.putInt("shop_id_2",-1);
                    }
                    editor.commit();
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
        // Shows the dialog before queueing, so either the success or the error listener can close
        // it.
        dialog.show();
        // Tags the request with this class's name, which onDestroy uses to cancel it if it is
        // still pending.
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
            case R.id.iv_city:
                Intent intent = new Intent(getContext(), CityChangeActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_action:
                action(MsgClassActivity.class);
                break;
            case R.id.tv_title:
                // Opens campus selection only when the saved city's first id is not "0"; otherwise
                // it shows a not-open toast.
                if (!Utils.getCityId_1(getContext()).equalsIgnoreCase("0")) {
                    Intent schoolIntent = new Intent(getActivity(), SelectSchoolActivity.class);
                    startActivityForResult(schoolIntent, 0);
                }else{
                    Utils.showToast(getContext(),"暂无开通");
                }

                break;
        }
    }

    /**
     * Builds and shows a one-button notice; the cancel callback does nothing.
     */
    public void AppDialog() {

        // Confirming opens the city picker with the current city and request code 0.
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
     * Sends a user who is not logged in to the login screen instead of the requested class; either
     * way the launch uses request code 0.
     */
    private void action(Class c) {
        if (!Utils.isLogin(getActivity())) {
            Utils.showToast(getActivity(),"请先登陆");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), c);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onDestroy() {
        // The client exists only if getGps ran, so the check covers views that reused the saved
        // city.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Cancels any server call still tagged with this class's name, so its listeners cannot
        // touch this fragment's views after it is destroyed.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {

    }
}
