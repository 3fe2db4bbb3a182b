/*
 * A Picasso transformation that crops the source to the target aspect ratio and then scales the
 * crop to exactly width×height. xPercent or yPercent, a 0 to 1 fraction, places the crop window
 * along whichever axis has spare pixels. key() includes all four parameters, so each variant is
 * cached separately.
 */
package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class PositionCropResizeTransformation implements Transformation {
    int width;
    int height;
    float xPercent;
    float yPercent;

    public PositionCropResizeTransformation(int width, int height, float xPercent, float yPercent) {
        this.width = width;
        this.height = height;
        this.xPercent = xPercent;
        this.yPercent = yPercent;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Source pixels per target pixel horizontally.
        float aspectRatio = (float)bitmap.getWidth() / width;
        float cropLeft = 0;
        float cropTop = 0;
        float cropWidth = 0;
        float cropHeight = 0;
        // True when the source is relatively wider than the target, so the full height is kept and
        // the width is trimmed. For example, a 1000×500 source and a 200×200 target give 500/5 =
        // 100 ≤ 200, so cropWidth = 200*500/200 = 500, and xPercent 0.5 gives cropLeft 250.
        if(bitmap.getHeight() / aspectRatio <= height) {
            cropWidth = width * (float)bitmap.getHeight() / height;
            cropHeight = bitmap.getHeight();
            cropLeft = xPercent * (bitmap.getWidth() - cropWidth);
        } else {
            // A relatively taller source keeps its full width, and the trimmed height is offset by
            // yPercent.
            cropWidth = bitmap.getWidth();
            cropHeight = height * (float)bitmap.getWidth() / width;
            cropTop = yPercent * (bitmap.getHeight() - cropHeight);
        }
        Rect src = new Rect((int)cropLeft, (int)cropTop, (int)cropLeft + (int)cropWidth, (int)cropTop + (int)cropHeight);
        // getConfig can return null for some bitmap formats, so ARGB_8888 is the fallback.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, width, height), paint);
        // The source is recycled once drawn, because a new bitmap is returned; callers must not
        // use it afterwards.
        bitmap.recycle();
        return resultBitmap;
    }

    @Override
    public String key() {
        return "PositionCropResize_" + width + "_" + height + "_" + xPercent + "_" + yPercent;
    }
}
