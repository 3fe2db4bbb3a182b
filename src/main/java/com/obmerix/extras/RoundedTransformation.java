/*
 * A Picasso transformation that redraws a bitmap with rounded corners, optionally leaving chosen
 * corners square. The whole image is first drawn as a round rect through a shader of the source.
 * Then each corner flagged false is painted over with a radius×radius square from the same shader,
 * which fills the area the rounding cut away.
 */
package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;
    private boolean roundTL = true;
    private boolean roundTR = true;
    private boolean roundBL = true;
    private boolean roundBR = true;

	public RoundedTransformation(final int radius, final int margin) {
		this.radius = radius;
		this.margin = margin;
	}

    public RoundedTransformation(final int radius, final int margin, boolean roundTL, boolean roundTR, boolean roundBL, boolean roundBR) {
        this.radius = radius;
        this.margin = margin;
        this.roundTL = roundTL;
        this.roundTR = roundTR;
        this.roundBL = roundBL;
        this.roundBR = roundBR;
    }

	@Override public Bitmap transform(final Bitmap source) {
		// The output keeps the source's size and config.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		// The shader is anchored at the canvas origin, so every shape drawn with this paint
		// samples the source at the same position, and the corner squares line up with the round
		// rect.
		BitmapShader shader = new BitmapShader(source,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());

		// The same radius is used for both the horizontal and vertical corner radii.
		canvas.drawRoundRect(rectF, radius, radius, paint);
        // For example, with radius 20 and roundTL false, the 20×20 square at the top left is
        // redrawn, making that corner square again.
        if(!roundTL)
            canvas.drawRect(new RectF(0, 0, radius, radius), paint);
        if(!roundTR)
            canvas.drawRect(new RectF(source.getWidth() - radius, 0, source.getWidth(), radius), paint);
        if(!roundBL)
            canvas.drawRect(new RectF(0, source.getHeight() - radius, radius, source.getHeight()), paint);
        if(!roundBR)
            canvas.drawRect(new RectF(source.getWidth() - radius, source.getHeight() - radius, source.getWidth(), source.getHeight()), paint);

		// The source is recycled because a new bitmap is returned in its place.
		source.recycle();

		return output;
	}

	@Override public String key() {
        // Every constructor argument is in the key, so transformations that differ in any corner
        // flag are cached separately.
        return String.format("rounded-%d-%d-%b-%b-%b-%b", radius, margin, roundTL, roundTR, roundBL, roundBR);
	}
}
