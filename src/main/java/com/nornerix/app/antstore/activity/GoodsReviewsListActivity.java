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
    OrderPagerAdapter adapter1;
    List<Fragment> list = new ArrayList<>();
    List<String> title = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsreviews_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品评价");
        String goodid = getIntent().getStringExtra("id");
        vp_pager22 = (ViewPager) findViewById(R.id.vp_pager22);
        mTabLayout = (TabLayout) findViewById(R.id.tl);
        Fragment fragment = new goodsEvlateFragment();
        Bundle b = new Bundle();
        b.putInt("cid", 0);
        b.putString("goodid", goodid);
        fragment.setArguments(b);
        list.add(fragment);
        Fragment fragment1 = new goodsEvlateFragment();
        Bundle b1 = new Bundle();
        b1.putInt("cid", 3);
        b1.putString("goodid", goodid);
        fragment1.setArguments(b1);
        list.add(fragment1);
        Fragment fragment2 = new goodsEvlateFragment();
        Bundle b2 = new Bundle();
        b2.putInt("cid", 2);
        b2.putString("goodid", goodid);
        fragment2.setArguments(b2);
        list.add(fragment2);
        Fragment fragment3 = new goodsEvlateFragment();
        Bundle b3 = new Bundle();
        b3.putInt("cid", 1);
        b3.putString("goodid", goodid);
        fragment3.setArguments(b3);
        list.add(fragment3);
        title.add("全部");
        title.add("好评");
        title.add("中评");
        title.add("差评");
        adapter1 = new OrderPagerAdapter(getSupportFragmentManager(), list, title);
        vp_pager22.setAdapter(adapter1);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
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

    public class OrderPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> data = new ArrayList<>();
        List<String> datatitle = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> title) {
            super(fm);
            data = list;
            datatitle = title;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datatitle.get(position);
        }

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
