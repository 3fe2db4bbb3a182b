/*
 * Binds the seven views of one user row to a UserViewHolder and clears them again. inject finds
 * each id in the row's view, casts it to the field type and assigns it. reset nulls every field so
 * the holder drops its views.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class UserListFragment$UserViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserListFragment.UserViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = (TextView) view;
    // The icon id fills the field image as a UserImageView, so the view at that id in the row
    // layout must be of that type.
    view = finder.findRequiredView(source, R.id.icon, "field 'image'");
    target.image = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.friendIcon, "field 'friendIcon'");
    target.friendIcon = view;
    view = finder.findRequiredView(source, R.id.inviteFriendIcon, "field 'inviteFriendIcon'");
    target.inviteFriendIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.requestFriendIcon, "field 'requestFriendIcon'");
    target.requestFriendIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sent, "field 'sent'");
    target.sent = (ImageView) view;
  }

  public static void reset(UserListFragment.UserViewHolder target) {
    target.name = null;
    target.subText = null;
    target.image = null;
    target.friendIcon = null;
    target.inviteFriendIcon = null;
    target.requestFriendIcon = null;
    target.sent = null;
  }
}
