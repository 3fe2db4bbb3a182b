/*
 * Binds the empty-state row's title and message text views by resource ID, throwing if either is
 * missing, and nulls both in reset.
 */
package com.obmerix.fragments.library;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LibraryFragment$EmptyStateViewHolder$$ViewInjector {
  /**
   * Unlike the fragment's injector, no parent injector runs here.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.LibraryFragment.EmptyStateViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emptyStateTitle, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyStateMessage, "field 'message'");
    target.message = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.library.LibraryFragment.EmptyStateViewHolder target) {
    target.title = null;
    target.message = null;
  }
}
