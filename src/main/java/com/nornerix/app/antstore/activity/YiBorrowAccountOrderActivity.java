/*
 * Shows a two-tab bill screen: a ViewPager holds a withdrawal-bill fragment at index 0 and a
 * repayment-bill fragment at index 1. Above the pager, each tab has a label and an underline.
 * Tapping a label and swiping both end in changeItem, which recolours the labels, shows one
 * underline and moves the pager only when it has to. This keeps the tab header and the visible
 * page in step, whichever way the user switches.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.fragment.YIBorrowBackMoneyOrderFragment;
import com.nornerix.app.antstore.fragment.YIBorrowGainMoneyOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 蚁借借—想取现账单
 */
public class YiBorrowAccountOrderActivity extends BaseActivity {
    TextView tv_quxian,tv_huankuan;
    View view_quxian, view_huankuan;
    ViewPager vp_pager;
    MPagerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_borrow_accout_order);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("蚁借借账单");
        tv_quxian = (TextView)findViewById(R.id.tv_quxian);
        tv_quxian.setOnClickListener(this);
        tv_huankuan = (TextView)findViewById(R.id.tv_huankuan);
        tv_huankuan.setOnClickListener(this);
        view_quxian = findViewById(R.id.view_quxian);
        view_huankuan = findViewById(R.id.view_huankuan);
        vp_pager = (ViewPager)findViewById(R.id.vp_pager);
        adapter = new MPagerAdapter(getSupportFragmentManager());
        vp_pager.setAdapter(adapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe reaches here after the pager has already moved, so changeItem only
                // repaints the tab header and its getCurrentItem check skips setCurrentItem.
                changeItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already starts on page 0, so this call does not fire onPageSelected and
        // changeItem does not run here.
        vp_pager.setCurrentItem(0);
    }
    /**
     * Position 0 selects the withdrawal tab and any other value selects the repayment tab. The
     * selected tab gets red text and a visible underline. The other gets black text and an
     * INVISIBLE underline, which keeps its space.
     */
    void changeItem(int position){
        if(position==0){
            tv_quxian.setTextColor(getResources().getColor(R.color.text_red));
            view_quxian.setVisibility(View.VISIBLE);
            tv_huankuan.setTextColor(getResources().getColor(R.color.text_black));
            view_huankuan.setVisibility(View.INVISIBLE);
        }else {
            tv_huankuan.setTextColor(getResources().getColor(R.color.text_red));
            view_huankuan.setVisibility(View.VISIBLE);
            tv_quxian.setTextColor(getResources().getColor(R.color.text_black));
            view_quxian.setVisibility(View.INVISIBLE);
        }
        // A label tap from page 1 to 0 passes this check and moves the pager. Its onPageSelected
        // then calls changeItem(0) again, but by then the current item is 0, so this guard stops
        // the loop there.
        if(vp_pager.getCurrentItem()!=position){
            vp_pager.setCurrentItem(position);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back arrow closes the screen, and the two labels switch tabs through the same changeItem
     * path as swiping.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_quxian:
                changeItem(0);
                break;
            case R.id.tv_huankuan:
                changeItem(1);
                break;
        }
    }
    public class MPagerAdapter extends FragmentPagerAdapter {
        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The empty body replaces FragmentPagerAdapter's default, so fragments the pager lets go
         * of are not detached by the adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment of each type is built on every call, and only the one at position is
            // returned. The pager asks for one only when the FragmentManager holds no fragment for
            // that position yet.
            List<Fragment> list = new ArrayList<>();
            list.add(new YIBorrowGainMoneyOrderFragment());
            list.add(new YIBorrowBackMoneyOrderFragment());
            return list.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two entries built in getItem and the two tab labels
            // handled by changeItem.
            return 2;
        }
    }
}
