/*
 * Picks library colors from a fixed palette and derives darker shades of any ARGB color.
 */
package com.obmerix.utils;

import android.graphics.Color;

import com.obmerix.extras.Utils;

import java.util.ArrayList;

public class ColorUtils {
    /**
     * Eight ARGB colors stored as signed ints, which is how Java holds colors with a high alpha
     * byte.
     */
    static ArrayList<Integer> colors = new ArrayList<Integer>() {{
        add(-957596);
        add(-686759);
        add(-416706);
        add(-1784274);
        add(-9977996);
        add(-10902850);
        add(-14642227);
        add(-5414233);
    }};

    /**
     * Maps the library name to one palette entry through Utils.getElementForObject.
     */
    public static int libraryColorFromString(String libraryName) {
        return Utils.getElementForObject(colors, libraryName);
    }

    /**
     * Keeps alpha and scales each channel by 0.8, truncating. For example, red 255 becomes 204 and
     * 100 becomes 80.
     */
    public static int darken(int color) {
        int a = (int)(1.0 * Color.alpha(color));
        int r = (int)(0.8 * Color.red(color));
        int g = (int)(0.8 * Color.green(color));
        int b = (int)(0.8 * Color.blue(color));

        return Color.argb(a, r, g, b);
    }
}
