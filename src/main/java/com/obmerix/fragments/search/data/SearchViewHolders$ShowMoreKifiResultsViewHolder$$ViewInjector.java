/*
 * Binds ShowMoreKifiResultsViewHolder.title to the required R.id.title view, failing with a
 * message naming field 'title' when that view is missing. reset clears the field again.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class SearchViewHolders$ShowMoreKifiResultsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.ShowMoreKifiResultsViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(SearchViewHolders.ShowMoreKifiResultsViewHolder target) {
    target.title = null;
  }
}
