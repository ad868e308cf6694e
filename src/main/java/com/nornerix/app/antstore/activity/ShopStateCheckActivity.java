/*
 * Shows the shop application state passed in the "state" extra as a label from the shop_states
 * string array. Commit reports RESULT_OK to the caller, and both buttons close the screen.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * 店铺申请状态: 1正常 2已申请 3申请通过 4驳回
 */
public class ShopStateCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_state_check);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("店铺状态");
        String[] states = getResources().getStringArray(R.array.shop_states);
        // A missing extra reads as 0, and any value outside 1 to 4 falls back to index 0. Index 4
        // is reachable, so shop_states needs at least five entries.
        int state = getIntent().getIntExtra("state", 0);
        ((TextView) findViewById(R.id.tv_state)).setText(states[state >= 1 && state <= 4 ? state : 0]);
    }

    @Override
    public void onClick(View v) {
        // Back is also routed here because this activity is its listener, so back only finishes
        // and leaves the result unset.
        if (v.getId() == R.id.btn_commit) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
