/*
 * Binds and unbinds the six views of a library row holder. inject looks up each id in the source
 * and casts it to the field's widget type, failing with the quoted field name if an id is missing.
 * reset nulls the same six fields, so after reset the holder keeps no view it was bound to.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChooseLibraryFragment$LibraryWrapperViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.ChooseLibraryFragment.LibraryWrapperViewHolder target, Object source) {
    View view;
    // The cast for each field must match the widget declared in the row layout, or inject throws a
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.owner, "field 'owner'");
    target.owner = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.libraryIcon, "field 'libraryIcon'");
    target.libraryIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.ownerImage, "field 'ownerImage'");
    target.ownerImage = (com.obmerix.views.UserImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.metadata, "field 'metadata'");
    target.metadata = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.unkeepBtn, "field 'unkeepBtn'");
    target.unkeepBtn = (android.widget.TextView) view;
  }

  public static void reset(com.obmerix.fragments.library.ChooseLibraryFragment.LibraryWrapperViewHolder target) {
    target.owner = null;
    target.libraryIcon = null;
    target.ownerImage = null;
    target.name = null;
    target.metadata = null;
    target.unkeepBtn = null;
  }
}
