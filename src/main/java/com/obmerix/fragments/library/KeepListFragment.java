/*
 * Shows keeps as full-size cards, either all of them or only those under one tag, with a bottom
 * bar that describes the topmost card. restoreState sets the mode and tag from arguments or saved
 * state, and getCollectionId turns them into the collection id passed to every backend fetch.
 * onRefresh fetches the newest 20 keeps and reconciles them with the rows already shown, and the
 * infinite scroll listener fetches 20 more after the last row. In unfiltered mode both also write
 * to user storage under "KEEPS". Bus events update, add or remove rows, and UI actions go to the
 * host's UiCallbacks through getCallbacks.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.MainViewPagerEvents;
import com.obmerix.extras.FeedSizeInfo;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.helpers.KeepHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.TagModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.KeepBarView;
import com.obmerix.views.KeepCardView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.ArrayListAdapter;
import lib.core.adapters.IdAdapter;
import lib.core.views.listeners.InfiniteScrollListener;

import org.parceler.Parcels;

public class KeepListFragment extends KifiRecyclerViewFragment {

    /**
     * Actions the list hands to its host; onAttach obtains them from an activity that implements
     * Callbacks.
     */
    public static interface UiCallbacks {
        public void goToFeed();
        public void onClickedBack();
        public void editKeep(KeepModel keep);
        public void removeKeep(KeepModel keep);
        public void shareKeep(KeepModel keep);
        public void goToKeep(KeepModel keep);
    }

    /**
     * The hosting activity must implement this. onAttach casts the activity to it, so any other
     * activity fails at attach time with a ClassCastException.
     */
    public static interface Callbacks {
        public UiCallbacks getKeepUiCallbacks();
    }

    /**
     * Placeholder row with a fixed id. Any row that is not a KeepModel gets the empty-state view
     * type, and onLoadMore stops when the first row is a placeholder.
     */
    class EmptyStateModel extends Model {

        @Override
        public String getId() {
            return "__EMPTYSTATE__";
        }
    }

    /**
     * NORMAL shows all keeps. FILTERED_BY_TAG limits fetches to tagToFilterBy's id and skips the
     * storage cache.
     */
    enum State {
        NORMAL,
        FILTERED_BY_TAG;
    }

    private TagModel tagToFilterBy = null;

    private static final int NUM_KEEPS_TO_FETCH = 20;

    /**
     * Keeps whose keep or unkeep request is in flight, matched by url. They are added on the begin
     * events and removed when a request fails.
     */
    Set<KeepModel> refreshingItems = new HashSet<KeepModel>();

    @InjectView(R.id.bottomBar)
    KeepBarView bottomBar;

    UiCallbacks callbacks;

    private State state;

    public static KeepListFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null tag selects NORMAL; otherwise the tag is stored alongside the state so restoreState
     * can rebuild it.
     */
    public static KeepListFragment newInstance(@Nullable TagModel tagToFilterBy) {
        KeepListFragment fragment = new KeepListFragment();
        Bundle args = new Bundle();
        if (tagToFilterBy == null) {
            args.putString("STATE", State.NORMAL.name());
        } else {
            args.putString("STATE", State.FILTERED_BY_TAG.name());
            args.putParcelable("TAG_TO_FILTER_BY", Parcels.wrap(tagToFilterBy));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Must run before the tag-mode toolbar setup and the refresh below, both of which read
        // state and tagToFilterBy.
        restoreState(getArguments(), savedInstanceState);

        // The bar stays hidden until updateBottomBar finds a keep to show. INVISIBLE keeps its
        // layout space reserved.
        this.bottomBar.setVisibility(View.INVISIBLE);
        this.bottomBar.setPageName("keeps");

        getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
            @Override
            public void onLoadMore() {

                // There is nothing to page after while the placeholder is showing.
                if (getAdapter().getItem(0) instanceof EmptyStateModel) {
                    return;
                }

                Model model = (Model) getAdapter().getItem(getAdapter().getCount() - 1);
                if(model instanceof KeepModel) {
                    KeepModel keep = (KeepModel) model;
                    if (keep != null) {
                        // Paging works by cursor: the last row's id is passed, and the request
                        // asks for the next 20 keeps after it within the current collection.
                        KifiBackend.Get().Keeps().get(NUM_KEEPS_TO_FETCH, getCollectionId(), keep.id).continueWith(new Continuation<ModelCollection<KeepModel>, Object>() {
                            @Override
                            public Object then(final Task<ModelCollection<KeepModel>> task) throws Exception {
                                if (task.getError() == null) {

                                    if (state == State.NORMAL) {
                                        updateKeeps(task.getResult());

                                        // The cache is appended to, not replaced, so after a
                                        // refresh and two pages it holds up to 60 keeps.
                                        ArrayList<KeepModel> keeps = UserStorage.get(activity()).getArrayList("KEEPS", KeepModel.class);
                                        keeps.addAll(task.getResult());

                                        UserStorage.get(activity()).putArrayList("KEEPS", keeps);
                                    } else {
                                        activity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateKeeps(task.getResult());
                                            }
                                        });
                                    }

                                }
                                // endRefresh runs whether the request succeeded or failed.
                                endRefresh();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            }
        });

        setListAdapter(new KeepAdapter(activity()));

        ((android.support.v7.widget.SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Update bottom card
        getRecyclerView().setOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Waiting for idle means the bar updates once when scrolling stops, not on
                        // every scroll frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            updateBottomBar();
                        }
                    }
                }
        );

        if(state == State.FILTERED_BY_TAG) {
            View v = getToolBar().getCustomView();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallbacks().onClickedBack();
                }
            };
            v.findViewById(R.id.back).setOnClickListener(onClickListener);
            // In filtered mode the title shows the tag name and the toolbar back button goes to
            // the host.
            activity().setTitle(tagToFilterBy.name);
        }

        Resources res = getResources();
        getSwipeRefreshLayout().setColorSchemeColors(res.getColor(R.color.ftue_fulltextsearch),
                res.getColor(R.color.ftue_collectandorganize),
                res.getColor(R.color.ftue_discover),
                res.getColor(R.color.ftue_share)
        );

        // Starts the first load only after the adapter, listeners and toolbar are wired up.
        refresh(false);

        return rootView;
    }

    /**
     * The chosen bundle must hold "STATE", because valueOf throws on a missing or unknown name.
     * The tag is read only in filtered mode, so in NORMAL tagToFilterBy stays null.
     */
    private void restoreState(Bundle args, @Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Saved state takes precedence over the original arguments
            state = State.valueOf(savedInstanceState.getString("STATE"));
            if(state == State.FILTERED_BY_TAG) {
                tagToFilterBy = Parcels.unwrap(savedInstanceState.getParcelable("TAG_TO_FILTER_BY"));
            }
        } else {
            state = State.valueOf(args.getString("STATE"));
            if(state == State.FILTERED_BY_TAG) {
                tagToFilterBy = Parcels.unwrap(args.getParcelable("TAG_TO_FILTER_BY"));            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written in the same shape newInstance uses, so restoreState can read either bundle the
        // same way.
        outState.putString("STATE", state.name());
        if(state == State.FILTERED_BY_TAG) {
            outState.putParcelable("TAG_TO_FILTER_BY", Parcels.wrap(tagToFilterBy));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callbacks = ((Callbacks) activity).getKeepUiCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that getCallbacks falls back to a do-nothing implementation while detached.
        this.callbacks = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keepslist;
    }

    private void updateBottomBar() {
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible; clamping
        // to 0 then describes the first row.
        int pos = Math.max(((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition(), 0);

        Object item = getAdapter().getItem(pos);
        // A non-keep row leaves the bar unchanged.
        if (item instanceof KeepModel) {
            KeepModel keep = (KeepModel) item;
            bottomBar.update(keep, null);
            Utils.showView(bottomBar);
        }
    }

    public void scrollUpInstant() {
        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Sorts the batch newest first by creation date, appends it and refreshes the bottom bar; a
     * null batch changes nothing. Only the new batch is sorted, not the rows already in the
     * adapter.
     */
    public void updateKeeps(@Nullable ModelCollection<KeepModel> keeps) {
        if (keeps != null) {
            Collections.sort(keeps, new Comparator<KeepModel>() {
                @Override
                public int compare(KeepModel keepModel, KeepModel keepModel2) {
                    return keepModel2.getDateCreatedAt().compareTo(keepModel.getDateCreatedAt());
                }
            });

            getAdapter().addAll(keeps);
            updateBottomBar();
        }
    }

    @Override
    public void onRefresh() {

        KifiBackend.Get().Keeps().get(NUM_KEEPS_TO_FETCH, getCollectionId(), null).continueWith(new Continuation<ModelCollection<KeepModel>, Object>() {
            @Override
            public Object then(Task<ModelCollection<KeepModel>> task) throws Exception {
                // A failed request gives a null result, so the rows stay as they are and only the
                // spinner stops.
                if (task.getResult() == null) {
                    endRefresh();
                    return null;
                }
                // Unlike paging, a refresh replaces the cached list outright.
                if (state == State.NORMAL) {
                    UserStorage.get(context()).putArrayList("KEEPS", task.getResult());
                }

                ModelCollection<KeepModel> keeps = task.getResult();
                ArrayListAdapter adapter = getAdapter();

                // Fetched item i is compared with adapter row i.
                // Fetched [a,b,c] against rows [a,b,d] matches a and b, then removes from row 2,
                // leaving [a,b].
                for (int i = 0; i < keeps.size() && i < adapter.getItemCount(); i++)
                {

                    Model model = (Model) adapter.getItem(i);
                    if (!model.getId().equals(keeps.get(i).getId())) {
                        // Lists diverge here; drop the local items from this point on
                        getAdapter().removeFrom(i);
                        break;
                    }
                }

                // The whole fetched batch then goes to updateKeeps, which sorts it and appends it
                // after the surviving prefix.
                updateKeeps(keeps);
                endRefresh();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public String getCollectionId() {
        // null selects the unfiltered collection. In filtered mode tagToFilterBy must be set,
        // which restoreState ensures.
        return state == State.NORMAL ? null : tagToFilterBy.id;
    }

    private void send(KeepModel keep) {
        getCallbacks().shareKeep(keep);
    }

    @Subscribe
    public void eventRefreshList(KeepEvents.RefreshList event) {
        refresh(false);
    }

    /**
     * Matches rows by url, not by id. A matching row is updated in place through KeepHelper and
     * redrawn. If no row matched and a tag filter is active, the list reloads only when the new
     * keep's hashtags include the filter id, so a keep under another tag leaves the list alone.
     */
    @Subscribe
    public void onKeptFromKeeper(KeepEvents.KeptFromKeeper event) {
        boolean found = false;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Model model = (Model) getAdapter().getItem(i);
            if (model instanceof KeepModel) {
                KeepModel keepItem = (KeepModel) model;
                if (keepItem.url.equals(event.keep.url)) {
                    KeepHelper.handleKeepIntoLibrary(activity(), keepItem, event.keep, event.library);
                    getAdapter().notifyItemChanged(i);
                    found = true;
                    break;
                }
            }
        }
        if (!found && (getCollectionId() != null)) {
            for (String tag: event.keep.hashtags) {
                if (tag.equals(getCollectionId())) {
                    refresh();
                    break;
                }
            }
        }
        updateBottomBar();
    }

    @Subscribe
    public void onKeepUnkept(KeepEvents.UnkeptFromKeeper event) {
        // Looks the keep up by id through the IdAdapter; an id that is not in the list is ignored.
        KeepModel keep = (KeepModel) ((IdAdapter) getAdapter()).objectForId(event.keep.id);
        if (keep != null) {
            getAdapter().remove(keep);
        }

        updateBottomBar();
    }

    @Subscribe
    public void onBeginKeepFromKeeper(KeepEvents.BeginKeepFromKeeper event) {
        addRefreshingItem(event.url);
    }

    @Subscribe
    public void onBeginUnkeepFromKeeper(KeepEvents.BeginUnkeepFromKeeper event) {
        addRefreshingItem(event.url);
    }

    @Subscribe
    public void onKeepRequestFailed(KeepEvents.KeepRequestFailed event) {
        removeRefreshingItem(event.url);
    }

    /**
     * Only the first keep with this url leaves the set, and the whole list is redrawn either way.
     */
    private void removeRefreshingItem(String url) {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Model model = (Model) getAdapter().getItem(i);
            if (model instanceof KeepModel) {
                KeepModel keep = (KeepModel) model;
                if (keep.url.equals(url)) {
                    refreshingItems.remove(keep);
                    break;
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Only the first keep with this url joins the set, and every row is redrawn afterwards.
     */
    private void addRefreshingItem(String url) {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Model model = (Model) getAdapter().getItem(i);
            if (model instanceof KeepModel) {
                KeepModel keep = (KeepModel) model;
                if (keep.url.equals(url)) {
                    refreshingItems.add(keep);
                    break;
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void eventViewPagerPosition(MainViewPagerEvents.Position event) {
        if (event.pos != 0) {}
    }

    @Subscribe
    public void eventUpdateKeep(KeepEvents.Update event) {
        // Appends the keep at the end without sorting, then redraws every row.
        if (event.keep != null) {
            getAdapter().add(event.keep);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Never returns null. Without an attached host it returns a fresh implementation whose methods
     * do nothing, so clicks after detach are dropped.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {

            @Override
            public void editKeep(KeepModel keep) {

            }

            @Override
            public void removeKeep(KeepModel keep) {

            }

            @Override
            public void shareKeep(KeepModel keep) {

            }

            @Override
            public void goToKeep(KeepModel keep) {

            }

            @Override
            public void onClickedBack() {

            }

            @Override
            public void goToFeed() {

            }

        } : callbacks;
    }

    /**
     * Rows are Models keyed by getId, so keeps and the placeholder share one list.
     */
    public class KeepAdapter extends IdAdapter<Model, RecyclerView.ViewHolder> {

        public KeepAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getObjectId(Model object) {
            return object.getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) activity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            RecyclerView.ViewHolder holder;

            // Each keep card is sized to the whole RecyclerView, one card per screen. This reads
            // the RecyclerView's current width and height, so the RecyclerView must already be
            // laid out.
            if (viewType == KeepModel.TYPE_KEEP) {
                KeepCardView view = new KeepCardView(activity());
                view.setPageName("keeps");
                holder = new KeepViewHolder(view);
                FeedSizeInfo.UpdateCardSize(view, true);
                view.setLayoutParams(new FrameLayout.LayoutParams(
                    getRecyclerView().getWidth(),
                        getRecyclerView().getHeight()));
            } else {
                View view = layoutInflater.inflate(R.layout.empty_state_keeps, parent, false);
                holder = new EmptyStateViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof KeepViewHolder) {
                KeepViewHolder vh = (KeepViewHolder) viewHolder;

                KeepModel keep = (KeepModel) getItem(position);
                vh.cardView.update(keep, null);
            } else if (viewHolder instanceof EmptyStateViewHolder) {
                EmptyStateViewHolder vh = (EmptyStateViewHolder) viewHolder;
                // The layout text must contain the phrase, because indexOf returns -1 otherwise
                // and setSpan rejects a negative start. The whole row, not just the phrase, opens
                // the feed.
                String str = vh.text.getText().toString();
                SpannableStringBuilder ssb = new SpannableStringBuilder(vh.text.getText());

                int start = str.indexOf("recommendation feed");
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.empty_state_text_link)), start, start+"recommendation feed".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.text.setText(ssb);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCallbacks().goToFeed();
                    }
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            Model model = getItem(position);

            // 2 is the empty-state type; onCreateViewHolder treats every type other than TYPE_KEEP
            // the same way.
            return model instanceof KeepModel ? KeepModel.TYPE_KEEP : 2;
        }

        //
        // View Holders
        //

        class KeepViewHolder extends RecyclerView.ViewHolder {
            KeepCardView cardView;

            public KeepViewHolder(KeepCardView cardView) {
                super(cardView);
                this.cardView = cardView;
            }

        }

        public class EmptyStateViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text)
            TextView text;

            public EmptyStateViewHolder(View v) {
                super(v);
                // Fills text through the matching ViewInjector.
                ButterKnife.inject(this, v);
            }
        }

    }

}
