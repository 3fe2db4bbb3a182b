/*
 * Binds the icon and name views of an invite row to its holder's fields; inject fails when either
 * required view id is absent from the row.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class InviteViaOtherAppsFragment$AppViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteViaOtherAppsFragment.AppViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
  }

  /**
   * Nulls both fields so the holder drops its references to the row's views.
   */
  public static void reset(InviteViaOtherAppsFragment.AppViewHolder target) {
    target.icon = null;
    target.name = null;
  }
}
