/*
 * Binds WhoAreYouFragment's views: inject first runs the binding of the parent
 * KifiRecyclerViewFragment, then finds the continue button and the empty-state view in source,
 * stores the button and sends clicks on both views to the fragment's handlers. reset undoes the
 * parent binding and clears the stored button.
 */
package com.obmerix.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class WhoAreYouFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.WhoAreYouFragment target, Object source) {
    com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.continueBtn, "field 'continueBtn' and method 'onContinueBtnClick'");
    target.continueBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onContinueBtnClick();
        }
      });
    // The empty-state view is not kept in a field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.emptyState, "method 'onRefreshBtnClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRefreshBtnClick();
        }
      });
  }

  public static void reset(com.obmerix.fragments.WhoAreYouFragment target) {
    com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.continueBtn = null;
  }
}
