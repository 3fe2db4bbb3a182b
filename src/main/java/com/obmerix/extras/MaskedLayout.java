/*
 * A RelativeLayout that clips everything its children draw to the ellipse inscribed in its own
 * bounds, so a square layout shows its content as a circle.
 */
package com.obmerix.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaskedLayout extends RelativeLayout {
    public MaskedLayout(Context context) {
        super(context);
    }

    public MaskedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows the current width and height.
        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addOval(rect, Path.Direction.CW);
        // The clip has to be set before super.dispatchDraw, or the children would draw unmasked.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
