/*
 * On inject, finds the view with id viewFlipper in the source and stores it in the activity's
 * viewFlipper field; reset clears that field to null.
 */
package com.obmerix.activities;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.obmerix.R;

public class DelightedActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, DelightedActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewFlipper, "field 'viewFlipper'");
    target.viewFlipper = (ViewFlipper) view;
  }

  public static void reset(DelightedActivity target) {
    target.viewFlipper = null;
  }
}
