/*
 * Binds a friend-request row. inject first runs the FriendViewHolder binding for image, name and
 * friendState, then looks up the required accept and ignore text views. reset mirrors this,
 * clearing the inherited fields before its own.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class FriendsFragment$FriendAdapter$RequestHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendsFragment.FriendAdapter.RequestHolder target, Object source) {
    // This runs first, so the inherited fields are bound exactly as they are for plain friend
    // rows.
    FriendsFragment$FriendAdapter$FriendViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.accept, "field 'accept'");
    target.accept = (TextView) view;
    view = finder.findRequiredView(source, R.id.ignore, "field 'ignore'");
    target.ignore = (TextView) view;
  }

  public static void reset(FriendsFragment.FriendAdapter.RequestHolder target) {
    FriendsFragment$FriendAdapter$FriendViewHolder$$ViewInjector.reset(target);
    target.accept = null;
    target.ignore = null;
  }
}
