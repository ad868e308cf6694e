/*
 * Lists the user's paid orders from GetPayList, using the paging and scroll loading of
 * DetailsListActivity.
 */
package com.nornerix.app.antstore.activity;

import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.adapter.AccountCastDetailsAdapter;

import org.json.JSONArray;

/**
 * 消费明细: 我已付款的订单
 */
public class AccountCastDetailsActivity extends DetailsListActivity {
    private AccountCastDetailsAdapter adapter;

    public AccountCastDetailsActivity() {
        super("消费明细", "http://api.store.example//user/GetPayList");
    }

    /**
     * One adapter is kept: it is created on the first reply, refreshed when page is back at 1, and
     * appended to for each later page.
     */
    @Override
    protected RecyclerView.Adapter show(JSONArray data) {
        if (adapter == null) {
            adapter = new AccountCastDetailsAdapter(data, this);
        } else if (page == 1) {
            adapter.refresh(data);
        } else {
            adapter.append(data);
        }
        return adapter;
    }
}
