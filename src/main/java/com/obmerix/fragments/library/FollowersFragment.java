/*
 * Shows the members of one library in a paged list, fetched from the backend in chunks of 25, with
 * the current user taken out. The library is passed in as a Parcels-wrapped argument. onCreateView
 * reads it from saved state when present, otherwise from the arguments, and onSaveInstanceState
 * writes it back so a recreated fragment finds it. onRefresh replaces the rows with the first
 * chunk, while the infinite scroll listener appends the next chunk. Every chunk passes through
 * maybeRemoveMe before it reaches the adapter, and only the library's owner gets a button that
 * opens the invite screen.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.fragments.UserListFragment;
import com.obmerix.models.LibraryMemberModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;

import lib.core.ModelCollection;
import lib.core.views.listeners.InfiniteScrollListener;

import org.parceler.Parcels;

public class FollowersFragment extends UserListFragment {

    /**
     * Page size for every members request; refresh and load-more both ask for this many.
     */
    private static final int FOLLOWER_CHUNK_LIMIT = 25;

    private LibraryModel library;

    public static FollowersFragment newInstance(LibraryModel library) {
        FollowersFragment fragment = new FollowersFragment();
        Bundle args = new Bundle();
        args.putParcelable("LIBRARY", Parcels.wrap(library));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments, so a recreated fragment keeps the library it last
        // saved. This must run before the owner check and the listeners below, which all read
        // library.
        library = Parcels.unwrap((savedInstanceState == null ? getArguments() : savedInstanceState).getParcelable("LIBRARY"));

        View view = super.onCreateView(inflater, container, savedInstanceState);

        boolean isMyLibrary = MeModel.isMe(activity(), library.owner);
        // Only the owner sees the get-more bar; for anyone else it keeps whatever visibility the
        // base layout gives it.
        if (isMyLibrary) {
            getMore.setVisibility(View.VISIBLE);
            getMoreText.setText("Get more followers");
            getMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteConnectionsActivity.Start(activity(), library);
                }
            });
        }

        getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of rows already shown, so with 25 rows the next request
                // starts at 25 and asks for 25 more. onSuccess skips the append entirely when the
                // request fails.
                KifiBackend.Get().Libraries().getMembers(library.getId(), getAdapter().getItemCount(), FOLLOWER_CHUNK_LIMIT)
                        .onSuccess(new Continuation<ModelCollection<LibraryMemberModel>, Object>() {
                            @Override
                            public Object then(Task<ModelCollection<LibraryMemberModel>> task) throws Exception {
                                getAdapter().addAll(maybeRemoveMe(task.getResult()));
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("LIBRARY", Parcels.wrap(library));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Tracker.Get().userViewedPage("followers").send();
    }

    /**
     * Removes the current user's entry from the chunk in place and returns the same collection.
     * The user comes from storage under "ME", with a fresh MeModel as the fallback. The scan runs
     * from the end and stops at the first match, so at most one entry is removed.
     */
    private ModelCollection<LibraryMemberModel> maybeRemoveMe(ModelCollection<LibraryMemberModel> members) {
        MeModel me = UserStorage.get(context()).get("ME", MeModel.class, new MeModel());
        String myId = me.getId();

        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getId().equals(myId)) {
                members.remove(i);
                break;
            }
        }

        return members;
    }

    @Override
    public void onRefresh() {
        // Unlike load-more, this uses continueWith and checks the error itself. A failure leaves
        // the current rows untouched; a success clears the list and refills it from offset 0.
        KifiBackend.Get().Libraries().getMembers(library.getId(), 0, FOLLOWER_CHUNK_LIMIT)
                .continueWith(new Continuation<ModelCollection<LibraryMemberModel>, Object>() {
                    @Override
                    public Object then(Task<ModelCollection<LibraryMemberModel>> task) throws Exception {
                        if (task.getError() == null) {
                            getAdapter().clear();
                            getAdapter().addAll(maybeRemoveMe(task.getResult()));
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

    }

}
