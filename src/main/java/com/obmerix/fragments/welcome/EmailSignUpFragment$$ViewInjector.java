/*
 * Binds the fragment's three injected fields to views looked up by id in the given source, and
 * nulls them again in reset; inject must run before the fragment reads those fields.
 */
package com.obmerix.fragments.welcome;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class EmailSignUpFragment$$ViewInjector {
  /**
   * Each lookup is required, so a layout lacking one of these ids fails here instead of leaving a
   * null field.
   */
  public static void inject(ButterKnife.Finder finder, final EmailSignUpFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstName'");
    target.firstName = (EditText) view;
    view = finder.findRequiredView(source, R.id.lastName, "field 'lastName'");
    target.lastName = (EditText) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
  }

  public static void reset(EmailSignUpFragment target) {
    target.firstName = null;
    target.lastName = null;
    target.image = null;
  }
}
