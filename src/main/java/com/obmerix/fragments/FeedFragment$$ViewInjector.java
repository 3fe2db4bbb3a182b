/*
 * Binds FeedFragment's views. The parent fragment's binding runs first, then the required bottom
 * bar is looked up and stored in the fragment, and the empty-state refresh button is wired to
 * onRefreshFeedBtnClicked. reset clears the parent bindings and then the bottomBar field.
 */
package com.obmerix.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;
import com.obmerix.views.KeepBarView;

public class FeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedFragment target, Object source) {
    // Inherited views are bound before this fragment's own, so the parent's fields are already set
    // when the lookups below run.
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = (KeepBarView) view;
    view = finder.findRequiredView(source, R.id.emptyStateRefreshBtn, "method 'onRefreshFeedBtnClicked'");
    view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
              View p0
          ) {
            target.onRefreshFeedBtnClicked();
          }
        });
  }

  public static void reset(FeedFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.bottomBar = null;
  }
}
