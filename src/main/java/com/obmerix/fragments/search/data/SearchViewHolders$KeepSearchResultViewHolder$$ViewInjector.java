/*
 * Fills KeepSearchResultViewHolder's four view fields from source. text is required, while image,
 * whoKept and siteName are looked up as optional, and reset nulls all four.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class SearchViewHolders$KeepSearchResultViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.KeepSearchResultViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
    // findOptionalView yields null when the layout lacks the id, so these three fields may be null
    // after injection and must be checked before use.
    view = finder.findOptionalView(source, R.id.image);
    target.image = (ImageView) view;
    view = finder.findOptionalView(source, R.id.whoKept);
    target.whoKept = (TextView) view;
    view = finder.findOptionalView(source, R.id.siteName);
    target.siteName = (TextView) view;
  }

  public static void reset(SearchViewHolders.KeepSearchResultViewHolder target) {
    target.text = null;
    target.image = null;
    target.whoKept = null;
    target.siteName = null;
  }
}
