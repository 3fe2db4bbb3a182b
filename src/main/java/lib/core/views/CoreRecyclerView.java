/*
 * Extends RecyclerView with empty-state views and infinite scrolling. Setting an adapter registers
 * an observer whose insert and remove callbacks call updateEmptyStates, as do setRefreshing and
 * the two view setters. updateEmptyStates picks the refreshing view, the plain empty view or
 * neither from the adapter, its item count and the refreshing flag. setLayoutManager installs a
 * CoreOnScrollListener as the real scroll listener, while setOnScrollListener only stores a
 * secondary listener that it forwards to. setLayoutManager must run before
 * setInfiniteScrollListener, which resets that listener's count.
 */
package lib.core.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import lib.core.adapters.ArrayListAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.listeners.InfiniteScrollListener;

public class CoreRecyclerView extends RecyclerView {

    private CoreOnScrollListener coreOnScrollListener;

    private InfiniteScrollListener infiniteScrollListener;

    AdapterDataObserver adapterDataObserver = null;

    private View emptyStateView;
    private View emptyStateRefreshingView;

    private boolean refreshing = false;

    private int scrollPos = 0;
    OnScrollListener onScrollListener = null;

    public CoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public CoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * In the layout editor a vertical linear layout manager is set so the preview can lay out
     * rows.
     */
    public void init() {

        if (isInEditMode()) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    public int getScrollPos() {
        return this.scrollPos;
    }


    /**
     * Each call installs a fresh CoreOnScrollListener, which resets its loading flag and
     * previousTotal.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        coreOnScrollListener = new CoreOnScrollListener();
        super.setOnScrollListener(coreOnScrollListener);
    }

    /**
     * The listener is not registered with RecyclerView; CoreOnScrollListener calls it on each
     * scroll and state change.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * The observer is moved from the old adapter to the new one, and the empty views are updated
     * for the new adapter at the end.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);
        // The observer was registered on the previous adapter
        if (adapterDataObserver != null && oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver = new EmptyStateAdapterDataObserver());
        } else {
            adapterDataObserver = null;
        }
        updateEmptyStates();
    }

    /**
     * Only item insertions and removals update the empty views here; onChanged and item-change
     * callbacks keep the AdapterDataObserver defaults.
     */
    class EmptyStateAdapterDataObserver extends AdapterDataObserver {

        public EmptyStateAdapterDataObserver() {

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyStates();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyStates();
        }
    }

    /**
     * Needs coreOnScrollListener, which exists only after setLayoutManager; resetting
     * previousTotal makes the next scroll count the list afresh.
     */
    public void setInfiniteScrollListener(InfiniteScrollListener listener) {
        coreOnScrollListener.setPreviousTotal(0);
        infiniteScrollListener = listener;
    }

    /**
     * A no-op listener is created lazily so onScrolled can call onLoadMore without a null check.
     */
    public InfiniteScrollListener getInfiniteScrollListener() {
        if (infiniteScrollListener == null) {
            // Fall back to a listener that does nothing
            infiniteScrollListener = new InfiniteScrollListener() {
                @Override
                public void onLoadMore() {

                }
            };
        }
        return infiniteScrollListener;
    }

    public void setRefreshing(boolean newState) {
        this.refreshing = newState;
        if (newState == true) {
            beginRefreshing();
        } else {
            endRefreshing();
        }
    }

    private void beginRefreshing() {
        updateEmptyStates();
    }
    private void endRefreshing() {
        updateEmptyStates();
    }

    /**
     * No adapter shows the refreshing view, an empty adapter shows the refreshing view while
     * refreshing and the empty view otherwise, and any items hide both.
     */
    public void updateEmptyStates() {
        if (getAdapter() == null) {
            hideEmptyStateView();
            showEmptyRefreshingStateView();
        } else if (getAdapter() != null && getAdapter().getItemCount() == 0) {
            if (refreshing) {
                hideEmptyStateView();
                showEmptyRefreshingStateView();
            } else {
                hideEmptyRefreshingStateView();
                showEmptyStateView();
            }
        } else {
            hideEmptyStateView();
            hideEmptyRefreshingStateView();
        }
    }

    private void showEmptyRefreshingStateView() {
        if (emptyStateRefreshingView != null) {
            emptyStateRefreshingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyRefreshingStateView() {
        if (emptyStateRefreshingView != null) {
            emptyStateRefreshingView.setVisibility(View.GONE);
        }
    }

    private void removeEmptyRefreshingStateView() {
        if (emptyStateRefreshingView != null && emptyStateRefreshingView.getParent() != null) {
            ((ViewGroup) emptyStateRefreshingView.getParent()).removeView(emptyStateRefreshingView);
        }
    }

    private void showEmptyStateView() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyStateView() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private void removeEmptyStateView() {
        if (emptyStateView != null && emptyStateView.getParent() != null) {
            ((ViewGroup) emptyStateView.getParent()).removeView(emptyStateView);
        }
    }

    /**
     * The previous view is only hidden, not detached; a parentless new view is added to this
     * RecyclerView's parent, which must be a ViewGroup.
     */
    public void setEmptyRefreshingStateView(View view) {
        if (emptyStateRefreshingView != null) {
            emptyStateRefreshingView.setVisibility(View.GONE);
        }
        emptyStateRefreshingView = view;

        if (emptyStateRefreshingView.getParent() == null) {
            // Add the view to the layout
            ((ViewGroup) getParent()).addView(emptyStateRefreshingView);
        }
        updateEmptyStates();
    }

    public void setEmptyStateView(View view) {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }

        emptyStateView = view;

        if (emptyStateView.getParent() == null) {
            // Add the view to the layout
            ((ViewGroup) getParent()).addView(emptyStateView);
        }
        updateEmptyStates();
    }

    /**
     * Tracks the item count at the end of the last load in previousTotal. loading starts true so
     * the first scroll records the current count. visibleThreshold is how many items before the
     * end a new load is requested.
     */
    public class CoreOnScrollListener extends OnScrollListener {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 5;

        public void setPreviousTotal(int total) {
            this.previousTotal = total;
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (onScrollListener != null) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }

            int visibleItemCount = getChildCount();
            // The casts below need a LinearLayoutManager and an ArrayListAdapter.
            int totalItemCount = getAdapter().getItemCount();
            int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

            // A shorter list than before means the contents were replaced, so count afresh.
            if (totalItemCount < previousTotal) {
                previousTotal = 0;
            }

            // A load counts as finished once the count grew past previousTotal and the last row is
            // not a RefreshRowModel. Example: previousTotal 20, 21 rows with a refresh row at the
            // end keeps loading true until that row is removed.
            if (loading && totalItemCount > previousTotal) {
                boolean lastItemIsRefreshRowModel = ((ArrayListAdapter) getAdapter()).getItem(totalItemCount - 1) instanceof RefreshViewHolder.RefreshRowModel;
                if (!lastItemIsRefreshRowModel) {
                    loading = false;
                    previousTotal = totalItemCount;
                }

            }


            // Example: total 40, 10 visible, first visible 26 gives 30 <= 31, so one load is
            // requested and loading blocks repeats; with first visible 24, 30 <= 29 fails.
            if ((!loading) && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                getInfiniteScrollListener().onLoadMore();
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }
    }
}
