/*
 * Shows the user's connections with pending friend requests listed above them. onRefresh starts
 * two backend calls, fills two local lists from their results, and refills the adapter on the UI
 * thread only after both finish without error. onCreateView registers FriendRequestViewHolder with
 * the adapter, so FriendRequestModel items get their own row layout. In that row the accept and
 * ignore buttons change the request's state at once and redraw the row, then set it back to
 * UNKNOWN if the backend call fails or returns false.
 */
package com.obmerix.fragments.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.fragments.UserListFragment;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.UserImageView;

import java.util.ArrayList;
import java.util.Collections;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;

public class ConnectionListFragment extends UserListFragment {

    /**
     * The arguments Bundle stays empty because the fragment takes no parameters.
     */
    public static ConnectionListFragment newInstance() {
        ConnectionListFragment fragment = new ConnectionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getMore and getMoreText are used only after the superclass has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getMore.setVisibility(View.VISIBLE);
        getMoreText.setText("Expand your network");
        getMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteConnectionsActivity.Start(activity());
            }
        });

        ((ComponentAdapter) getAdapter()).registerViewHolder(this, FriendRequestViewHolder.class);
        return view;
        
    }

    protected boolean hasSearchBox() { return true; }

    @Override
    public void onRefresh() {
        // Both lists are final so the anonymous continuations can fill them. The whenAll
        // continuation reads them only after both tasks have finished.
        final ArrayList<UserModel> friends = new ArrayList<UserModel>();
        final ArrayList<FriendRequestModel> requests = new ArrayList<FriendRequestModel>();

        Task<Object> friendsTask = KifiBackend.Get().Users().friends().onSuccess(new Continuation<ArrayList<UserModel>,Object>() {
            @Override
            public Object then(Task<ArrayList<UserModel>> task) throws Exception {
                friends.addAll(task.getResult());
                // Only the local copy is sorted by full name. The list saved to storage on the
                // next line is the unsorted task result.
                Collections.sort(friends, UserModel.getFullNameComparator());

                // When refreshing connections, replace the saved array hard!
                UserStorage.get(activity()).putArrayList("FRIENDS", task.getResult());

                // This runs in the friends task's own continuation, before whenAll. So when only
                // the requests call fails, storage and setFriends are already updated while the
                // adapter keeps its old rows.
                setFriends(friends);

                return null;
            }
        });

        // Each requester is wrapped in a FriendRequestModel in state UNKNOWN, so the adapter
        // renders it with the request row.
        Task<Object> requestsTask = KifiBackend.Get().Friends().getRequests().onSuccess(new Continuation<ArrayList<UserModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserModel>> task) throws Exception {
                ArrayList<UserModel> result = task.getResult();
                for (UserModel user : result) {
                    requests.add(new FriendRequestModel(user));
                }
                return null;
            }
        });

        // whenAll finishes once both tasks are done and carries an error if either one failed.
        Task.whenAll(new ArrayList<Task<?>>() {{
            add(friendsTask);
            add(requestsTask);
        }}).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {

                // On error neither list is shown and the adapter keeps its previous contents; only
                // endRefresh runs.
                if (task.getError() == null) {
                    // Requests go first and friends follow. For example, 2 requests and 10 friends
                    // give 12 rows, with the requests at positions 0 and 1. With no requests the
                    // adapter holds just the friends.
                    if (requests.size() > 0) {
                        getAdapter().clear();
                        getAdapter().addAll(requests);
                        getAdapter().addAll(friends);
                    } else {
                        getAdapter().clear();
                        getAdapter().addAll(friends);
                    }
                }

                // This is outside the error check, so the refresh indicator is ended on success
                // and on failure.
                endRefresh();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * UNKNOWN is an undecided request. ACCEPTED and IGNORED are set only on this device by the
     * row's buttons and decide which sub-layout onBind shows.
     */
    enum FriendRequestState {
        UNKNOWN, ACCEPTED, IGNORED
    }

    class FriendRequestModel extends Model {
        UserModel friend;
        FriendRequestState state = FriendRequestState.UNKNOWN;

        public FriendRequestModel(UserModel user) {
           friend = user;
        }

        @Override
        public String getId() {
            // The prefix keeps a request's id apart from the bare user id; for example, user id
            // "abc" gives "__REQUEST__abc".
            return "__REQUEST__" + friend.getId();
        }
    }

    @ComponentLayoutId(R.layout.row_connection_request)
    class FriendRequestViewHolder extends ComponentAdapter.ViewHolder<FriendRequestModel> {

        @InjectView(R.id.name)            TextView name;
        @InjectView(R.id.icon)            UserImageView image;
        @InjectView(R.id.accept)          View accept;
        @InjectView(R.id.ignore)          View ignore;

        @InjectView(R.id.normalLayout)    View normalLayout;
        @InjectView(R.id.acceptedLayout)  View acceptedLayout;
        @InjectView(R.id.ignoredLayout)   View ignoredLayout;

        public FriendRequestViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        @Override
        public void onBind(final FriendRequestModel request, final int position) {
            // Only the UNKNOWN state sets the name, the picture and the click listeners. The other
            // two states only switch which sub-layout is visible.
            if (request.state == FriendRequestState.UNKNOWN) {
                normalLayout.setVisibility(View.VISIBLE);
                acceptedLayout.setVisibility(View.GONE);
                ignoredLayout.setVisibility(View.GONE);

                name.setText(request.friend.getFullName());
                image.setUser(request.friend);

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is changed before the backend call, so the row switches to its
                        // accepted layout at once; the continuation undoes this if the call does
                        // not succeed.
                        request.state = FriendRequestState.ACCEPTED;
                        getAdapter().notifyItemChanged(position);
                        KifiBackend.Get().Friends().acceptRequest(request.friend.getId()).continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                // A failed task and a false result are treated alike: both reset
                                // the state to UNKNOWN and redraw the row, which brings back the
                                // normal layout with its buttons.
                                boolean result = false;
                                if (task.getError() == null) {
                                    result = task.getResult();
                                }
                                if (!result) {
                                    request.state = FriendRequestState.UNKNOWN;
                                    getAdapter().notifyItemChanged(position);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
                ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same optimistic pattern as accept: the row shows its ignored layout at
                        // once and reverts if ignoreRequest fails or returns false.
                        request.state = FriendRequestState.IGNORED;
                        getAdapter().notifyItemChanged(position);
                        KifiBackend.Get().Friends().ignoreRequest(request.friend.getId()).continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                boolean result = false;
                                if (task.getError() == null) {
                                    result = task.getResult();
                                }
                                if (!result) {
                                    request.state = FriendRequestState.UNKNOWN;
                                    getAdapter().notifyItemChanged(position);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
            } else if (request.state == FriendRequestState.IGNORED) {
                normalLayout.setVisibility(View.GONE);
                acceptedLayout.setVisibility(View.GONE);
                ignoredLayout.setVisibility(View.VISIBLE);
            } else if (request.state == FriendRequestState.ACCEPTED) {
                normalLayout.setVisibility(View.GONE);
                acceptedLayout.setVisibility(View.VISIBLE);
                ignoredLayout.setVisibility(View.GONE);
            }
        }
    }
}
