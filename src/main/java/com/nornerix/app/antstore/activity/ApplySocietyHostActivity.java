/*
 * Drives the same three-step flow as ApplySocietyBuildingHostActivity, with its own title and
 * ApplySocietyEtmsgFragment as the second step; the layout and indicator resources are shared.
 * Each CallBackValue callback dims the earlier indicators, highlights the current one and replaces
 * the fragment in rl_content. Finishing through next() or the back key reports RESULT_OK, while
 * the back icon reports none.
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
import com.nornerix.app.antstore.fragment.ApplySocietyEtmsgFragment;

public class ApplySocietyHostActivity extends BaseActivity implements ApplyShuxiFragment.CallBackValue, ApplySocietyEtmsgFragment.CallBackValue, ApplyApplyedFragment.CallBackValue {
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
        findViewById(R.id.iv_back).setOnClickListener(this);//返回
        ((TextView)findViewById(R.id.tv_title)).setText("申请社主");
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
        // Only the first indicator is highlighted at start; the others keep their layout defaults.
        iv_shuxi.setImageResource(R.mipmap.shuxi_pressed);

        manager = getSupportFragmentManager();
        // Transactions are single-use, so each swap starts a fresh one.
        transaction = manager.beginTransaction();
        // replace drops the current fragment without adding a back stack entry.
        transaction.replace(R.id.rl_content, new ApplyShuxiFragment());
        transaction.commit();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Step two: the first indicator goes black and the second goes red; the third is not touched.
     */
    @Override
    public void changeEtmsg() {

        tv_shuxi.setTextColor(getResources().getColor(R.color.text_black));
        iv_shuxi.setImageResource(R.mipmap.shuxi_normal);
        tv_etmsg.setTextColor(getResources().getColor(R.color.text_red));
        iv_etmsg.setImageResource(R.mipmap.etmsg_pressed);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        Fragment applyEtmsgFragment = new ApplySocietyEtmsgFragment();
        transaction.replace(R.id.rl_content, applyEtmsgFragment);
        transaction.commit();
    }

    /**
     * Step three: both earlier indicators are set to normal before the third is highlighted.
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

    /**
     * Closes the flow and passes RESULT_OK to an activity that started this one for a result.
     */
    @Override
    public void next() {
        setResult(RESULT_OK);
        finish();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Finishes with no result set, so a caller sees RESULT_CANCELED.
                finish();
                break;
        }
    }


    /**
     * The back key ends the whole flow rather than stepping back through fragments, and it reports
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
