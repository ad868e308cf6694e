/*
 * Base for paged RecyclerView lists. onViewCreated wires rv_list and a scroll listener, then calls
 * initData for the first page; each time scrolling stops on the last row while REFRESHABLE is
 * true, it increments page and calls initData again. Subclasses implement initData to fetch the
 * current page and set REFRESHABLE.
 */
package com.nornerix.app.antstore.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;

/**
 * 分页列表: rv_list滚到最后一行时加载下一页
 */
public abstract class LoadMoreFragment extends BaseFragment {
    RecyclerView rv_list;
    LinearLayoutManager linearLayoutManager;

    /** 加载第page页 */
    abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every subclass shares this layout, which must contain rv_list.
        return inflater.inflate(R.layout.fragment_yi_borrow_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // There is no minimum row count here, so subclasses must set REFRESHABLE false
                // when a page comes back short.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv_list.getAdapter() != null && REFRESHABLE
                        && LAST_VISIABLE_IETM_INDEX == rv_list.getAdapter().getItemCount() - 1) {
                    page++;
                    initData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        initData();
    }
}
