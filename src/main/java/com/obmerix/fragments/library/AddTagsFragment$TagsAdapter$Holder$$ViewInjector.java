/*
 * Binds the holder's name field to the TextView with id name inside the source view, which the
 * finder must find. reset sets that field back to null.
 */
package com.obmerix.fragments.library;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class AddTagsFragment$TagsAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.AddTagsFragment.TagsAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.library.AddTagsFragment.TagsAdapter.Holder target) {
    target.name = null;
  }
}
