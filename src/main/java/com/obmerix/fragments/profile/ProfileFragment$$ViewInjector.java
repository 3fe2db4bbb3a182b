/*
 * Binds the profile screen's six top-level views into a ProfileFragment and later clears them.
 * inject asks the Finder for each view by id, then casts it to the field's declared type. reset
 * nulls the same six fields so the fragment stops holding views once they are gone.
 */
package com.obmerix.fragments.profile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.KeepBarView;
import com.obmerix.views.UserImageView;
import com.viewpagerindicator.UnderlinePageIndicator;

public class ProfileFragment$$ViewInjector {
  /**
   * Every lookup is required. A missing id makes the Finder fail with the quoted field description
   * instead of leaving a null field, and a view of another class fails at its cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.profile.ProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = (KeepBarView) view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.headerContainer, "field 'headerContainer'");
    target.headerContainer = view;
    view = finder.findRequiredView(source, R.id.contentPager, "field 'contentPager'");
    target.contentPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'pageIndicator'");
    target.pageIndicator = (UnderlinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.floatingImage, "field 'floatingImage'");
    target.floatingImage = (UserImageView) view;
  }

  /**
   * Clears exactly the fields inject set, in the same order, leaving the views themselves
   * untouched.
   */
  public static void reset(com.obmerix.fragments.profile.ProfileFragment target) {
    target.bottomBar = null;
    target.header = null;
    target.headerContainer = null;
    target.contentPager = null;
    target.pageIndicator = null;
    target.floatingImage = null;
  }
}
