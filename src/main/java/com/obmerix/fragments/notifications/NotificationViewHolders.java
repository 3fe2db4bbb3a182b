/*
 * Builds the rows of a notification list: each view holder takes one notification model, fills an
 * avatar, a styled message and an optional page image, and sets what a tap does.
 * TriggeredNotificationBaseViewHolder binds every triggered kind first, picking a click target
 * from the category and the path of the notification URL. Each subclass calls it, then replaces
 * the message and the click target when its extra data is present. Styled text goes through the
 * append helpers, which share one lazily loaded bold typeface. Message rows report taps and long
 * presses to a MessageNotificationCallbacks owner.
 */
package com.obmerix.fragments.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.WebActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.CustomTypefaceSpan;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.chat.ChatFragment.ChatInfo;
import com.obmerix.fragments.chat.ChatHelper;
import com.obmerix.fragments.library.LibraryFragment.LibraryData;
import com.obmerix.fragments.notifications.NotificationModels.FriendAcceptedNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.FriendRequestNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.GlobalNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.LibraryFollowedNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.MessageNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.NewKeepNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.NotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.SocialFriendJoinedNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.TriggeredNotificationModel;
import com.obmerix.fragments.notifications.NotificationModels.UserLibraryInvitationNotificationModel;
import com.obmerix.fragments.profile.ProfileFragment.UserData;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.UiUtils;
import com.obmerix.views.UserImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lib.core.adapters.ComponentAdapter.Bindable;

public class NotificationViewHolders {

  /**
   * Splits a URL into its decoded path segments, e.g. a URL whose path is /alice/reading-list
   * gives [alice, reading-list]. Any exception while parsing yields an empty list, so the callers'
   * checks for one or two segments match nothing.
   */
  private static List<String> getUrlPathComponents(String url) {
    List<String> pieces;
    try {
      pieces = Uri.parse(url).getPathSegments();
    } catch (Exception e) {
      pieces = new ArrayList<String>();
    }
    return pieces;
  }

  /**
   * Uses SPAN_EXCLUSIVE_EXCLUSIVE, so text appended afterwards does not take on this span's style.
   */
  private static void append(SpannableStringBuilder ssb, CharSequence text, Object what) {
    append(ssb, text, what, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * Spans exactly the new characters: with ssb holding "Ann" (length 3), appending " followed" (9
   * chars) sets the span from 3 to 12. Callers pass a new span object each time, since setting a
   * span that is already attached moves it.
   */
  private static void append(SpannableStringBuilder ssb, CharSequence text, Object what, int flags) {
    int start = ssb.length();
    int end = start + text.length();
    ssb.append(text).setSpan(what, start, end, flags);
  }

  // util

  private static void applyClickToProfile(final View view, final UserModel user) {
    // Converts the user into the data ProfileActivity expects. When fromUser gives null, the
    // view's listener is removed instead, so a tap leads nowhere.
    final UserData userData = UserData.fromUser(user);
    if (userData != null) {
      view.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // Each click helper checks the view's context because the Start methods need an
          // Activity; with any other context a tap does nothing.
          if (view.getContext() instanceof Activity) {
            ProfileActivity.Start((Activity) view.getContext(), userData);
          }
        }
      });
    } else {
      view.setOnClickListener(null);
    }
  }

  /**
   * Opens an already loaded library directly, with no network request, unlike the overload that
   * takes a username and slug.
   */
  private static void applyClickToLibrary(final View view, final LibraryModel library) {
    final LibraryData libraryData = new LibraryData(library);
    view.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (view.getContext() instanceof Activity) {
          LibraryActivity.Start((Activity) view.getContext(), libraryData);
        }
      }
    });
  }

  /**
   * Resolves a library from a username and slug only when the view is tapped. It shows a
   * cancellable progress dialog and asks the backend for the library. It continues on the UI
   * thread executor, so the dialog and the activity start run on the main thread.
   */
  private static void applyClickToLibrary(final View view, final String username, final String slug) {
    view.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (view.getContext() instanceof Activity) {
          final ProgressDialog dialog = ProgressDialog.show(view.getContext(), null, "Loading...", true, true);
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
            }
          });

          KifiBackend.Get().Libraries()
            .getByName(username, slug)
            .continueWith(new Continuation<LibraryModel, Object>() {
              @Override public Object then(Task<LibraryModel> task) throws Exception {
                // The dialog is dismissed first, whichever way the request ends.
                UiUtils.tryDialogDismiss(dialog);
                // A task that failed or returned no library lands in the else branch, so the error
                // bar covers both cases.
                if (task.getResult() != null) {
                  LibraryModel library = task.getResult();
                  // The fetched library is flagged as invited before LibraryActivity opens.
                  library.invited = true;
                  LibraryActivity.Start((Activity) view.getContext(), new LibraryData(library));
                } else {
                  AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Could not load the library, please try again").show(view);
                }
                return null;
              }
            }, Task.UI_THREAD_EXECUTOR);

        }
      }
    });
  }

  private static void applyClickToUrl(final View view, final String url) {
    view.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (view.getContext() instanceof Activity) {
          WebActivity.Start((Activity) view.getContext(), url);
        }
      }
    });
  }

  /**
   * Used for friend requests: a tap opens the connections list.
   */
  private static void applyClickToFriendsScreen(final View view) {
    view.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (view.getContext() instanceof Activity) {
          ConnectionListActivity.Start((Activity) view.getContext());
        }
      }
    });
  }

  /**
   * Shared by all holders: getBoldTypeface reads the font asset on the first call only and returns
   * the same Typeface afterwards.
   */
  private static Typeface boldTypeface = null;

  private static Typeface getBoldTypeface(Context context) {
    if (boldTypeface == null) {
      boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Lato-Black.ttf");
    }
    return boldTypeface;
  }

  /**
   * Each colour helper creates a new ForegroundColorSpan per call and reads the colour from
   * resources through the given context.
   */
  private static void appendAccentText(Context context, SpannableStringBuilder ssb, String text) {
    append(ssb, text, new ForegroundColorSpan(getTextAccentColor(context)));
  }

  private static void appendBoldText(Context context, SpannableStringBuilder ssb, String text) {
    append(ssb, text, new CustomTypefaceSpan("", getBoldTypeface(context)));
  }

  private static void appendSecondaryText(Context context, SpannableStringBuilder ssb, String text) {
    append(ssb, text, new ForegroundColorSpan(getTextSecondaryColor(context)));
  }

  private static int getTextAccentColor(Context context) {
    return context.getResources().getColor(R.color.notif_text_secondary_color);
  }

  private static int getTextSecondaryColor(Context context) {
    return context.getResources().getColor(R.color.gray);
  }

  //
  // View holders
  //

  public static class TriggeredNotificationBaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * ButterKnife.inject in the constructor fills these views, so they are set before any onBind
     * call.
     */
    @InjectView(R.id.avatar) UserImageView avatar;
    @InjectView(R.id.pageImage) ImageView image;
    @InjectView(R.id.message) TextView message;

    public TriggeredNotificationBaseViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }

    /**
     * Binds what every triggered notification shares and picks a default click target. Subclasses
     * call this first and overwrite the message and the click only when their extra data is
     * present, so a notification without that data keeps this fallback.
     */
    public void onBind(final TriggeredNotificationModel notif, int position) {
      // Unread rows are shown through the view's selected state.
      itemView.setSelected(notif.unread);
      // The avatar picture is loaded from notif.image and cropped to a circle, with a gray circle
      // shown until it arrives.
      Picasso.with(itemView.getContext()).load(notif.image).transform(new CircleTransform()).placeholder(R.drawable.circle_gray).into(avatar.getImageView());
      // The avatar takes no taps or focus in triggered rows; only the row's own listener acts.
      avatar.setClickable(false);
      avatar.setFocusable(false);

      // The page image is hidden in every triggered row and takes no space.
      image.setVisibility(View.GONE);

      SpannableStringBuilder ssb = new SpannableStringBuilder();
      final Context ctx = itemView.getContext();

      // A title made only of digits is left out. Otherwise the title leads in bold, followed by a
      // space and bodyHtml as plain text, with its markup kept as characters.
      if (!TextUtils.isDigitsOnly(notif.title)) {
        appendBoldText(ctx, ssb, notif.title);
      }
      ssb.append(" " + notif.bodyHtml);
      message.setText(ssb);

      // Holders are reused, so the previous row's listener is removed first. Setting any listener,
      // null included, makes a view clickable, so clickable is switched off afterwards.
      itemView.setOnClickListener(null);
      itemView.setClickable(false);

      // Only the triggered category gets a click target, and the URL path decides it. For
      // library_followed, one segment opens that username's profile and two segments load the
      // library by username and slug. friend_accepted needs exactly one segment and
      // user_library_invitation exactly two. Any other count leaves the row unclickable.
      if ("triggered".equals(notif.category)) {
        if ("library_followed".equals(notif.fullCategory)) {
          List<String> pathComponents = getUrlPathComponents(notif.url);
          if (pathComponents.size() == 1) {
            // The profile target is built from the username in the path alone.
            UserModel user = new UserModel();
            user.username = pathComponents.get(0);
            user.id = "NO_USER_ID";
            applyClickToProfile(itemView, user);
          } else if (pathComponents.size() == 2) {
            applyClickToLibrary(itemView, pathComponents.get(0), pathComponents.get(1));
          }

        } else if ("social_friend_joined".equals(notif.fullCategory)) {
          // no click action
        } else if ("friend_accepted".equals(notif.fullCategory)) {
          List<String> pathComponents = getUrlPathComponents(notif.url);
          if (pathComponents.size() == 1) {
            UserModel user = new UserModel();
            user.username = pathComponents.get(0);
            user.id = "NO_USER_ID";
            applyClickToProfile(itemView, user);
          }
        } else if ("friend_request".equals(notif.fullCategory)) {
          applyClickToFriendsScreen(itemView);
        } else if ("user_library_invitation".equals(notif.fullCategory)) {
          List<String> pathComponents = getUrlPathComponents(notif.url);
          if (pathComponents.size() == 2) {
            applyClickToLibrary(itemView, pathComponents.get(0), pathComponents.get(1));
          }
        }
      }

    }

  }

  /**
   * Adds the Bindable interface to the base holder without changing its binding.
   */
  public static class TriggeredNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<TriggeredNotificationModel> {
    public TriggeredNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(TriggeredNotificationModel item, int position) {
      super.onBind(item, position);
    }
  }

  public static class FriendRequestNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<FriendRequestNotificationModel> {
    public FriendRequestNotificationViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * The message is always replaced here. Without a friend in the extra data the bold name is
     * empty and only the accent line shows, and a tap always opens the connections list.
     */
    @Override public void onBind(FriendRequestNotificationModel item, int position) {
      super.onBind(item, position);

      String recipient = "";
      if (item.extra != null && item.extra.friend != null) {
        recipient = item.extra.friend.getFullName();
      }

      SpannableStringBuilder ssb = new SpannableStringBuilder();
      final Context ctx = itemView.getContext();
      appendBoldText(ctx, ssb, recipient);
      ssb.append("\n");
      appendAccentText(ctx, ssb, "Invited you to connect");
      message.setText(ssb);

      applyClickToFriendsScreen(itemView);
    }
  }

  public static class LibraryFollowedNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<LibraryFollowedNotificationModel> {
    public LibraryFollowedNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(final LibraryFollowedNotificationModel item, int position) {
      // Without follower and library in the extra data, the base text and the click derived from
      // the URL remain.
      super.onBind(item, position);

      // With them, the row reads e.g. "Ann followed your library Recipes", and a tap opens the
      // follower's profile rather than the library.
      if (item.extra != null && item.extra.follower != null && item.extra.library != null) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final Context ctx = itemView.getContext();
        String followerName = item.extra.follower.getFullName();

        appendBoldText(ctx, ssb, followerName);
        appendSecondaryText(ctx, ssb, " followed your library ");
        // The library name is appended without a span, so it keeps the TextView's default style.
        ssb.append(item.extra.library.getName());

        message.setText(ssb);

        applyClickToProfile(itemView, item.extra.follower);
      }
    }
  }

  public static class FriendAcceptedNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<FriendAcceptedNotificationModel> {
    public FriendAcceptedNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(FriendAcceptedNotificationModel item, int position) {
      super.onBind(item, position);

      // With the friend known, the name is bold on the first line and the accent text is on the
      // second. A tap opens the friend's profile, provided fromUser succeeds.
      if (item.extra != null && item.extra.friend != null) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final Context ctx = itemView.getContext();
        String name = item.extra.friend.getFullName();
        appendBoldText(ctx, ssb, name);
        appendAccentText(ctx, ssb, "\nAccepted to connect with you");

        message.setText(ssb);

        applyClickToProfile(itemView, item.extra.friend);
      }
    }
  }

  public static class SocialFriendJoinedNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<SocialFriendJoinedNotificationModel> {
    public SocialFriendJoinedNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(SocialFriendJoinedNotificationModel item, int position) {
      super.onBind(item, position);

      // The base holder sets no click for social_friend_joined, so this profile link is the only
      // tap action, and it exists only when the friend is known.
      if (item.extra != null && item.extra.friend != null) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final Context ctx = itemView.getContext();
        String name = item.extra.friend.getFullName();
        appendBoldText(ctx, ssb, name);
        appendAccentText(ctx, ssb, "\nHas joined Kifi");

        message.setText(ssb);

        applyClickToProfile(itemView, item.extra.friend);
      }
    }
  }

  public static class UserLibraryInvitationNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<UserLibraryInvitationNotificationModel> {
    public UserLibraryInvitationNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(UserLibraryInvitationNotificationModel item, int position) {
      super.onBind(item, position);

      // When inviter and library are present, a tap opens the library object from the extra data
      // directly. This replaces the base path, which fetched the library by username and slug, so
      // library.invited is not set on this path.
      if (item.extra != null && item.extra.inviter != null && item.extra.library != null) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Context ctx = itemView.getContext();
        String name = item.extra.inviter.getFullName();
        ssb.append(name);
        appendAccentText(ctx, ssb, " invited you to follow ");
        appendBoldText(ctx, ssb, item.extra.library.getName());

        message.setText(ssb);

        applyClickToLibrary(itemView, item.extra.library);
      }
    }
}

  public static class NewKeepNotificationViewHolder extends TriggeredNotificationBaseViewHolder implements Bindable<NewKeepNotificationModel> {
    public NewKeepNotificationViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void onBind(NewKeepNotificationModel item, int position) {
      super.onBind(item, position); // cheap binding

      // now, let's add more details
      if (item.extra != null && item.extra.keep != null && item.extra.keeper != null && item.extra.library != null) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final Context ctx = itemView.getContext();

        String name = item.extra.keeper.getFullName();
        ssb.append(name);
        appendSecondaryText(ctx, ssb, " updated ");
        ssb.append(item.extra.library.getName());
        appendSecondaryText(ctx, ssb, " with ");
        appendBoldText(ctx, ssb, item.extra.keep.getTitle());

        message.setText(ssb);

        applyClickToUrl(itemView, item.extra.keep.url);
      }
    }
  }

  /**
   * Hooks for the owner of message rows: onClick runs after the chat has been started, and
   * onShowNotificationOptions runs on a long press.
   */
  public interface MessageNotificationCallbacks {
    void onClick(NotificationModel item, View view);

    void onShowNotificationOptions(NotificationModel item, View view);
  }

  public static class MessageNotificationViewHolder extends RecyclerView.ViewHolder implements Bindable<MessageNotificationModel> {
    @InjectView(R.id.avatar) UserImageView avatar;
    @InjectView(R.id.name) TextView name;
    @InjectView(R.id.message) TextView message;
    @InjectView(R.id.when) TextView when;
    @InjectView(R.id.pageImage) ImageView pageImage;
    /**
     * Set in the constructor and called from the click listeners with no null check, so the holder
     * must be built with a callbacks object.
     */
    private MessageNotificationCallbacks callbacks;

    public MessageNotificationViewHolder(MessageNotificationCallbacks callbacks, View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
      this.callbacks = callbacks;
    }

    @Override public void onBind(final MessageNotificationModel notif, int position) {
      UserModel author = notif.author;
      // The author falls back to the first participant when it is missing.
      if (author == null) {
        author = notif.participants.get(0);
      }

      avatar.clear();
      if (author != null) {
        avatar.setUser(author);
      } else {
        avatar.clear();
      }

      name.setText(author.getFullName());

      // The current user is needed to pick the other party for the header and to prefix the user's
      // own messages.
      MeModel me = MeModel.Get(itemView.getContext());
      CharSequence msg = ChatHelper.processMessageTextLookHeresToStr((Activity) itemView.getContext(), notif.text, false);

      // A conversation with one participant is shown as the user's own: the header reads "You" and
      // the text gets no prefix.
      if (notif.participants.size() == 1) {
        name.setText("You");
        message.setText(msg);
      } else {
        // The header names the first participant who is not the current user. With 4 participants
        // it reads "Name and 2 more" (size minus 2).
        UserModel participant = notif.participants.get(0);
        // Index 0 is skipped only when it is the current user, e.g. participants [me, Bea, Cy]
        // show "Bea and 1 more".
        if (participant.getId().equals(me.getId())) {
          participant = notif.participants.get(1);
        }
        if (notif.participants.size() == 2) {
          name.setText(participant.getFullName());
        } else {
          name.setText(String.format("%s and %d more", participant.getFullName(), notif.participants.size() - 2));
        }

        String prefix = "";
        // Messages the user wrote get a "You: " prefix. Joining with a String turns msg into plain
        // text, so any spans it carried are dropped.
        if (author.getId().equals(me.getId())) {
          prefix = "You: ";
        }
        message.setText(prefix + msg);
      }

      // The elapsed milliseconds since the notification date are handed to Utils.TimeStr for
      // display.
      long diff = System.currentTimeMillis() - notif.getDate().getTime();
      when.setText(Utils.TimeStr(diff));

      // 8 dp converted to pixels gives the corner radius of the rounded page image.
      final int r = Utils.convertDip2Pixels(itemView.getContext(), 8);

      if (notif.uriSummary != null && notif.uriSummary.getImageUrl() != null) {
        pageImage.setVisibility(View.VISIBLE);
        String pageImageUrl = notif.uriSummary.getImageUrl();
        Picasso.with(itemView.getContext()).load(pageImageUrl).placeholder(R.drawable.round_rect_light_grey).fit().centerCrop().transform(new RoundedTransformation(r, 0)).into(pageImage);
      } else {
        // INVISIBLE, unlike GONE, keeps the image's space in the layout.
        pageImage.setVisibility(View.INVISIBLE);
      }

      itemView.setSelected(notif.unread);
      // Listeners are attached only for an Activity context. A click starts the chat before
      // telling the callbacks, and the long press returns true so it is consumed and no click
      // follows.
      if (itemView.getContext() instanceof Activity) {
        itemView.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            ChatActivity.Start((Activity) itemView.getContext(), ChatInfo.fromMessageNotification(notif));
            callbacks.onClick(notif, itemView);
          }
        });

        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(new OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            callbacks.onShowNotificationOptions(notif, itemView);
            return true;
          }
        });

      }
    }

  }

  public static class GlobalNotificationViewHolder extends RecyclerView.ViewHolder implements Bindable<GlobalNotificationModel> {
    @InjectView(R.id.avatar) UserImageView avatar;
    @InjectView(R.id.message) TextView message;
    @InjectView(R.id.pageImage) ImageView image;

    public GlobalNotificationViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }

    /**
     * Global notifications get a circle-cropped avatar with no placeholder, bodyHtml as plain text
     * and no page image. No click listener is set here.
     */
    @Override public void onBind(GlobalNotificationModel notif, int position) {
      itemView.setSelected(notif.unread);
      Picasso.with(itemView.getContext()).load(notif.image).transform(new CircleTransform()).into(avatar.getImageView());

      message.setText(notif.bodyHtml);

      image.setVisibility(View.GONE);
    }
  }
}
