/*
 * Network image clipped to a circle.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形网络图片(头像)
 */
public class CircleNetworkImageView extends RoundImageView {

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getRadius() {
        // Uses half the shorter side, so 100 by 80 gives 40, and a square view becomes a full
        // circle.
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
