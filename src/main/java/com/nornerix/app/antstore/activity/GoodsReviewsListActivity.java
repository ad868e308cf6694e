/*
 * Shows the reviews of one goods item in four swipeable tabs: all, good, medium and bad. Each tab
 * is a goodsEvlateFragment that receives the same goods id from the "id" intent extra plus its own
 * "cid" filter. The fragments and tab titles are kept in two parallel lists, matched by index.
 * OrderPagerAdapter serves both lists, and setupWithViewPager builds the tab strip from its page
 * titles.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.fragment.goodsEvlateFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsReviewsListActivity extends BaseActivity {

    ViewPager vp_pager22;
    TabLayout mTabLayout;
    OrderPagerAdapter adapter;
    List<Fragment> list = new ArrayList<>();
    List<String> title = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsreviews_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品评价");
        // May be null if the caller passed no "id" extra; it is forwarded unchanged to every tab.
        String goodid = getIntent().getStringExtra("id");
        vp_pager22 = (ViewPager) findViewById(R.id.vp_pager22);
        mTabLayout = (TabLayout) findViewById(R.id.tl);
        Fragment allFragment = new goodsEvlateFragment();
        Bundle allArgs = new Bundle();
        // cid values per tab, in list order: 0 for all, 3 for good, 2 for medium, 1 for bad.
        allArgs.putInt("cid", 0);
        allArgs.putString("goodid", goodid);
        allFragment.setArguments(allArgs);
        list.add(allFragment);
        Fragment goodFragment = new goodsEvlateFragment();
        Bundle goodArgs = new Bundle();
        goodArgs.putInt("cid", 3);
        goodArgs.putString("goodid", goodid);
        goodFragment.setArguments(goodArgs);
        list.add(goodFragment);
        Fragment middleFragment = new goodsEvlateFragment();
        Bundle middleArgs = new Bundle();
        middleArgs.putInt("cid", 2);
        middleArgs.putString("goodid", goodid);
        middleFragment.setArguments(middleArgs);
        list.add(middleFragment);
        Fragment badFragment = new goodsEvlateFragment();
        Bundle badArgs = new Bundle();
        badArgs.putInt("cid", 1);
        badArgs.putString("goodid", goodid);
        badFragment.setArguments(badArgs);
        list.add(badFragment);
        // Titles must be added in the same order as the fragments above, because the adapter pairs
        // them by position.
        title.add("全部");
        title.add("好评");
        title.add("中评");
        title.add("差评");
        adapter = new OrderPagerAdapter(getSupportFragmentManager(), list, title);
        vp_pager22.setAdapter(adapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Builds one fixed-width tab per adapter page, labelled by getPageTitle.
        mTabLayout.setupWithViewPager(vp_pager22);
        vp_pager22.setOffscreenPageLimit(0);
        vp_pager22.setCurrentItem(0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Pager adapter over a fragment list with a parallel title list; page count comes from the
     * fragment list alone, so the title list must be at least as long.
     */
    public class OrderPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> data = new ArrayList<>();
        List<String> datatitle = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> title) {
            super(fm);
            // Keeps the caller's lists by reference, so later changes to the activity's list and
            // title show up here.
            data = list;
            datatitle = title;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datatitle.get(position);
        }

        /**
         * Swaps in new fragment and title lists and asks the pager to rebuild its pages.
         */
        public void refresh(List<Fragment> list, List<String> title) {
            this.data = list;
            this.datatitle = title;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }


    }
}
