/*
 * Binds the five view fields of a MessageNotificationViewHolder from a row view through the
 * ButterKnife finder, and reset sets all of them back to null. findRequiredView needs each id to
 * exist in the source view. Each result is cast to the field's declared type, so a layout that
 * holds a view of another class fails at the cast.
 */
package com.obmerix.fragments.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class NotificationViewHolders$MessageNotificationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationViewHolders.MessageNotificationViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = (TextView) view;
    view = finder.findRequiredView(source, R.id.when, "field 'when'");
    target.when = (TextView) view;
    view = finder.findRequiredView(source, R.id.pageImage, "field 'pageImage'");
    target.pageImage = (ImageView) view;
  }

  public static void reset(NotificationViewHolders.MessageNotificationViewHolder target) {
    target.avatar = null;
    target.name = null;
    target.message = null;
    target.when = null;
    target.pageImage = null;
  }
}
