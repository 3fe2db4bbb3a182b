/*
 * Binds the single message view of a profile library list's empty-row holder. inject looks up the
 * required messageText view in the source and stores it on the holder, and reset clears it again.
 */
package com.obmerix.fragments.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ProfileLibraryListFragment$EmptyViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileLibraryListFragment.EmptyViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messageText, "field 'messageText'");
    target.messageText = (TextView) view;
  }

  public static void reset(ProfileLibraryListFragment.EmptyViewHolder target) {
    target.messageText = null;
  }
}
