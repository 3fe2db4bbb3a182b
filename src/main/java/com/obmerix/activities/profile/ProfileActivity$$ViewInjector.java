/*
 * Binds ProfileActivity's container field to the view with id container through findRequiredView,
 * and reset sets that field back to null.
 */
package com.obmerix.activities.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ProfileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.profile.ProfileActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
  }

  public static void reset(com.obmerix.activities.profile.ProfileActivity target) {
    target.container = null;
  }
}
