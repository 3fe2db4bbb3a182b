/*
 * Binds WelcomeFragment's signup and login views to its click methods. inject finds each view by
 * id inside source through finder and attaches a listener that calls the matching method on
 * target. reset is empty because no view references are stored.
 */
package com.obmerix.fragments.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

/** ButterKnife code for com.obmerix.fragments.welcome.WelcomeFragment */
public class WelcomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.welcome.WelcomeFragment target, Object source) {
    View view;
    // The description string is used in the error raised when the required view is missing from
    // source.
    view = finder.findRequiredView(source, R.id.signup, "method 'onClickedSignup'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedSignup();
        }
      });
    view = finder.findRequiredView(source, R.id.login, "method 'onClickedLogin'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedLogin();
        }
      });
  }

  public static void reset(com.obmerix.fragments.welcome.WelcomeFragment target) {
  }
}
