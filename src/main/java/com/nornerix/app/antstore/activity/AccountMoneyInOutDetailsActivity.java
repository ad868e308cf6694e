/*
 * Lists balance income and spending from GetBalanceList, with paging and pull-to-refresh handled
 * by DetailsListActivity.
 */
package com.nornerix.app.antstore.activity;

import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.adapter.AccountMoneyDetailsListAdapter;

import org.json.JSONArray;

/**
 * 余额明细: 余额的收入和支出
 */
public class AccountMoneyInOutDetailsActivity extends DetailsListActivity {
    private AccountMoneyDetailsListAdapter adapter;

    public AccountMoneyInOutDetailsActivity() {
        super("余额明细", "http://api.store.example//user/GetBalanceList");
    }

    /**
     * Builds the adapter once, swaps in new rows when a refresh resets page to 1, and appends the
     * rows of later pages.
     */
    @Override
    protected RecyclerView.Adapter show(JSONArray data) {
        if (adapter == null) {
            adapter = new AccountMoneyDetailsListAdapter(data, this);
        } else if (page == 1) {
            adapter.refresh(data);
        } else {
            adapter.append(data);
        }
        return adapter;
    }
}
