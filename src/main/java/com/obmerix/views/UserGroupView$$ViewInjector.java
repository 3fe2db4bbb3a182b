/*
 * Binds the messageText field of a UserGroupView to its layout child, failing when the id is
 * missing, and clears it again in reset.
 */
package com.obmerix.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class UserGroupView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.UserGroupView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messageText, "field 'messageText'");
    target.messageText = (TextView) view;
  }

  public static void reset(com.obmerix.views.UserGroupView target) {
    target.messageText = null;
  }
}
