/*
 * Attaches a listener to the submit view that calls onClickedSubmit on the fragment. The vote
 * buttons are not bound here; the fragment looks them up itself, so reset has nothing to clear.
 */
package com.obmerix.fragments.delighted;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class DelightedSurveyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DelightedSurveyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "method 'onClickedSubmit'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
          target.onClickedSubmit(view);
        }
      });
  }

  public static void reset(DelightedSurveyFragment target) {
  }
}
