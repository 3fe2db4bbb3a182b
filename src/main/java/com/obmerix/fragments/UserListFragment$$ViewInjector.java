/*
 * Binds UserListFragment's two get-more views after first letting the
 * KifiSearchRecyclerViewFragment injector bind the fields it inherits. reset clears the parent's
 * fields first and then these two.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment$$ViewInjector;

public class UserListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserListFragment target, Object source) {
    KifiSearchRecyclerViewFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.getMore, "field 'getMore'");
    target.getMore = view;
    view = finder.findRequiredView(source, R.id.getMoreText, "field 'getMoreText'");
    target.getMoreText = (TextView) view;
  }

  public static void reset(UserListFragment target) {
    KifiSearchRecyclerViewFragment$$ViewInjector.reset(target);

    target.getMore = null;
    target.getMoreText = null;
  }
}
