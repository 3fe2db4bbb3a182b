/*
 * Applies one fixed pair of enter and exit animations when a screen opens or closes, so navigation
 * looks the same everywhere.
 */
package com.obmerix.helpers;

import android.app.Activity;

import com.obmerix.R;

public class ActivityTransitionHelper {
	public static final int DEFAULT_IN_ENTER = R.anim.slide_in_from_right;
	public static final int DEFAULT_IN_EXIT = R.anim.fall_out;
	public static final int DEFAULT_OUT_ENTER = R.anim.fall_in;
	public static final int DEFAULT_OUT_EXIT = R.anim.slide_out_to_right;
	
	/**
	 * Takes effect only when called right after startActivity or finish, as
	 * overridePendingTransition requires.
	 */
	public static void defaultIn(Activity activity) {
		activity.overridePendingTransition(DEFAULT_IN_ENTER, DEFAULT_IN_EXIT);
	}
	public static void defaultOut(Activity activity) {
		activity.overridePendingTransition(DEFAULT_OUT_ENTER, DEFAULT_OUT_EXIT);
	}
}
