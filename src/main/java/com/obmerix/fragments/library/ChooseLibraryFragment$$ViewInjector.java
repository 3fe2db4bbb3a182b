/*
 * Binds the chooser fragment's search box container on top of what its parent fragment binds.
 * inject runs the parent's binding first and then requires the searchBoxLayout view, and reset
 * undoes both in the same order.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment$$ViewInjector;

public class ChooseLibraryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.ChooseLibraryFragment target, Object source) {
    KifiSearchRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.searchBoxLayout, "field 'searchBoxLayout'");
    target.searchBoxLayout = view;
  }

  public static void reset(com.obmerix.fragments.library.ChooseLibraryFragment target) {
    KifiSearchRecyclerViewFragment$$ViewInjector.reset(target);
    target.searchBoxLayout = null;
  }
}
