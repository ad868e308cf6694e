/*
 * Shows the logged-in shop's profile header and a tab for each of its goods categories. onCreate
 * binds the views and calls initData, which posts the shop id and a type id to load the shop
 * record and fill the header. Handling that response always chains into initNameData, even when
 * parsing throws, so the category request starts only after the shop request. The category
 * response rebuilds the shared fragment and title lists through getListFragment and attaches a
 * fresh OrderPagerAdapter to the pager linked with the TabLayout. The inherited progress dialog is
 * shown before each request and dismissed by the category response or by either error listener.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.YIShopCityItemFragment;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_shop_new);
        inflater = getLayoutInflater();
        mTabLayout = (TabLayout) findViewById(R.id.tl);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager3);

        // Tapping a tab moves the pager to the same index, so tab positions and page positions
        // must match.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ll_head = (FrameLayout) findViewById(R.id.ll_head);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_person_type = (TextView) findViewById(R.id.tv_person_type);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_regent = (TextView) findViewById(R.id.tv_regent);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        // The default and error images are the same placeholder, so a missing or failed logo shows
        // the same picture as one still loading.
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        // Gives the view the shared loader before the real logo URL is known; initData sets the
        // actual URL once the shop record arrives.
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        // Raises the header above its sibling views in the FrameLayout's drawing order; this is
        // repeated after the logo is set.
        ll_head.bringToFront();

        findViewById(R.id.iv_back).setOnClickListener(this);
        initData();
    }

    LayoutInflater inflater;
    TabLayout mTabLayout;
    ViewPager vp_pager;
    FrameLayout ll_head;
    TextView tv_shop_name, tv_notice, tv_person_name, tv_person_type, tv_phone, tv_weixin, tv_adress, tv_time, tv_regent, tv_state, tv_send;
    RoundImageView iv_icon;

    /**
     * Holds the first element of the response's data array, that is, the shop record the header is
     * built from.
     */
    JSONObject shop_jsonObject;

    /**
     * Both ids come from the stored login, not from the intent, so the screen always previews the
     * logged-in shop.
     */
    private void initData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getLoginShopId(getContext()));
        // Integer division maps the login type to a type id, for example 2 or 3 becomes 1 and 4 or
        // 5 becomes 2.
        params.put("ctypeid", "" + Utils.getLoginType(getContext()) / 2);
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://shopapi.example//shop/AntShop", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only index 0 is read, and an empty data array throws here, skipping
                            // straight to the catch block.
                            shop_jsonObject = response.getJSONArray("data").getJSONObject(0);

                            iv_icon.setImageUrl("http://shopapi.example/" + shop_jsonObject.getString("Logo"), MineApplication.getInstance().getImageLoader());
                            ll_head.bringToFront();
                            tv_shop_name.setText(shop_jsonObject.getString("Name1"));
                            tv_notice.setText(shop_jsonObject.getString("Notice"));
                            tv_person_name.setText(shop_jsonObject.getString("Name"));
                            // The role label depends on both CTypeID and Type: CTypeID 1 with Type
                            // 2 and CTypeID 2 with Type 1 give the same label, and any other pair
                            // leaves the text untouched.
                            if (shop_jsonObject.getInt("CTypeID") == 1) {
                                if (shop_jsonObject.getInt("Type") == 1) {
                                    tv_person_type.setText("层主");
                                } else if (shop_jsonObject.getInt("Type") == 2) {
                                    tv_person_type.setText("楼主");
                                }
                            } else if (shop_jsonObject.getInt("CTypeID") == 2) {
                                if (shop_jsonObject.getInt("Type") == 1) {
                                    tv_person_type.setText("楼主");
                                } else if (shop_jsonObject.getInt("Type") == 2) {
                                    tv_person_type.setText("社主");
                                }
                            }
                            tv_phone.setText(shop_jsonObject.getString("Tel"));

                            // An empty WeiXin value clears the field instead of showing the raw
                            // value.
                            if (Utils.isEmpty(shop_jsonObject.getString("WeiXin"))) {
                                tv_weixin.setText("");
                            } else {
                                tv_weixin.setText(shop_jsonObject.getString("WeiXin"));
                            }

                            // The address format is chosen from the local login type, not from
                            // CTypeID in the response: 1 joins Build, Lay and RoomNum, and 2 joins
                            // xiaoquname, Build and RoomNum. If the first part is empty the whole
                            // address is blank, while later empty parts are just skipped, so Build
                            // "A", Lay "" and RoomNum "101" gives "A101".
                            if (Utils.getLoginType(getContext()) / 2 == 1) {
                                tv_adress.setText(
                                        Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" :
                                                shop_jsonObject.getString("Build") + (Utils.isEmpty(shop_jsonObject.getString("Lay")) ? "" :
                                                        shop_jsonObject.getString("Lay")) + (Utils.isEmpty(shop_jsonObject.getString("RoomNum")) ? "" :
                                                        shop_jsonObject.getString("RoomNum")));
                            } else if (Utils.getLoginType(getContext()) / 2 == 2) {
                                tv_adress.setText(
                                        Utils.isEmpty(shop_jsonObject.getString("xiaoquname")) ? "" :
                                                shop_jsonObject.getString("xiaoquname") + (Utils.isEmpty(shop_jsonObject.getString("Build")) ? "" :
                                                        shop_jsonObject.getString("Build")) + (Utils.isEmpty(shop_jsonObject.getString("RoomNum")) ? "" :
                                                        shop_jsonObject.getString("RoomNum")));
                            }

                            tv_time.setText(shop_jsonObject.getString("BusinessTime"));
                            tv_regent.setText(shop_jsonObject.getString("DistributeRange"));
                            // The spend and gift amounts are read from the top level of the
                            // response, not from the shop record.
                            tv_send.setText("单次消费满" + response.getString("fullmoney") + "元送" + response.getString("sendmoney") + "元");

                            // Without a finalstate key the status keeps its layout text, and any
                            // value other than 0 counts as open.
                            if (shop_jsonObject.has("finalstate")) {
                                tv_state.setText(shop_jsonObject.getInt("finalstate") == 0 ? "歇业" : "营业中");
                            }
                            initNameData();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Calling initNameData here too means a missing or badly typed field
                            // still lets the tabs load; header fields after the failing one stay
                            // unset.
                            initNameData();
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
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());
    }

    /**
     * The raw category array from the last response, read by getListFragment.
     */
    JSONArray name_jsonArray;

    OrderPagerAdapter adapter;

    /**
     * Sends the same shop and type ids as initData, but under the key Shopid.
     */
    private void initNameData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Shopid", "" + Utils.getLoginShopId(getContext()));
        params.put("ctypeid", "" + Utils.getLoginType(getContext()) / 2);
        CustomRequestJsonArray customRequestJsonArray = new CustomRequestJsonArray(Request.Method.POST, "http://shopapi.example//ShopOrder/GoodTypeList", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            name_jsonArray = response;
                            // Both lists are cleared before they are rebuilt, so a repeated
                            // response replaces the tabs instead of adding to them.
                            list.removeAll(list);
                            ListTitle.removeAll(ListTitle);
                            getListFragment();
                            vp_pager.setOffscreenPageLimit(1);
                            // A new adapter is built each time so the pager picks up the rebuilt
                            // lists.
                            adapter = new OrderPagerAdapter(getSupportFragmentManager());
                            vp_pager.setAdapter(adapter);
                            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            // Linking the TabLayout creates one tab per page, titled through
                            // getPageTitle.
                            mTabLayout.setupWithViewPager(vp_pager);
                        } catch (Exception e) {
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
        MineApplication.getInstance().addToRequestQueue(customRequestJsonArray, getClass().getName());
    }

    /**
     * Pages and tab titles are kept in two parallel lists, with index i in one matching index i in
     * the other.
     */
    List<Fragment> list = new ArrayList<>();
    List<String> ListTitle = new ArrayList<>();

    /**
     * Position 0 is always the all tab with id -1, and category i of the array becomes position i
     * + 1.
     */
    private void getListFragment() {
        Fragment allFragment = new YIShopCityItemFragment();
        Bundle allBundle = new Bundle();
        allBundle.putInt("id", -1);
        allBundle.putInt("shopid", Utils.getLoginShopId(getContext()));
        allFragment.setArguments(allBundle);
        list.add(allFragment);
        ListTitle.add("全部");
        // A JSON error on one entry only skips the rest of that entry, and the loop goes on.
        for (int i = 0; i < name_jsonArray.length(); i++) {
            try {
                Fragment fragment = new YIShopCityItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id", name_jsonArray.getJSONObject(i).getInt("ID"));
                bundle.putInt("shopid", Utils.getLoginShopId(getContext()));
                fragment.setArguments(bundle);
                list.add(fragment);
                ListTitle.add(name_jsonArray.getJSONObject(i).getString("TypeName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the pager only when it is on a different page.
     */
    private void changeItem(int position) {
        if (vp_pager.getCurrentItem() != position)
            vp_pager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Reads the activity's lists directly, so whatever getListFragment last built is what the
     * pager shows.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ListTitle.get(position);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list alone, so ListTitle must be at least as
            // long for getPageTitle to work.
            return list.size();
        }

    }
}
