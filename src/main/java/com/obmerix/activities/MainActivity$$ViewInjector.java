/*
 * Binds MainActivity's keepFromClipboardView field to the required view with the keepFromClipboard
 * id through the finder in inject, and reset sets that field back to null.
 */
package com.obmerix.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.KeepFromClipboardView;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keepFromClipboard, "field \'keepFromClipboardView\'");
    target.keepFromClipboardView = (KeepFromClipboardView) view;
  }

  public static void reset(com.obmerix.activities.MainActivity target) {
    target.keepFromClipboardView = null;
  }
}
