/*
 * Runs a carousel: once started, a self-reposting runnable advances the pager one page every
 * interval milliseconds, wrapping from the last page to the first, until the view leaves the
 * window.
 */
package com.nornerix.app.antstore.asvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager: 每隔interval翻到下一页, 最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean autoScroll;
    /**
     * Pages only with two or more pages but always reposts; e.g. with 3 pages, page 2 goes to
     * (2+1)%3 = 0.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** 边界滑动方式; 这里首尾页总是循环 */
    public void setSlideBorderMode(int slideBorderMode) {
    }

    public void startAutoScroll() {
        // The flag stops a second call from starting a parallel chain of posts.
        if (!autoScroll) {
            autoScroll = true;
            postDelayed(next, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step and clears the flag so startAutoScroll can start again after
        // reattaching.
        removeCallbacks(next);
        autoScroll = false;
        super.onDetachedFromWindow();
    }
}
