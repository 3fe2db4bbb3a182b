/*
 * Binds a KeepCardView's widget fields to the views in its inflated layout and wires the overflow
 * button's click to the card's menu handler. inject looks up each id in the source through the
 * ButterKnife finder, casts the result to the field's type and assigns it to the target. reset
 * clears the same fields afterwards, so inject has to run first for the fields to be usable.
 */
package com.obmerix.views;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class KeepCardView$$ViewInjector {
  /**
   * Each required lookup fails with its quoted field description if the id is absent from the
   * source, so a layout missing any of these ids cannot be injected.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.KeepCardView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.reasonText, "field 'reasonText'");
    target.reasonText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.reason, "field 'reason'");
    target.reason = view;
    view = finder.findRequiredView(source, R.id.bottomPadding, "field 'bottomPadding'");
    target.bottomPadding = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (android.widget.TextView) view;
    // The description view is looked up as optional and may be null, because the card's
    // no-description stub does not have to supply it; KeepCardView checks it for null before use.
    view = finder.findOptionalView(source, R.id.description);
    target.description = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.siteName, "field 'siteName'");
    target.siteName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.readTime, "field 'readTime'");
    target.readTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = view;
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'sendBtn'");
    target.sendBtn = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn'");
    target.shareBtn = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.keepBtn, "field 'keepBtn'");
    target.keepBtn = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.keepBtnImage, "field 'keepBtnImage'");
    target.keepBtnImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.twitterAttribution, "field 'twitterAttribution'");
    target.twitterAttribution = view;
    view = finder.findRequiredView(source, R.id.keepersView, "field 'keepersView'");
    target.keepersView = (com.obmerix.views.UserGroupView) view;
    // The overflow view is stored in overflowBtn and also gets a click listener that forwards to
    // onOverflowBtnClicked.
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflowBtn' and method 'onOverflowBtnClicked'");
    target.overflowBtn = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.onOverflowBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.cardLayout, "field 'cardLayout'");
    target.cardLayout = view;
  }

  /**
   * Clears every field that inject assigned. The overflow click listener is not removed, only the
   * reference to the view.
   */
  public static void reset(com.obmerix.views.KeepCardView target) {
    target.image = null;
    target.reasonText = null;
    target.reason = null;
    target.bottomPadding = null;
    target.title = null;
    target.description = null;
    target.siteName = null;
    target.readTime = null;
    target.bottomBar = null;
    target.sendBtn = null;
    target.shareBtn = null;
    target.keepBtn = null;
    target.keepBtnImage = null;
    target.twitterAttribution = null;
    target.keepersView = null;
    target.overflowBtn = null;
    target.cardLayout = null;
  }
}
