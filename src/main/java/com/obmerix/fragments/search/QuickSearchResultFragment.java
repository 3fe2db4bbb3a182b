/*
 * Shows quick search results as one mixed RecyclerView list: people, saved pages and libraries
 * from the backend search, then Google query completions. search() starts both network calls side
 * by side, waits for both, and then rebuilds the adapter on the UI thread in a fixed order. Only
 * one search runs at a time. Text typed during a run is kept in the query field and searched again
 * once the run ends. Row taps go to the host activity through UiCallbacks, fetched on attach. The
 * friend and invited ID sets answer the person rows' questions through SearchUserViewCallbacks.
 */
package com.obmerix.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.GoogleAPI;
import com.obmerix.api.search.LibrarySearchResultModel;
import com.obmerix.events.LibraryEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CenterCropResizeTransformation;
import com.obmerix.extras.MiniLibraryCardCreator;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.fragments.search.data.SearchModelHelpers;
import com.obmerix.fragments.search.data.SearchModels;
import com.obmerix.fragments.search.data.SearchViewHolders;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.AllSearchResultsModel;
import com.obmerix.models.search.SearchUserModel;
import com.obmerix.models.search.URISearchResultModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.IdAdapter;
import lib.core.views.DividerItemDecoration;

import timber.log.Timber;

/**
 * The host activity must implement Callbacks, since onAttach casts it. The user-row callbacks let
 * SearchViewHolders.UserViewHolder ask about friend, invite and self state.
 */
public class QuickSearchResultFragment extends KifiRecyclerViewFragment implements SearchViewHolders.SearchUserViewCallbacks{
    /**
     * Set in onAttach and cleared in onDetach. It is only read through getCallbacks, so a tap
     * after detach reaches a do-nothing implementation.
     */
    UiCallbacks callbacks;
    /**
     * Latest requested text. It is written even while a search is running, and the end of that run
     * compares it with the text it used to decide whether to search again. It is also what
     * onSaveInstanceState stores.
     */
    String query;
    /**
     * Written by the suggestion task's continuation while holding this fragment's monitor. The
     * completion continuation reads it into a local.
     */
    GoogleAPI.QuerySuggestion googleQuerySuggestion = null;
    /**
     * The page row last long-pressed. onContextItemSelected uses it both for the URL to flag and
     * for the row to remove.
     */
    private SearchModels.KeepSearchResultModel selectedKeepSearchResult;

    /**
     * Filled once in onCreateView from the stored friend list. As a set, repeated friends collapse
     * to one entry.
     */
    private Set<String> friendIds = new HashSet<>();
    /**
     * IDs invited while this fragment instance lives. onSaveInstanceState saves only the query, so
     * these are not restored.
     */
    private Set<String> invitedIds = new HashSet<>();

    public static QuickSearchResultFragment newInstance() {
        QuickSearchResultFragment fragment = new QuickSearchResultFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_results_quick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, view);
        // The adapter must exist before the restored query is searched, because search() clears
        // and fills it.
        setListAdapter(new SearchAdapter(activity()));
        // After recreation the saved query is run again. A null or empty query just clears the
        // list.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString("QUERY");
            search(query);
        }

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Each search clears the list and adds every row again. With no animator, the rebuilt list
        // shows at once without item animations.
        getRecyclerView().setItemAnimator(null);
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so scrolling and row taps still
                // work; the keyboard simply hides on any touch.
                return false;
            }
        });

        // Null when no friend list has been stored, in which case no one counts as a friend.
        final ArrayList<UserModel> friends = UserStorage.get(activity()).getArrayList("FRIENDS", UserModel.class);
        if (friends != null) {
            for (UserModel friend : friends) {
                friendIds.add(friend.getId());
            }
        }

        // Relies on the toolbar having a custom view that contains the searchBar view.
        this.getToolBar().getCustomView().findViewById(R.id.searchBar).requestFocus();

        return view;
    }

    @Override
    public boolean userIsFriend(String id) {
        return friendIds.contains(id);
    }

    @Override
    public boolean haveInvitedUser(String id) {
        return invitedIds.contains(id);
    }

    /**
     * Redraws every row so the person rows ask haveInvitedUser again and reflect the new invite.
     */
    @Override
    public void didInviteUser(String id) {
        this.invitedIds.add(id);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * False when the fragment is not valid or no MeModel is available.
     */
    @Override
    public boolean userIsMe(String id) {
        boolean ret = false;
        if(isValid()){
            MeModel me = MeModel.Get(activity());
            ret = (me != null && me.getId().equals(id));
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("QUERY", this.query);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Guard for one search at a time. It is set in search() and reset on the UI thread in the
     * completion continuation.
     */
    boolean searching = false;
    /**
     * Set by the backend call's success continuation and cleared at the start of each search, so a
     * failed call shows no backend rows. The show-more row hands it on.
     */
    AllSearchResultsModel searchResult = null;

    /**
     * Starts the two calls and, when both end, rebuilds the list. Rows are added in this order: up
     * to two people, up to two titled pages, up to two libraries, a show-more row, then a Google
     * header with suggestions.
     */
    public void search(final String query) {
        this.query = query;
        // While a run is in flight only the text is stored. Example: "ca" is running and "cat"
        // arrives; the list shows the "ca" results, then the end check sees "cat" differs and
        // calls search("cat").
        if (searching) {
            return;
        }
        // Empty or null text clears the list without any network call.
        if (TextUtils.isEmpty(query)) {
            getAdapter().clear();
        } else {
            searching = true;
            beginRefresh(false);
            // continueWith runs even when the call fails. On error the stored suggestion is left
            // as it was.
            Task googleTask = new GoogleAPI().suggestQueryCompletion(query).continueWith(new Continuation<GoogleAPI.QuerySuggestion, Object>() {
                @Override
                public Object then(Task<GoogleAPI.QuerySuggestion> task) throws Exception {
                    if (task.getError() == null) {
                        synchronized (QuickSearchResultFragment.this) {
                            googleQuerySuggestion = task.getResult();
                        }
                    }
                    return null;
                }
            });
            searchResult = null;
            // Asks for up to five hits of each kind with prefix matching. onSuccess skips its body
            // on failure, so searchResult stays null.
            Task searchAll = KifiBackend.Get().Search().buildSearchQuery(query).
                    libraries(5, null).
                    uris(5, null).
                    users(5, null).
                    prefix(true).
                    execute().
                    onSuccess(new Continuation<AllSearchResultsModel, Object>() {
                        @Override
                        public Object then(Task<AllSearchResultsModel> task) throws Exception {
                            searchResult = task.getResult();
                            return null;
                        }
                    });
            // whenAll waits for both tasks. Because both were chained with continueWith or
            // onSuccess, this continuation still runs after a failure.
            Task.whenAll(new ArrayList<Task<?>>() {{
                add(googleTask);
                add(searchAll);
            }}).continueWith(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) throws Exception {
                    // Runs on Task.UI_THREAD_EXECUTOR so adapter changes and endRefresh happen on
                    // the main thread.
                    endRefresh();
                    searching = false;
                    GoogleAPI.QuerySuggestion querySuggestion = googleQuerySuggestion;
                    // make List
                    getAdapter().clear();

                    // Set when any backend section has hits. Only then is the show-more row added.
                    boolean addedKifiSearchResult = false;
                    if (searchResult != null) {
                        if (searchResult.users.hits.size() > 0) {
                            addedKifiSearchResult = true;
                            // Five hits are requested but at most two are shown. Example: 5 people
                            // hits give 2 rows.
                            int amount = Math.min(2, searchResult.users.hits.size());
                            for (int i = 0; i < amount; i++) {
                                SearchUserModel result = searchResult.users.hits.get(i);
                                getAdapter().add(result);
                            }
                        }

                        if (searchResult.uris.hits.size() > 0) {
                            addedKifiSearchResult = true;
                            int amount = Math.min(2, searchResult.uris.hits.size());
                            for (int i = 0; i < amount; i++) {
                                URISearchResultModel result = searchResult.uris.hits.get(i);
                                // Untitled hits are skipped but still use up one of the two slots.
                                // Example: hits [untitled, titled, titled] give one row, from the
                                // second hit.
                                if (!TextUtils.isEmpty(result.title)) {
                                    SearchModels.KeepSearchResultModel item = new SearchModels.KeepSearchResultModel(
                                            result.title,
                                            result.url,
                                            result.summary.getImageUrl(),
                                            Utils.CreateKeepersText(activity(), result.getFriendKeepCount(activity()), 0)
                                    );
                                    getAdapter().add(item);
                                }
                            }
                        }

                        if (searchResult.libraries.hits.size() > 0) {
                            addedKifiSearchResult = true;
                            int amount = Math.min(2, searchResult.libraries.hits.size());
                            for (int i = 0; i < amount; i++) {
                                LibrarySearchResultModel result = searchResult.libraries.hits.get(i);
                                getAdapter().add(result);
                            }
                        }
                    }

                    if (addedKifiSearchResult) {
                        SearchModels.ShowMoreKifiResultsModel model = new SearchModels.ShowMoreKifiResultsModel("Show all Kifi results");
                        getAdapter().add(model);
                    }

                    // The header is added whenever a suggestion object exists, even when no
                    // suggestion rows follow it.
                    if (querySuggestion != null) {
                        getAdapter().add(new SearchModels.HeaderModel("GOOGLE SEARCH", SearchModels.HeaderModel.TYPE_GOOGLE_RESULT));
                        if (!TextUtils.isEmpty(querySuggestion.query)) {
                            boolean foundQuery = false;
                            ArrayList<SearchModels.GoogleQueryItemModel> modelsToAdd = new ArrayList<>();
                            // At most seven suggestions are taken. Example: 10 suggestions give 7
                            // rows.
                            for (int i = 0; i < Math.min(7, querySuggestion.suggestions.size()); i++) {
                                String suggestion = querySuggestion.suggestions.get(i);
                                SearchModels.GoogleQueryItemModel item = new SearchModels.GoogleQueryItemModel(suggestion);
                                modelsToAdd.add(item);
                                if (suggestion.equals(querySuggestion.query)) {
                                    foundQuery = true;
                                }
                            }
                            getAdapter().addAll(modelsToAdd);
                            // The suggestion object's own query is added last unless it matched
                            // one of the rows already added.
                            if (!foundQuery) {
                                SearchModels.GoogleQueryItemModel item = new SearchModels.GoogleQueryItemModel(querySuggestion.query);
                                getAdapter().add(item);
                            }
                        }
                    }

                    // The captured query is the text this run searched. If the field changed
                    // meanwhile, the newest text is searched now that searching is false.
                    if (!query.equals(QuickSearchResultFragment.this.query)) {
                        search(QuickSearchResultFragment.this.query);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.Get().userViewedPage("search").send();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Callbacks.
        callbacks = ((Callbacks) activity).getQuickSearchResultCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed, and the host decides how to remove this fragment.
        getCallbacks().onRemove();
        return true;
    }

    /**
     * Otto event handler. It finds the deleted library's row through the adapter's ID lookup and
     * removes it if present.
     */
    @Subscribe
    public void onDeleteLibrary(LibraryEvents.Delete event) {
        IdAdapter adapter = (IdAdapter) getAdapter();
        Object object = adapter.objectForId(event.library.getId());
        if (object != null) {
            adapter.remove(object);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity().getMenuInflater().inflate(R.menu.search_results, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.item_flag_as_offensive:
                // Reports the long-pressed page's URL, thanks the user, and drops that row from
                // the list.
                KifiBackend.Get().Utils().flagAsOffensive(this.selectedKeepSearchResult.url);
                AnyBar.forStyle(AnyBar.Style.FULL).message("Thank you. Your report will be reviewed shortly.").show(activity());
                getAdapter().remove(this.selectedKeepSearchResult);
                break;

            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * While detached, returns a new do-nothing implementation on each call, so callers never check
     * for null.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void showKeep(String url) {
            }

            @Override
            public void showLibrary(LibrarySearchResultModel library) {
            }

            @Override
            public void showGoogleSearch(String query) {
            }

            @Override
            public void onRemove() {
            }

            @Override
            public void showMoreSearchResults(AllSearchResultsModel searchResults) {
            }
        } : callbacks;
    }

    public interface Callbacks {
        UiCallbacks getQuickSearchResultCallbacks();
    }

    public interface UiCallbacks {
        void showKeep(String url);

        void showLibrary(LibrarySearchResultModel library);

        void showGoogleSearch(String query);

        void onRemove();

        void showMoreSearchResults(AllSearchResultsModel searchResults);
    }

    /**
     * IdAdapter keyed by each model's getId(), which is what objectForId in onDeleteLibrary relies
     * on.
     */
    public class SearchAdapter extends IdAdapter<Model, RecyclerView.ViewHolder> {
        /**
         * View type codes. Unknown models map to 0 in getItemViewType, the same value as
         * TYPE_HEADER.
         */
        int TYPE_HEADER = 0;
        int TYPE_KEEP_RESULT = 1;
        int TYPE_LIBRARY_RESULT = 2;
        int TYPE_GOOGLE_RESULT = 3;
        int TYPE_SHOW_MORE_KIFI_RESULTS = 4;
        int TYPE_USER_RESULT = 5;
        /**
         * IDs of the user's system main and secret libraries, taken from the cached library list
         * and passed to the icon helper. If several libraries share a kind, the last one wins.
         */
        String myMainPublicLibraryId = null;
        String myMainSecretLibraryId = null;
        MeModel me;
        MiniLibraryCardCreator miniLibraryCardCreator;

        public SearchAdapter(Context context) {
            super(context);
            this.miniLibraryCardCreator = new MiniLibraryCardCreator(context);

            ModelCollection<LibraryModel> libraries = KifiBackend.Get().Libraries().getCachedLibraries();
            for (LibraryModel library : libraries) {
                if (library.kind == LibraryModel.Kind.SYSTEM_MAIN) {
                    myMainPublicLibraryId = library.getId();
                } else if (library.kind == LibraryModel.Kind.SYSTEM_SECRET) {
                    myMainSecretLibraryId = library.getId();
                }
            }

            // The signed-in user as stored at construction, used for library icons.
            this.me = UserStorage.get(context).get("ME", MeModel.class);
        }

        @Override
        protected String getObjectId(Model object) {
            return object.getId();
        }

        @Override
        public int getItemViewType(int position) {
            Model model = getItem(position);
            // Checks model classes in order and returns the first match. Any other model falls to
            // 0, the header type.
            return model instanceof SearchModels.HeaderModel ? TYPE_HEADER :
                    model instanceof SearchModels.KeepSearchResultModel ? TYPE_KEEP_RESULT :
                            model instanceof SearchModels.GoogleQueryItemModel ? TYPE_GOOGLE_RESULT :
                                    model instanceof LibrarySearchResultModel ? TYPE_LIBRARY_RESULT :
                                            model instanceof SearchModels.ShowMoreKifiResultsModel ? TYPE_SHOW_MORE_KIFI_RESULTS :
                                            model instanceof SearchUserModel ? TYPE_USER_RESULT :
                                                    0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater layoutInflater = (LayoutInflater) activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_HEADER) {
                View view = layoutInflater.inflate(R.layout.header_quick_search, parent, false);
                viewHolder = new SearchViewHolders.HeaderViewHolder(view);
            } else if (viewType == TYPE_KEEP_RESULT) {
                View view = layoutInflater.inflate(R.layout.row_search_result, parent, false);
                viewHolder = new SearchViewHolders.KeepSearchResultViewHolder(view);
            } else if (viewType == TYPE_GOOGLE_RESULT) {
                View view = layoutInflater.inflate(R.layout.row_google_search_result, parent, false);
                viewHolder = new SearchViewHolders.GoogleQueryItemViewHolder(view);
            } else if (viewType == TYPE_LIBRARY_RESULT) {
                View view = layoutInflater.inflate(R.layout.row_library_search_result, parent, false);
                viewHolder = new SearchViewHolders.LibrarySearchResultViewHolder(view);
            } else if (viewType == TYPE_SHOW_MORE_KIFI_RESULTS) {
                View view = layoutInflater.inflate(R.layout.row_show_more_search_results, parent, false);
                viewHolder = new SearchViewHolders.ShowMoreKifiResultsViewHolder(view);
            } else if (viewType == TYPE_USER_RESULT) {
                View view = layoutInflater.inflate(R.layout.row_friend, parent, false);
                viewHolder = new SearchViewHolders.UserViewHolder(QuickSearchResultFragment.this, view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int viewType = getItemViewType(position);

            if (viewType == TYPE_HEADER) {
                SearchViewHolders.HeaderViewHolder vh = (SearchViewHolders.HeaderViewHolder) viewHolder;
                final SearchModels.HeaderModel header = (SearchModels.HeaderModel) getItem(position);
                vh.title.setText(header.title);
            } else if (viewType == TYPE_KEEP_RESULT) {
                final SearchViewHolders.KeepSearchResultViewHolder vh = (SearchViewHolders.KeepSearchResultViewHolder) viewHolder;
                final SearchModels.KeepSearchResultModel result = (SearchModels.KeepSearchResultModel) getItem(position);

                // The site name is the URL's host. A malformed URL is logged and shows empty text.
                URL url = null;
                try {
                    url = new URL(result.url);
                } catch (MalformedURLException e) {
                    Timber.d(e, "url conversion failed");
                }
                if (url != null) {
                    vh.siteName.setText(url.getHost());
                } else {
                    vh.siteName.setText("");
                }

                vh.text.setText(result.text);
                vh.whoKept.setText(result.whoKept);
                // Images are first cropped to 60x72 dp, then given 8 dp rounded corners, so the
                // rounding applies to the final size.
                int r = Utils.convertDip2Pixels(getContext(), 8);
                int width = Utils.convertDip2Pixels(getContext(), 60);
                int height = Utils.convertDip2Pixels(getContext(), 72);
                Picasso.with(getContext())
                        .load(result.imageUrl)
                        .placeholder(R.drawable.round_rect_light_grey)
                        .transform(new CenterCropResizeTransformation(width, height))
                        .transform(new RoundedTransformation(r, 0))
                        .into(vh.image);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(vh.itemView);
                        getCallbacks().showKeep(result.url);
                    }
                });
                // The view is registered for a context menu only while openContextMenu runs, so
                // the menu opens just through this long press.
                vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectedKeepSearchResult = result;
                        registerForContextMenu(view);
                        activity().openContextMenu(view);
                        unregisterForContextMenu(view);
                        return true;
                    }
                });
            } else if (viewType == TYPE_GOOGLE_RESULT) {
                final SearchViewHolders.GoogleQueryItemViewHolder vh = (SearchViewHolders.GoogleQueryItemViewHolder) viewHolder;
                final SearchModels.GoogleQueryItemModel queryItem = (SearchModels.GoogleQueryItemModel) getItem(position);
                vh.text.setText(queryItem.text);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(vh.itemView);
                        getCallbacks().showGoogleSearch(queryItem.text);
                    }
                });
            } else if (viewType == TYPE_LIBRARY_RESULT) {
                final SearchViewHolders.LibrarySearchResultViewHolder vh = (SearchViewHolders.LibrarySearchResultViewHolder) viewHolder;
                final LibrarySearchResultModel result = (LibrarySearchResultModel) getItem(position);
                vh.name.setText(result.name);
                // One is taken from the member count before display. Example: memberCount 4 passes
                // 3.
                vh.metadata.setText(Utils.getKeepAndFollowerString(result.keepCount, result.memberCount - 1));
                vh.ownerImage.setUser(result.owner);

                int res = SearchModelHelpers.GetLibrarySearchResultIconResource(result, myMainPublicLibraryId, myMainSecretLibraryId, me);
                // A resource of 0 means no icon, so the drawable is cleared.
                if (res == 0) {
                    vh.libraryIcon.setImageDrawable(null);
                } else {
                    vh.libraryIcon.setImageResource(res);
                }

                miniLibraryCardCreator.setDrawable(vh.libraryIcon, result.getColor().getColor());

                vh.owner.setText(result.owner.getFullName());

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(vh.itemView);
                        getCallbacks().showLibrary(result);
                    }
                });
            } else if (viewType == TYPE_SHOW_MORE_KIFI_RESULTS) {
                final SearchViewHolders.ShowMoreKifiResultsViewHolder vh = (SearchViewHolders.ShowMoreKifiResultsViewHolder) viewHolder;
                // The row shows this fixed text, not the text given to the model in search().
                vh.title.setText("See more Kifi results");
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the field's value at tap time, which is the latest completed
                        // search result and may be null.
                        getCallbacks().showMoreSearchResults(searchResult);
                    }
                });
            } else if(viewType == TYPE_USER_RESULT){
                ((SearchViewHolders.UserViewHolder)viewHolder).onBind((SearchUserModel)getItem(position), position);
            }
        }
    }

}
