/*
 * Binds a KifiRecyclerViewFragment's view fields from a source through a ButterKnife finder. The
 * recycler view is required and findRequiredView fails, naming the field, when it is missing; the
 * swipe layout and both empty-state views are optional and stay null when absent.
 */
package com.obmerix.fragments.kifi;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

import lib.core.views.CoreRecyclerView;
import lib.core.views.MultiSwipeRefreshLayout;

public class KifiRecyclerViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KifiRecyclerViewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (CoreRecyclerView) view;

    view = finder.findOptionalView(source, R.id.swipeRefreshLayout);
    target.mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view;

    view = finder.findOptionalView(source, R.id.emptyRefreshingState);
    target.emptyRefreshingState = view;

    view = finder.findOptionalView(source, R.id.emptyState);
    target.emptyState = view;
  }

  /**
   * Nulls all four bound fields so the fragment keeps no references to a destroyed view tree.
   */
  public static void reset(KifiRecyclerViewFragment target) {
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.emptyRefreshingState = null;
    target.emptyState = null;
  }
}
