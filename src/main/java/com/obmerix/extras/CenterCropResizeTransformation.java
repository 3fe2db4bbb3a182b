/*
 * A Picasso Transformation that crops the centre of a source bitmap to the aspect ratio of the
 * target size and draws that region into a new bitmap. transform first decides, for each axis,
 * whether the source is big enough to fill the target. When only one axis qualifies, it adjusts
 * the other output side to follow the source aspect. It then picks a centred source rectangle,
 * draws it scaled, recycles the source and returns the new bitmap. key() encodes the size and
 * threshold so that Picasso caches each configuration separately.
 */
package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class CenterCropResizeTransformation implements Transformation {

    int width;
    int height;
    boolean scale = false;
    /**
     * Fraction by which a source side may fall short of the target and still count as filling it.
     * With 1.0 the test compares against zero, so every source side qualifies. With 0.25, a
     * 400-wide target needs a source at least 300 wide.
     */
    float threshold;

    public CenterCropResizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
        this.scale = true;
        threshold = 1.0f;
    }

    public CenterCropResizeTransformation(int width, int height, float fillThreshold) {
        this.width = width;
        this.height = height;
        this.scale = true;
        threshold = fillThreshold;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        boolean fillWidth = (width * (1.0f - threshold)) <= source.getWidth();
        boolean fillHeight = (height * (1.0f - threshold)) <= source.getHeight();

        // When both sides fill, the output is exactly width x height. When only one fills, the
        // other output side follows the source aspect. For example, with a source of 800x200, a
        // 400x400 target and threshold 0.25, width fills (300 <= 800) but height does not (300 >
        // 200), so scaledHeight = 200*400/800 = 100.
        int scaledWidth = width;
        int scaledHeight = height;

        // We want to figure out how to scale source but retain aspect ratio.
        if (fillWidth && !fillHeight) {
            // fill based on scaled width
            scaledHeight = source.getHeight() * scaledWidth / source.getWidth();
        } else if (fillHeight && !fillWidth) {
            // fill based on scaled height
            scaledWidth = source.getWidth() * scaledHeight / source.getHeight();
        }

        // If neither side fills, the source is returned as it is and is not recycled.
        if (fillWidth || fillHeight) {  // fill
            // scale maps the output width onto the source width, and scaledHeightFactor is the
            // source height at that scale. If that height fits within scaledHeight, the source is
            // wider than the output, so its full height is kept and the width is cropped equally
            // on both sides. For a 1000x500 source and 400x400 output, scale = 2.5 and the factor
            // is 200, so the crop is 500x500 with left = 250.
            float scale = (float) source.getWidth() / scaledWidth;
            float scaledHeightFactor = source.getHeight() / scale;
            float left, top, targetWidth, targetHeight;
            // Figure out if we need to scale based on height, or width
            if (scaledHeightFactor <= scaledHeight) {  // scale to height
                top = 0;
                targetHeight = source.getHeight();
                targetWidth = scaledWidth * targetHeight / scaledHeight;
                left = (source.getWidth() - targetWidth) / 2;
            } else {  // scale to width
                left = 0;
                targetWidth = source.getWidth();
                targetHeight = scaledHeight * targetWidth / scaledWidth;
                top = (source.getHeight() - targetHeight) / 2;
            }
            // Each float is truncated to int separately before the right and bottom edges are
            // summed.
            Rect sourceRect = new Rect((int) left, (int) top, (int) left + (int) targetWidth, (int) top + (int) targetHeight);

            // getConfig can return null, so ARGB_8888 is used as the fallback.
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap newBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config);

            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(source, sourceRect, new Rect(0, 0, scaledWidth, scaledHeight), paint);
            // Picasso requires a transformation to recycle its input when it returns a different
            // bitmap, so the source must not be used after this point.
            source.recycle();
            source = newBitmap;
        }

        return source;
    }

    @Override
    public String key() {
        // Instances with equal width, height and threshold produce the same key, so Picasso can
        // reuse their cached output.
        return "coverCenter_" + width + "_" + height + "_" + threshold;
    }
}
