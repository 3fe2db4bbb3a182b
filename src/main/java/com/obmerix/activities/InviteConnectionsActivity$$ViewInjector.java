/*
 * Binds the activity's views and tab click handlers from the layout. inject looks up each view id
 * through the finder, casts the view onto the matching field of the target, and attaches click
 * listeners that forward to the target's tab methods. reset nulls the same five view fields
 * afterwards.
 */
package com.obmerix.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class InviteConnectionsActivity$$ViewInjector {
  /**
   * Each findRequiredView call takes a string naming the field or method being bound, which is
   * reported if the view is missing. The cast right after it must match the view type in the
   * layout, or it throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.InviteConnectionsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'titleIndicator'");
    target.titleIndicator = (UnderlinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.contactsTabBtnText, "field 'contactsTabBtnText'");
    target.contactsTabBtnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.kifiTabBtnText, "field 'kifiTabBtnText'");
    target.kifiTabBtnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.otherTabBtnText, "field 'otherTabBtnText'");
    target.otherTabBtnText = (TextView) view;
    // target is final so these anonymous listeners can capture it; each click passes the clicked
    // view straight to the target method.
    view = finder.findRequiredView(source, R.id.kifiTabBtn, "method 'onClickedKifiTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedKifiTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contactsTabBtn, "method 'onClickedFacebookTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedFacebookTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.otherTabBtn, "method 'onClickedEmailTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedEmailTab(p0);
        }
      });
  }

  /**
   * Only the view fields are cleared; the listeners set by inject stay attached to their views.
   */
  public static void reset(com.obmerix.activities.InviteConnectionsActivity target) {
    target.viewPager = null;
    target.titleIndicator = null;
    target.contactsTabBtnText = null;
    target.kifiTabBtnText = null;
    target.otherTabBtnText = null;
  }
}
