package com.obmerix.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looping AnimationDrawable decoded from a GIF stream. The GIF is sampled every FRAME_MS
 * milliseconds of its duration; a GIF without a duration gives a single frame.
 */
public class GifAnimationDrawable extends AnimationDrawable {
    private static final int FRAME_MS = 100;

    public GifAnimationDrawable(InputStream is) throws IOException {
        Movie movie = Movie.decodeStream(is);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("Not a decodable GIF");
        }

        int duration = movie.duration();
        int time = 0;
        do {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(frame), 0, 0);
            int frameDuration = duration > 0 ? Math.min(FRAME_MS, duration - time) : FRAME_MS;
            addFrame(new BitmapDrawable(null, frame), frameDuration);
            time += FRAME_MS;
        } while (time < duration);

        setOneShot(false);
    }
}
