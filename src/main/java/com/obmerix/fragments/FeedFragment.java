/*
 * Shows a paged feed of recommendation cards in a recycler view: keep cards, library cards, and a
 * people-you-may-know card inserted among them. A bottom bar mirrors whichever card is currently
 * settled in view. Loading starts in getMoreRecommendations, which fetches the private top feed
 * using paging tokens from the previous response and switches to the public feed once the private
 * results run out. Results pass through refreshFeed (animated when replacing) into _refreshFeed,
 * which fills the adapter. Each settled position goes through onCurrentItemPosition, which updates
 * the bottom bar, shows the tutorials in sequence and logs a seen event. Event-bus subscribers
 * patch keep and follow state in place.
 */
package com.obmerix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.FeedAPI;
import com.obmerix.events.FeedEvents;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.LibraryEvents;
import com.obmerix.events.PersonaEvents;
import com.obmerix.extras.FeedSizeInfo;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.helpers.KeepHelper;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.BasicKeepModel;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.RecommendedItemModel;
import com.obmerix.models.RecommendedKeepModel;
import com.obmerix.models.RecommendedLibraryModel;
import com.obmerix.models.RecommendedUserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.KeepBarView;
import com.obmerix.views.KeepCardView;
import com.obmerix.views.LibraryCardView;
import com.obmerix.views.UserImageView;
import com.obmerix.views.tutorial.RecommendationSwipeToDiscoverTutorialView;
import com.obmerix.views.tutorial.RecommendationTapToExploreTutorialView;
import com.obmerix.views.tutorial.TutorialView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.ArrayListAdapter;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.IdAdapter;
import lib.core.views.listeners.InfiniteScrollListener;

public class FeedFragment extends KifiRecyclerViewFragment {
  /**
   * Passed to the bottom bar and to every keep and library card.
   */
  public static final String PAGE_NAME = "recos";
  @InjectView(R.id.bottomBar)
  KeepBarView bottomBar;
  private Handler personaHandler;
  /**
   * Reloads with clear=true but leaves lastResponse and showOnlyPublic as they are, unlike
   * onRefresh. A single instance is kept so that onPersonasUpdated can cancel a pending post by
   * identity.
   */
  private final Runnable personaUpdatedRunnable = new Runnable() {
    @Override
    public void run() {
      getMoreRecommendations(true);
    }
  };

  private TutorialHelper tutorialHelper;

  /**
   * Zero until storeCardSize measures the recycler; the zero check there makes the size compute
   * once.
   */
  int cardWidth = 0;
  int cardHeight = 0;
  /**
   * Adapter index of the card treated as current; the tutorials and getCurrentModel read it.
   */
  private int currentItemPosition = 0;
  /**
   * Position of the last seen event sent. It starts at -1 so the first settled position always
   * logs.
   */
  private int lastItemPosition = -1;

  /**
   * Started lazily on the first private fetch and then reused. onRefresh does not clear it, so
   * later switches to public all continue from this same task.
   */
  private Task<ModelCollection<RecommendedItemModel>> publicFeed;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_feed;
  }

  public static FeedFragment newInstance() {
    return new FeedFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    tutorialHelper = new TutorialHelper(context());

    // The adapter has to exist before the loads below, because they fill it and the tutorial
    // checks read it.
    setListAdapter(new FeedAdapter(activity()));

    getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Acts only when scrolling stops. findFirstCompletelyVisibleItemPosition returns -1 while
        // no card is fully on screen, and that case is ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          int itemPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
          if (itemPosition > -1) {
            onCurrentItemPosition(itemPosition);
          }
        }
      }
    });

    refresh(false);
    maybeShowSwipeToDiscoverTutorial();

    getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
      @Override
      public void onLoadMore() {
        getMoreRecommendations(false);
      }
    });
    storeCardSize();
    // Created on the thread running onCreateView, so persona reloads are posted back to that
    // thread.
    personaHandler = new Handler();

    getToolBar().getCustomView().findViewById(R.id.iconLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getRecyclerView().scrollToPosition(0);
      }
    });

    bottomBar.setPageName(PAGE_NAME);
    return view;
  }

  private void maybeShowSwipeToDiscoverTutorial() {
    // Needs at least one loaded card. Because onCurrentItemPosition also calls this, the tutorial
    // can appear later, once items arrive.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.RECS_SWIPE_TO_DISCOVER) && getAdapter().getCount() > 0 && isValid()) {
      RecommendationSwipeToDiscoverTutorialView tutView = new RecommendationSwipeToDiscoverTutorialView(activity());
      tutView.show(activity());
      tutorialHelper.showed(TutorialHelper.TutorialKey.RECS_SWIPE_TO_DISCOVER);
    }
  }

  private void maybeShowTapToExploreTutorial() {
    // Tutorials form a chain: tap-to-explore needs swipe-to-discover to have been shown and a
    // library card to be current. The keep tutorial below needs tap-to-explore and a keep card.
    // onCurrentItemPosition adds further position gates of 3 and 5.
    if (tutorialHelper.hasShown(TutorialHelper.TutorialKey.RECS_SWIPE_TO_DISCOVER) && tutorialHelper.canShow(TutorialHelper.TutorialKey.RECS_TAP_TO_EXPLORE) && getAdapter().getItem(currentItemPosition) instanceof RecommendedLibraryModel && isValid()) {
      RecommendationTapToExploreTutorialView tutView = new RecommendationTapToExploreTutorialView(activity());
      tutView.show(activity());
      tutorialHelper.showed(TutorialHelper.TutorialKey.RECS_TAP_TO_EXPLORE);
    }
  }

  private void maybeShowKeepTutorial(View keepBtn) {
    if (tutorialHelper.hasShown(TutorialHelper.TutorialKey.RECS_TAP_TO_EXPLORE) && tutorialHelper.canShow(TutorialHelper.TutorialKey.KEEP_IT) && getAdapter().getItem(currentItemPosition) instanceof RecommendedKeepModel && isValid()) {
      TutorialView tutView = new TutorialView(activity()) {
        @Override
        protected boolean shouldConsumeTouch() {
          return true;
        }
      };
      tutView.show(activity());
      tutView.spotlightOnView(keepBtn, 1.2f);
      tutView.setMessage(R.string.tutorial_keep_it);
      tutorialHelper.showed(TutorialHelper.TutorialKey.KEEP_IT);
    }
  }

  private void storeCardSize() {
    // Once the recyclerView is layed out, make sure we store its dimensions for card sizes
    int width = getRecyclerView().getWidth();
    int height = getRecyclerView().getHeight();
    if (width != 0 && height != 0) {
      if (cardWidth <= 0 && cardHeight <= 0) {
        cardWidth = Math.min((height * 3) / 4, width);
        cardHeight = (cardWidth * 4) / 3;
        FeedSizeInfo feedSizeInfo = new FeedSizeInfo();
        feedSizeInfo.cardWidth = cardWidth;
        feedSizeInfo.cardHeight = cardHeight;
        // The keep image takes 40% of the card height after two large margins are subtracted.
        feedSizeInfo.keepImageHeight = (int) ((cardHeight - (getResources().getDimensionPixelSize(R.dimen.margin_large) * 2)) * 0.4);
        if (isValid()) {
          FeedSizeInfo.Update(activity(), feedSizeInfo);
        }
      }
    } else {
      // Before layout the size is zero, so a one-shot layout listener removes itself and retries
      // once real dimensions exist.
      getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
          storeCardSize();
        }
      });
    }
  }

  @Subscribe
  public void onPersonasUpdated(PersonaEvents.Updated updated) {
    // Removing before posting coalesces a burst of persona events into one reload.
    personaHandler.removeCallbacks(personaUpdatedRunnable);
    personaHandler.post(personaUpdatedRunnable);
  }

  @Subscribe
  public void onScrollUp(FeedEvents.ScrollToTop scrollToTop) {
    getRecyclerView().scrollToPosition(0);
  }

  @Subscribe
  public void onKeptFromKeeper(KeepEvents.KeptFromKeeper keptFromKeeper) {
    updateFeedItemKeepStatus(keptFromKeeper.keep.url, keptFromKeeper, null);
  }

  @Subscribe
  public void onKeepUnkept(KeepEvents.UnkeptFromKeeper unkept) {
    updateFeedItemKeepStatus(unkept.keep.url, null, unkept);
  }

  /**
   * Scans every adapter item for the first keep card whose url matches. Only one event argument
   * should be non-null: when the unkept one is null, keptFromKeeper is dereferenced.
   */
  public void updateFeedItemKeepStatus(String url, KeepEvents.KeptFromKeeper keptFromKeeper, KeepEvents.UnkeptFromKeeper unkeptFromKeeper) {
    // See if (and where) we need to update things
    for (int i = 0; i < getAdapter().getCount(); i++) {
      Model model = (Model) getAdapter().getItem(i);
      if (model instanceof RecommendedKeepModel) {
        RecommendedKeepModel feedItem = (RecommendedKeepModel) model;
        // If matching item found, update it
        if (feedItem.itemInfo.url.equals(url)) {
          if (unkeptFromKeeper != null) {
            // Walks backwards so that removing index j does not shift entries still to be checked,
            // and removes every related keep with that id.
            for (int j = feedItem.itemInfo.relatedKeeps.size() - 1; j >= 0; j--) {
              BasicKeepModel keep = feedItem.itemInfo.relatedKeeps.get(j);
              if (keep.getId().equals(unkeptFromKeeper.keep.getId())) {
                feedItem.itemInfo.relatedKeeps.remove(j);
              }
            }
          } else {
            KeepHelper.handleKeepIntoLibrary(activity(), feedItem.itemInfo, keptFromKeeper.keep, keptFromKeeper.library);
          }

          getAdapter().notifyDataSetChanged();
          // Re-runs the current position so the bottom bar picks up the changed keep state.
          onCurrentItemPosition(currentItemPosition);
          return;
        }
      }
    }
  }

  @Subscribe
  public void onBeginFollowLibrary(LibraryEvents.Follow follow) {
    if (isValid()) {
      // Looks the item up through the adapter's ids, which come from getObjectId. A non-library
      // match is left alone, but the list is still redrawn.
      Object item = ((IdAdapter) getAdapter()).objectForId(follow.libraryId);
      if (item instanceof RecommendedLibraryModel) {
        RecommendedLibraryModel libraryModel = (RecommendedLibraryModel) item;
        libraryModel.itemInfo.setFollowing(true);
      }
      getAdapter().notifyDataSetChanged();
      //update ui
      int itemPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
      if (itemPosition > -1) {
        onCurrentItemPosition(itemPosition);
      }
    }
  }

  @Subscribe
  public void onBeginUnfollowLibrary(LibraryEvents.Unfollow unfollow) {
    // Mirror of onBeginFollowLibrary, clearing the following flag instead of setting it.
    if (isValid()) {
      Object item = ((IdAdapter) getAdapter()).objectForId(unfollow.libraryId);
      if (item instanceof RecommendedLibraryModel) {
        RecommendedLibraryModel libraryModel = (RecommendedLibraryModel) item;
        libraryModel.itemInfo.setFollowing(false);
      }
      getAdapter().notifyDataSetChanged();
      //update ui
      int itemPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
      if (itemPosition > -1) {
        onCurrentItemPosition(itemPosition);
      }
    }
  }

  private ModelCollection<RecommendedItemModel> getKeepFeedItems(ModelCollection<RecommendedItemModel> feedItems) {
    // Filters the given collection in place and returns that same object. The backward walk keeps
    // indexes valid during removal.
    for (int i = feedItems.size() - 1; i >= 0; i--) {
      if (!(feedItems.get(i) instanceof RecommendedKeepModel)) {
        feedItems.remove(i);
      }
    }
    return feedItems;
  }

  private void preloadLibraries(ModelCollection<RecommendedItemModel> recs) {
    for (RecommendedItemModel rec : recs) {
      if (rec instanceof RecommendedLibraryModel) {
      }
    }
  }

  private void maybePreloadLibrary(String id) {
    maybePreloadLibrary(id, false);
  }

  private void maybePreloadLibrary(String id, boolean forceReload) {
    if (isValid()) {
      final UserStorage userStorage = UserStorage.get(activity());
      Set<String> loadedLibs = userStorage.getSet("LOADED_LIBRARIES");
      // Does nothing when the LOADED_LIBRARIES set is absent. A library already listed is fetched
      // again only when forceReload is true.
      if (loadedLibs != null && (!loadedLibs.contains(id) || forceReload)) {
        KifiBackend.Get().Libraries().getById(id).continueWith(new Continuation<LibraryModel, Object>() {
          @Override
          public Object then(Task<LibraryModel> task) throws Exception {
            if (task.getError() == null) {
              LibraryModel library = task.getResult();
              // The set is re-read under the storage lock so that concurrent callbacks each add to
              // the latest copy instead of overwriting one another. Each library is stored under
              // LIBRARY_ followed by its id.
              synchronized (userStorage) {
                Set<String> loadedLibs = userStorage.getSet("LOADED_LIBRARIES");
                if (loadedLibs != null) {
                  loadedLibs.add(library.getId());
                  userStorage.put(String.format("LIBRARY_%s", library.getId()), library);
                  userStorage.putSet("LOADED_LIBRARIES", loadedLibs);
                }
              }
            }
            return null;
          }
        });
      }
    }
  }

  private void preloadAround(int position) {
    int depth = 1;
    // Clamps a one-card window to the adapter. For example, position 0 of five items gives lo=0
    // and hi=1, so only item 1 is preloaded; the card at position itself is skipped. An empty
    // adapter gives hi=-1, and nothing runs.
    int lo = Math.max(position - depth, 0);
    int hi = Math.min(position + depth, getAdapter().getCount() - 1);

    for (int i = lo; i <= hi; i++) {
      Model model = (Model) getAdapter().getItem(i);
      if (model instanceof RecommendedKeepModel) {
        if (i != position && isValid()) {
          RecommendedKeepModel rec = (RecommendedKeepModel) model;
          KeepCardView.preload(activity(), rec.itemInfo);
        }
      } else if (model instanceof RecommendedLibraryModel) {
        if (i != position && isValid()) {
          RecommendedLibraryModel rec = (RecommendedLibraryModel) model;
          LibraryCardView.preload(activity(), rec.itemInfo);
        }
      }
    }
  }

  /**
   * Holds the uctx and lctx tokens for the next private page; null means the next page starts from
   * the top.
   */
  FeedAPI.TopRecosResponseModel lastResponse = null;
  boolean showOnlyPublic = false;

  private void getMoreRecommendations(final boolean clear) {
    if (showOnlyPublic) {
      KifiBackend.Get().Feed().getPublic().continueWith(new bolts.Continuation<ModelCollection<RecommendedItemModel>, Object>() {
        @Override
        public Object then(Task<ModelCollection<RecommendedItemModel>> task) throws Exception {
          // The public path ends the refresh on an error or an empty result instead of touching
          // the adapter.
          if (task.getError() == null && task.getResult().size() > 0) {
            refreshFeed(task.getResult(), clear);
          } else {
            endRefresh();
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    } else {
      if (publicFeed == null) {
        publicFeed = KifiBackend.Get().Feed().getPublic();
      }
      // Get private recommendations
      String uctx = null;
      if (lastResponse != null) {
        uctx = lastResponse.uctx;
      }
      String lctx = null;
      if (lastResponse != null) {
        lctx = lastResponse.lctx;
      }
      KifiBackend.Get().Feed().getTop(uctx, lctx).continueWith(new Continuation<FeedAPI.TopRecosResponseModel, Object>() {
        @Override
        public Object then(Task<FeedAPI.TopRecosResponseModel> task) throws Exception {
          if (task.getError() == null) {
            // The count is taken before refreshFeed. With clear=false, refreshFeed runs
            // _refreshFeed immediately, so the comparison below sees the appended items.
            int currentCount = getAdapter().getCount();
            // Saved even when recos is empty, so the next page uses the newest tokens.
            lastResponse = task.getResult();
            if (task.getResult().recos.size() > 0) {
              refreshFeed(task.getResult().recos, clear);
            }
            // Get public recs if we're at the end of the private feed
            if ((clear && task.getResult().recos.size() == 0) ||
                (!clear && currentCount == getAdapter().getCount())) {
              // Once set, every later call fetches the public feed directly until onRefresh resets
              // it.
              showOnlyPublic = true;
              publicFeed.continueWith(new Continuation<ModelCollection<RecommendedItemModel>, Object>() {
                @Override
                public Object then(Task<ModelCollection<RecommendedItemModel>> task) throws Exception {
                  if (task.getError() == null) {
                    if (task.getResult().size() > 0) {
                      refreshFeed(task.getResult(), clear);
                    } else {
                      endRefresh();
                    }
                  } else {
                    endRefresh();
                  }
                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
            }
          } else {
            endRefresh();
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
  }

  private void animateRefresh(final Runnable refreshRunnable) {
    final RecyclerView listView = getRecyclerView();
    // The first pass animates no property and only waits 500 ms. The swap then runs, and the list
    // drops half its height and slides back over 400 ms.
    listView.animate().setDuration(500).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Skips the swap if the fragment has been detached during the wait.
        if (isAdded()) {
          refreshRunnable.run();
          // Reset card view after swapping in the adapter so animation is smooth
          listView.setTranslationY(listView.getHeight() / 2);
          // Clearing the listener stops the slide-in's end from running the refresh again.
          listView.animate().translationY(0).setDuration(400).setListener(null).start();
        }
      }
    }).start();
  }

  @Override
  protected void onPreRefresh(boolean showRefresher) {
    super.onPreRefresh(showRefresher);
    // Dims and disables the bar only when no cards are loaded; otherwise the current card's state
    // stays visible.
    if (getAdapter().getItemCount() == 0) {
      bottomBar.setAlpha(0.5f);
      bottomBar.setEnabled(false);
    }
  }

  @Override
  protected void onRefresh() {
    // Resets the paging tokens and the public switch so a full refresh restarts from the top of
    // the private feed.
    lastResponse = null;
    showOnlyPublic = false;
    getMoreRecommendations(true);
  }

  @Override
  protected void onPostRefresh() {
    super.onPostRefresh();
  }

  private void refreshFeed(final ArrayList<RecommendedItemModel> feedItems, final boolean clear) {
    // Call animate if you're replacing a set of items with another. e.g. 'Refresh' or 'Change library'
    if (clear) {
      animateRefresh(new Runnable() {
        @Override
        public void run() {
          _refreshFeed(feedItems, clear);
        }
      });
    } else {
      _refreshFeed(feedItems, clear);
    }
  }

  private void _refreshFeed(ArrayList<RecommendedItemModel> feedItems, boolean clear) {
    ArrayListAdapter adapter = getAdapter();
    // Always clear the old items if full refresh
    if (clear) {
      adapter.clear();
    }
    // If this is the first batch to be loaded, the first item becomes the current one
    boolean wasEmpty = (adapter.getItemCount() == 0 && feedItems.size() > 0);
    // In cases where we're appending (like loading more) we need to append after current data
    adapter.addAll(feedItems);
    adapter.notifyDataSetChanged();
    endRefresh();
    // If there is only one item, load more right away
    if (adapter.getCount() == 1) {
      InfiniteScrollListener listener = getRecyclerView().getInfiniteScrollListener();
      if (listener != null) {
        listener.onLoadMore();
      }
    }
    // Try to add the People you may know card
    if (MeModel.peopleYouMayKnowEnabled(activity())) {
      // onSuccess skips the card when the request fails. The callback runs later, so the card is
      // not part of the count checked in getMoreRecommendations.
      KifiBackend.Get().Friends().recommended(0, 4).onSuccess(new Continuation<ArrayList<RecommendedUserModel>, Object>() {
        @Override
        public Object then(Task<ArrayList<RecommendedUserModel>> task) throws Exception {
          // Puts the card at slot 6, or at the end if there are fewer items, but always past the
          // first visible card. For example, 10 items with first visible 2 give max(6,3)=6; 3
          // items with first visible 0 give 3; first visible 8 gives 9.
          int pos = Math.max(Math.min(getAdapter().getCount(), 6), getFirstVisibleItemPosition() + 1);
          PeopleYouMayKnowModel peopleYouMayKnowModel = new PeopleYouMayKnowModel();
          peopleYouMayKnowModel.users = task.getResult();
          getAdapter().add(pos, peopleYouMayKnowModel);
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
    // Makes the first card current so the bottom bar and tutorials reflect it.
    if (wasEmpty) {
      onCurrentItemPosition(0);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Tracker.Get().visitorViewedPage("recommendations").send();
    Tracker.Get().userViewedPage("recommendations").send();

    // Page views are logged on every attach. The current card is re-synced only when a recycler
    // with a layout manager already exists.
    if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
      int currentItem = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
      onCurrentItemPosition(currentItem);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private void onCurrentItemPosition(int position) {
    currentItemPosition = position;
    maybeShowSwipeToDiscoverTutorial();
    // Gates the later tutorials by depth: tap-to-explore from the fourth card onward, and the keep
    // tutorial from the sixth.
    if (position >= 3) {
      maybeShowTapToExploreTutorial();
    }
    if (position >= 5) {
      maybeShowKeepTutorial(bottomBar.actionBtn);
    }
    Model model = (Model) getAdapter().getItem(position);
    Tracker.Event event = null;
    if (model instanceof RecommendedKeepModel) {
      RecommendedKeepModel keepModel = (RecommendedKeepModel) model;
      bottomBar.update(keepModel.itemInfo, keepModel.metaData);
      //log
      event = Tracker.Get().event("user_reco_action").action("seen").addProperty("source", "android").addProperty("recommendationType", "keep").addProperty("uriId", keepModel.getId());
    } else if (model instanceof RecommendedLibraryModel) {
      RecommendedLibraryModel libraryModel = (RecommendedLibraryModel) model;
      bottomBar.update(libraryModel.itemInfo);
      //log
      event = Tracker.Get().event("user_reco_action").action("seen").addProperty("source", "android").addProperty("recommendationType", "library").addProperty("libraryId", libraryModel.getId());

    } else {
      // Any other model, such as the people card, disables the bottom bar.
      bottomBar.setEnabled(false);
    }

    // Deduplicates by position rather than by item, so rebinding or re-syncing the same position
    // logs only once.
    if (event != null && lastItemPosition != position) {
      event.send();
      lastItemPosition = position;
    }
  }

  @OnClick(R.id.emptyStateRefreshBtn)
  public void onRefreshFeedBtnClicked() {
    refresh();
  }

  public Model getCurrentModel() {
    // Returns null for an empty adapter or when the current card is neither a keep nor a library
    // card.
    if (currentItemPosition >= 0 && getAdapter().getCount() > 0) {
      Object obj = getAdapter().getItem(currentItemPosition);
      if (obj instanceof RecommendedLibraryModel || obj instanceof RecommendedKeepModel) {
        return (Model) obj;
      }
    }
    return null;
  }

  /**
   * Separate subclasses give the adapter two distinct holder classes to choose between, depending
   * on whether a keep has a description.
   */
  class FeedItemViewHolderNoDescription extends FeedItemViewHolder {
    public FeedItemViewHolderNoDescription(Context context) {
      super(context, false);
    }
  }

  class FeedItemViewHolderWithDescription extends FeedItemViewHolder {
    public FeedItemViewHolderWithDescription(Context context) {
      super(context, true);
    }
  }

  class FeedItemViewHolder extends ComponentAdapter.ViewHolder<RecommendedKeepModel> {
    KeepCardView cardView;

    public FeedItemViewHolder(Context context, boolean hasDescription) {
      super(new KeepCardView(context, hasDescription));

      cardView = (KeepCardView) itemView;
      cardView.setPageName(PAGE_NAME);
      // Each card is sized to the recycler's full current width and height.
      cardView.setLayoutParams(new FrameLayout.LayoutParams(getRecyclerView().getWidth(), getRecyclerView().getHeight()));
      cardView.setFeedbackEnabled(true);
      cardView.setEventListener(new KeepCardView.KeepCardEvents() {
        @Override
        public void onRemove(KeepModel keep) {
          // A card that removes itself is dropped from the adapter only while the fragment is
          // valid.
          if (isValid()) {
            getAdapter().remove(keep);
          }
        }
      });
      FeedSizeInfo.UpdateCardSize(cardView, true);
    }

    @Override
    public void onBind(RecommendedKeepModel item, int position) {
      cardView.update(item.itemInfo, item.metaData);
    }
  }

  class RecommendedLibraryViewHolder extends ComponentAdapter.ViewHolder<RecommendedLibraryModel> {
    LibraryCardView cardView;

    public RecommendedLibraryViewHolder(Context context) {
      super(new LibraryCardView(context));
      cardView = (LibraryCardView) itemView;
      cardView.setPageName(PAGE_NAME);
      // The follow button is hidden on these cards; follow state arrives through the library bus
      // events instead.
      cardView.setHideFollowBtn(true);
      cardView.setLayoutParams(new FrameLayout.LayoutParams(getRecyclerView().getWidth(), getRecyclerView().getHeight()));
      cardView.setFeedbackEnabled(true);
      cardView.setEventListener(new LibraryCardView.LibraryCardEvents() {
        @Override
        public void onFollow(LibraryModel library) {

        }

        @Override
        public void onUnfollow(LibraryModel library) {

        }

        @Override
        public void onIgnore(LibraryModel library) {

        }

        @Override
        public void onRemove(LibraryModel library) {
          if (isValid()) {
            getAdapter().remove(library);
          }
        }
      });
      FeedSizeInfo.UpdateCardSize(cardView, true);
    }

    @Override
    public void onBind(RecommendedLibraryModel item, int position) {
      cardView.update(item.itemInfo, true);
    }
  }

  @ComponentLayoutId(R.layout.view_people_you_may_know)
  public class PeopleYouMayKnowViewHolder extends ComponentAdapter.ViewHolder<PeopleYouMayKnowModel> {
    /**
     * The layout comes from the ComponentLayoutId annotation. The holders array field is
     * initialised before this constructor body runs, so the four slots can be filled here.
     */
    public PeopleYouMayKnowViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
      FeedSizeInfo.UpdateCardSize(itemView, true);
      holders[0] = new UserHolder(itemView.findViewById(R.id.user1));
      holders[1] = new UserHolder(itemView.findViewById(R.id.user2));
      holders[2] = new UserHolder(itemView.findViewById(R.id.user3));
      holders[3] = new UserHolder(itemView.findViewById(R.id.user4));
    }

    public class UserHolder {
      View view;
      @InjectView(R.id.userImageView)
      UserImageView userImage;
      @InjectView(R.id.userName)
      TextView userName;

      UserHolder(View view) {
        this.view = view;
        ButterKnife.inject(this, view);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A tap anywhere on a user slot is forwarded to the image view's click.
            userImage.performClick();
          }
        });
      }

      public void onBind(RecommendedUserModel user) {
        userImage.setUser(user);
        // Replaces only the first space with a newline, so the first name sits on its own line; a
        // name without spaces stays on one line.
        userName.setText(user.getFullName().replaceFirst(" ", "\n"));
      }
    }

    UserHolder[] holders = new UserHolder[4];

    @Override
    public void onBind(PeopleYouMayKnowModel item, int position) {
      ArrayList<RecommendedUserModel> users = item.users;
      // Shows at most four users. Unused slots become INVISIBLE rather than GONE, which keeps the
      // grid spacing.
      for (int i = 0; i < holders.length; i++) {
        if (i < users.size()) {
          holders[i].view.setVisibility(View.VISIBLE);
          holders[i].onBind(users.get(i));
        } else {
          holders[i].view.setVisibility(View.INVISIBLE);
        }
      }
    }

    @OnClick(R.id.footer)
    public void onFooterClicked() {
      InviteConnectionsActivity.InviteConnectionsData launchData = new InviteConnectionsActivity.InviteConnectionsData();
      launchData.startPage = 1;
      InviteConnectionsActivity.Start(activity(), launchData);
    }
  }

  public static class PeopleYouMayKnowModel extends Model {
    ArrayList<RecommendedUserModel> users = new ArrayList<RecommendedUserModel>();

    @Override
    public String getId() {
      // A fixed id lets the id-based adapter address this card like any other item.
      return "__PEOPLE_YOU_MAY_KNOW";
    }
  }

  public class FeedAdapter extends IdAdapter<Model, RecyclerView.ViewHolder> {
    public FeedAdapter(Context context) {
      super(context);
      // Library and people cards map to one holder each. Keep cards pick a holder per item below.
      registerViewHolder(FeedFragment.this, RecommendedLibraryViewHolder.class);
      registerViewHolder(FeedFragment.this, PeopleYouMayKnowViewHolder.class);

      addComplexComponentType(FeedFragment.this,
          RecommendedKeepModel.class,
          new ComponentAdapter.Func2<RecommendedKeepModel, Integer, Class<? extends FeedItemViewHolder>>() {
            @Override
            public Class<? extends FeedItemViewHolder> call(RecommendedKeepModel feedItem, Integer position) {
              // TextUtils.isEmpty treats a null description the same as an empty one.
              return TextUtils.isEmpty(feedItem.itemInfo.summary.description) ? FeedItemViewHolderNoDescription.class : FeedItemViewHolderWithDescription.class;
            }
          });
    }

    /**
     * Compared by identity, so position 0 becomes current again only when a different model object
     * lands there, such as after a clearing refresh.
     */
    Model lastSeenFirstPositionModel = null;

    @Override
    protected String getObjectId(Model object) {
      return object.getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Ensures the card size is stored before any holder is created. After the first success this
      // returns at once.
      storeCardSize();
      return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      Model model = (Model) getItem(position);
      if (position == 0) {
        if (lastSeenFirstPositionModel != model) {
          lastSeenFirstPositionModel = model;
          onCurrentItemPosition(0);
        }
      }
      super.onBindViewHolder(viewHolder, position);
      // Each bind preloads the neighbouring cards so they are ready before they scroll in.
      preloadAround(position);
    }
  }
}
