/*
 * Runs a three-step application inside the rl_content container and shows the first step's
 * fragment on creation. The hosted fragments advance the flow through the CallBackValue callbacks.
 * Each callback recolors the step indicators, which are one TextView and one ImageView per step,
 * and swaps in the next fragment. next() and the system back key finish with RESULT_OK, while the
 * on-screen back icon finishes without setting a result.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.fragment.ApplyApplyedFragment;
import com.nornerix.app.antstore.fragment.ApplyShuxiFragment;
import com.nornerix.app.antstore.fragment.ApplySocietyFloorEtmsgFragment;

public class ApplySocietyBuildingHostActivity extends BaseActivity implements ApplyShuxiFragment.CallBackValue, ApplySocietyFloorEtmsgFragment.CallBackValue, ApplyApplyedFragment.CallBackValue {
    FragmentManager manager;
    FragmentTransaction transaction;
    private TextView tv_shuxi;
    private TextView tv_etmsg;
    private TextView tv_apply;
    private ImageView iv_shuxi;
    private ImageView iv_etmsg;
    private ImageView iv_apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_building_host);
        // onClick below handles only this icon.
        findViewById(R.id.iv_back).setOnClickListener(this);//返回
        ((TextView)findViewById(R.id.tv_title)).setText("申请楼主");
        tv_shuxi = (TextView) findViewById(R.id.tv_shuxi);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_etmsg = (TextView) findViewById(R.id.tv_etmsg);

        iv_shuxi = (ImageView) findViewById(R.id.iv_shuxi);
        iv_apply = (ImageView) findViewById(R.id.iv_apply);
        iv_etmsg = (ImageView) findViewById(R.id.iv_etmsg);
        /**
         *  初始化View 状态
         */
        tv_shuxi.setTextColor(getResources().getColor(R.color.text_red));
        // Only the first step starts highlighted; the other indicators keep their layout defaults
        // until a callback changes them.
        iv_shuxi.setImageResource(R.mipmap.shuxi_pressed);

        manager = getSupportFragmentManager();
        // A committed FragmentTransaction cannot be reused, so every swap begins a new one and
        // overwrites this field.
        transaction = manager.beginTransaction();
        // No back stack entry is added, so the back key never returns to an earlier step.
        transaction.replace(R.id.rl_content, new ApplyShuxiFragment());
        transaction.commit();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Advances to the second step and shows ApplySocietyFloorEtmsgFragment; the third indicator is
     * left as it is.
     */
    @Override
    public void changeEtmsg() {

        tv_shuxi.setTextColor(getResources().getColor(R.color.text_black));
        iv_shuxi.setImageResource(R.mipmap.shuxi_normal);
        tv_etmsg.setTextColor(getResources().getColor(R.color.text_red));
        iv_etmsg.setImageResource(R.mipmap.etmsg_pressed);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        Fragment applyEtmsgFragment = new ApplySocietyFloorEtmsgFragment();
        transaction.replace(R.id.rl_content, applyEtmsgFragment);
        transaction.commit();
    }

    /**
     * Final step: both earlier indicators are dimmed and only the third one turns red.
     */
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
        setResult(RESULT_OK);
        finish();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // No setResult here, so the caller gets the default RESULT_CANCELED, unlike next()
                // and the back key.
                finish();
                break;
        }
    }


    /**
     * Replaces the default back handling with a finish that reports RESULT_OK, so leaving by the
     * back key counts the same as next().
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
