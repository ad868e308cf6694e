/*
 * Draws a one-pixel line under each list item. getItemOffsets reserves a one-pixel gap below every
 * item. onDraw paints a rectangle in the dark_white color into that gap for each attached child,
 * spanning the list's width between its left and right padding. The constructor is private, so
 * instances come from Builder.
 */
package com.nornerix.app.antstore.recycleviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornerix.app.antstore.R;

/**
 * 列表项之间的横向分割线
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.dark_white));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the gap sits below each item, including the last one.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Iterates attached children only, so lines are drawn just for items currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, paint);
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(context);
        }
    }
}
