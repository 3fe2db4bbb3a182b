/*
 * Shows the user's friends and pending friend requests in one RecyclerView and lets the user act
 * on them. onRefresh loads friends and requests in parallel, merges them into the FriendAdapter
 * with requests ahead of friends, and snapshots the result in friendsAndRequests. afterTextChanged
 * replaces that list with backend user search results while the search box has text, and restores
 * the snapshot when the box is emptied. FriendAdapter picks a plain or request row by item type
 * and wires each row's actions. A long click stores the row's user in selectedFriend, which the
 * context menu callbacks then read to unfriend or toggle search visibility.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.events.FriendEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.UserSearchModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.UserImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lib.core.Model;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.adapters.IdAdapter;
import lib.core.views.DividerItemDecoration;

public class FriendsFragment extends KifiSearchRecyclerViewFragment {

  public static FriendsFragment newInstance() {
    // An empty argument Bundle is attached, so getArguments() is non-null for this fragment.
    FriendsFragment f = new FriendsFragment();

    Bundle bundle = new Bundle();

    f.setArguments(bundle);

    return f;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_friendlist;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    // The adapter and layout manager are set before refresh() below, so loaded items have a list
    // to go into.
    setListAdapter(new FriendAdapter(activity()));
    setLayoutManager(new LinearLayoutManager(activity()));
    getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    // With no item animator, the clear, addAll and remove updates redraw at once without change
    // animations.
    getRecyclerView().setItemAnimator(null);


    getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Utils.hideKeyboard(v);
        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get clicks; the touch only closes the keyboard.
        return false;
      }
    });

    refresh();
    return rootView;
  }

  /**
   * Holds the row whose context menu is open. The long-click listener in onBindViewHolder sets it
   * just before openContextMenu, and the menu callbacks below read it; it is null until the first
   * long click.
   */
  UserModel selectedFriend = null;

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    MenuInflater inflater = activity().getMenuInflater();

    inflater.inflate(R.menu.friend_item, menu);

    // Only one of the two search-visibility items is shown: the one that flips the current
    // searchFriend flag.
    menu.findItem(R.id.item_dont_show_in_search).setVisible(selectedFriend.searchFriend);
    menu.findItem(R.id.item_show_in_search).setVisible(!selectedFriend.searchFriend);

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_unfriend:
        Tracker.Get().userClickedPage("friends", "unfriend")
                .addProperty("friendID", selectedFriend.getId())
                .send();
        KifiBackend.Get().Friends()
                .unfriend(selectedFriend)
                .continueWith(new Continuation<Boolean, Object>() {
                  @Override
                  public Object then(Task<Boolean> task) throws Exception {
                    // A failed unfriend returns without any message, and the row stays in the
                    // list.
                    if (task.getError() != null) {
                      return null;
                    }
                    // No executor is passed to continueWith, so this callback may run on the
                    // thread that finished the task; the UI work is therefore posted to the main
                    // thread.
                    activity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        AnyBar.forStyle(AnyBar.Style.FULL)
                                .icon(R.drawable.ic_toast_error_default)
                                .message("Unfriended Successfully")
                                .show(activity());
                        getAdapter().remove(selectedFriend);
                        getAdapter().notifyDataSetChanged();
                      }
                    });
                    return null;
                  }
                });
        return true;
      case R.id.item_show_in_search:
        Tracker.Get().userClickedPage("friends", "showInSearch")
                .addProperty("friendID", selectedFriend.getId())
                .send();
        KifiBackend.Get().Friends().showInSearchResults(selectedFriend, true);
        // The flag is updated locally right away, without waiting for the backend call, so the
        // next menu opened for this user shows the opposite item.
        selectedFriend.searchFriend = true;
        return true;
      case R.id.item_dont_show_in_search:
        Tracker.Get().userClickedPage("friends", "dontShowInSearch")
                .addProperty("friendID", selectedFriend.getId())
                .send();
        KifiBackend.Get().Friends().showInSearchResults(selectedFriend, false);
        selectedFriend.searchFriend = false;
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }


  /**
   * Holds Model items keyed by getId. Items are UserModel objects after a refresh or
   * UserSearchModel objects after a search, and each item's getType picks its row layout.
   */
  public class FriendAdapter extends FilterableIdAdapter<Model, RecyclerView.ViewHolder> {

    public FriendAdapter(Context context) {
      super(context);
    }

    @Override
    protected String getObjectId(Model object) {
      return object.getId();
    }

    @Override
    public int getItemViewType(int position) {
      return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder;
      LayoutInflater layoutInflater = LayoutInflater.from(activity());

      // Only TYPE_NORMAL gets the plain friend row. Every other type, such as the TYPE_REQUEST set
      // in onRefresh, gets the request row with accept and ignore buttons.
      if (viewType == UserModel.TYPE_NORMAL) {
        View v = layoutInflater.inflate(R.layout.row_friend, parent, false);
        final FriendViewHolder holder = new FriendViewHolder(v);
        viewHolder = holder;
      } else {
        View v = layoutInflater.inflate(R.layout.row_friend_request, parent, false);
        final RequestHolder holder = new RequestHolder(v);
        viewHolder = holder;
      }
      return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
      int type = getItemViewType(position);

      // This cast works for both row kinds because RequestHolder extends FriendViewHolder.
      final FriendViewHolder vh = (FriendViewHolder) viewHolder;

      final Model m = getItem(position);
      boolean isFriend;
      final UserModel friend;
      // Search results carry a status and wrap the user. Plain UserModel items come from the
      // friends and requests lists and count as friends here.
      if (m instanceof UserSearchModel) {
        UserSearchModel usm = (UserSearchModel) m;
        isFriend = usm.status == UserSearchModel.Status.FRIEND;
        friend = usm.user;
      } else {
        isFriend = true;
        friend = (UserModel) m;
      }

      vh.name.setText(friend.getFullName());
      vh.image.setUser(friend);

      // Holders are reused across positions, so each bind sets or clears every listener and the
      // visibility, replacing whatever an earlier item left behind.
      if (type == UserModel.TYPE_NORMAL) {
        vh.itemView.setClickable(true);
        vh.itemView.setLongClickable(true);

        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            selectedFriend = friend;
            // The view is registered only around openContextMenu, so the menu opens for this row
            // without the view staying registered afterwards.
            registerForContextMenu(view);
            activity().openContextMenu(view);
            unregisterForContextMenu(view);
            return true;
          }
        });
        if (isFriend) {
          // INVISIBLE rather than GONE keeps the space taken by friendState, so friend and
          // non-friend rows share one layout.
          vh.friendState.setVisibility(View.INVISIBLE);
          vh.friendState.setOnClickListener(null);

        } else {
          vh.friendState.setVisibility(View.VISIBLE);
          vh.friendState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The invite result is not awaited; the confirmation shows and the button hides
              // right after the call is made.
              KifiBackend.Get().Friends().invite(friend.getId());
              AnyBar.forStyle(AnyBar.Style.FULL)
                      .icon(R.drawable.ic_send_white)
                      .message("Invite Sent")
                      .show(activity());
              Utils.hideView(vh.friendState);
            }
          });

        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Taps on the row are forwarded to the user image, so both react the same way.
            vh.image.performClick();
          }
        });
      } else {
        vh.itemView.setOnClickListener(null);
        RequestHolder requestVh = (RequestHolder) viewHolder;

        requestVh.accept.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AnyBar.forStyle(AnyBar.Style.FULL)
                    .icon(R.drawable.ic_send_white)
                    .duration(AnyBar.DURATION_SHORT)
                    .message("Accepting Request")
                    .show(activity());
            KifiBackend.Get().Friends()
                    .acceptRequest(friend.getId())
                    .continueWith(new Continuation<Boolean, Object>() {
                      @Override
                      public Object then(Task<Boolean> task) throws Exception {
                        // This runs on the UI thread once the accept call completes, whether or
                        // not it succeeded. It posts the Request event with true, removes the row
                        // locally, then reloads.
                        Utils.Bus().post(new FriendEvents.Request(friend, true));
                        remove(m);
                        refresh();
                        AnyBar.forStyle(AnyBar.Style.FULL)
                                .icon(R.drawable.ic_friends_white)
                                .message("Friend Request Accepted Ignored")
                                .show(activity());
                        return null;
                      }
                    }, Task.UI_THREAD_EXECUTOR);
          }
        });

        // Request rows do not respond to long presses, so they never open the friend context menu.
        vh.itemView.setLongClickable(false);

        requestVh.ignore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AnyBar.forStyle(AnyBar.Style.FULL)
                    .icon(R.drawable.ic_toast_error_default)
                    .message("Request Ignored")
                    .show(activity());
            KifiBackend.Get().Friends()
                    .ignoreRequest(friend.getId())
                    .continueWith(new Continuation<Boolean, Object>() {
                      @Override
                      public Object then(Task<Boolean> task) throws Exception {
                        // This follows the same steps as accept, but with the event flag false,
                        // and the row is removed before the event is posted.
                        remove(m);
                        Utils.Bus().post(new FriendEvents.Request(friend, false));
                        refresh();
                        return null;
                      }
                    }, Task.UI_THREAD_EXECUTOR);
          }
        });
      }
    }

    /**
     * The super constructor's ButterKnife.inject looks up the injector for the runtime class, so a
     * RequestHolder binds accept and ignore as well as the inherited fields.
     */
    public class RequestHolder extends FriendViewHolder {
      @InjectView(R.id.accept)
      TextView accept;

      @InjectView(R.id.ignore)
      TextView ignore;


      public RequestHolder(View view) {
        super(view);
      }
    }

    /**
     * friendState is optional here, and onBindViewHolder touches it only for TYPE_NORMAL rows.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {

      @InjectView(R.id.image)
      UserImageView image;

      @InjectView(R.id.name)
      TextView name;

      @Optional
      @InjectView(R.id.friendState)
      View friendState;

      public FriendViewHolder(View view) {
        super(view);
        ButterKnife.inject(this, view);
      }

    }
  }

  @Override
  protected void afterTextChanged(Editable editable) {
    String text;
    // A null editable and an empty one both become the empty string.
    if (TextUtils.isEmpty(editable)) {
      text = "";
    } else {
      text = editable.toString();
    }

    // An empty query restores the last refresh snapshot without a network call.
    if ("".equals(text)) {
      getAdapter().clear();
      getAdapter().addAll(friendsAndRequests);
    } else {
      final String searchText = text;
      // onSuccess skips the continuation when the search fails, so the current list stays as it
      // is.
      KifiBackend.Get().Search().users(text, 25, 0).onSuccess(new Continuation<ArrayList<UserSearchModel>, Object>() {
        @Override
        public Object then(Task<ArrayList<UserSearchModel>> task) throws Exception {
          // Replies can arrive out of order, so results are shown only if the box still holds the
          // query they were made for. For example, a late reply for "an" is dropped once the box
          // reads "ann".
          if (searchText.equals(getSearchBox().getText().toString())) {
            getAdapter().clear();
            getAdapter().addAll(task.getResult());
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
  }

  /**
   * A snapshot of the adapter taken after each refresh, used to restore the list when the search
   * text is cleared. It is empty until the first refresh completes.
   */
  ArrayList<UserModel> friendsAndRequests = new ArrayList<UserModel>();

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // setEditTexts is called with the search box on attach and with no arguments on detach, so the
    // two calls form a pair.
    setEditTexts(getSearchBox());
  }

  @Override
  public void onDetach() {
    super.onDetach();

    setEditTexts();
  }

  @Override
  protected void onRefresh() {
    // Each backend call fills its own list, so a failed call leaves only its own list empty and
    // the other half still shows.
    final ArrayList<UserModel> friends = new ArrayList<UserModel>();
    final ArrayList<UserModel> requests = new ArrayList<UserModel>();

    Task friendsTask = KifiBackend.Get().Users().friends().continueWith(new Continuation<ArrayList<UserModel>, Object>() {
      @Override
      public Object then(Task<ArrayList<UserModel>> task) throws Exception {
        if (task.getError() == null) {
          friends.addAll(task.getResult());
          Collections.sort(friends, new Comparator<UserModel>() {
            @Override
            public int compare(UserModel userModel, UserModel userModel2) {
              return userModel.getFullName().compareTo(userModel2.getFullName());
            }
          });
          // Storage gets the backend's unsorted list; only the local copy in friends is sorted.
          UserStorage.get(activity()).putArrayList("FRIENDS", task.getResult());
        }
        return null;
      }
    });

    Task requestsTask = KifiBackend.Get().Friends().getRequests().continueWith(new Continuation<ArrayList<UserModel>, Object>() {
      @Override
      public Object then(Task<ArrayList<UserModel>> task) throws Exception {
        if (task.getError() == null) {
          requests.addAll(task.getResult());
          for (UserModel m : requests) {
            // Marking requests TYPE_REQUEST makes getItemViewType pick the request row for them.
            m.type = UserModel.TYPE_REQUEST;
          }
        }
        return null;
      }
    });

    // Each continuation above handles its own task's error, so whenAll fails only if one of those
    // continuations throws.
    Task.whenAll(new ArrayList<Task<?>>() {{
      add(friendsTask);
      add(requestsTask);
    }}).continueWith(new Continuation<Void, Object>() {
      @Override
      public Object then(Task<Void> task) throws Exception {
        if (task.getError() == null) {
          getAdapter().addAll(friends);
          getAdapter().addAll(requests);
          // Requests first in their given order, then friends by name
          getAdapter().sort(new Comparator<UserModel>() {
            @Override
            public int compare(UserModel userModel, UserModel userModel2) {
              // For example, two friends named "Bob" and "Ann" have equal types, so their names
              // are compared and Ann comes first; two requests compare as 0.
              if(userModel.getType() > userModel2.getType()) {
                return -1;
              }
              if(userModel.getType() < userModel2.getType()) {
                return 1;
              }
              if(userModel.getType() == UserModel.TYPE_REQUEST && userModel2.getType() == UserModel.TYPE_REQUEST) {
                return 0;
              }
              return userModel.getFullName().compareTo(userModel2.getFullName());
            }
          });
        }

        // The snapshot and endRefresh also run when whenAll failed, so the refresh ends either
        // way.
        friendsAndRequests.clear();
        friendsAndRequests.addAll(getAdapter().getAllItems());

        endRefresh();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);

  }

  @Subscribe
  public void onUnfriend(FriendEvents.Unfriend unfriendEvent) {
    getAdapter().remove(((IdAdapter) getAdapter()).objectForId(unfriendEvent.userId));
    refresh();

  }
}
