/*
 * Binds the views of SignUpFragment's sign-up layout to the fragment. inject looks up each
 * required view in the source through the ButterKnife finder, casts it, and stores it in the
 * matching package-private field. It also attaches click listeners that forward to the fragment's
 * handler methods. twitterBtn and facebookBtn get only a listener and no field. reset nulls the
 * stored fields, so they must not be used again until inject runs.
 */
package com.obmerix.fragments.welcome;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.obmerix.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class SignUpFragment$$ViewInjector
{
  /**
   * Each lookup uses findRequiredView, which fails with the given description when the id is
   * absent. A layout missing any of these ids therefore stops injection at that view.
   */
  public static void inject(final ButterKnife.Finder finder, final SignUpFragment target, Object source) {
    target.email = ((EditText) finder.findRequiredView(source, R.id.email, "field 'email'"));
    target.password = ((EditText) finder.findRequiredView(source, R.id.password, "field 'password'"));
    // One lookup serves both the done field and its click listener. The description string names
    // both, so a missing view reports which field and which handler depend on it.
    View view = finder.findRequiredView(source, R.id.done, "field 'done' and method 'onClickedDone'");
    target.done = ((TextView) view);
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View p0) {
        target.onClickedDone();
      }
    });

    view = finder.findRequiredView(source, R.id.terms, "field 'terms' and method 'onClickedTerms'");
    target.terms = ((TextView) view);
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View p0) {
        target.onClickedTerms();
      }
    });
    target.supportLink = ((TextView) finder.findRequiredView(source, R.id.supportLink, "field 'supportLink'"));
    target.twitterShadowedBtn = ((TwitterLoginButton) finder.findRequiredView(source, R.id.twitterShadowedBtn, "field 'twitterShadowedBtn'"));
    target.facebookShadowedBtn = ((LoginButton) finder.findRequiredView(source, R.id.facebookShadowedBtn, "field 'facebookShadowedBtn'"));
    view = finder.findRequiredView(source, R.id.twitterBtn, "method 'onClickedTwitterBtn'");
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View p0) {
        target.onClickedTwitterBtn();
      }
    });

    view = finder.findRequiredView(source, R.id.facebookBtn, "method 'onClickedFacebook'");
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View p0) {
        target.onClickedFacebook();
      }
    });

  }

  /**
   * Only the fields are cleared. The click listeners set in inject stay on the views and keep a
   * reference to target.
   */
  public static void reset(SignUpFragment target) {
    target.email = null;
    target.password = null;
    target.done = null;
    target.terms = null;
    target.supportLink = null;
    target.twitterShadowedBtn = null;
    target.facebookShadowedBtn = null;
  }
}
