/*
 * Sets the package-private lookHereText view of a ParticipantLookHereMessageViewHolder after
 * delegating to the text-row binder for message, avatar, time and name. Because the lookup is
 * required, a layout lacking R.id.lookHereText fails during injection rather than leaving a null
 * field.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChatViewHolders$ParticipantLookHereMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.ParticipantLookHereMessageViewHolder target, Object source) {
    ChatViewHolders$TextMessageViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.lookHereText, "field 'lookHereText'");
      target.lookHereText = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.ParticipantLookHereMessageViewHolder target) {
    ChatViewHolders$TextMessageViewHolder$$ViewInjector.reset(target);
      target.lookHereText = null;
  }
}
