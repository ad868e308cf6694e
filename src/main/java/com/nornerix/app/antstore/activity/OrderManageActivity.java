/*
 * Order-management menu whose three entries each start a different order-list activity.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

/**
 * 订单管理: 销售订单, 进货订单和退货订单
 */
public class OrderManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        ((TextView) findViewById(R.id.tv_title)).setText("订单管理");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_sell_order).setOnClickListener(this);
        findViewById(R.id.tv_in_order).setOnClickListener(this);
        findViewById(R.id.tv_out_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sell_order:
                startActivity(new Intent(getContext(), SellOrderListActivity.class));
                break;
            case R.id.tv_in_order:
                startActivity(new Intent(getContext(), InGoodsOrderListActivity.class));
                break;
            case R.id.tv_out_order:
                startActivity(new Intent(getContext(), OutGoodsOrderActivity.class));
                break;
            // Any other registered view, here the back icon, falls through to
            // BaseActivity.onClick.
            default:
                super.onClick(v);
                break;
        }
    }
}
