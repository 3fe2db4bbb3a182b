/*
 * Binds the base TutorialView views, then container, pulse and originalPulse by id, and wires a
 * click on fingerWrapper to onFingerWrapperClick; every lookup fails if its view is missing. reset
 * nulls the three fields but leaves the click listener on the view.
 */
package com.obmerix.views.tutorial;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class RecommendationTapToExploreTutorialView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RecommendationTapToExploreTutorialView target, Object source) {
    TutorialView$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.pulse, "field 'pulse'");
    target.pulse = view;
    view = finder.findRequiredView(source, R.id.originalPulse, "field 'originalPulse'");
    target.originalPulse = view;
    // fingerWrapper is not kept in a field. Only its anonymous listener holds the target, through
    // the final parameter.
    view = finder.findRequiredView(source, R.id.fingerWrapper, "method 'onFingerWrapperClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onFingerWrapperClick();
        }
      });
  }

  public static void reset(RecommendationTapToExploreTutorialView target) {
    TutorialView$$ViewInjector.reset(target);

    target.container = null;
    target.pulse = null;
    target.originalPulse = null;
  }
}
