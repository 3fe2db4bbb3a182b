/*
 * Binds the header row's title TextView from a root view into a HeaderViewHolder, and reset clears
 * that reference again so the holder no longer keeps the view.
 */
package com.obmerix.fragments.connections;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class KifiConnectionsFragment$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KifiConnectionsFragment.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(KifiConnectionsFragment.HeaderViewHolder target) {
    target.title = null;
  }
}
