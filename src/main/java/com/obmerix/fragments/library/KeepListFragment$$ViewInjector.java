/*
 * Binds KeepListFragment's views for ButterKnife. inject first runs the parent fragment's binder,
 * then looks up the required bottomBar view and casts it to KeepBarView; reset clears the parent's
 * fields and then bottomBar, in the same order.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;
import com.obmerix.views.KeepBarView;

public class KeepListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, KeepListFragment target, Object source) {
    View view;
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    // If the layout has no R.id.bottomBar, the lookup fails and reports the quoted field name.
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = (KeepBarView) view;
  }

  public static void reset(KeepListFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.bottomBar = null;
  }
}
