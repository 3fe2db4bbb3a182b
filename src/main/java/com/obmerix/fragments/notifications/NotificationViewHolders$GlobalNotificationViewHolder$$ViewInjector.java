/*
 * Binds a GlobalNotificationViewHolder's three view fields from a row view through the ButterKnife
 * finder, casting each view to its field's type. reset sets them back to null.
 */
package com.obmerix.fragments.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class NotificationViewHolders$GlobalNotificationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationViewHolders.GlobalNotificationViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = (TextView) view;
    // The pageImage id fills the field named image, and the quoted text names that field if the
    // view is missing.
    view = finder.findRequiredView(source, R.id.pageImage, "field 'image'");
    target.image = (ImageView) view;
  }

  public static void reset(NotificationViewHolders.GlobalNotificationViewHolder target) {
    target.avatar = null;
    target.message = null;
    target.image = null;
  }
}
