/*
 * Binds the login screen's views to a LoginFragment and routes their clicks to its handler
 * methods. inject must run after the layout exists, because each lookup searches source for a view
 * id. It fills seven fields and attaches six click listeners. reset later clears the same seven
 * fields so the fragment drops its view references.
 */
package com.obmerix.fragments.welcome;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.obmerix.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class LoginFragment$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes ButterKnife
   * throw, with the description string naming the field or method involved. Each view is then cast
   * to its field's type, so a view of another class fails with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.welcome.LoginFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.done, "field 'done' and method 'onClickedDone'");
    target.done = (TextView) view;
    // The listeners capture the final target, so clicks always call into the fragment instance
    // that was injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedDone();
        }
      });
    view = finder.findRequiredView(source, R.id.terms, "field 'terms' and method 'onClickedTerms'");
    target.terms = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedTerms();
        }
      });
    view = finder.findRequiredView(source, R.id.supportLink, "field 'supportLink'");
    target.supportLink = (TextView) view;
    view = finder.findRequiredView(source, R.id.twitterShadowedBtn, "field 'twitterShadowedBtn'");
    target.twitterShadowedBtn = (TwitterLoginButton) view;
    view = finder.findRequiredView(source, R.id.facebookShadowedBtn, "field 'facebookShadowedBtn'");
    target.facebookShadowedBtn = (LoginButton) view;
    // The remaining four ids only get click listeners, and no field keeps a reference to these
    // views.
    view = finder.findRequiredView(source, R.id.forgotPassword, "method 'onClickedForgotPassword'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedForgotPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.twitterBtn, "method 'onClickedTwitterBtn'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedTwitterBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.linkedInBtn, "method 'onClickedLinkedIn'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedLinkedIn();
        }
      });
    view = finder.findRequiredView(source, R.id.facebookBtn, "method 'onClickedFacebook'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedFacebook();
        }
      });
  }

  /**
   * Only the seven fields are nulled, and the listeners already set on the views stay attached and
   * still point at target.
   */
  public static void reset(com.obmerix.fragments.welcome.LoginFragment target) {
    target.email = null;
    target.password = null;
    target.done = null;
    target.terms = null;
    target.supportLink = null;
    target.twitterShadowedBtn = null;
    target.facebookShadowedBtn = null;
  }
}
