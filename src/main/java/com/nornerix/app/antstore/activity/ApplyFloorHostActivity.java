/*
 * Three-step floor-host application flow that swaps step fragments in rl_content. It shares the
 * activity_apply_building_host layout with ApplyBuildingHostActivity and uses
 * ApplyFloorEtmsgFragment as its second step. The flow starts at ApplyShuxiFragment, and the
 * fragments advance it through changeEtmsg, changeApple and next. Each switch turns the current
 * step's label and icon red and the earlier ones black. next leaves the flow for MainActivity.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.ApplyApplyedFragment;
import com.nornerix.app.antstore.fragment.ApplyFloorEtmsgFragment;
import com.nornerix.app.antstore.fragment.ApplyShuxiFragment;

/**
 * The CallBackValue interfaces are how the step fragments reach changeEtmsg, changeApple and next
 * on this activity.
 */
public class ApplyFloorHostActivity extends BaseActivity implements ApplyShuxiFragment.CallBackValue, ApplyFloorEtmsgFragment.CallBackValue,
        ApplyApplyedFragment.CallBackValue {

    private TextView tv_shuxi, tv_etmsg, tv_apply;
    private ImageView iv_shuxi, iv_etmsg, iv_apply;
    FragmentManager manager;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_building_host);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("申请层主");
        tv_shuxi = (TextView) findViewById(R.id.tv_shuxi);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_etmsg = (TextView) findViewById(R.id.tv_etmsg);
        iv_shuxi = (ImageView) findViewById(R.id.iv_shuxi);
        iv_apply = (ImageView) findViewById(R.id.iv_apply);
        iv_etmsg = (ImageView) findViewById(R.id.iv_etmsg);
        // Step 1 starts highlighted; the other step labels and icons keep their layout defaults.
        tv_shuxi.setTextColor(getResources().getColor(R.color.text_red));
        iv_shuxi.setImageResource(R.mipmap.shuxi_pressed);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // replace leaves a single step fragment in rl_content. With no back-stack entry, back
        // closes the screen rather than stepping backwards.
        transaction.replace(R.id.rl_content, new ApplyShuxiFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void changeEtmsg() {
        tv_shuxi.setTextColor(getResources().getColor(R.color.text_black));
        iv_shuxi.setImageResource(R.mipmap.shuxi_normal);
        tv_etmsg.setTextColor(getResources().getColor(R.color.text_red));
        iv_etmsg.setImageResource(R.mipmap.etmsg_pressed);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        Fragment fragment = new ApplyFloorEtmsgFragment();
        transaction.replace(R.id.rl_content, fragment);
        transaction.commit();
    }

    @Override
    public void changeApple() {
        tv_shuxi.setTextColor(getResources().getColor(R.color.text_black));
        iv_shuxi.setImageResource(R.mipmap.shuxi_normal);
        tv_etmsg.setTextColor(getResources().getColor(R.color.text_black));
        iv_etmsg.setImageResource(R.mipmap.etmsg_narmal);
        tv_apply.setTextColor(getResources().getColor(R.color.text_red));
        iv_apply.setImageResource(R.mipmap.apply_pressed);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.rl_content, new ApplyApplyedFragment());
        transaction.commit();
    }

    @Override
    public void next() {
        MineApplication.activitie.finish();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("home", 1);
        startActivity(intent);
        MineApplication.exitNoIsMainActivity();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
