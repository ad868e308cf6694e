/*
 * Half-screen picker that lists payment types in a vertical RecyclerView. The adapter is filled
 * from DataUtils.getNewsData(3) and given this activity's context.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.PayMoneyTypeListAdapter;
import com.nornerix.app.antstore.utils.DataUtils;

public class PayMoneyTypeActivity extends BaseHalfActivity {

    RecyclerView rv_pay_mony_type_list;
    LinearLayoutManager linearLayoutManager;
    PayMoneyTypeListAdapter payMoneyTypeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mony_type);
        rv_pay_mony_type_list = (RecyclerView)findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pay_mony_type_list.setLayoutManager(linearLayoutManager);
        // The list content comes entirely from DataUtils.getNewsData with argument 3; nothing is
        // loaded from the server here.
        payMoneyTypeListAdapter = new PayMoneyTypeListAdapter(DataUtils.getNewsData(3), getContext());
        rv_pay_mony_type_list.setAdapter(payMoneyTypeListAdapter);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
