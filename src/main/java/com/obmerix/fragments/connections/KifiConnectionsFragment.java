/*
 * Shows a searchable list of people in a RecyclerView in one of two modes chosen by the Type
 * argument. MY_CONNECTIONS loads the user's friends, sorts them by name and turns on the adapter's
 * filter. OTHER_CONNECTIONS loads recommended users and replaces them with remote user search
 * results while the search box has text. Each person row is bound by one view holder with an
 * onBind overload for each model class. Tapping a row's friend icon records the id in sentSet,
 * reports through UiCallbacks and redraws the row as sent. Backend results come back as Bolts
 * tasks continued on the UI thread, and each one clears and refills the adapter.
 */
package com.obmerix.fragments.connections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.fragments.profile.ProfileFragment;
import com.obmerix.models.RecommendedUserModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.UserSearchModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.views.EmptyStateView;
import com.obmerix.views.UserImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;

public class KifiConnectionsFragment  extends KifiSearchRecyclerViewFragment {

    /**
     * Selects which list is shown; it is stored by name under the "TYPE" key in both the arguments
     * and the saved state.
     */
    public static enum Type {
        MY_CONNECTIONS, OTHER_CONNECTIONS
    }

    @ComponentLayoutId(R.layout.header_connections)
    class HeaderViewHolder extends ComponentAdapter.ViewHolder<HeaderModel> {


        @InjectView(R.id.title)
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(HeaderModel item, int position) {
            title.setText(item.title);

        }
    }

    /**
     * Section title row; every instance returns the same fixed id, and each load adds at most one
     * header right after clearing the adapter.
     */
    class HeaderModel extends Model {
        String title;

        public HeaderModel(String title) {
            this.title = title;
        }

        @Override
        public String getId() {
            return "__HEADER__";
        }


    }

    /**
     * Person row with three onBind overloads, for friends, recommended users and search results,
     * which all share the same invite and sent icon logic keyed by sentSet.
     */
    @ComponentLayoutId(R.layout.row_connection)
    class KifiConnectionViewHolder extends ComponentAdapter.MultiViewHolder {

        @InjectView(R.id.icon)
        UserImageView icon;

        @InjectView(R.id.name)
        TextView name;

        @InjectView(R.id.subText)
        TextView subText;

        @InjectView(R.id.friendIcon)
        View friendIcon;

        @InjectView(R.id.inviteFriendIcon)
        ImageView inviteFriendIcon;

        @InjectView(R.id.requestFriendIcon)
        ImageView requestFriendIcon;

        @InjectView(R.id.sent)
        ImageView sent;

        public KifiConnectionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Friend row: shows the invite icon until the user's id is in sentSet, then shows the sent
         * icon and drops the click listener so the same row cannot send a second invite.
         */
        public void onBind(final UserModel item, final int position) {
            icon.setUser(item);
            name.setText(item.getFullName());
            subText.setText("Your Kifi Connection");


            if (sentSet.contains(item.getId())) {
                inviteFriendIcon.setVisibility(View.GONE);
                requestFriendIcon.setVisibility(View.GONE);
                sent.setVisibility(View.VISIBLE);
                friendIcon.setOnClickListener(null);
            } else {
                inviteFriendIcon.setVisibility(View.VISIBLE);
                requestFriendIcon.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                friendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is recorded before notifyItemChanged so that the rebind takes the
                        // sent branch; position is the one captured when the row was bound.
                        sentSet.add(item.getId());
                        getCallbacks().onMyConnectionClicked(item);
                        getAdapter().notifyItemChanged(position);
                        AnyBar.forStyle(AnyBar.Style.FULL).duration(AnyBar.DURATION_SHORT).message("Invite Sent").icon(R.drawable.ic_send_white).show(activity());
                    }
                });
            }

            // A tap on the rest of the row opens this person's profile instead of inviting.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.Start(activity(), ProfileFragment.UserData.fromUser(item));
                }
            });


        }

        /**
         * Recommended row: same flow as the friend row, but it shows the request icon and reports
         * through onRecommendedConnectionClicked.
         */
        public void onBind(final RecommendedUserModel item, final int position) {
            icon.setUser(item);
            name.setText(item.getFullName());
            subText.setText("Recommended Connection");

            if (sentSet.contains(item.getId())) {
                inviteFriendIcon.setVisibility(View.GONE);
                requestFriendIcon.setVisibility(View.GONE);
                sent.setVisibility(View.VISIBLE);
                friendIcon.setOnClickListener(null);
            } else {
                inviteFriendIcon.setVisibility(View.GONE);
                requestFriendIcon.setVisibility(View.VISIBLE);
                sent.setVisibility(View.GONE);
                friendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sentSet.add(item.getId());
                        getCallbacks().onRecommendedConnectionClicked(item);
                        getAdapter().notifyItemChanged(position);
                        AnyBar.forStyle(AnyBar.Style.FULL).duration(AnyBar.DURATION_SHORT).message("Invite Sent").icon(R.drawable.ic_send_white).show(activity());
                    }
                });
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.Start(activity(), ProfileFragment.UserData.fromUser(item));
                }
            });
        }

        /**
         * Search-result row: name and picture come from item.user, while sentSet is checked and
         * filled with the search model's own id from item.getId().
         */
        public void onBind(final UserSearchModel item, final int position) {
            icon.setUser(item.user);
            name.setText(item.user.getFullName());
            subText.setText("Kifi User");

            if (sentSet.contains(item.getId())) {
                inviteFriendIcon.setVisibility(View.GONE);
                requestFriendIcon.setVisibility(View.GONE);
                sent.setVisibility(View.VISIBLE);
                friendIcon.setOnClickListener(null);
            } else {
                inviteFriendIcon.setVisibility(View.GONE);
                requestFriendIcon.setVisibility(View.VISIBLE);
                sent.setVisibility(View.GONE);
                friendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sentSet.add(item.getId());
                        getCallbacks().onSearchConnectionClicked(item);
                        getAdapter().notifyItemChanged(position);
                        AnyBar.forStyle(AnyBar.Style.FULL).duration(AnyBar.DURATION_SHORT).message("Invite Sent").icon(R.drawable.ic_send_white).show(activity());
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.Start(activity(), ProfileFragment.UserData.fromUser(item.user));
                }
            });
        }


    }


    /**
     * Set in onCreateView from saved state or arguments; read by the adapter's filter switch and
     * by onRefresh.
     */
    private Type type;
    /**
     * Last loaded recommendations, kept so that clearing the search box can restore them without
     * another request.
     */
    private ArrayList<RecommendedUserModel> currentRecommendedUsers = new ArrayList<>();
    /**
     * True while a user search is running; new queries are ignored meanwhile, and the running
     * request picks up the latest box text when it ends.
     */
    private boolean inFlight = false;

    /**
     * Ids invited from this fragment instance; it is not saved in onSaveInstanceState, so a
     * recreated fragment starts with an empty set.
     */
    private Set<String> sentSet = new HashSet<>();

    /**
     * The host activity has to implement this, because onAttach casts the activity to it.
     */
    public interface Callbacks {
        public UiCallbacks getKifiConnectionsCallbacks();
    }

    public interface UiCallbacks {
        public void onMyConnectionClicked(UserModel user);
        public void onRecommendedConnectionClicked(RecommendedUserModel user);
        public void onSearchConnectionClicked(UserSearchModel user);
    }

    public KifiConnectionsFragment() {
    }

    /**
     * Stores the type's name under "TYPE", which onCreateView turns back into a Type with valueOf.
     */
    public static KifiConnectionsFragment newInstance(Type type) {
        KifiConnectionsFragment fragment = new KifiConnectionsFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", type.name());
        fragment.setArguments(args);
        return fragment;
    }


    protected int getLayoutId() {
        return R.layout.fragment_localcontacts;
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, rootView);

        // Saved state takes priority over the arguments, and both carry the type under "TYPE"; if
        // the key is missing, valueOf(null) throws.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        type = Type.valueOf(args.getString("TYPE"));

        // Only OTHER_CONNECTIONS listens to the search box; in MY_CONNECTIONS the adapter's filter
        // is switched on instead.
        if (type == Type.MY_CONNECTIONS) {
            getSearchBox().setHint("Search your connections...");
        } else {
            getSearchBox().setHint("Search all Kifi users...");
            getSearchBox().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty text starts a remote search; empty text brings back the header and
                    // the cached recommendations with no new request.
                    if (!TextUtils.isEmpty(s)) {
                        searchForKifiUsers(s.toString());
                    } else {
                        getAdapter().clear();
                        getAdapter().add(new HeaderModel("PEOPLE YOU SHOULD KNOW"));
                        getAdapter().addAll(currentRecommendedUsers);
                    }

                }
            });
        }

        // Rows are identified by model id, and filtering is switched on only in MY_CONNECTIONS.
        FilterableIdAdapter<Model, RecyclerView.ViewHolder> idAdapter = new FilterableIdAdapter<Model, RecyclerView.ViewHolder>(activity()) {
            @Override
            protected String getObjectId(Model model) {
                return model.getId();
            }

            @Override
            protected boolean isFilterOn() {
                return type == Type.MY_CONNECTIONS;
            }
        };

        EmptyStateView emptyState = (EmptyStateView) rootView.findViewById(R.id.emptyState);
        emptyState.setTitle("No Connections");
        emptyState.setMessage("You currently have no connections. Try inviting friends, or finding people on Kifi with similar interests!");

        // Person rows and header rows each get their own registered holder, so the adapter can
        // hold mixed models.
        idAdapter.registerMultiViewHolder(this, KifiConnectionViewHolder.class);
        idAdapter.registerViewHolder(this, HeaderViewHolder.class);

        setListAdapter(idAdapter);

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 
                1));

        refresh();

        return rootView;
    }

    /**
     * Saving the type here lets onCreateView rebuild it from saved state ahead of the arguments.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TYPE", type.name());
    }

    /**
     * Non-null only between onAttach and onDetach; read it through getCallbacks, which falls back
     * to a no-op.
     */
    UiCallbacks callbacks = null;

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement Callbacks.
        callbacks = ((Callbacks)activity).getKifiConnectionsCallbacks();
    }

    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }

    /**
     * Reloads the base list for the current type; a query already typed in the search box is not
     * run again here.
     */
    @Override
    public void onRefresh() {
        if (type == Type.MY_CONNECTIONS) {
            getMyConnections();
        } else if (type == Type.OTHER_CONNECTIONS) {
            getRecommendedConnections();
        }

    }

    /**
     * Sorts the friends in the onSuccess step, which is skipped on error, then replaces the
     * adapter contents on the UI thread. The header is added only for a non-empty list, so an
     * empty result leaves the adapter empty.
     */
    private void getMyConnections() {
        KifiBackend.Get().Users().friends().onSuccess(new Continuation<ArrayList<UserModel>, ArrayList<UserModel>>() {
            @Override
            public ArrayList<UserModel> then(Task<ArrayList<UserModel>> task) throws Exception {
                ArrayList<UserModel> models = task.getResult();
                Collections.sort(models, new Comparator<UserModel>() {
                    @Override
                    public int compare(UserModel lhs, UserModel rhs) {
                        // Comparing lower-cased names puts "alice" before "Bob", whereas a plain
                        // compare would put "Bob" first because uppercase letters sort before
                        // lowercase.
                        return lhs.getFullName().toLowerCase().compareTo(rhs.getFullName().toLowerCase());
                    }
                });
                return models;
            }
        }).continueWith(new Continuation<ArrayList<UserModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserModel>> task) throws Exception {

                // Ends the refresh for both success and failure; on an error the old rows stay in
                // place.
                endRefresh();

                if (task.getError() == null) {
                    getAdapter().clear();
                    if (task.getResult().size() > 0) {
                        getAdapter().add(new HeaderModel("KIFI CONNECTIONS"));
                        getAdapter().addAll(task.getResult());
                    }

                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void getRecommendedConnections(){
        // On success both the adapter and the cached recommendation list are replaced together; on
        // an error both stay as they were.
        KifiBackend.Get().Friends().recommended(0 , 50).continueWith(new Continuation<ArrayList<RecommendedUserModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<RecommendedUserModel>> task) throws Exception {
                endRefresh();

                if (task.getError() == null) {
                    getAdapter().clear();
                    currentRecommendedUsers.clear();
                    if (task.getResult().size() > 0) {
                        getAdapter().add(new HeaderModel("PEOPLE YOU SHOULD KNOW"));
                        currentRecommendedUsers.addAll(task.getResult());
                        getAdapter().addAll(currentRecommendedUsers);
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Allows only one search request at a time; a query typed during a request is not lost,
     * because the finishing request compares its query with the box.
     */
    private void searchForKifiUsers(String query) {

        if (!inFlight) {
            inFlight = true;
            _searchForKifiUsers(query);
        }

    }

    private void _searchForKifiUsers(final String  query) {
        KifiBackend.Get().Search().users(query, 20, 1).continueWith(new Continuation<ArrayList<UserSearchModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserSearchModel>> task) throws Exception {
                endRefresh();

                // Reads the box now rather than using query, since the user may have typed more or
                // cleared the box while the request was running.
                String searchQuery = getSearchBox().getText().toString();

                // If the box was cleared in the meantime, the results are dropped so that the
                // restored recommendations stay on screen.
                if (task.getError() == null && !TextUtils.isEmpty(searchQuery) ) {
                    getAdapter().clear();

                    ArrayList<UserSearchModel> users = task.getResult();
                    for (UserSearchModel searchUser : users) {
                        // People who are already friends are left out of the search results.
                        if (searchUser.status != UserSearchModel.Status.FRIEND) {
                            getAdapter().add(searchUser);
                        }
                    }

                }

                // Example: the request was sent for "an" and the box now reads "ann"; the results
                // for "an" are shown, then a request for "ann" follows with inFlight still true.
                // Only when the finished query matches the box is inFlight cleared.
                if (!query.equals(searchQuery)) {
                    _searchForKifiUsers(searchQuery);
                } else {
                    inFlight = false;
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * While detached this returns a do-nothing implementation, so row clicks never call through a
     * null reference.
     */
    private UiCallbacks getCallbacks() {
        if (callbacks == null) {
            return new UiCallbacks() {
                @Override
                public void onMyConnectionClicked(UserModel user) {

                }

                @Override
                public void onRecommendedConnectionClicked(RecommendedUserModel user) {

                }

                @Override
                public void onSearchConnectionClicked(UserSearchModel user) {

                }
            };

        }

        return callbacks;
    }
}
