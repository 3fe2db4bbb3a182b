/*
 * Looks up each child view of a connection row by id and stores it in the matching
 * KifiConnectionViewHolder field, casting it to the field's type, while reset sets every field
 * back to null. Each lookup is required, so a layout without one of these ids stops binding, and
 * the quoted field name labels the error.
 */
package com.obmerix.fragments.connections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class KifiConnectionsFragment$KifiConnectionViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final KifiConnectionsFragment.KifiConnectionViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = (TextView) view;
    view = finder.findRequiredView(source, R.id.friendIcon, "field 'friendIcon'");
    // friendIcon is declared as a plain View, so no cast is needed; only click listeners are set
    // on it.
    target.friendIcon = view;
    view = finder.findRequiredView(source, R.id.inviteFriendIcon, "field 'inviteFriendIcon'");
    target.inviteFriendIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.requestFriendIcon, "field 'requestFriendIcon'");
    target.requestFriendIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sent, "field 'sent'");
    target.sent = (ImageView) view;
  }

  public static void reset(KifiConnectionsFragment.KifiConnectionViewHolder target) {
    target.icon = null;
    target.name = null;
    target.subText = null;
    target.friendIcon = null;
    target.inviteFriendIcon = null;
    target.requestFriendIcon = null;
    target.sent = null;
  }
}
