/*
 * Base of the chat binder chain: sets the avatar and time views, which must exist, and the name
 * view, which stays null when the layout lacks it. The time field is read from the R.id.date view.
 * Reset nulls all three.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class ChatViewHolders$UserMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.UserMessageViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
      target.image = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'time'");
      target.time = (TextView) view;
    view = finder.findOptionalView(source, R.id.name);
      target.name = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.UserMessageViewHolder target) {
      target.image = null;
      target.time = null;
      target.name = null;
  }
}
