/*
 * Runs the user-row binder for avatar, time and name, then sets the required message view of a
 * TextMessageViewHolder. Both look-here text binders build on this one, and reset clears the
 * parent fields before message.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ChatViewHolders$TextMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.TextMessageViewHolder target, Object source) {
    ChatViewHolders$UserMessageViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
      target.message = (TextView) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.TextMessageViewHolder target) {
    ChatViewHolders$UserMessageViewHolder$$ViewInjector.reset(target);
      target.message = null;
  }
}
