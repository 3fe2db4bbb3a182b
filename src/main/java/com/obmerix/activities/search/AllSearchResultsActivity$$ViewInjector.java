/*
 * Binds AllSearchResultsActivity's view pager, underline indicator and three tab header text views
 * through findRequiredView. It also gives each tab header a click listener that calls the
 * activity's matching onClicked method, so tapping a header moves the pager to that page. reset
 * sets the five fields to null and leaves the click listeners on the views.
 */
package com.obmerix.activities.search;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class AllSearchResultsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.search.AllSearchResultsActivity target, Object source) {
    View view;
    // The description string names the field, and the method where there is one, for the error
    // ButterKnife raises when the view is missing.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    // The view with id indicator is stored in the field titleIndicator.
    view = finder.findRequiredView(source, R.id.indicator, "field 'titleIndicator'");
    target.titleIndicator = (UnderlinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.libraries, "field 'librariesTabHeader' and method 'onClickedLibraries'");
    target.librariesTabHeader = (TextView) view;
    // target is final so the anonymous listener can call back into the same activity instance.
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View p0
      ) {
        target.onClickedLibraries();
      }
    });
    view = finder.findRequiredView(source, R.id.keeps, "field 'keepsTabHeader' and method 'onClickedKeeps'");
    target.keepsTabHeader = (TextView) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View p0
      ) {
        target.onClickedKeeps();
      }
    });
    view = finder.findRequiredView(source, R.id.users, "field 'usersTabHeader' and method 'onClickedUsers'");
    target.usersTabHeader = (TextView) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(
        android.view.View p0
      ) {
        target.onClickedUsers();
      }
    });
  }

  /**
   * Only the field references are cleared; the views themselves keep their listeners.
   */
  public static void reset(com.obmerix.activities.search.AllSearchResultsActivity target) {
    target.viewPager = null;
    target.titleIndicator = null;
    target.librariesTabHeader = null;
    target.keepsTabHeader = null;
    target.usersTabHeader = null;
  }
}
