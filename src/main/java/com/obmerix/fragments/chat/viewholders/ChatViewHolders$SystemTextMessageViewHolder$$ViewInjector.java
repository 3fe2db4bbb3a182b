/*
 * Sets only the message view of a SystemTextMessageViewHolder. Unlike the other chat binders, it
 * delegates to no parent binder, since that holder has no avatar, time or name fields.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChatViewHolders$SystemTextMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.SystemTextMessageViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
      target.message = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.SystemTextMessageViewHolder target) {
      target.message = null;
  }
}
