/*
 * ViewPager whose swipe paging can be switched off with setScanScroll.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 */
public class IndexViewPager extends ViewPager {
    private boolean scanScroll = true;

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    public boolean getScanScroll() {
        return scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scanScroll false, both methods return false. The pager then neither takes touches
        // from its pages nor handles swipes, while page changes made in code still work.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
