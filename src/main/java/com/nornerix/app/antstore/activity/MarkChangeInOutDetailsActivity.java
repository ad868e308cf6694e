/*
 * Lists points earned and redeemed from GetCoinList, with paging, refresh and scroll loading from
 * DetailsListActivity.
 */
package com.nornerix.app.antstore.activity;

import android.support.v7.widget.RecyclerView;

import com.nornerix.app.antstore.adapter.MarkChangeDetailsListAdapter;

import org.json.JSONArray;

/**
 * 积分明细: 积分的获得和兑换
 */
public class MarkChangeInOutDetailsActivity extends DetailsListActivity {
    private MarkChangeDetailsListAdapter adapter;

    public MarkChangeInOutDetailsActivity() {
        super("积分明细", "http://api.store.example//user/GetCoinList");
    }

    /**
     * The adapter is created once; when page is 1 its rows are replaced, otherwise the new page is
     * appended.
     */
    @Override
    protected RecyclerView.Adapter show(JSONArray data) {
        if (adapter == null) {
            adapter = new MarkChangeDetailsListAdapter(data, this);
        } else if (page == 1) {
            adapter.refresh(data);
        } else {
            adapter.append(data);
        }
        return adapter;
    }
}
