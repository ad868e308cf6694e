/*
 * Lists stock orders in four swipeable tabs, each an InGoodsOrderListFragment that receives an
 * order state code in its "state" argument. The four header TextViews move the pager when clicked.
 * The page listener turns the current tab red and the rest black. When the app-wide
 * MineApplication.refresh flag is set, it also reloads the newly selected page. The fragments are
 * built once in initView and stored in list, which the adapter returns by position.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.InGoodsOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class InGoodsOrderListActivity extends BaseActivity {

    ViewPager vp_pager;
    OrderStateAdapter adapter;

    TextView tv_notPay, tv_payed, tv_sendout, tv_finish;
    /**
     * Holds the four fragments in tab order; the adapter serves these same instances and never
     * creates new ones.
     */
    List<Fragment> list = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("进货订单");
        initView();
    }

    private void initView() {
        tv_notPay = (TextView) findViewById(R.id.tv_notPay);
        tv_payed = (TextView) findViewById(R.id.tv_payed);
        tv_sendout = (TextView) findViewById(R.id.tv_sendout);
        tv_finish = (TextView) findViewById(R.id.tv_finish);

        tv_notPay.setOnClickListener(this);
        tv_payed.setOnClickListener(this);
        tv_sendout.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        for (int i = 0; i < 4; i++) {
            InGoodsOrderListFragment fragment = new InGoodsOrderListFragment();
            Bundle bundle = new Bundle();
            // map the tab index to the order state code
            int state = i;
            // Tabs 0 and 1 keep their index as the state, tab 2 becomes state 5 and tab 3 becomes
            // state 2, giving the codes 0, 1, 5, 2.
            if (state == 2)
                state = 5;

            if (state == 3)
                state = 2;

            bundle.putInt("state", state);
            fragment.setArguments(bundle);
            list.add(fragment);

        }

        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        adapter = new OrderStateAdapter(getSupportFragmentManager());
        vp_pager.setAdapter(adapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Only the page being selected reloads, and the flag is then cleared, so later tab
                // changes do not reload again until it is set once more.
                if (MineApplication.refresh) {//刷新
                    ((InGoodsOrderListFragment) (list.get(position))).ReData();
                    MineApplication.refresh = false;
                }


                // Each case sets all four colors, so the previous tab loses its red whichever tab
                // it was.
                switch (position) {
                    case 0:
                        tv_notPay.setTextColor(getResources().getColor(R.color.text_red));
                        tv_payed.setTextColor(getResources().getColor(R.color.text_black));
                        tv_sendout.setTextColor(getResources().getColor(R.color.text_black));
                        tv_finish.setTextColor(getResources().getColor(R.color.text_black));
                        break;
                    case 1:
                        tv_notPay.setTextColor(getResources().getColor(R.color.text_black));
                        tv_payed.setTextColor(getResources().getColor(R.color.text_red));
                        tv_sendout.setTextColor(getResources().getColor(R.color.text_black));
                        tv_finish.setTextColor(getResources().getColor(R.color.text_black));
                        break;
                    case 2:
                        tv_notPay.setTextColor(getResources().getColor(R.color.text_black));
                        tv_payed.setTextColor(getResources().getColor(R.color.text_black));
                        tv_sendout.setTextColor(getResources().getColor(R.color.text_red));
                        tv_finish.setTextColor(getResources().getColor(R.color.text_black));
                        break;
                    case 3:
                        tv_notPay.setTextColor(getResources().getColor(R.color.text_black));
                        tv_payed.setTextColor(getResources().getColor(R.color.text_black));
                        tv_sendout.setTextColor(getResources().getColor(R.color.text_black));
                        tv_finish.setTextColor(getResources().getColor(R.color.text_red));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already starts on page 0, so selecting it does not fire onPageSelected; the
        // first tab is colored red directly here.
        tv_notPay.setTextColor(getResources().getColor(R.color.text_red));
        vp_pager.setCurrentItem(0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_notPay:
                vp_pager.setCurrentItem(0);
                break;
            case R.id.tv_payed:
                vp_pager.setCurrentItem(1);
                break;
            case R.id.tv_sendout:
                vp_pager.setCurrentItem(2);
                break;
            case R.id.tv_finish:
                vp_pager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Serves the prebuilt fragments from list instead of creating them per position.
     */
    public class OrderStateAdapter extends FragmentStatePagerAdapter {
        public OrderStateAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Leaving out the base removal keeps every fragment that scrolls off screen added, so
         * returning to a tab reuses it as it was.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at four to match the four fragments added to list and the four header tabs.
            return 4;
        }
    }
}
