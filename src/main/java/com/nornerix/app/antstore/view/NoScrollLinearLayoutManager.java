/*
 * Vertical layout manager that refuses vertical scrolling, so the surrounding scrolling container
 * moves the list instead.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 不能自己滚动的列表(嵌在可滚动的页面里)
 */
public class NoScrollLinearLayoutManager extends LinearLayoutManager {

    public NoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
