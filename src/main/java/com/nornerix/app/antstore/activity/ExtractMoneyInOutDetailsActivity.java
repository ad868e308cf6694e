/*
 * Lists the user's withdrawal requests from GetWithDrawList, shown with the same adapter class as
 * the balance list.
 */
package com.nornerix.app.antstore.activity;

import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.adapter.AccountMoneyDetailsListAdapter;

import org.json.JSONArray;

/**
 * 提现明细: 我的提现申请
 */
public class ExtractMoneyInOutDetailsActivity extends DetailsListActivity {
    private AccountMoneyDetailsListAdapter adapter;

    public ExtractMoneyInOutDetailsActivity() {
        super("提现明细", "http://api.store.example//user/GetWithDrawList");
    }

    /**
     * The adapter is made on the first reply; page 1 then refreshes it and any later page appends.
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
