/*
 * Binds the create-library row holder's single icon: inject finds libraryIcon by id in the source
 * view, casts it to an ImageView and fails if the id is absent, and reset drops the reference.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChooseLibraryFragment$CreateLibraryViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.ChooseLibraryFragment.CreateLibraryViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.libraryIcon, "field 'libraryIcon'");
    target.libraryIcon = (android.widget.ImageView) view;
  }

  public static void reset(com.obmerix.fragments.library.ChooseLibraryFragment.CreateLibraryViewHolder target) {
    target.libraryIcon = null;
  }
}
