package com.obmerix.fragments.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.NotificationAPI.NotificationResponse;
import com.obmerix.events.FriendEvents;
import com.obmerix.events.NotificationEvents;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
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
import com.obmerix.fragments.notifications.NotificationViewHolders.FriendAcceptedNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.FriendRequestNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.GlobalNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.LibraryFollowedNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.MessageNotificationCallbacks;
import com.obmerix.fragments.notifications.NotificationViewHolders.MessageNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.NewKeepNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.SocialFriendJoinedNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.TriggeredNotificationViewHolder;
import com.obmerix.fragments.notifications.NotificationViewHolders.UserLibraryInvitationNotificationViewHolder;
import com.obmerix.views.EmptyStateView;
import com.squareup.otto.Subscribe;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Comparator;

import lib.core.Model;
import lib.core.adapters.IdAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.listeners.InfiniteScrollListener;

import static com.obmerix.network.KifiBackend.Get;

/**
 * Shows either message threads or system notifications, chosen by the TYPE argument, newest first,
 * loading CHUNK_SIZE rows per request and more on scroll.
 */
public class NotificationsFragment extends KifiRecyclerViewFragment implements MessageNotificationCallbacks {

  public enum NotificationType {
    MESSAGE,
    NOTIFICATION
  }

  /**
   * Page size for both the first load and every infinite-scroll load.
   */
  private static final int CHUNK_SIZE = 50;

  private NotificationType filterType = NotificationType.MESSAGE;
  /**
   * Spinner row shown at the end of the list while an older page loads. It is null when no spinner
   * is shown, so there is at most one at a time.
   */
  private RefreshViewHolder.RefreshRowModel refreshRowModel = null;
  private FilterState filterState = FilterState.ALL;

  /**
   * Gates marking system notifications read when the user leaves, so they are not marked before
   * the user has seen the page.
   */
  private boolean hasBeenShown = false;

  private UiCallbacks callbacks = null;
  private NotificationModel selectedNotification = null;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment NotificationsFragment.
   */
  public static NotificationsFragment newInstance(NotificationType type) {
    NotificationsFragment fragment = new NotificationsFragment();
    Bundle args = new Bundle();
    // Uses the same key that onSaveInstanceState writes, so onCreateView can read the type from
    // either bundle.
    args.putString("TYPE", type.name());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_notification_recycler_list;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    Bundle args = getArguments();
    // Saved state wins because it also carries FILTER. Missing keys fall back to MESSAGE and ALL.
    if (savedInstanceState != null) {
      args = savedInstanceState;
    }

    filterType = NotificationType.valueOf(args.getString("TYPE", NotificationType.MESSAGE.name()));
    filterState = FilterState.valueOf(args.getString("FILTER", FilterState.ALL.name()));

    getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
      @Override
      public void onLoadMore() {
        // The next page is requested as everything older than the time of the last loaded row.
        NotificationModel notif = (NotificationModel)getAdapter().getItem(getAdapter().getCount() - 1);
        if (notif != null) {
          // Two retries give up to three attempts for this page.
          tryLoad(notif.time, 2);
        }
      }

      private void tryLoad(final String time, final int retries) {
        // Only one spinner row is added; retries reuse it.
        if (refreshRowModel == null) {
          refreshRowModel = new RefreshViewHolder.RefreshRowModel();
          getAdapter().add(refreshRowModel);
        }

        if (filterType == NotificationType.MESSAGE) {
          Get().Notifications().getMessages(CHUNK_SIZE, time)
            .continueWith(new Continuation<NotificationResponse, Object>() {
              @Override
              public Object then(Task<NotificationResponse> task) throws Exception {
                if (task.getError() == null) {
                  updateNotifications(task.getResult().notifications, false);
                  maybeUpdateUnreadCount();
                } else {
                  // Retries with the same timestamp. Once retries run out, the spinner is removed
                  // and cleared, so the next scroll adds a new one and tries again.
                  if (retries > 0) {
                    tryLoad(time, retries - 1);
                  } else {
                    getAdapter().remove(refreshRowModel);
                    refreshRowModel = null;
                  }
                }

                return null;
              }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
          Get().Notifications().getSystem(CHUNK_SIZE, time)
              .continueWith(new Continuation<NotificationResponse, Object>() {
                @Override
                public Object then(Task<NotificationResponse> task) throws Exception {
                  if (task.getError() == null) {
                    updateNotifications(task.getResult().notifications, false);
                    maybeUpdateUnreadCount();
                  } else {
                    if (retries > 0) {
                      tryLoad(time, retries - 1);
                    } else {
                      getAdapter().remove(refreshRowModel);
                      refreshRowModel = null;
                    }
                  }

                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
        }
      }
    });

    // Maps each model class to its view holder and row layout. Only message rows get this fragment
    // as their callbacks, for options and clicks.
    IdAdapter<Model, RecyclerView.ViewHolder> adapter = new IdAdapter<Model, RecyclerView.ViewHolder>(activity()) {
      {
        addComponentType(NotificationsFragment.this, MessageNotificationModel.class, MessageNotificationViewHolder.class, R.layout.row_message_notification);
        addComponentType(GlobalNotificationModel.class, GlobalNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(TriggeredNotificationModel.class, TriggeredNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(FriendRequestNotificationModel.class, FriendRequestNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(LibraryFollowedNotificationModel.class, LibraryFollowedNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(FriendAcceptedNotificationModel.class, FriendAcceptedNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(SocialFriendJoinedNotificationModel.class, SocialFriendJoinedNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(NewKeepNotificationModel.class, NewKeepNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(UserLibraryInvitationNotificationModel.class, UserLibraryInvitationNotificationViewHolder.class, R.layout.row_notification_basic);
        addComponentType(RefreshViewHolder.RefreshRowModel.class, RefreshViewHolder.class, R.layout.row_refresh);
      }

      @Override
      protected String getObjectId(Model model) {
        return model.getId();
      }

    };

    setListAdapter(adapter);

    getRecyclerView().addItemDecoration(
        new HorizontalDividerItemDecoration.Builder(context()).color(context().getResources().getColor(R.color.light_gray_3)).size(1).build());

    EmptyStateView emptyState = (EmptyStateView)rootView.findViewById(R.id.emptyState);
    if (filterType == NotificationType.MESSAGE) {
      hasBeenShown = true;  // messages don't do the shown bit. Just set this to true so that things will happen
      emptyState.setTitle("No Messages");
      emptyState.setMessage("You currently have no messages. Try sharing some keeps with your connections.");
    } else {
      emptyState.setTitle("No Notifications");
      emptyState.setMessage("You have no notifications yet. Try inviting some friends to Kifi - " +
          "or start creating and following libraries!");
    }

    return rootView;
  }

  public void scrollToTop() {
    getRecyclerView().scrollToPosition(0);
  }

  /**
   * Has no effect once the fragment is no longer valid.
   */
  public void shown() {
    if (isValid()) {
      hasBeenShown = true;
    }
  }

  public void left() {
    if (isValid()) {
      if (hasBeenShown) {
        maybeMarkAllSystemNotificationsRead();
      }
    }
  }

  /**
   * Only the NOTIFICATION list is marked, and only after shown(). The unread count is posted in
   * every case.
   */
  public void maybeMarkAllSystemNotificationsRead() {
    if (hasBeenShown && filterType == NotificationType.NOTIFICATION) {
      for (int i = 0; i < getAdapter().getCount(); i++) {
        Object obj = getAdapter().getItem(i);
        if (obj instanceof NotificationModel) {
          NotificationModel notif = (NotificationModel)obj;
          if (notif.unread) {
            getCallbacks().markNotificationRead(notif, true);
            // Also cleared here so the row updates even when the callbacks do nothing.
            notif.unread = false;
            getAdapter().notifyItemChanged(i);
          }
        }
      }
    }
    maybeUpdateUnreadCount();
  }

  /**
   * Unlike system notifications, messages are marked without the shown check.
   */
  public void maybeMarkAllMessagesRead() {
    if (filterType == NotificationType.MESSAGE) {
      for (int i = 0; i < getAdapter().getCount(); i++) {
        Object obj = getAdapter().getItem(i);
        if (obj instanceof NotificationModel) {
          NotificationModel notif = (NotificationModel)obj;
          if (notif.unread) {
            getCallbacks().markNotificationRead(notif, true);
            notif.unread = false;
            getAdapter().notifyItemChanged(i);
          }
        }
      }
    }

    maybeUpdateUnreadCount();
  }

  /**
   * Counts unread rows among loaded rows only, not the server total. For example, 50 loaded rows
   * with 3 unread post 3 even if older unread items exist. The event type depends on which list
   * this is.
   */
  private void maybeUpdateUnreadCount() {
    int unreadCount = 0;
    for (int i = 0; i < getAdapter().getCount(); i++) {
      Object obj = getAdapter().getItem(i);
      if (obj instanceof NotificationModel) {
        final NotificationModel notif = (NotificationModel) obj;
        if (notif.unread) {
          unreadCount++;
        }
      }
    }

    if (filterType == NotificationType.MESSAGE) {
      Utils.unbufferedBus().post(new NotificationEvents.UnreadMessageCount(unreadCount));
    } else if (filterType == NotificationType.NOTIFICATION) {
      Utils.unbufferedBus().post(new NotificationEvents.UnreadNotificationsCount(unreadCount));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreateView.
    outState.putString("FILTER", filterState.name());
    outState.putString("TYPE", filterType.name());
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads the newest page each time the fragment comes back into view.
    refresh(false);
  }

  @Override
  public void onPause() {
    super.onPause();

    // The method itself checks type and hasBeenShown, so this is a no-op for messages.
    maybeMarkAllSystemNotificationsRead();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Callbacks are rebuilt per attach because they start activities from activity().
    callbacks = getUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = getBlankCallbacks();
  }

  @Override
  protected void onRefresh() {
    if (filterType == NotificationType.MESSAGE) {
      // A null time requests the newest page.
      Get().Notifications().getMessages(CHUNK_SIZE, null)
          .continueWith(new Continuation<NotificationResponse, Object>() {
            @Override
            public Object then(Task<NotificationResponse> task) throws Exception {
              if (task.getError() == null) {
                updateNotifications(task.getResult().notifications, true);
                maybeUpdateUnreadCount();
              }

              // Runs on failure too, so the pull-to-refresh indicator always stops.
              endRefresh();
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
    } else {
      Get().Notifications().getSystem(CHUNK_SIZE, null)
          .continueWith(new Continuation<NotificationResponse, Object>() {
            @Override
            public Object then(Task<NotificationResponse> task) throws Exception {
              if (task.getError() == null) {
                updateNotifications(task.getResult().notifications, true);
                maybeUpdateUnreadCount();
              }

              endRefresh();
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
    }
  }

  @Override
  public void onShowNotificationOptions(NotificationModel notif, View view) {
    // Remembered for onCreateContextMenu and onContextItemSelected, which do not receive the row.
    selectedNotification = notif;
    // Registered only long enough to open the menu, so a long press on the row does not open it by
    // itself.
    registerForContextMenu(view);
    activity().openContextMenu(view);
    unregisterForContextMenu(view);
  }

  @Override
  public void onClick(NotificationModel notif, View itemView) {
    setMessageRead(notif.getId(), true);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = activity().getMenuInflater();
    inflater.inflate(R.menu.notification_item, menu);
    // Only whichever of mark-read and mark-unread applies is shown.
    menu.findItem(R.id.item_mark_as_read).setVisible(selectedNotification.unread);
    menu.findItem(R.id.item_mark_as_unread).setVisible(!selectedNotification.unread);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      case R.id.item_mute:
        getCallbacks().muteNotification(selectedNotification, true);
        // The selected row's position is not tracked, so the whole list is redrawn.
        getAdapter().notifyDataSetChanged();
        break;
      case R.id.item_unmute:
        getCallbacks().muteNotification(selectedNotification, false);
        getAdapter().notifyDataSetChanged();
        break;
      case R.id.item_mark_as_read:
        getCallbacks().markNotificationRead(selectedNotification, true);
        getAdapter().notifyDataSetChanged();
        break;
      case R.id.item_mark_as_unread:
        getCallbacks().markNotificationRead(selectedNotification, false);
        getAdapter().notifyDataSetChanged();
        break;
      default:
        ret = super.onContextItemSelected(item);
    }
    return ret;
  }

  private void updateNotifications(ArrayList<NotificationModel> notifs, boolean isRefresh) {
    // The spinner row is dropped before any rows are inserted, so it never ends up among
    // notifications.
    if (refreshRowModel != null) {
      getAdapter().remove(refreshRowModel);
      refreshRowModel = null;
    }

    NotificationModel notif = (NotificationModel) getAdapter().getItem(0);
    // If the current top row is older than the oldest row of the fresh page, rows between them may
    // be missing. For example, a top row at 10:00 and a page spanning 10:05 to 10:30 leave a
    // possible gap, so the list is rebuilt from the page.
    if (isRefresh && notif != null && !notifs.isEmpty() && notifs.get(0) != null && notif.getDate().before(notifs.get(notifs.size()-1).getDate())) {
      // Wipe out the existing messages, we're too old
      getAdapter().clear();
      addNotifications(notifs);
    } else if (isRefresh) {
      // newer messages, put them at the front
      // Need to put them into the list one-by-one
      for (int i = notifs.size() - 1; i >= 0; i--) {
        NotificationModel notif1 = notifs.get(i);
        getAdapter().remove(notif1);
        getAdapter().add(0, notif1);
      }

      getAdapter().notifyDataSetChanged();
    } else {
      // older messages, tack them on to the end
      addNotifications(notifs);
    }
  }

  @Subscribe
  public void onMessageRead(WebSocketEvents.MessageRead event) {
    setMessageRead(event.threadId, true);
  }

  @Subscribe
  public void onMessageUnread(WebSocketEvents.MessageUnread event) {
    setMessageRead(event.threadId, false);
  }

  @Subscribe
  public void onNotificationReceived(WebSocketEvents.NotificationReceived event) {
    NotificationModel notif = event.notif;
    // Each list accepts only its own category. "message" goes to the message list and everything
    // else to the system list.
    if ((filterType == NotificationType.MESSAGE && !"message".equals(notif.category))
        || (filterType == NotificationType.NOTIFICATION && "message".equals(notif.category))) {
      return;
    }

    // lastPos is -1 when the row is not yet loaded.
    int lastPos = getAdapter().getPosition(notif);
    if (lastPos >= 0) {
      getAdapter().getItem(lastPos);
    }

    // Read before the insert so the comparison below uses the position before the list shifted.
    int topPos = ((LinearLayoutManager)getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
    if (lastPos > 0) {
      getAdapter().remove(notif);
    }
    getAdapter().add(0, notif);

    // A new row, or one moved from below the first visible row, adds a row above the viewport. The
    // list is shifted by one large row height to account for it.
    if (lastPos == -1 || lastPos > topPos) {
      getRecyclerView().scrollBy(0, -getResources().getDimensionPixelSize(R.dimen.row_height_large));
    }

    if (lastPos > 0) {
      getAdapter().notifyDataSetChanged();
    }

    maybeUpdateUnreadCount();
  }

  /**
   * Changes only the local row. Nothing is sent to the server, because this is called for clicks
   * and for read events arriving over the websocket. Ids that are not loaded are ignored.
   */
  private void setMessageRead(String id, boolean read) {
    Model model = ((IdAdapter<Model, ?>) getAdapter()).objectForId(id);
    if (model != null) {
      NotificationModel notif = (NotificationModel) model;
      notif.unread = !read;
      getAdapter().notifyItemChanged(getAdapter().getPosition(notif));

      maybeUpdateUnreadCount();
    }
  }

  private void addNotifications(ArrayList<NotificationModel> notifs) {
    getAdapter().addAll(notifs);
  }

  /**
   * Sorted newest first. The comparator compares rhs to lhs, so a 10:00 row comes before a 9:00
   * row.
   */
  public void addNotification(NotificationModel notif) {
    getAdapter().add(notif);
    getAdapter().sort(new Comparator<Model>() {
      @Override
      public int compare(Model lhs, Model rhs) {
        return ((NotificationModel)rhs).getDate().compareTo(((NotificationModel)lhs).getDate());
      }
    });
    getAdapter().notifyDataSetChanged();
  }

  @OnClick(R.id.overflow)
  public void onClickedOverflow() {
    showOverflowMenu(getView().findViewById(R.id.overflow));
  }

  @InjectView(R.id.filter)
  TextView filter;

  @OnClick(R.id.filter)
  public void onClickedFilter() {
    showOverflowMenu(filter);
  }

  public void showOverflowMenu(View v) {
    PopupMenu popup = new PopupMenu(activity(), v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.notifications, popup.getMenu());
    popup.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) getParentFragment());
    popup.show();
  }

  public void showFilterMenu(View v) {
    PopupMenu popup = new PopupMenu(activity(), v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.notification_filter, popup.getMenu());
    popup.show();
  }

  @Subscribe
  public void onAllMessagesRead(WebSocketEvents.AllMessagesRead event) {
    markAllAsRead();
  }

  /**
   * Local only. The server side is already marked when the websocket reports all read. An empty
   * list skips the redraw.
   */
  private void markAllAsRead() {
    // Update the UI
    NotificationModel firstNotif = (NotificationModel)getAdapter().getItem(0);
    if (firstNotif != null) {
      for (int i = 0; i < getAdapter().getCount(); i++) {
        ((NotificationModel) getAdapter().getItem(i)).unread = false;
      }
      getAdapter().notifyDataSetChanged();
    }

    maybeUpdateUnreadCount();
  }

  @Subscribe
  public void onScrollUp(NotificationEvents.ScrollToTop event) {
    if (isAdded())  {
      LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
      // Jumping to row 10 first limits the smooth scroll to at most 10 rows of animation.
      if (layoutManager.findFirstVisibleItemPosition() > 10) {
        getRecyclerView().scrollToPosition(10);
      }
      getRecyclerView().smoothScrollToPosition(0);
    }
  }

  @Subscribe
  public void onFriendRequestResult(FriendEvents.Request event) {
    // A friend request result can change rows, so the newest page is reloaded.
    refresh(false);
  }

  ////////////////////////////////////////////////////////
  // UiCallbacks Interface, holds all Ui callbacks for
  // NotificationsFragment
  ///////////////////////////////////////////////////////
  public interface UiCallbacks {
    public void muteNotification(NotificationModel notification, boolean muted);
    public void markNotificationRead(NotificationModel notification, boolean read);
    public void onClickedNotification(NotificationModel notification);
    public void onClickedFriendRequestNotification(NotificationModel notification);
    public void onClickedGlobalNotification(NotificationModel notification);
    public void markAllNotificationsRead(String category);
    public void openLibrary(String owner, String slug);
  }

  public UiCallbacks getCallbacks() {
    return callbacks;
  }

  /**
   * Each action sends an analytics event before it acts. Read and mute changes go out over the
   * websocket bus.
   */
  public UiCallbacks getUiCallbacks() {
    return new UiCallbacks() {
      @Override
      public void muteNotification(NotificationModel notif, boolean mute) {
        if (mute) {
          Tracker.Get().userClickedPage("messages", "mute").send();
        } else {
          Tracker.Get().userClickedPage("messages", "unmute").send();
        }

        if (mute) {
          Utils.webSocketBus().post(new WebSocketEvents.SetMuteThread(notif.thread));
        } else {
          Utils.webSocketBus().post(new WebSocketEvents.SetUnmuteThread(notif.thread));
        }
      }

      @Override
      public void markNotificationRead(NotificationModel notification, boolean read) {
        if (read) {
          Tracker.Get().userClickedPage("messages", "read").send();
        } else {
          Tracker.Get().userClickedPage("messages", "unread").send();
        }

        // The local flag is set before posting so the row reflects the change at once.
        notification.unread = !read;

        if (read) {
          Utils.webSocketBus().post(new WebSocketEvents.SetMessageRead(notification.id));
        } else {
          Utils.webSocketBus().post(new WebSocketEvents.SetMessageUnread(notification.id));
        }
      }

      @Override
      public void onClickedNotification(NotificationModel notification) {
        Tracker.Get().userClickedPage("messages", "goToMessage").send();
      }

      @Override
      public void onClickedFriendRequestNotification(NotificationModel notification) {
        Tracker.Get().userClickedPage("messages", "goToFriendRequest").send();
        ConnectionListActivity.Start(activity());
      }

      @Override
      public void onClickedGlobalNotification(NotificationModel notification) {
        Tracker.Get().userClickedPage("messages", "goToMessage").send();
      }

      @Override
      public void markAllNotificationsRead(String category) {
        Tracker.Get().userClickedPage("messages", "markAllRead").send();
        // Which endpoint is called depends on this fragment's type, not on the category argument.
        if (filterType == NotificationType.MESSAGE) {
          Get().Notifications().markAllMessagesAsRead();
        } else {
          Get().Notifications().markAllSystemAsRead();
        }
      }

      @Override
      public void openLibrary(String owner, String slug) {
        LibraryData data = new LibraryData();
        data.username = owner;
        data.libraryName = slug;
        // Opens the library in its invited state.
        data.invited = true;
        LibraryActivity.Start(activity(), data);
      }

    };
  }

  private UiCallbacks getBlankCallbacks() {
    if (callbacks == null) {
      return new UiCallbacks() {
        @Override
        public void muteNotification(NotificationModel notification, boolean muted) {}

        @Override
        public void markNotificationRead(NotificationModel notification, boolean read) {}

        @Override
        public void onClickedNotification(NotificationModel notification) {}

        @Override
        public void onClickedFriendRequestNotification(NotificationModel notification) {}

        @Override
        public void onClickedGlobalNotification(NotificationModel notification) {}

        @Override
        public void markAllNotificationsRead(String category) {}

        @Override
        public void openLibrary(String owner, String slug) {}

      };
    }
    return callbacks;
  }

  /**
   * Saved and restored under the FILTER key.
   */
  private enum FilterState {
    ALL, READ, UNREAD
  }
}
