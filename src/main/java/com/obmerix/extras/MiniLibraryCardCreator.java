/*
 * Produces copies of the mini_library layer-list drawable with layer index 2 recoloured, and sets
 * one as a view's background while keeping the view's padding.
 */
package com.obmerix.extras;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.obmerix.R;

import java.util.HashMap;
import java.util.Map;

public class MiniLibraryCardCreator {

	/**
	 * Looked up by color before a new drawable is built.
	 */
	private Map<Integer, LayerDrawable> drawables = new HashMap<Integer, LayerDrawable>();

	private LayerDrawable original;

	public MiniLibraryCardCreator(Context context) {
		original = (LayerDrawable) context.getResources().getDrawable(R.drawable.mini_library);
	}


	public Drawable getDrawable(int color) {
		LayerDrawable drawable = drawables.get(color);
		if (drawable == null) {
			// newDrawable().mutate() yields a copy whose state is not shared with original, so
			// tinting it leaves the original and other copies unchanged.
			drawable = (LayerDrawable)original.getConstantState().newDrawable().mutate();
			// Requires the resource to have at least three layers.
			Drawable cLayer = drawable.getDrawable(2);
			// Gradient shapes take the fill color directly; any other drawable gets a SRC color
			// filter, which replaces its pixels with the color.
			if (cLayer instanceof GradientDrawable) {
				((GradientDrawable)cLayer).setColor(color);
			} else {
				cLayer.setColorFilter(color, PorterDuff.Mode.SRC);
			}
		}
		return drawable;
	}

	public void setDrawable(View view, int color) {
		// setBackground can replace the view's padding with the drawable's padding, so the current
		// padding is saved here and restored afterwards.
		int pL = view.getPaddingLeft();
		int pT = view.getPaddingTop();
		int pR = view.getPaddingRight();
		int pB = view.getPaddingBottom();
		view.setBackground(getDrawable(color));
		view.setPadding(pL, pT, pR, pB);
	}
}
