/*
 * Binds the chat layout's views into ChatFragment's fields and wires the send button and the
 * header view to the fragment's click handlers, and reset undoes that binding. In both directions
 * the parent fragment's injector runs first, so inherited fields are handled before the
 * chat-specific ones.
 */
package com.obmerix.fragments.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;

public class ChatFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.ChatFragment target, Object source) {
    // Binds the base fragment's views first. Each findRequiredView call fails with the quoted
    // field description if the id is missing from the layout.
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    target.input = (EditText) view;
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'onSendBtnClicked'");
    target.sendBtn = view;
    // The click listeners ignore the clicked view and call the fragment directly, which is why the
    // handlers take no arguments.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSendBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.chatInfo, "field 'chatInfoView' and method 'onChatInfoClicked'");
    target.chatInfoView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onChatInfoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.chatInfoImage, "field 'chatInfoImage'");
    target.chatInfoImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chatInfoTitle, "field 'chatInfoTitle'");
    target.chatInfoTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.chatInfoSubTitle, "field 'chatInfoSubTitle'");
    target.chatInfoSubTitle = (TextView) view;
  }

  /**
   * Clears every field that inject bound, including the parent's, so the fragment no longer holds
   * references to the old views.
   */
  public static void reset(com.obmerix.fragments.chat.ChatFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.input = null;
    target.sendBtn = null;
    target.chatInfoView = null;
    target.chatInfoImage = null;
    target.chatInfoTitle = null;
    target.chatInfoSubTitle = null;
  }
}
