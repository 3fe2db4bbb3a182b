/*
 * Adds the required message text view to the fields an image-row binder sets on a
 * ParticipantLookHereImageMessageViewHolder. The image binder runs first and in turn runs the
 * user-row binder, so one call fills the whole chain. Reset clears it through the same chain.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChatViewHolders$ParticipantLookHereImageMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.ParticipantLookHereImageMessageViewHolder target, Object source) {
    ChatViewHolders$ImageMessageViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
      target.message = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.ParticipantLookHereImageMessageViewHolder target) {
    ChatViewHolders$ImageMessageViewHolder$$ViewInjector.reset(target);
      target.message = null;
  }
}
