/*
 * Binds the invite-link dialog's views: goToBtn is stored in the fragment, taps on the dialog body
 * go to onClickedDialogBg, and both the close button and the background go to onClickedBack. reset
 * clears goToBtn, the only stored field.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class InviteLinkDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteLinkDialogFragment target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.goToBtn, "field 'goToBtn'");
    target.goToBtn = (TextView) view;
    // Taps on dialogBg reach onClickedDialogBg, which does nothing with them; only bg and closeBtn
    // lead to a Back press.
    view = finder.findRequiredView(source, R.id.dialogBg, "method 'onClickedDialogBg'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedDialogBg();
        }
      });
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onClickedBack'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedBack();
        }
      });
    view = finder.findRequiredView(source, R.id.bg, "method 'onClickedBack'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedBack();
        }
      });
  }

  public static void reset(InviteLinkDialogFragment target) {

    target.goToBtn = null;
  }
}
