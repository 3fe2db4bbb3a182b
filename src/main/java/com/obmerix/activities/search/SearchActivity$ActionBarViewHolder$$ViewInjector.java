/*
 * Binds the search action bar's views into an ActionBarViewHolder. inject looks up the search
 * field, cancel and back views under the given source, stores them in the holder, and connects the
 * two buttons' clicks to the holder's handlers. reset drops all three references.
 */
package com.obmerix.activities.search;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.obmerix.R;

// Generated code from Butter Knife. Do not modify!
public class SearchActivity$ActionBarViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.activities.search.SearchActivity.ActionBarViewHolder target, Object source) {
    View view;
    // findRequiredView fails if the id is absent under source, and the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.searchBar, "field 'searchBar'");
    target.searchBar = (EditText) view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      public void onClick(
        android.view.View p0
      ) {
        target.onCancelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onBackClicked'");
    target.back = view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      public void onClick(
        android.view.View p0
      ) {
        target.onBackClicked();
      }
    });
  }

  public static void reset(com.obmerix.activities.search.SearchActivity.ActionBarViewHolder target) {
    target.searchBar = null;
    target.cancel = null;
    target.back = null;
  }
}
