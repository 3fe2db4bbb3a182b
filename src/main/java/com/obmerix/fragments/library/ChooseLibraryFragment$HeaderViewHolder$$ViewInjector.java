/*
 * Binds the header row holder's title: inject finds the title id in the source view, casts it to a
 * TextView and fails when the id is missing, and reset clears the field.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChooseLibraryFragment$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.ChooseLibraryFragment.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (android.widget.TextView) view;
  }

  public static void reset(com.obmerix.fragments.library.ChooseLibraryFragment.HeaderViewHolder target) {
    target.title = null;
  }
}
