/*
 * Fragment showing a list in a CoreRecyclerView with optional pull-to-refresh and empty-state
 * views. onCreateView inflates the layout through the base class, injects the views, installs a
 * vertical LinearLayoutManager whose smooth scrolls slow down over a longer deceleration, and
 * wires the swipe gesture to refresh(). refresh runs onPreRefresh and then the subclass hook
 * onRefresh on the main thread; subclasses call endRefresh when their work completes, which clears
 * both refreshing indicators on the main thread. setListAdapter must be called before getAdapter
 * or getFirstItem are used.
 */
package com.obmerix.fragments.kifi;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.obmerix.R;

import lib.core.adapters.ArrayListAdapter;
import lib.core.views.CoreRecyclerView;
import lib.core.views.MultiSwipeRefreshLayout;

public class KifiRecyclerViewFragment extends KifiBaseFragment {

    /**
     * Required binding: injection fails if the layout has no view with this id.
     */
    @InjectView(R.id.recyclerView)
    CoreRecyclerView mRecyclerView;

    @SuppressWarnings("unused")
    @InjectView(R.id.swipeRefreshLayout)
    @Optional
    MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @SuppressWarnings("unused")
    @InjectView(R.id.emptyRefreshingState)
    @Optional
    View emptyRefreshingState;

    @SuppressWarnings("unused")
    @InjectView(R.id.emptyState)
    @Optional
    View emptyState;

    /**
     * Set only by setListAdapter; until then it is null and getFirstItem would fail on it.
     */
    private ArrayListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public CoreRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Fills the annotated fields from the inflated view; everything below reads them, so this
        // must come first.
        ButterKnife.inject(this, v);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity()) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                // Captured so the anonymous scroller can reach this manager, since inside the
                // scroller "this" means the scroller itself.
                final LinearLayoutManager layoutManager = this;

                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    // Controls the direction in which the smooth scroll looks for the target view
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return layoutManager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        // Example: if the scrolling time for dx is 40 ms, dividing by 0.2 gives
                        // 200 ms, and ceil rounds any fraction up to a whole millisecond.
                        double ms = calculateTimeForScrolling(dx);

                        // scale down the scroll speed
                        ms /= .2;
                        return (int) Math.ceil(ms);
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // With no laid-out children there is no reference position, so no direction can be
                // given.
                if (getChildCount() == 0) {
                    return null;
                }
                final int firstChildPos = getPosition(getChildAt(0));
                // Only the vertical component is set: with the first visible position at 10,
                // target 3 gives (0, -1) to scroll up and target 20 gives (0, 1) to scroll down.
                final boolean direction = targetPosition < firstChildPos;
                return new PointF(0, direction ? -1 : 1);
            }

        };

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The add duration comes from a resource, and the cast assumes the recycler's item
        // animator is a SimpleItemAnimator; turning off change animations rebinds updated items in
        // place.
        mRecyclerView.getItemAnimator().setAddDuration(getResources().getInteger(R.integer.item_animator_add_duration_default));
        ((android.support.v7.widget.SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            // Tells the swipe layout which child id it should treat as the swipeable content.
            mSwipeRefreshLayout.setSwipeableChildren(R.id.recyclerView);

            // The refresh spinner cycles through these four colours.
            mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.ftue_fulltextsearch),
                getResources().getColor(R.color.ftue_collectandorganize),
                getResources().getColor(R.color.ftue_discover),
                getResources().getColor(R.color.ftue_share));
        }

        if (emptyRefreshingState != null) {
            getRecyclerView().setEmptyRefreshingStateView(emptyRefreshingState);
        }

        if (emptyState != null) {
            getRecyclerView().setEmptyStateView(emptyState);
        }

        // Applies the empty-view state once the optional views have been handed to the recycler
        // view.
        getRecyclerView().updateEmptyStates();

        return v;
    }

    /**
     * getFirstItem and getFirstVisibleItemPosition cast to LinearLayoutManager, so installing any
     * other kind of manager makes them throw.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getRecyclerView().setLayoutManager(layoutManager);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public ArrayListAdapter getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("UnusedDeclaration")
    public <T> T getFirstItem(Class<T> clazz) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager)getRecyclerView().getLayoutManager());
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives a negative value when no item is shown, which leads
        // to null here.
        if (firstItem >= 0) {
            Object object = getAdapter().getItem(firstItem);
            // An item whose class is not assignable to clazz also yields null rather than a failed
            // cast.
            if (object != null && clazz.isAssignableFrom(object.getClass())) {
                return (T)object;
            }
        }

        return null;
    }

    public int getFirstVisibleItemPosition() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager)getRecyclerView().getLayoutManager());
        return layoutManager.findFirstVisibleItemPosition();
    }

    protected void setListAdapter(ArrayListAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(final boolean showRefresher) {
        // On the main thread the hooks run before this returns; from any other thread they are
        // posted and run later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            onPreRefresh(showRefresher);
            onRefresh();
        } else {
            activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreRefresh(showRefresher);
                    onRefresh();
                }
            });
        }
    }

    protected void beginRefresh(boolean showRefresher) {
        // Only shows the indicators, without calling onRefresh or switching threads, so callers
        // must already be on the main thread.
        onPreRefresh(showRefresher);
    }

    protected void endRefresh() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            onPostRefresh();
        } else {
            activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostRefresh();
                }
            });
        }
    }

    protected void onPreRefresh(boolean showRefresher) {
        // The swipe spinner appears only when asked for, while the recycler's own refreshing state
        // is always set.
        if (mSwipeRefreshLayout != null && showRefresher) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mRecyclerView.setRefreshing(true);
    }

    /**
     * Empty hook; subclasses load their data here and call endRefresh once it arrives.
     */
    protected void onRefresh() {
    }

    protected void onPostRefresh() {
        // Both indicators are cleared whether or not the swipe spinner was shown.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRecyclerView.setRefreshing(false);
    }
}
