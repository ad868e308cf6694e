/*
 * Main screen with four tabs, each backed by a fragment and labelled from R.array.main_tabs. It
 * stores itself in MineApplication.activitie. The intent extras shop or home pick the starting
 * tab. On a fresh launch with ACTION_MAIN it also opens LaunchActivity on top.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.HomeFragment;
import com.nornerix.app.antstore.fragment.MineFragment;
import com.nornerix.app.antstore.fragment.MoneyBagFragment;
import com.nornerix.app.antstore.fragment.YiShopCityFragment;
import com.nornerix.app.antstore.view.TabFragment;

/**
 * 首页: 首页, 蚁商城, 钱包, 我的 四个标签; 启动时先显示LaunchActivity
 */
public class MainActivity extends BaseActivity {
    private TabFragment tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stores this instance in a static field of MineApplication.
        MineApplication.activitie = this;
        tabHost = (TabFragment) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        String[] tabs = getResources().getStringArray(R.array.main_tabs);
        // Order must match R.array.main_tabs, which must have no more than four entries or
        // fragments[i] goes out of range.
        Class<?>[] fragments = {HomeFragment.class, YiShopCityFragment.class, MoneyBagFragment.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
            indicator.setText(tabs[i]);
            tabHost.addTab(tabHost.newTabSpec(tabs[i]).setIndicator(indicator), fragments[i], null);
        }
        // shop is checked before home, so if both are 1 the shop tab wins; with neither set the
        // first tab stays selected.
        if (getIntent().getIntExtra("shop", 0) == 1) {
            showShop();
        } else if (getIntent().getIntExtra("home", 0) == 1) {
            showHome();
        }
        // A null savedInstanceState skips the launch screen when the page is recreated, and
        // requiring ACTION_MAIN skips it for intents without that action.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            startActivity(new Intent(this, LaunchActivity.class));
        }
    }

    public void showHome() {
        // Index 0 is the first tab in the loop order above.
        tabHost.setCurrentTab(0);
    }

    public void showShop() {
        // Index 1 is the second fragment in the array, YiShopCityFragment.
        tabHost.setCurrentTab(1);
    }
}
