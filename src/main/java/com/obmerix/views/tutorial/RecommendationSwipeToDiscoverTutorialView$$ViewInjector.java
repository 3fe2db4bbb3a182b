/*
 * Binds the base TutorialView views first, then the finger and arrow images of the swipe tutorial
 * by id; each lookup fails if its view is missing.
 */
package com.obmerix.views.tutorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class RecommendationSwipeToDiscoverTutorialView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RecommendationSwipeToDiscoverTutorialView target, Object source) {
    // Base fields are bound before this subclass's own fields.
    TutorialView$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.finger, "field 'finger'");
    target.finger = (ImageView) view;
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = (ImageView) view;
  }

  public static void reset(RecommendationSwipeToDiscoverTutorialView target) {
    // reset also clears the base fields before nulling finger and arrow.
    TutorialView$$ViewInjector.reset(target);

    target.finger = null;
    target.arrow = null;
  }
}
