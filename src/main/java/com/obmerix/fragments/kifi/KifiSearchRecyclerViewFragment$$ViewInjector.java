package com.obmerix.fragments.kifi;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.obmerix.R;

/**
 * Butter Knife binding for KifiSearchRecyclerViewFragment: the list views of
 * KifiRecyclerViewFragment first, then the search box.
 */
public class KifiSearchRecyclerViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KifiSearchRecyclerViewFragment target, Object source) {
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // Fails when the layout lacks R.id.searchBox.
    view = finder.findRequiredView(source, R.id.searchBox, "field 'mSearchBox'");
    target.mSearchBox = (EditText) view;
  }

  /**
   * Also clears the parent's fields, mirroring inject.
   */
  public static void reset(KifiSearchRecyclerViewFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);

    target.mSearchBox = null;
  }
}
