package com.obmerix.extras;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;

/**
 * Background that fills its bounds with a growing circle of one color. It draws nothing until
 * animate is called.
 */
public class CircleFillDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx;
    private float cy;
    private float radius;
    private ValueAnimator animator;

    public CircleFillDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0);
    }

    /**
     * Grows the circle centered at (cx, cy) from startRadius until it covers the farthest corner of
     * the bounds.
     */
    public void animate(int cx, int cy, int startRadius, int color, int durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        this.cx = cx;
        this.cy = cy;
        paint.setColor(color);

        Rect b = getBounds();
        float dx = Math.max(cx - b.left, b.right - cx);
        float dy = Math.max(cy - b.top, b.bottom - cy);
        float endRadius = (float) Math.sqrt(dx * dx + dy * dy);

        animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.setDuration(durationMs);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius > 0) {
            canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
