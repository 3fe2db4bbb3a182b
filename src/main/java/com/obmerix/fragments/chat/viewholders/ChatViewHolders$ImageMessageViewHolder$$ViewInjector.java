/*
 * Sets and clears the picture-row views of an ImageMessageViewHolder. It first delegates to the
 * user-row binder, so the avatar, time and name fields are filled in the same call. The picture
 * view is required, while the spinner may be missing from the layout and is then left null, which
 * the holder checks before every use.
 */
package com.obmerix.fragments.chat.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.extras.KifiPicassoImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ChatViewHolders$ImageMessageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.chat.viewholders.ChatViewHolders.ImageMessageViewHolder target, Object source) {
    ChatViewHolders$UserMessageViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.messageImage, "field 'messageImage'");
      target.messageImage = (KifiPicassoImageView) view;
    view = finder.findOptionalView(source, R.id.progress);
      target.progressBar = (ProgressWheel) view;
  }

  public static void reset(com.obmerix.fragments.chat.viewholders.ChatViewHolders.ImageMessageViewHolder target) {
    ChatViewHolders$UserMessageViewHolder$$ViewInjector.reset(target);
      target.messageImage = null;
      target.progressBar = null;
  }
}
