/*
 * Last page of the withdrawal flow. It reuses the activity_alter_degree layout with a placeholder
 * shop icon and a note that the withdrawal is pending approval. Both the back arrow and the system
 * back call MineApplication.exittemp, set RESULT_OK and finish, so either exit takes the same
 * steps.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.view.RoundImageView;

/**
 * 申请提现完成页面
 */
public class YiBorrowExtractMoneyApplySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_degree);
        findViewById(R.id.iv_back).setOnClickListener(this);
        RoundImageView iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        // The placeholder serves as both default and error image, so the icon shows the same
        // picture however the load ends.
        iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        iv_icon.setImageUrl("", MineApplication.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.tv_title)).setText("申请提现");
        ((TextView) findViewById(R.id.tv_note)).setText("您的提现还在审核中,请耐心等待!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                MineApplication.exittemp();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    public void onBackPressed() {
        MineApplication.exittemp();
        setResult(RESULT_OK);
        finish();
    }
}
