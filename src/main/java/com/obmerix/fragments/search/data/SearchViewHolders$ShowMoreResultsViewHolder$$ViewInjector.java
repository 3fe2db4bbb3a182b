/*
 * Binds ShowMoreResultsViewHolder.text to the required R.id.title view. The field name and the id
 * differ, so a failure message names 'text' while the layout id is title.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class SearchViewHolders$ShowMoreResultsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.ShowMoreResultsViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(SearchViewHolders.ShowMoreResultsViewHolder target) {
    target.text = null;
  }
}
