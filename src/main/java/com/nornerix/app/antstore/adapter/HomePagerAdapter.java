/*
 * Feeds a ViewPager from a caller-supplied list of Fragments, one page per entry in list order.
 */
package com.nornerix.app.antstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的校园/社区页面
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty so getCount returns 0 before setData is called.
     */
    private List<Fragment> data = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Fragment> data) {
        // Kept by reference; later edits to the caller's list need another notifyDataSetChanged.
        this.data = data;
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
