/*
 * Binds GoogleQueryItemViewHolder's text field to the required R.id.text view found in source,
 * failing with a message naming field 'text' if it is absent. reset drops the reference.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class SearchViewHolders$GoogleQueryItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.GoogleQueryItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(SearchViewHolders.GoogleQueryItemViewHolder target) {
    target.text = null;
  }
}
