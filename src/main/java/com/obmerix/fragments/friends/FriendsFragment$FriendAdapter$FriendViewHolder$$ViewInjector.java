/*
 * Binds a friend row's views into a FriendViewHolder. inject looks up image and name as required
 * views and friendState as an optional one, casting each into the holder's fields, and reset sets
 * all three back to null.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class FriendsFragment$FriendAdapter$FriendViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendsFragment.FriendAdapter.FriendViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    // The optional lookup means a layout without this view leaves friendState null instead of
    // failing.
    view = finder.findOptionalView(source, R.id.friendState);
    target.friendState = view;
  }

  public static void reset(FriendsFragment.FriendAdapter.FriendViewHolder target) {
    target.image = null;
    target.name = null;
    target.friendState = null;
  }
}
