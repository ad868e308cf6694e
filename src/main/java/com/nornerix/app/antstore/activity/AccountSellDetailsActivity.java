/*
 * Lists the paid orders of the user's shop from GetSaleList, paged through DetailsListActivity.
 */
package com.nornerix.app.antstore.activity;

import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.adapter.AccountSellDetailsAdapter;

import org.json.JSONArray;

/**
 * 销售明细: 我的店铺已付款的订单
 */
public class AccountSellDetailsActivity extends DetailsListActivity {
    private AccountSellDetailsAdapter adapter;

    public AccountSellDetailsActivity() {
        super("销售明细", "http://api.store.example//user/GetSaleList");
    }

    /**
     * On the first reply the adapter is created; after that, page 1 replaces its rows and higher
     * pages add to them.
     */
    @Override
    protected RecyclerView.Adapter show(JSONArray data) {
        if (adapter == null) {
            adapter = new AccountSellDetailsAdapter(data, this);
        } else if (page == 1) {
            adapter.refresh(data);
        } else {
            adapter.append(data);
        }
        return adapter;
    }
}
