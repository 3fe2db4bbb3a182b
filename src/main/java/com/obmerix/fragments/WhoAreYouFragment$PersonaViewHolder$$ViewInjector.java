/*
 * Binds a persona grid cell: inject finds the required name and image views in source and casts
 * them onto the holder, and reset sets both fields back to null so the holder keeps no view
 * references.
 */
package com.obmerix.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class WhoAreYouFragment$PersonaViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.WhoAreYouFragment.PersonaViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (android.widget.ImageView) view;
  }

  public static void reset(com.obmerix.fragments.WhoAreYouFragment.PersonaViewHolder target) {
    target.name = null;
    target.image = null;
  }
}
