package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Draws a vertical gradient over the bitmap, from startColor at the top to endColor at the bottom.
 * The colors are ARGB, so a translucent black shades the picture.
 */
public class GradientTransformation implements Transformation {
    private final int startColor;
    private final int endColor;

    public GradientTransformation(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override public Bitmap transform(final Bitmap source) {
        Bitmap output = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, output.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        new Canvas(output).drawRect(0, 0, output.getWidth(), output.getHeight(), paint);

        // Picasso expects the input recycled when a new bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override public String key() {
        return String.format("gradient-%08x-%08x", startColor, endColor);
    }
}
