/*
 * Binds the four views of the action-button cache and wires three of them to click handlers on
 * that cache. Each listener is an anonymous class that captures the final target. It forwards the
 * clicked view as p0 to onClickedActionBtnContact, onClickedActionBtnList or
 * onClickedActionBtnNew. The contact image is the only view that gets no listener and the only one
 * cast to a narrower type.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class WebViewFragment$ActionButtonsViewCache$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.obmerix.fragments.WebViewFragment.ActionButtonsViewCache target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBtnContact, "field 'actionBtnContact' and method 'onClickedActionBtnContact'");
    target.actionBtnContact = view;
    // The listener is attached to the view that was just stored, before view is reassigned by the
    // next lookup.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedActionBtnContact(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBtnContactImage, "field 'actionBtnContactImage'");
    // The cast fails at runtime if the layout puts a non-ImageView under this id.
    target.actionBtnContactImage = (ImageView)view;
    view = finder.findRequiredView(source, R.id.actionBtnList, "field 'actionBtnList' and method 'onClickedActionBtnList'");
    target.actionBtnList = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedActionBtnList(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.actionBtnNew, "field 'actionBtnNew' and method 'onClickedActionBtnNew'");
    target.actionBtnNew = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedActionBtnNew(p0);
        }
      });
  }

  /**
   * Nulls the four view fields; the click listeners set in inject stay on the views themselves.
   */
  public static void reset(com.obmerix.fragments.WebViewFragment.ActionButtonsViewCache target) {
    target.actionBtnContact = null;
    target.actionBtnContactImage = null;
    target.actionBtnList = null;
    target.actionBtnNew = null;
  }
}
