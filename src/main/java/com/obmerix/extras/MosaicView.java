/*
 * A RelativeLayout that inflates one of three fixed layouts according to how many images are to be
 * shown. It returns their ImageViews in the order first, second, third.
 */
package com.obmerix.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obmerix.R;

import java.util.ArrayList;

public class MosaicView extends RelativeLayout {
	public MosaicView(Context context) {
		super(context);
	}

	public MosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MosaicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArrayList<ImageView> setCount(int count) {
		// Old children are removed before the range check, so even an unsupported count leaves the
		// view empty.
		removeAllViews();
		ArrayList<ImageView> ivs = new ArrayList<ImageView>();
		// Only 1 to 3 are handled; 0, negatives, or 4 and above return an empty list.
		if (count > 3 || count <= 0) {
			return ivs;
		}
		int layout = 0;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (count == 1) {
			ids.add(R.id.first);
			layout = R.layout.mosaic_one;
		} else if (count == 2) {
			ids.add(R.id.first);
			ids.add(R.id.second);
			layout = R.layout.mosaic_two;
		} else if (count == 3) {
			ids.add(R.id.first);
			ids.add(R.id.second);
			ids.add(R.id.third);
			layout = R.layout.mosaic_three;
		}

		// With this as root, the layout is attached and this view is returned, so findViewById
		// searches the newly added children.
		View view = inflate(getContext(), layout, this);
		for (int i=0; i<ids.size(); i++) {
			ivs.add((ImageView)view.findViewById(ids.get(i)));
		}
		return ivs;
	}
}
