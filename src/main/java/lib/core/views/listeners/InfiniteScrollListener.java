package lib.core.views.listeners;

/**
 * Called when a list is scrolled near its end and should load its next page.
 */
public interface InfiniteScrollListener {
    void onLoadMore();
}
