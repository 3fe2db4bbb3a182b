/*
 * An ImageView that serves as its own Picasso Target, so Picasso delivers the placeholder, the
 * loaded bitmap or the error drawable straight to it. onPrepareLoad shows the placeholder and
 * keeps it. onBitmapLoaded records where the bitmap came from and hands it to
 * KifiPicassoDrawable.setBitmap with the current fade settings. onBitmapFailed shows the error
 * drawable. After a load succeeds or fails, the optional Callback is notified, and fade settings
 * only affect loads that finish after they are set.
 */
package com.obmerix.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class KifiPicassoImageView extends ImageView implements Target {
    Drawable placeholder;
    /**
     * Stays NETWORK until a bitmap arrives, so loadedFrom() reports NETWORK before any load
     * completes.
     */
    Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.NETWORK;
    float fadeDuration = 200;
    boolean forceFade = false;

    public static abstract class Callback {
        public abstract void onError();
        public abstract void onSuccess(Bitmap bitmap, Picasso.LoadedFrom from);
    }

    Callback callback = null;

    public KifiPicassoImageView(Context context) {
        super(context);
    }

    public KifiPicassoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KifiPicassoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Picasso.LoadedFrom loadedFrom() { return this.loadedFrom; }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.loadedFrom = loadedFrom;
        // forceFade and fadeDuration are read at delivery time, not when the load was started.
        KifiPicassoDrawable.setBitmap(this, getContext(), bitmap, loadedFrom, false, false, forceFade, fadeDuration);
        if(callback != null)
            callback.onSuccess(bitmap, loadedFrom);
    }

    /**
     * No method here sets forceFade back to false, so once called it applies to every later load
     * on this view.
     */
    public void forceFade() { forceFade = true; }
    public void setFadeDuration(float fadeDuration) { this.fadeDuration = fadeDuration; }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setImageDrawable(errorDrawable);
        if(callback != null)
            callback.onError();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        this.placeholder = placeHolderDrawable;
        setImageDrawable(placeHolderDrawable);
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }
}
