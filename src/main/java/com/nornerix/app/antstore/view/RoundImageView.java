/*
 * Network image clipped to rounded corners; subclasses change the corner size by overriding
 * getRadius.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角网络图片
 */
public class RoundImageView extends NetworkImageView {
    private final Path path = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float getRadius() {
        // Converts 8 dp to pixels, so a density of 3 gives 24.
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused and rebuilt on every draw so it follows the current size.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), getRadius(), getRadius(), Path.Direction.CW);
        // Clipping must come before super.onDraw so the image itself is drawn inside the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
