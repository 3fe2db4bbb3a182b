package com.obmerix.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Puts a loaded bitmap into an ImageView, cross-fading from what the view showed before, the way
 * Picasso does for its own targets, but with a settable duration and a forced fade.
 */
class KifiPicassoDrawable {

    /**
     * Fades unless noFade is set or the bitmap came from the memory cache; forceFade fades in every
     * case. debugging is accepted for parity with Picasso's signature and draws nothing.
     */
    static void setBitmap(ImageView target, Context context, Bitmap bitmap, Picasso.LoadedFrom loadedFrom,
                          boolean noFade, boolean debugging, boolean forceFade, float fadeDurationMs) {
        Drawable image = new BitmapDrawable(context.getResources(), bitmap);
        boolean fade = forceFade || (!noFade && loadedFrom != Picasso.LoadedFrom.MEMORY);
        if (!fade) {
            target.setImageDrawable(image);
            return;
        }

        Drawable previous = target.getDrawable();
        // Fade from the end state of an earlier fade, so transitions never nest.
        if (previous instanceof TransitionDrawable) {
            TransitionDrawable t = (TransitionDrawable) previous;
            previous = t.getDrawable(t.getNumberOfLayers() - 1);
        }
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{previous, image});
        transition.setCrossFadeEnabled(true);
        target.setImageDrawable(transition);
        transition.startTransition((int) fadeDurationMs);
    }
}
