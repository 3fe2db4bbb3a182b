/*
 * Attaches a listener to the done view that calls onClickedDone on the fragment. No view is kept
 * in a field, so reset has nothing to clear.
 */
package com.obmerix.fragments.delighted;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class DelightedCompleteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DelightedCompleteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.done, "method 'onClickedDone'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
          target.onClickedDone(view);
        }
      });
  }

  public static void reset(DelightedCompleteFragment target) {
  }
}
