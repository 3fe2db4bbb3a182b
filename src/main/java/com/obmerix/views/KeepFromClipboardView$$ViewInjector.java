/*
 * Binds the clipboard prompt's URL TextView and wires its close and keep buttons to onCloseClicked
 * and onKeepClicked. Only urlText is kept in a field, so reset has just that one reference to
 * clear; the button listeners stay attached.
 */
package com.obmerix.views;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class KeepFromClipboardView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.KeepFromClipboardView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.url, "field 'urlText'");
    target.urlText = (android.widget.TextView) view;
    // The close and keep views are looked up only to attach click listeners and are not stored on
    // the target.
    view = finder.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.onCloseClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.keep, "method 'onKeepClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.onKeepClicked();
        }
      });
  }

  public static void reset(com.obmerix.views.KeepFromClipboardView target) {
    target.urlText = null;
  }
}
