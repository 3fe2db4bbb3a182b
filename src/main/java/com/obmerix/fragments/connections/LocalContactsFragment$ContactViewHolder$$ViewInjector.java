/*
 * Binds the three views of a contact row holder. inject looks up each required view by id in
 * source and casts it into the matching holder field, and reset sets those fields back to null so
 * the holder stops referencing the views.
 */
package com.obmerix.fragments.connections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LocalContactsFragment$ContactViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LocalContactsFragment.ContactViewHolder target, Object source) {
    View view;
    // The description string names the field in the error raised when a required view is missing
    // from source.
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = (TextView) view;
  }

  public static void reset(LocalContactsFragment.ContactViewHolder target) {
    target.icon = null;
    target.name = null;
    target.subText = null;
  }
}
