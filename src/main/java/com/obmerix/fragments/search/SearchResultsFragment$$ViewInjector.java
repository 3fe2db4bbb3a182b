/*
 * Binds the search results fragment's views: the parent fragment's bindings run first, then the
 * two text views are looked up, and clicks on the Google results view are sent to the fragment.
 * reset undoes the field bindings in the same order.
 */
package com.obmerix.fragments.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;

public class SearchResultsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.search.SearchResultsFragment target, Object source) {
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.searchFor, "field 'searchFor'");
    target.searchFor = (TextView) view;
    view = finder.findRequiredView(source, R.id.noResults, "field 'noResults'");
    target.noResults = (TextView) view;
    // This view is looked up only to attach the listener and is not stored on the fragment, so
    // reset has no field to clear for it.
    view = finder.findRequiredView(source, R.id.googleResults, "method 'onClickedGoogleResults'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickedGoogleResults();
        }
      });
  }

  public static void reset(com.obmerix.fragments.search.SearchResultsFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.searchFor = null;
    target.noResults = null;
  }
}
