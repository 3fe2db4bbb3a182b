/*
 * Binds the avatar, message and image fields that TriggeredNotificationBaseViewHolder and its
 * subclasses share, through the ButterKnife finder. reset sets them back to null.
 */
package com.obmerix.fragments.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class NotificationViewHolders$TriggeredNotificationBaseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationViewHolders.TriggeredNotificationBaseViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = (TextView) view;
    // The pageImage id fills the field called image, matching the quoted description used when the
    // view cannot be found.
    view = finder.findRequiredView(source, R.id.pageImage, "field 'image'");
    target.image = (ImageView) view;
  }

  public static void reset(NotificationViewHolders.TriggeredNotificationBaseViewHolder target) {
    target.avatar = null;
    target.message = null;
    target.image = null;
  }
}
