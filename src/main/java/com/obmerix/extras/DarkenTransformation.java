/*
 * Picasso transformation that darkens an image by drawing it through a color matrix filter onto a
 * new bitmap of the same size, then recycling the source.
 */
package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Scales each RGB channel to 80% and keeps alpha, as ColorUtils.darken does for one color.
 */
public class DarkenTransformation implements Transformation {

    @Override public Bitmap transform(final Bitmap source) {
        // getConfig can return null for some bitmaps, so ARGB_8888 is used then.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0.8f, 0.8f, 0.8f, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(source, 0, 0, paint);

        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();

        return output;
    }

    @Override public String key() {
        // Constant because the transformation has no parameters; Picasso uses this key to cache
        // its result.
        return "darken";
    }
}
