/*
 * Fades views in or out over 250 ms with the YoYo animation library.
 */
package com.obmerix.utils;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationUtils {
    public static void fadeIn(View view) {
        // Only a fully transparent view is faded in, so a call on a visible or half-faded view
        // does nothing.
        if (view.getAlpha() == 0) {
            YoYo.with(Techniques.FadeIn)
                    .duration(250)
                    .playOn(view);
        }
    }

    public static void fadeOut(View view) {
        // Only a view at full opacity is faded out, so repeated calls during an animation are
        // ignored.
        if (view.getAlpha() == 1) {
            YoYo.with(Techniques.FadeOut)
                    .duration(250)
                    .playOn(view);
        }
    }
}
