/*
 * Looks up the three required action bar item views of ActionBarViewHolder, stores each in its
 * field and routes that view's clicks to the matching handler method. reset only nulls the fields,
 * and the click listeners stay attached to the views.
 */
package com.obmerix.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class MainActivity$ActionBarViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.MainActivity.ActionBarViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileItem, "field \'profileItem\' and method \'onProfileItemClicked\'");
    target.profileItem = view;
    // The listener captures target, which is why the parameter is final. Each click calls the
    // holder's handler with no argument and ignores the clicked view p0.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onProfileItemClicked();
        }
      });
    // The one local view is reused for each lookup, so each field and listener is set before the
    // next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.notificationsItem, "field \'notificationsItem\' and method \'onNotificationsItemClicked\'");
    target.notificationsItem = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onNotificationsItemClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.searchItem, "field \'searchItem\' and method \'onSearchClicked\'");
    target.searchItem = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onSearchClicked();
        }
      });
  }

  public static void reset(com.obmerix.activities.MainActivity.ActionBarViewHolder target) {
    target.profileItem = null;
    target.notificationsItem = null;
    target.searchItem = null;
  }
}
