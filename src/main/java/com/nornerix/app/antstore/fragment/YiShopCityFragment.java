/*
 * Shows a shop's storefront with product-category tabs and a pop-up shopping cart, driven by a
 * chain of POST requests through the app's shared Volley queue. onViewCreated calls initData,
 * which loads the shop record; its handler fills the header through shopDataManage, which then
 * requests the category list. That response calls uddatashop to resolve the city and shop ids and
 * rebuilds the tabs, and uddatashop's response loads the cart through shopData. Cart totals live
 * in TextViews that jiaupdata adjusts step by step and that the popup's dismiss listener copies
 * back to the bottom bar. Every request is tagged with the class name so onDestroy can cancel them
 * together, and most activity results start initData again.
 */
package com.nornerix.app.antstore.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MineOrderListActivity;
import com.nornerix.app.antstore.activity.PayMoneyDeTailsFirstActivity;
import com.nornerix.app.antstore.activity.PayMoneyDeTailsSecondActivity;
import com.nornerix.app.antstore.activity.SelectCommunityActivity;
import com.nornerix.app.antstore.activity.SelectCommunityFloorActivity;
import com.nornerix.app.antstore.activity.SelectFloorActivity;
import com.nornerix.app.antstore.activity.SelectSchoolActivity;
import com.nornerix.app.antstore.adapter.ShopCarListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.LoadingDialog;
import com.nornerix.app.antstore.view.RoundImageView;
import com.nornerix.app.antstore.view.TabFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for header and bottom-bar views, and is handed to
 * ShopCarListAdapter, which can call back into jiaupdata and the item-child listener.
 */
public class YiShopCityFragment extends Fragment implements View.OnClickListener, OnItemChildViewClickListener {
    ViewPager vp_pager22;
    TabLayout mTabLayout;
    /**
     * The cart popup and its content view are built once in initBuyCarPOP during onCreateView;
     * buy_Car_Pw must exist before showBuyCarPOP or shopData touches it.
     */
    private PopupWindow buy_Car_Pw;
    private View buy_Car_Pv;
    private RecyclerView shop_car_rv;
    LinearLayoutManager linearLayoutManager;
    private TextView pop_top_buy_car_tv;
    private RelativeLayout pop_top_buy_car;
    RelativeLayout bottom_buy_car;
    private LinearLayout ll_delete;
    CoordinatorLayout all_content;
    LinearLayout no_content;
    private TextView tv_car_count, tv_car_price;
    TextView tv_car_price2, tv_build_name, tv_shop_name, tv_notice, tv_person_name
            , tv_person_type, tv_phone, tv_weixin, tv_adress, tv_time, tv_send, tv_regent;
    TextView tv_state;
    View view;
    View view_bar;
    RoundImageView iv_icon;
    LayoutInflater inflater;
    LinearLayout ll_bottom;
    FrameLayout ll_head;
    TextView tv_floor_name;
    ShopCarListAdapter shopCarListAdapter;
    /**
     * Order-amount threshold taken from the cart response; checkout compares the cart total
     * against it to choose between the two payment screens.
     */
    double delivemoney;
    int temp;
    LoadingDialog dialog;
    /**
     * These two lists are the same instances handed to OrderPagerAdapter, so getListFragment
     * refills them in place and keeps each fragment at the same index as its tab title.
     */
    List<Fragment> list = new ArrayList<>();
    List<String> title = new ArrayList<>();
    /**
     * Category array from the category-list response; each entry supplies an ID and a TypeName for
     * one tab.
     */
    JSONArray name_jsonArray;
    /**
     * Shop id whose data was last loaded; it stays -1 until the first shop response arrives.
     */
    int temp_shop_id = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One loading dialog is shared by every request in this fragment; each call shows it
        // before queuing, and the handlers dismiss it only if it is showing.
        dialog = new LoadingDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so if onCreateView runs again while this fragment
        // instance survives, the same hierarchy and popup are returned instead of inflating again.
        if (view != null) {
            return view;
        } else {
            // Inflated without a parent, so no layout params from the container are applied to the
            // root.
            view = inflater.inflate(R.layout.fragment_yi_shop_city_new, null);
            this.inflater = inflater;
            // The popup is built before the lookups below because it assigns tv_car_price2 and
            // pop_top_buy_car_tv, which the cart handlers write to.
            initBuyCarPOP(R.layout.buy_car_pop_layout);
            vp_pager22 = (ViewPager) view.findViewById(R.id.vp_pager22);
            mTabLayout = (TabLayout) view.findViewById(R.id.tl);
            bottom_buy_car = (RelativeLayout) view.findViewById(R.id.bottom_buy_car);
            all_content = (CoordinatorLayout) view.findViewById(R.id.all_content);
            ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
            no_content = (LinearLayout) view.findViewById(R.id.no_content);
            ll_head = (FrameLayout) view.findViewById(R.id.ll_head);
            bottom_buy_car.setOnClickListener(this);
            view.findViewById(R.id.tv_go_pay_money).setOnClickListener(this);
            view.findViewById(R.id.tv_go).setOnClickListener(this);
            tv_car_count = (TextView) view.findViewById(R.id.tv_car_count);
            tv_car_price = (TextView) view.findViewById(R.id.tv_car_price);
            tv_floor_name = (TextView) view.findViewById(R.id.tv_floor_name);
            tv_build_name = (TextView) view.findViewById(R.id.tv_build_name);
            tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
            tv_notice = (TextView) view.findViewById(R.id.tv_notice);
            tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
            tv_person_type = (TextView) view.findViewById(R.id.tv_person_type);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
            tv_adress = (TextView) view.findViewById(R.id.tv_adress);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_regent = (TextView) view.findViewById(R.id.tv_regent);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            tv_send = (TextView) view.findViewById(R.id.tv_send);
            view.findViewById(R.id.ll_select).setOnClickListener(this);
            view.findViewById(R.id.tv_action).setOnClickListener(this);
            iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
            iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
            iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
            // An empty URL makes the image view fall back to the placeholder set just above until
            // shopDataManage supplies the logo path.
            iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
            // Raises the header above its siblings in drawing order so the scrolling content does
            // not cover it.
            ll_head.bringToFront();
            // The adapter starts with the still-empty shared lists; tabs appear only after
            // getListFragment fills them and calls refresh.
            pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), list, title);
            vp_pager22.setAdapter(pagerAdapter);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Binding the TabLayout makes it read its tab titles from the adapter's getPageTitle.
            mTabLayout.setupWithViewPager(vp_pager22);
            return view;
        }
    }

    OrderPagerAdapter pagerAdapter;

    /**
     * Rebuilds the pager pages from name_jsonArray, which must already be set; it is called from
     * the category response. Example: categories [{ID:5,TypeName:"A"},{ID:7,TypeName:"B"}] give
     * three pages with ids -1, 5 and 7 and titles "全部", "A" and "B", each also carrying the
     * current shop id.
     */
    private void getListFragment() {
        // Clearing in place keeps the adapter pointing at the same list objects.
        list.removeAll(list);
        title.removeAll(title);
        // The first page always gets id -1 and the title 全部, placed ahead of any category from the
        // server.
        Fragment allFragment = new YIShopCityItemFragment();
        Bundle allArgs = new Bundle();
        allArgs.putInt("id", -1);
        allArgs.putInt("shopid", Utils.getShopId(getContext()));
        allFragment.setArguments(allArgs);
        list.add(allFragment);
        title.add("全部");
        // A JSON error on one entry is printed and the loop continues with the next entry.
        for (int i = 0; i < name_jsonArray.length(); i++) {
            try {
                Fragment typeFragment = new YIShopCityItemFragment();
                Bundle typeArgs = new Bundle();
                typeArgs.putInt("id", name_jsonArray.getJSONObject(i).getInt("ID"));
                typeArgs.putInt("shopid", Utils.getShopId(getContext()));
                typeFragment.setArguments(typeArgs);
                list.add(typeFragment);
                title.add(name_jsonArray.getJSONObject(i).getString("TypeName"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // setupWithViewPager is repeated after refresh so the tabs are rebuilt from the new
        // titles.
        if (pagerAdapter != null) {
            pagerAdapter.refresh(list, title);
            mTabLayout.setupWithViewPager(vp_pager22);
        }
        // Keeps one page on each side of the current page alive, and the pager goes back to the
        // first tab after every rebuild.
        vp_pager22.setOffscreenPageLimit(1);
        vp_pager22.setCurrentItem(0);

    }

    /**
     * Shows the cart popup just above the activity's tab host and reloads the cart from the
     * server; the host activity must contain a TabFragment with the id android.R.id.tabhost.
     */
    private void showBuyCarPOP(View v) {
        // If the popup is already showing, nothing happens, so repeated taps send no extra cart
        // request.
        if (!buy_Car_Pw.isShowing()) {
            int[] location = new int[2];
            TabFragment tabHost = (TabFragment) getActivity().findViewById(android.R.id.tabhost);
            tabHost.getLocationOnScreen(location);
            // Puts the popup's top edge at the tab host's top minus the popup height, so it sits
            // directly above the tabs. Example: a tab host top at y 1700 and a popup height of 960
            // place the popup at y 740.
            buy_Car_Pw.showAtLocation(tabHost, Gravity.NO_GRAVITY, location[0], location[1] - buy_Car_Pw.getHeight());
            pop_top_buy_car_tv.setText(tv_car_count.getText().toString());
            // The badge text is copied first so the popup shows a count at once; shopData then
            // replaces it with the server's total.
            shopData();
        }
    }

    /**
     * Last full cart response; it is passed as a string to the payment screens.
     */
    JSONObject shopcarobject;

    /**
     * Lets other code set the checkout threshold and cart snapshot directly; the next successful
     * shopData response overwrites both.
     */
    public void setDelivemoney(double delivemoney, JSONObject object) {
        this.delivemoney = delivemoney;
        this.shopcarobject = object;
        Utils.sysout(delivemoney);
    }

    /**
     * 根据定位城市获取店铺
     */
    private void uddatashop() {
        // Resolves the saved city name to city and shop ids, adding memberid only when logged in.
        // With no saved city the dialog is closed and the city picker opens with request code 0,
        // whose result reruns initData; otherwise the name is posted and the response records the
        // ids.
        HashMap<String, String> params = new HashMap<>();
        if (Utils.isLogin(getContext())) {
            params.put("memberid", "" + Utils.getLoginId(getContext()));
        }
        // The city name is read from the sp_config preferences under city_str, and an empty value
        // counts as no located city.
        if (Utils.isEmpty(getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""))) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Utils.showToast(getContext(), "未定位城市,请切换城市");
            Intent intent = new Intent(getContext(), CityChangeActivity.class);
            startActivityForResult(intent, 0);
        } else {
            params.put("cityname", "" + getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("city_str", ""));
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//user/getcity", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The cart reload is queued before the arrays are parsed, so it is sent
                        // even if the parsing below throws.
                        shopData();
                        JSONArray cityarray = jsonObject.getJSONArray("city");
                        JSONArray xiaoyuanarray = jsonObject.getJSONArray("xiaoyuan");
                        JSONArray shequarray = jsonObject.getJSONArray("shequ");
                        // An empty city array opens the city picker with request code 0, but the
                        // shop ids below are still written.
                        if (cityarray.length() == 0) {
                            Utils.showToast(getContext(), "定位城市未开通服务,请切换城市");
                            Intent intent = new Intent(getContext(), CityChangeActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                            // Only the first city entry is used; its ID1 and ID2 are stored as
                            // strings.
                            editor.putString("city_id_1", "" + cityarray.getJSONObject(0).getInt("ID1"));
                            editor.putString("city_id_2", "" + cityarray.getJSONObject(0).getInt("ID2"));
                            editor.commit();
                        }
                        // The first entries of xiaoyuan and shequ set shop_id_1 and shop_id_2,
                        // both in the application statics and in preferences; an empty array
                        // stores -1 for that slot, and only xiaoyuan also stores a schoolname.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                        if (xiaoyuanarray.length() != 0) {
                            MineApplication.shop_id_1 = xiaoyuanarray.getJSONObject(0).getInt("ID");
                            editor.putInt("shop_id_1", xiaoyuanarray.getJSONObject(0).getInt("ID"));
                            editor.putString("shop_id_school_1", xiaoyuanarray.getJSONObject(0).getString("schoolname"));
                        } else {
                            MineApplication.shop_id_1 = -1;
                            editor.putInt("shop_id_1", -1);
                        }
                        if (shequarray.length() != 0) {
                            MineApplication.shop_id_2 = shequarray.getJSONObject(0).getInt("ID");
                            editor.putInt("shop_id_2", shequarray.getJSONObject(0).getInt("ID"));
                        } else {
                            MineApplication.shop_id_2 = -1;
                            editor.putInt("shop_id_2", -1);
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
            // The dialog is shown only when a request is actually sent; the no-city branch above
            // closes it instead.
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        }
    }

    JSONArray shop_car_jsonArray;
    JSONObject shop_jsonObject;

    /**
     * 购物车接口
     */
    public void shopData() {
        // Loads the logged-in member's cart, rebuilds the popup list with a fresh adapter, and
        // recomputes the item count and total price from scratch. It runs from uddatashop's
        // response and each time the popup opens.
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shoppingcart/List", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only Flag 1 updates the cart; any other flag keeps the previous list and
                    // totals, and the dialog is still closed above.
                    if (jsonObject.getInt("Flag") == 1) {
                        shopcarobject=jsonObject;
                        // Overwrites any threshold or cart object set earlier through
                        // setDelivemoney.
                        delivemoney = jsonObject.getDouble("delivemoney");
                        Utils.sysout(delivemoney);
                        shop_car_jsonArray = jsonObject.getJSONArray("data");
                        shopCarListAdapter = new ShopCarListAdapter(shop_car_jsonArray, getActivity(), YiShopCityFragment.this);
                        shopCarListAdapter.setOnItemChildViewClickListener(YiShopCityFragment.this);
                        shop_car_rv.setAdapter(shopCarListAdapter);
                        // The count is the sum of GoodCount, and the price is the sum of Price
                        // times GoodCount. Example: one line at 2.5 x 2 and one at 4.0 x 1 give
                        // count 3 and price 9.0, shown as "3" and "9.0".
                        int count = 0;
                        double price = 0;
                        for (int i = 0; i < shop_car_jsonArray.length(); i++) {
                            JSONObject object = shop_car_jsonArray.getJSONObject(i);
                            count = count + object.getInt("GoodCount");
                            price = price + (object.getDouble("Price") * object.getInt("GoodCount"));
                        }
                        // The same totals go to the bottom bar and to the popup header and price,
                        // so both show the same values.
                        tv_car_count.setText("" + count);
                        pop_top_buy_car_tv.setText("" + count);
                        tv_car_price.setText("" + price);
                        tv_car_price2.setText("" + price);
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
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * 购物车数量\金额增减
     */
    public void jiaupdata(final int position, final String count, final double price, final int i) {
        // Sends a new quantity for one cart line and, on success, shifts the shown totals by one
        // unit instead of reloading the cart. position indexes the adapter's rows, count is the
        // new quantity as text, price is one unit's price, and i == 1 means increase while any
        // other value means decrease.
        try {
            // Parameters go in a sorted map, and goodCount is URL-encoded with the platform
            // default charset before sending.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("goodCount", URLEncoder.encode(count));
            params.put("memberid", "" + Utils.getLoginId(getContext()));
            params.put("shopid", "" + Utils.getShopId(getContext()));
            // Reading GoodID or ID from the row can throw JSONException; the outer catch prints
            // it, and no request is sent.
            params.put("GoodID", "" + shopCarListAdapter.getItem(position).getInt("GoodID"));
            params.put("Id", "" + shopCarListAdapter.getItem(position).getInt("ID"));
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shoppingcart/update", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Flags 1 and 2 both count as success; any other flag shows the server's
                        // Error text and leaves the totals unchanged.
                        if (jsonObject.getInt("Flag") == 1 || jsonObject.getInt("Flag") == 2) {
                            if (i == 1) {
                                // Totals are parsed back from the TextViews and moved by one unit.
                                // Example: popup count "3" and price "9.0", with price 2.5 and i
                                // == 1, become "4" and "11.5". The bottom-bar count is not changed
                                // here; the dismiss listener copies it over when the popup closes.
                                pop_top_buy_car_tv.setText("" + (Integer.parseInt(pop_top_buy_car_tv.getText().toString()) + 1));
                                tv_car_price.setText("" + (Double.parseDouble(tv_car_price.getText().toString()) + (price)));
                                tv_car_price2.setText("" + (Double.parseDouble(tv_car_price2.getText().toString()) + price));
                            } else {
                                pop_top_buy_car_tv.setText("" + (Integer.parseInt(pop_top_buy_car_tv.getText().toString()) - 1));
                                tv_car_price.setText("" + (Double.parseDouble(tv_car_price.getText().toString()) - price));
                                tv_car_price2.setText("" + (Double.parseDouble(tv_car_price2.getText().toString()) - price));
                            }
                            // The adapter changes its own row text to the new quantity.
                            shopCarListAdapter.switchText(count, position);
                        } else {
                            Utils.showToast(getContext(), jsonObject.getString("Error"));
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
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化PopupWindow
     */
    private void initBuyCarPOP(int resId) {
        // Builds the cart popup once: full width, half the display height, closed by touches
        // outside it, with listeners for checkout, closing and clearing the cart.
        buy_Car_Pv = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
        buy_Car_Pw = new PopupWindow(buy_Car_Pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buy_Car_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        buy_Car_Pw.setOutsideTouchable(true);
        // The height comes from the default display. Example: a display 1920 pixels high gives a
        // popup 960 pixels high.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        buy_Car_Pw.setHeight(height / 2);
        buy_Car_Pw.setAnimationStyle(R.style.AnimTop1);
        shop_car_rv = (RecyclerView) buy_Car_Pv.findViewById(R.id.shop_car_rv);
        pop_top_buy_car_tv = (TextView) buy_Car_Pv.findViewById(R.id.pop_top_buy_car_tv);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shop_car_rv.setLayoutManager(linearLayoutManager);
        pop_top_buy_car_tv = (TextView) buy_Car_Pv.findViewById(R.id.pop_top_buy_car_tv);
        TextView tv_go_pay_money = (TextView) buy_Car_Pv.findViewById(R.id.tv_go_pay_money);
        // The popup layout reuses the id tv_car_price, so this lookup in the popup view finds the
        // popup's own price label, separate from tv_car_price in the fragment view.
        tv_car_price2 = (TextView) buy_Car_Pv.findViewById(R.id.tv_car_price);
        ll_delete = (LinearLayout) buy_Car_Pv.findViewById(R.id.ll_delete);
        pop_top_buy_car = (RelativeLayout) buy_Car_Pv.findViewById(R.id.pop_top_buy_car);
        // Checkout reads the bottom-bar count and price. A count of 0 only shows a toast.
        // Otherwise a total below delivemoney opens PayMoneyDeTailsFirstActivity and any other
        // total opens PayMoneyDeTailsSecondActivity, both with request code 4 and the shop and
        // cart JSON as extras. Example: a threshold of 20.0 with a total of 15.0 picks the first
        // screen; a total of 20.0 picks the second. Both need shop_jsonObject and shopcarobject to
        // be loaded.
        tv_go_pay_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(tv_car_count.getText().toString()) == 0) {
                    Utils.showToast(getContext(), "购物车为空");
                } else {
                    double price = Double.parseDouble(tv_car_price.getText().toString());
                    if (price < delivemoney) {
                        Intent intent = new Intent(getActivity(), PayMoneyDeTailsFirstActivity.class);
                        intent.putExtra("data", shop_jsonObject.toString());
                        intent.putExtra("delivemoney", "" + delivemoney);
                        intent.putExtra("shopcarobject", shopcarobject.toString());
                        startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent(getActivity(), PayMoneyDeTailsSecondActivity.class);
                        intent.putExtra("data", shop_jsonObject.toString());
                        intent.putExtra("delivemoney", "" + delivemoney);
                        intent.putExtra("shopcarobject", shopcarobject.toString());
                        startActivityForResult(intent, 4);
                    }
                    // Closing the popup runs the dismiss listener, which copies the popup count to
                    // the bottom bar.
                    buy_Car_Pw.dismiss();
                }
            }
        });
        pop_top_buy_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_Car_Pw.dismiss();
            }
        });
        // Clearing asks for confirmation first; only the positive button sends the delete-all
        // request, and the negative button just closes the dialog.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("确定清空购物车?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteShopCar();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }

            // Deletes every cart line for the member. On Flag 1 the popup count and both prices
            // are set to 0 and the popup closes, and its dismiss listener then sets the bottom-bar
            // count to 0 as well.
            private void DeleteShopCar() {
                HashMap<String, String> params = new HashMap<>();
                params.put("memberid", "" + Utils.getLoginId(getContext()));
                CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shoppingcart/DeleteAll", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (jsonObject.getInt("Flag") == 1) {
                                pop_top_buy_car_tv.setText("0");
                                tv_car_price.setText("0");
                                tv_car_price2.setText("0");
                                buy_Car_Pw.dismiss();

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
                dialog.show();
                MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
            }
        });
        // Shows the bottom bar again, since it was hidden when the popup opened, and copies the
        // popup count, which jiaupdata and DeleteShopCar keep current, back to the bar.
        buy_Car_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_car_count.setText(pop_top_buy_car_tv.getText().toString());
                bottom_buy_car.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                Log.i("----", "onDismiss");

            }
        });
        // Because it is focusable, the popup takes input focus and key events while it is shown.
        buy_Car_Pw.update();
        buy_Car_Pw.setTouchable(true);
        buy_Car_Pw.setFocusable(true);
    }

    /**
     * Starts the load chain. With no selected shop (id -1), the content is hidden, the empty-state
     * panel is shown and the header gets placeholder texts. Otherwise the shop record is requested
     * with the shop id and ctypeid, plus memberid when logged in.
     */
    private void initData() {
        if (Utils.getShopId(getContext()) == -1) {
            all_content.setVisibility(View.GONE);
            no_content.setVisibility(View.VISIBLE);
            tv_build_name.setText("");
            tv_shop_name.setText("蚁商城");
            tv_floor_name.setText("请选择");
            if (Utils.getCtypeId(getContext()) == 1) {
                tv_floor_name.setText("请选择");
            } else if (Utils.getCtypeId(getContext()) == 2) {
                tv_floor_name.setText("请选择");
            }
        } else {
            all_content.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("shopid", "" + Utils.getShopId(getContext()));
            if (Utils.isLogin(getContext())) {
                params.put("memberid", "" + Utils.getLoginId(getContext()));
            }
            params.put("ctypeid", "" + Utils.getCtypeId(getContext()));
            CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/AntShop", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The loaded shop id is stored locally and in an application static before
                        // parsing, so both are set even if parsing fails.
                        temp_shop_id = Utils.getShopId(getContext());
                        MineApplication.shop_id_temp = Utils.getShopId(getContext());
                        // Only the first element of data is used as the shop record, and
                        // shopDataManage reads it through this field rather than through its
                        // argument.
                        shop_jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                        // The whole raw response is cached in preferences as shop_id_TEMP.
                        editor.putString("shop_id_TEMP", jsonObject.toString());
                        editor.commit();
                        // The dialog stays up here; on the normal path the chained requests show
                        // it again, and the cart response in shopData finally closes it.
                        shopDataManage(jsonObject);
                    } catch (Exception e) {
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
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
        }

    }

    /**
     * 商家信息
     */
    private void shopDataManage(JSONObject jsonObject) throws JSONException {
        // Fills the header from shop_jsonObject, while jsonObject, the full response, supplies
        // only fullmoney and sendmoney. A missing key throws JSONException to initData's handler,
        // which leaves later fields unset and the category request unsent. Ends by requesting the
        // category list.
        iv_icon.setImageUrl("http://api.store.example/" + shop_jsonObject.getString("Logo"), MineApplication.getInstance().getImageLoader());
        ll_head.bringToFront();
        // ctype 1 and ctype 2 keep their ids in separate application statics and show different
        // fields: ctype 1 shows Lay and Build, and ctype 2 shows Build and xiaoquname. An empty
        // CityID string is stored as -1.
        if (Utils.getCtypeId(getContext()) == 1) {
            MineApplication.shop_city_id = Utils.isEmpty(shop_jsonObject.getString("CityID")) ? -1 : shop_jsonObject.getInt("CityID");
            MineApplication.shop_school_id = shop_jsonObject.getInt("University");
            MineApplication.shop_build_id = shop_jsonObject.getInt("BuildID");
            tv_floor_name.setText(Utils.isEmpty(shop_jsonObject.getString("Lay")) ? "" : shop_jsonObject.getString("Lay"));
            tv_build_name.setText(Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" : shop_jsonObject.getString("Build"));
        } else if (Utils.getCtypeId(getContext()) == 2) {
            MineApplication.socitey_shop_city_id = Utils.isEmpty(shop_jsonObject.getString("CityID")) ? -1 : shop_jsonObject.getInt("CityID");
            MineApplication.socitey_shop_socitey_id = shop_jsonObject.getInt("University");
            tv_floor_name.setText(Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" : shop_jsonObject.getString("Build"));
            tv_build_name.setText(Utils.isEmpty(shop_jsonObject.getString("xiaoquname")) ? "" : shop_jsonObject.getString("xiaoquname"));
        }
        tv_shop_name.setText(shop_jsonObject.getString("Name1"));
        tv_notice.setText(shop_jsonObject.getString("Notice"));
        tv_person_name.setText(Utils.isEmpty(shop_jsonObject.getString("Name")) ? "" : shop_jsonObject.getString("Name"));
        // The label depends on the shop's own CTypeID, with an empty value treated as 1, and on
        // its Type; Type 1 in either branch also hides the floor name.
        if (Utils.isEmpty(shop_jsonObject.getString("CTypeID"))||shop_jsonObject.getInt("CTypeID")==1) {
            if (shop_jsonObject.getInt("Type") == 1) {
                tv_person_type.setText("层主");
                tv_floor_name.setVisibility(View.GONE);
            } else if (shop_jsonObject.getInt("Type") == 2) {
                tv_person_type.setText("楼主");
            }
        }else  if (shop_jsonObject.getInt("CTypeID")==2) {
            if (shop_jsonObject.getInt("Type") == 1) {
                tv_person_type.setText("楼主");
                tv_floor_name.setVisibility(View.GONE);
            } else if (shop_jsonObject.getInt("Type") == 2) {
                tv_person_type.setText("社主");
            }
        }
        tv_phone.setText(Utils.isEmpty(shop_jsonObject.getString("Tel")) ? "" : shop_jsonObject.getString("Tel"));
        if (Utils.isEmpty(shop_jsonObject.getString("WeiXin"))) {
            tv_weixin.setText("");
        } else {
            tv_weixin.setText(shop_jsonObject.getString("WeiXin"));
        }
        if (Utils.getCtypeId(getContext()) == 1) {
            // The conditional binds more loosely than +, so an empty Build gives an empty address;
            // otherwise Build, Lay and RoomNum are joined without separators. The ctype 2 branch
            // works the same way with xiaoquname first.
            tv_adress.setText(
                    Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" : shop_jsonObject.getString("Build")
                            + (Utils.isEmpty(shop_jsonObject.getString("Lay")) ? "" : shop_jsonObject.getString("Lay")) + (Utils.isEmpty(shop_jsonObject.getString("RoomNum")) ? "" : shop_jsonObject.getString("RoomNum")));
        } else if (Utils.getCtypeId(getContext()) == 2) {
            tv_adress.setText(
                    Utils.isEmpty(shop_jsonObject.getString("xiaoquname")) ? "" : shop_jsonObject.getString("xiaoquname") + (Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" : shop_jsonObject.getString("Build")) + (Utils.isEmpty(shop_jsonObject.getString("RoomNum")) ? "" : shop_jsonObject.getString("RoomNum")));
        }
        tv_time.setText(shop_jsonObject.getString("BusinessTime"));
        // The spend-and-bonus amounts come from the outer response, not from the shop record.
        tv_send.setText("单次消费满" + jsonObject.getString("fullmoney") + "元送" + jsonObject.getString("sendmoney") + "元");
        tv_regent.setText(shop_jsonObject.getString("DistributeRange"));
        // finalstate is optional. When it is present, 0 selects one status text and any other
        // value selects the other; when it is absent, the previous text stays.
        if (shop_jsonObject.has("finalstate")) {
            tv_state.setText(shop_jsonObject.getInt("finalstate") == 0 ? "歇业" : "营业中");
        }
        iv_icon.setImageUrl("http://api.store.example/" + shop_jsonObject.getString("Logo"), MineApplication.getInstance().getImageLoader());
        initNameData();
    }

    /**
     * 商品分类列表
     */
    private void initNameData() {

        // Requests the shop's categories as a JSON array; the response first starts uddatashop,
        // then stores the array and rebuilds the tabs.
        HashMap<String, String> params = new HashMap<>();
        params.put("Shopid", "" + Utils.getShopId(getContext()));
        params.put("ctypeid", "" + Utils.getCtypeId(getContext()));
        CustomRequestJsonArray request = new CustomRequestJsonArray(Request.Method.POST,
                "http://api.store.example//ShopOrder/GoodTypeList", params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    // uddatashop runs before name_jsonArray is set, so if it throws, the tabs are
                    // not rebuilt.
                    uddatashop();
                    name_jsonArray = jsonArray;
                    getListFragment();
                } catch (Exception e) {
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
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * Loading starts each time the view is created; with the cached view this reruns initData
     * without inflating again.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Opens SelectSchoolActivity or SelectCommunityActivity, by ctype, with request code 1 when no
     * shop is chosen; otherwise it reloads.
     */
    private void check() {
        if (Utils.getShopId(getContext()) == -1) {
            if (Utils.getCtypeId(getContext()) == 1) {
                Intent intent = new Intent(getContext(), SelectSchoolActivity.class);
                startActivityForResult(intent, 1);
            } else if (Utils.getCtypeId(getContext()) == 2) {
                Intent intent = new Intent(getContext(), SelectCommunityActivity.class);
                startActivityForResult(intent, 1);
            }
        } else {
            initData();
        }
    }

    /**
     * On success, each request code reloads the shop through initData. Code 0, from the city and
     * place pickers, also accepts result code 2; code 1 reloads with whatever shop id is now set;
     * code 2 follows login, and code 4 follows the order list and payment screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(YiShopCityFragment.class.getName(), "" + resultCode);
        if (requestCode == 0) {
            if (getActivity().RESULT_OK == resultCode || resultCode == 2) {
                initData();
            }
        }
        if (requestCode == 1) {
            if (getActivity().RESULT_OK == resultCode) {
                if (Utils.getShopId(getContext()) != -1) {
                    initData();
                } else {//未设置快送楼或小区
                    initData();
                }
            }
        }
        if (requestCode == 2) {
            if (getActivity().RESULT_OK == resultCode) {
                initData();
            }
        }
        if (requestCode == 4) {
            if (getActivity().RESULT_OK == resultCode) {
                initData();
            }
        }
    }

    @Override
    public void onItemChildViewClickListener(int resId, int position) {

    }

    /**
     * Header and bottom-bar clicks. The order-list, cart and checkout buttons need a login;
     * without one, the login screen opens with request code 2 so that a successful login reloads
     * this fragment.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_action:
                    if (Utils.isLogin(getContext())) {
                        Intent intent = new Intent(getActivity(), MineOrderListActivity.class);
                        startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Utils.showToast(getContext(), "请先登录");
                        startActivityForResult(intent, 2);
                    }
                    break;
            /*
            购物车按钮
             */
                case R.id.bottom_buy_car:
                    // The bottom bar is hidden before the popup opens, and the popup's dismiss
                    // listener shows it again.
                    if (Utils.isLogin(getContext())) {
                        bottom_buy_car.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.INVISIBLE);
                        showBuyCarPOP(ll_bottom);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Utils.showToast(getContext(), "请先登录");
                        startActivityForResult(intent, 2);
                    }
                    break;
            /*
            去结账
             */
                case R.id.tv_go_pay_money:
                    // The bottom-bar checkout button only opens the cart popup; the actual
                    // checkout is done by the popup's own button.
                    if (Utils.isLogin(getContext())) {
                        bottom_buy_car.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.INVISIBLE);
                        showBuyCarPOP(ll_bottom);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        Utils.showToast(getContext(), "请先登录");
                        startActivityForResult(intent, 2);
                    }
                    break;
                // Opens the picker for the current ctype with request code 0; any other ctype does
                // nothing.
                case R.id.tv_go:
                    if (Utils.getCtypeId(getContext()) == 1) {
                        Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
                        startActivityForResult(intent, 0);
                    } else if (Utils.getCtypeId(getContext()) == 2) {
                        Intent intent = new Intent(getActivity(), SelectCommunityActivity.class);
                        intent.putExtra("she", 0);
                        startActivityForResult(intent, 0);
                    }
                    break;
                // Without a shop this works like tv_go. With a shop it opens SelectFloorActivity
                // for the shop's BuildID, or SelectCommunityFloorActivity for its University id
                // and quxianname, through startActivity, so no result comes back here.
                case R.id.ll_select:
                    if (Utils.getShopId(getContext()) == -1) {
                        if (Utils.getCtypeId(getContext()) == 1) {
                            Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
                            startActivityForResult(intent, 0);
                        } else if (Utils.getCtypeId(getContext()) == 2) {
                            Intent intent = new Intent(getActivity(), SelectCommunityActivity.class);
                            intent.putExtra("she", 0);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        if (Utils.getCtypeId(getContext()) == 1) {
                            Intent intent = new Intent(getActivity(), SelectFloorActivity.class);
                            intent.putExtra("shop", 0);
                            // Needs shop_jsonObject to be loaded; reading its keys can throw
                            // JSONException, which is caught below.
                            intent.putExtra("build_id", "" + shop_jsonObject.getInt("BuildID"));
                            intent.putExtra("build_name", shop_jsonObject.getString("Build"));
                            startActivity(intent);
                        } else if (Utils.getCtypeId(getContext()) == 2) {
                            Intent intent = new Intent(getActivity(), SelectCommunityFloorActivity.class);
                            intent.putExtra("shop", 0);
                            intent.putExtra("she_id", "" + shop_jsonObject.getInt("University"));
                            intent.putExtra("she_name", shop_jsonObject.getString("quxianname"));
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every queued request tagged with this class name, the tag all requests here use,
        // so no response handler runs after destruction.
        MineApplication.getInstance().getRequestQueue().cancelAll(getClass().getName());
        super.onDestroy();
    }

    /**
     * Public hook that reloads the whole chain starting from initData.
     */
    public void updateTotalPrice() {
        Log.e("tag", "tag");
        initData();
    }

    /**
     * Pager adapter over the fragment's shared page and title lists.
     */
    public class OrderPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> data = new ArrayList<>();
        List<String> datatitle = new ArrayList<>();

        /**
         * Keeps references to the given lists rather than copying them.
         */
        public OrderPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> title) {
            super(fm);
            data = list;
            datatitle = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datatitle.get(position);
        }

        /**
         * Swaps in the lists and notifies the pager; with the lists that getListFragment passes,
         * the references stay the same and only the notification matters.
         */
        public void refresh(List<Fragment> list, List<String> title) {
            this.data = list;
            this.datatitle = title;
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager discard and recreate every page on each
         * notifyDataSetChanged, so rebuilt categories replace the old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returning null saves no page state, so pages are not restored from saved fragment state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
