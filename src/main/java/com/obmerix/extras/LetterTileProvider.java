/*
 * Draws a placeholder tile bitmap: it fills the whole bitmap with
 * ColorUtils.libraryColorFromString(key), then draws the trimmed name's first character,
 * upper-cased, in white at the center. The paint, bounds rect and one-char buffer are reused by
 * every call, which is why getLetterTile is synchronized.
 */
package com.obmerix.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obmerix.utils.ColorUtils;

/**
 * Draws placeholder tiles: the first letter of a name, in white, on a library palette color chosen
 * by the key, so the same key always gets the same color.
 */
public class LetterTileProvider {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final char[] firstChar = new char[1];

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ColorUtils.libraryColorFromString(key));

        // A null or blank name gives a tile with only the color.
        String name = displayName == null ? "" : displayName.trim();
        if (name.length() > 0) {
            firstChar[0] = Character.toUpperCase(name.charAt(0));
            paint.setTextSize(Math.min(width, height) * 0.6f);
            paint.getTextBounds(firstChar, 0, 1, bounds);
            // The baseline centers the glyph's box vertically: with height 100, bounds top -30 and
            // bottom 2, the baseline is 50 + 16 - 2 = 64, so the glyph spans 34 to 66.
            canvas.drawText(firstChar, 0, 1, width / 2f, height / 2f + (bounds.bottom - bounds.top) / 2f - bounds.bottom, paint);
        }
        return bitmap;
    }
}
