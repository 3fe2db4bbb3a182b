/*
 * Binds the notifications fragment's views on top of the parent recycler-view fragment's bindings,
 * storing the filter view and wiring clicks on the filter and overflow views to the fragment's
 * handlers; reset undoes the parent bindings and clears the filter field.
 */
package com.obmerix.fragments.notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;

public class NotificationsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.notifications.NotificationsFragment target, Object source) {
    // Inherited fields are bound first, so this subclass only adds its own.
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // The description string names what needed this view if the id is absent.
    view = finder.findRequiredView(source, R.id.filter, "field 'filter' and method 'onClickedFilter'");
    target.filter = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onClickedFilter();
        }
      });
    // The overflow view is not kept on the fragment; only its listener refers to the target.
    view = finder.findRequiredView(source, R.id.overflow, "method 'onClickedOverflow'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onClickedOverflow();
        }
      });
  }

  public static void reset(com.obmerix.fragments.notifications.NotificationsFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.filter = null;
  }
}
