/*
 * Shows a user's profile: a collapsing header with name, counts and biography above a pager of two
 * or three library list tabs, plus a bottom keep bar. onCreateView restores UserData, builds or
 * restores the tab fragments, runs an optional entry animation that completes animationTask, and
 * chains the first library request after it. Scroll positions reported by the tabs go to
 * updateScrollPos, which moves and fades the header and bottom bar. onResume refreshes the profile
 * and rebinds the header, and pull-to-refresh re-requests the libraries and asks each attached tab
 * to reload.
 */
package com.obmerix.fragments.profile;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.activities.SettingsActivity;
import com.obmerix.activities.TagsActivity;
import com.obmerix.activities.profile.EditProfileActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.LibraryAPI;
import com.obmerix.events.FriendEvents;
import com.obmerix.events.LibraryEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleFillDrawable;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.LibraryAccess;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.ProfileModel;
import com.obmerix.models.TagModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.UiUtils;
import com.obmerix.views.KeepBarView;
import com.obmerix.views.UserImageView;
import com.obmerix.views.tutorial.TutorialView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.views.MultiSwipeRefreshLayout;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.Parcels;

public class ProfileFragment extends KifiBaseFragment implements PopupMenu.OnMenuItemClickListener, ProfileLibraryListFragment.Callbacks {

  /**
   * The constant order matches pager positions 0, 1 and 2, which selectTab and onPageSelected rely
   * on.
   */
  enum Tab {
    OWN("own"),
    FOLLOWING("following"),
    INVITED("invited");

    String type;

    Tab(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }
  }

  @InjectView(R.id.bottomBar) KeepBarView bottomBar;
  @InjectView(R.id.headerContainer) View headerContainer;
  @InjectView(R.id.header) View header;
  @InjectView(R.id.contentPager) ViewPager contentPager;
  @InjectView(R.id.indicator) UnderlinePageIndicator pageIndicator;
  @InjectView(R.id.floatingImage) UserImageView floatingImage;
  /**
   * Pull-to-refresh container, looked up by id rather than injected; swiping in it is allowed only
   * while the header is fully expanded.
   */
  MultiSwipeRefreshLayout multiLayout;

  private View overflowBtn;
  private View friendRequestBtn;

  /**
   * Two entries for another user's profile, three for the user's own. The index equals the pager
   * position and the save keys ownTab, followingTab and invitedTab.
   */
  ProfileLibraryListFragment[] tabs;
  TutorialHelper tutorialHelper;

  private UserData userData;
  private boolean isMyProfile;
  private UserModel profileUser = new UserModel();
  private HeaderModel profileHeaderModel;
  private ProfileModel profileModel;
  /**
   * -1 means the tag count has not loaded yet, and the header then shows "-".
   */
  private int tagCount = -1;
  /**
   * First page of libraries, resolved only after animationTask completes; tabs obtain it through
   * getInitialLibraries.
   */
  Task<LibraryAPI.LibrariesForUsernameResponse> initialLibraries = null;
  Task<Void> animationTask;
  /**
   * Set on the first page change. After that, resetInitialLibraries no longer picks a tab
   * automatically, so a user's choice is not overridden.
   */
  private boolean hasPaged = false;

  /**
   * Screen rectangle of floatingImage at its laid-out position, captured in the first pre-draw.
   * Both the entry and exit animations compute translations and scales relative to it.
   */
  Rect floatingRect = new Rect();

  /**
   * Stays 0 until the first layout pass. updateScrollPos derives the maximum scroll from it.
   */
  int currentHeaderHeight = 0;

  int headerScroll = 0;

  Interpolator fadeInterpolator = new AccelerateInterpolator();

  View actionBarTitle;

  /**
   * Starts at -1 so the first updateScrollPos call always applies the alpha values.
   */
  float lastT = -1;

  /**
   * Uses an empty userId, with the username left at its empty default.
   */
  public static ProfileFragment newInstance() {
    return newInstance(new UserData(""));
  }

  public static ProfileFragment newInstance(UserData userData) {
    ProfileFragment fragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putParcelable("USER_DATA", Parcels.wrap(userData));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_profile;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ButterKnife.inject(this, view);

    // After recreation, saved state holds the latest UserData, including ids filled in by
    // refreshProfile, so it takes precedence over the original arguments.
    Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
    if (bundle.containsKey("USER_DATA")) {
      userData = Parcels.unwrap(bundle.getParcelable("USER_DATA"));
    } else {
      userData = new UserData("");
    }

    // source completes either when the entry animation ends or at once if animations are off.
    // animationTask must exist before resetInitialLibraries chains on it.
    final Task<Void>.TaskCompletionSource source = Task.create();
    animationTask = source.getTask();

    resetInitialLibraries();

    // Tapping the toolbar title jumps the current tab to its first item and fully expands the
    // header.
    actionBarTitle = getToolBar().getCustomView().findViewById(R.id.title);
    actionBarTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tabs[contentPager.getCurrentItem()].getRecyclerView().scrollToPosition(0);
        updateScrollPos(0);
      }
    });


    multiLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.mainLayout);
    // Limits pull-to-refresh to gestures on the pager; updateScrollPos later switches this off
    // whenever the header is scrolled.
    multiLayout.setSwipeableChildren(R.id.contentPager);
    multiLayout.setColorSchemeColors(getResources().getColor(R.color.theme_main));
    multiLayout.setProgressViewEndTarget(true, Utils.convertDip2Pixels(activity(), 64));
    multiLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        multiLayout.setRefreshing(true);
        refreshLists();
      }
    });

    MeModel me = UserStorage.get(context()).get("ME", MeModel.class);
    // isMyProfile compares usernames. With no stored ME model it is false, so only two tabs are
    // built.
    isMyProfile = (me != null && userData.username.equals(me.username));

    setRetainInstance(false);
    // A fresh start creates new tab fragments. A restore takes the instances that
    // onSaveInstanceState stored under the same keys.
    if (savedInstanceState == null) {
      if (isMyProfile) {
        tabs = new ProfileLibraryListFragment[]{ProfileLibraryListFragment.newInstance(userData, Tab.OWN), ProfileLibraryListFragment.newInstance(userData, Tab.FOLLOWING), ProfileLibraryListFragment.newInstance(userData, Tab.INVITED)};
      } else {
        tabs = new ProfileLibraryListFragment[]{ProfileLibraryListFragment.newInstance(userData, Tab.OWN), ProfileLibraryListFragment.newInstance(userData, Tab.FOLLOWING)};
      }
    } else {
      if (isMyProfile) {
        tabs = new ProfileLibraryListFragment[]{(ProfileLibraryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "ownTab"), (ProfileLibraryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "followingTab"), (ProfileLibraryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "invitedTab")};
      } else {
        tabs = new ProfileLibraryListFragment[]{(ProfileLibraryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "ownTab"), (ProfileLibraryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "followingTab")};
      }
    }

    for (ProfileLibraryListFragment fragment : tabs) {
      fragment.setRetainInstance(false);
    }


    overflowBtn = getToolBar().getCustomView().findViewById(R.id.overflow);
    friendRequestBtn = getToolBar().getCustomView().findViewById(R.id.friendRequestBtn);
    // The overflow button may be absent from the toolbar layout. Its menu item clicks come back to
    // onMenuItemClick.
    if (overflowBtn != null) {
      UiUtils.setMenuOptionsForView(R.menu.profile, this, overflowBtn);
    }
    // The button starts hidden, and refreshProfile shows it only for a non-friend with no pending
    // request. A click hides and disables it, so one display sends at most one invite.
    if (friendRequestBtn != null) {
      friendRequestBtn.setVisibility(View.GONE);
      friendRequestBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utils.hideView(friendRequestBtn);
          friendRequestBtn.setClickable(false);
          KifiBackend.Get().Friends().invite(userData.userId);
          AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_send_white).message("Connection request sent").show(activity());
        }
      });
    }

    // Entry animation: the floating image flies from the rectangle the caller put in userData to
    // the header image's position. The header background then fills through the
    // CircleFillDrawable, and the header parts fade in.
    if (MeModel.profileAnimationsEnabled(activity())) {
      floatingImage.setVisibility(View.INVISIBLE);
      final CircleFillDrawable cfd = new CircleFillDrawable();
      headerContainer.setBackground(cfd);
      headerContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          // The listener removes itself first so the setup runs once, on the first frame after
          // layout, when view positions are known.
          headerContainer.getViewTreeObserver().removeOnPreDrawListener(this);
          floatingImage.getGlobalVisibleRect(floatingRect);

          // Runs after the fly-in, or after a plain 400 ms wait when there is no fly-in. It fades
          // in the tab header, then the top header and its shadow, and swaps the floating image
          // for the real header image.
          final Runnable afterUserImageAnim = new Runnable() {
            @Override
            public void run() {
              headerViewHolder.tabHeader.animate().alpha(1).setStartDelay(300).setDuration(250);
              Handler h = new Handler();
              h.postDelayed(new Runnable() {
                @Override
                public void run() {
                  source.setResult(null);
                }
              }, 500 + 50);
              headerViewHolder.topHeader.animate().alpha(1).setStartDelay(100).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                  headerViewHolder.shadowView.animate().alpha(1).setDuration(250);
                  headerViewHolder.profileImage.setVisibility(View.VISIBLE);
                  floatingImage.setVisibility(View.GONE);
                }
              });
              cfd.animate(headerContainer.getWidth() / 2, 0, 0, getResources().getColor(R.color.theme_main), 500);
            }
          };

          Rect endRect = new Rect();
          headerViewHolder.profileImage.getGlobalVisibleRect(endRect);

          headerViewHolder.tabHeader.setAlpha(0);
          headerViewHolder.topHeader.setAlpha(0);
          headerViewHolder.shadowView.setAlpha(0);

          int barSize = getResources().getDimensionPixelSize(R.dimen.bar_size);

          // The image flies in only if the caller's rectangle has a size and its bottom lies below
          // a bar-sized strip. For example, top 40, height 60 and barSize 56 give 100 > 56, so it
          // animates.
          if (userData.width > 0 && userData.height > 0 && (userData.top + userData.height) > barSize) {
            floatingImage.setVisibility(View.VISIBLE);
            // With the pivot at the top-left, offsets and scales are relative to floatingRect. For
            // example, userData.left 100 against floatingRect.left 40 starts translationX at 60,
            // and a width of 50 against 100 starts scaleX at 0.5.
            int dx = userData.left - floatingRect.left;
            int dy = userData.top - floatingRect.top;
            float scaleX = (float) userData.width / (float) floatingRect.width();
            float scaleY = (float) userData.height / (float) floatingRect.height();

            int enddx = endRect.left - floatingRect.left;
            int enddy = endRect.top - floatingRect.top;
            float endscaleX = (float) endRect.width() / (float) floatingRect.width();
            float endscaleY = (float) endRect.height() / (float) floatingRect.height();

            floatingImage.setPivotX(0);
            floatingImage.setPivotY(0);

            floatingImage.setTranslationX(dx);
            floatingImage.setTranslationY(dy);

            floatingImage.setScaleX(scaleX);
            floatingImage.setScaleY(scaleY);

            headerViewHolder.profileImage.setVisibility(View.INVISIBLE);

            floatingImage.animate().translationX(enddx).translationY(enddy).scaleX(endscaleX).scaleY(endscaleY).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(afterUserImageAnim);
          } else {
            Handler h = new Handler();
            h.postDelayed(afterUserImageAnim, 400);
          }

          // Returning true lets this first frame draw, with the header parts already set to alpha
          // 0.
          return true;
        }
      });
    } else {
      // With animations off, the task completes at once, so the library request proceeds
      // immediately.
      source.setResult(null);
    }


    // The header is first bound from the passed UserData. numKeeps -1 marks the counts as unknown,
    // so onBind hides infoText and userInfo until refreshProfile supplies the real profile.
    // HeaderModel.update walks tabs, so tabs must already be built here.
    profileHeaderModel = new HeaderModel();
    profileModel = new ProfileModel();
    profileModel.id = userData.userId;
    profileModel.firstName = userData.firstName;
    profileModel.lastName = userData.lastName;
    profileModel.pictureName = userData.pictureName;
    profileModel.numKeeps = -1;
    profileHeaderModel.update(profileModel);
    // The constructor stores itself in headerViewHolder. The pre-draw listener above reads that
    // field, which works because pre-draw runs after this line.
    headerViewHolder = new HeaderViewHolder(header);
    headerViewHolder.onBind(profileHeaderModel, 0);

    View settingsBtn = getToolBar().getCustomView().findViewById(R.id.settingsBtn);
    View connectionsBtn = getToolBar().getCustomView().findViewById(R.id.connectionsBtn);
    View editBtn = getToolBar().getCustomView().findViewById(R.id.editBtn);

    // The three own-profile buttons are shown only when settingsBtn exists. connectionsBtn and
    // editBtn are then expected to exist too.
    if (isMyProfile && settingsBtn != null) {
      connectionsBtn.setVisibility(View.VISIBLE);
      connectionsBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InviteConnectionsActivity.Start(activity());
        }
      });
      editBtn.setVisibility(View.VISIBLE);
      editBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EditProfileActivity.Start(activity(), profileModel);
        }
      });
      settingsBtn.setVisibility(View.VISIBLE);
      settingsBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SettingsActivity.Start(activity());
        }
      });
    }

    tutorialHelper = new TutorialHelper(activity());

    // Pull-to-refresh is turned off while the friends-invite tutorial may still appear;
    // refreshProfile turns it back on after the profile request.
    if (isMyProfile && tutorialHelper.canShow(TutorialHelper.TutorialKey.FRIENDS_INVITE)) {
      multiLayout.setEnabled(false);
    }

    bottomBar.setPageName("profile");

    // A limit of 3 keeps every tab alive, so off-screen lists keep their positions for
    // updateNearbyPages.
    contentPager.setOffscreenPageLimit(3);
    contentPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        return tabs[position];
      }

      @Override
      public int getCount() {
        return tabs.length;
      }
    });
    pageIndicator.setViewPager(contentPager);
    pageIndicator.setFades(false);
    pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      boolean stopped = true;

      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      @Override
      public void onPageSelected(int i) {
        hasPaged = true;
        // The new page keeps the header's state. If expanded it scrolls to 0; otherwise it uses
        // MAX_VALUE, which updateScrollPos clamps to maxScroll, meaning fully collapsed.
        int scrollPos = headerScroll == 0 ? 0 : Integer.MAX_VALUE;


        // The selected tab's button gets alpha 1 and the others 0.6. Any position other than 0 or
        // 1 counts as the invited tab.
        if (i == 0) {
          Tracker.Get().userViewedPage("profile_libraries_owned_tab").send();
          headerViewHolder.userLibrariesBtn.setAlpha(1);
          headerViewHolder.followingLibrariesBtn.setAlpha(0.6f);
          headerViewHolder.invitedLibrariesBtn.setAlpha(0.6f);
        } else if (i == 1) {
          Tracker.Get().userViewedPage("profile_libraries_following_tab").send();
          headerViewHolder.userLibrariesBtn.setAlpha(0.6f);
          headerViewHolder.followingLibrariesBtn.setAlpha(1);
          headerViewHolder.invitedLibrariesBtn.setAlpha(0.6f);
        } else {
          Tracker.Get().userViewedPage("profile_libraries_invited_tab").send();
          headerViewHolder.userLibrariesBtn.setAlpha(0.6f);
          headerViewHolder.followingLibrariesBtn.setAlpha(0.6f);
          headerViewHolder.invitedLibrariesBtn.setAlpha(1);
        }
        updateScrollPos(scrollPos);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
        // On the first drag after idle, refresh is disabled so a sideways swipe cannot start it,
        // and the other tabs are aligned to the header state. Refresh is re-enabled once the pager
        // settles to idle.
        if (stopped && i == ViewPager.SCROLL_STATE_DRAGGING) {
          multiLayout.setEnabled(false);
          stopped = false;
          updateNearbyPages();
        } else if (i == ViewPager.SCROLL_STATE_IDLE) {
          multiLayout.setEnabled(true);
          stopped = true;
        }
      }
    });

    updateScrollPos(0);
    headerViewHolder.userLibrariesBtn.setAlpha(1);
    headerViewHolder.followingLibrariesBtn.setAlpha(0.6f);
    headerViewHolder.invitedLibrariesBtn.setAlpha(0.6f);

    // The header's height is known only after layout and changes when the bio or counts appear. On
    // each change the tabs get the new height and the scroll is re-clamped.
    headerViewHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (currentHeaderHeight != headerViewHolder.itemView.getHeight()) {
          currentHeaderHeight = headerViewHolder.itemView.getHeight();
          updateHeaderHeightForTabs();
          updateScrollPos(headerScroll);
        }
      }
    });

    setEditTexts(headerViewHolder.bioEditText);

    if (userData.goToFollowingTab) {
      selectTab(Tab.FOLLOWING);
    }

    return view;
  }

  private void updateHeaderHeightForTabs() {
    for (ProfileLibraryListFragment tab : tabs) {
      tab.updateHeaderHeight(currentHeaderHeight);
    }
  }

  /**
   * The request starts now, but initialLibraries resolves only after animationTask, so tabs
   * receive content only once the entry animation ends. It asks for offset 0 and 10 items of kind
   * "all".
   */
  public void resetInitialLibraries() {
    final Task<LibraryAPI.LibrariesForUsernameResponse> libraries = KifiBackend.Get().Libraries().getLibrariesForUsername(userData.username, 0, 10, "all");

    initialLibraries = animationTask.continueWithTask(new Continuation<Void, Task<LibraryAPI.LibrariesForUsernameResponse>>() {
      @Override
      public Task<LibraryAPI.LibrariesForUsernameResponse> then(Task<Void> task) throws Exception {
        return libraries;
      }
    });

    // On the UI thread, this stops the spinner. Unless the user has paged, it then selects the
    // first non-empty tab in the order own, following, invited, and stays put if all three are
    // empty.
    initialLibraries.continueWith(new Continuation<LibraryAPI.LibrariesForUsernameResponse, Object>() {
      @Override
      public Object then(Task<LibraryAPI.LibrariesForUsernameResponse> task) throws Exception {
        multiLayout.setRefreshing(false);
        if (!hasPaged) {
          LibraryAPI.LibrariesForUsernameResponse result = task.getResult();
          if (result.own.size() > 0) {
            selectTab(Tab.OWN);
          } else if (result.following.size() > 0) {
            selectTab(Tab.FOLLOWING);
          } else if (result.invited.size() > 0) {
            selectTab(Tab.INVITED);
          }
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Aligns every tab except the current one with the header. An expanded header scrolls it to item
   * 0. A collapsed header scrolls it to at least item 1 and keeps any later first visible item;
   * for example, first visible 5 stays 5 while 0 becomes 1.
   */
  public void updateNearbyPages() {
    if (contentPager.getAdapter() != null) {
      int pos = headerScroll == 0 ? 0 : 1;
      for (int i = 0; i < tabs.length; i++) {
        if (i != contentPager.getCurrentItem()) {
          ProfileLibraryListFragment tab = tabs[i];
          RecyclerView recyclerView = tab.getRecyclerView();
          // A tab's RecyclerView is null before its view exists, and such a tab is skipped.
          if (recyclerView != null) {
            int targetPos = pos;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
              LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
              int firstPos = lm.findFirstVisibleItemPosition();
              if (pos == 1 && firstPos > pos) {
                targetPos = firstPos;
              }
            }
            recyclerView.scrollToPosition(targetPos);
          }
        }
      }
    }
  }

  public void updateScrollPos(int pos) {
    // Leaves a 48dp strip of header visible. For example, a 400 px header with 48dp at 144 px
    // gives maxScroll 256, so pos 128 yields t = 0.5.
    int maxScroll = currentHeaderHeight - Utils.convertDip2Pixels(activity(), 48);
    // When maxScroll is negative before layout, the outer max makes headerScroll 0.
    headerScroll = Math.max(0, Math.min(maxScroll, pos));

    float t = (float) headerScroll / (float) maxScroll;
    t = Math.max(Math.min(t, 1), 0);

    // Each part fades at its own speed. At t = 0.5, profileImage (7t) and name (4t) reach full
    // fade and alpha 0. userInfo uses 1.5t = 0.75, which the default AccelerateInterpolator
    // squares to 0.5625, giving alpha 0.4375.
    if (lastT != t) {
      header.setY(-headerScroll);
      headerViewHolder.profileImage.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(7f * t, 1)));
      headerViewHolder.name.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(4f * t, 1)));
      headerViewHolder.infoText.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(t * 3f, 1)));
      headerViewHolder.divider.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(1.9f * t, 1)));
      headerViewHolder.userInfo.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(1.5f * t, 1)));
      headerViewHolder.bioText.setAlpha(1 - fadeInterpolator.getInterpolation(Math.min(2.5f * t, 1)));

      // The title stays hidden until t = 0.5, then fades in, becoming fully visible at t = 1.
      actionBarTitle.setAlpha(fadeInterpolator.getInterpolation(Math.max(t * 2f - 1f, 0)));
      lastT = t;
    }

    // Pull-to-refresh may start from the pager only while the header is fully expanded.
    if (t == 0) {
      multiLayout.setSwipeableChildren(R.id.contentPager);
    } else {
      multiLayout.setSwipeableChildren(null);
    }

    int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bar_size);
    // The bottom bar stays pushed down by its full height until t passes 2/3, then slides up and
    // is fully shown at t = 1.
    bottomBar.setTranslationY((1 - Math.min(1, fadeInterpolator.getInterpolation(Math.max(t * 3f - 2f, 0)))) * (bottomBarHeight));
  }

  HeaderViewHolder headerViewHolder = null;

  /**
   * Callbacks handed to each list tab. Scrolling drives the header, a selected library updates the
   * bottom bar, and touch events the tab passes on are redispatched to the header view. The tabs
   * also share the first-page task.
   */
  @Override
  public ProfileLibraryListFragment.UiCallbacks getProfileLibraryListCallbacks() {
    return new ProfileLibraryListFragment.UiCallbacks() {
      @Override
      public void onScroll(int pos) {
        updateScrollPos(pos);
      }

      @Override
      public void onLibrarySelected(LibraryModel library) {
        if (library != null) {
          bottomBar.update(library);
        }
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (headerViewHolder != null) {
          return headerViewHolder.itemView.dispatchTouchEvent(motionEvent);
        } else {
          return false;
        }
      }

      @Override
      public Task<LibraryAPI.LibrariesForUsernameResponse> getInitialLibraries() {
        return initialLibraries;
      }
    };
  }

  /**
   * Unfriend sends the request and refreshes the stored FRIENDS list. It posts an Unfriend event
   * on the bus, hides the overflow and shows the friend request button again. Only this item
   * returns true.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.unfriend) {
      KifiBackend.Get().Users().friends().onSuccess(new Continuation<ArrayList<UserModel>, Object>() {
        @Override
        public Object then(Task<ArrayList<UserModel>> task) throws Exception {
          UserStorage.get(activity()).put("FRIENDS", task.getResult());
          return null;
        }
      });

      KifiBackend.Get().Friends().unfriend(userData.userId);
      bus().post(new FriendEvents.Unfriend(userData.userId));

      overflowBtn.setVisibility(View.GONE);
      if (friendRequestBtn != null) {
        Utils.showView(friendRequestBtn);
      }
      return true;
    }
    return false;
  }

  /**
   * As an inner class, it reads the fragment's isMyProfile, tagCount and profileModel directly.
   */
  @ComponentLayoutId(R.layout.header_profile)
  class HeaderViewHolder extends ComponentAdapter.ViewHolder<HeaderModel> {

    @InjectView(R.id.name) TextView name;
    @InjectView(R.id.image) UserImageView profileImage;
    @InjectView(R.id.infoText) TextView infoText;
    @InjectView(R.id.divider) View divider;
    @InjectView(R.id.userInfo) View userInfo;
    @InjectView(R.id.friendCount) TextView friendCount;
    @InjectView(R.id.followerCount) TextView followerCount;
    @InjectView(R.id.tagCount) TextView tagCount;
    @InjectView(R.id.friendWrapper) View friendWrapper;
    @InjectView(R.id.tagsWrapper) View tagsWrapper;
    @InjectView(R.id.userLibrariesBtn) View userLibrariesBtn;
    @InjectView(R.id.followingLibrariesBtn) View followingLibrariesBtn;
    @InjectView(R.id.invitedLibrariesBtn) View invitedLibrariesBtn;
    @InjectView(R.id.tabHeader) View tabHeader;
    @InjectView(R.id.topheader) View topHeader;
    @InjectView(R.id.headerShadow) View shadowView;
    @InjectView(R.id.bioText) TextView bioText;
    @InjectView(R.id.bioEditText) EditText bioEditText;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      // Publishes itself to the fragment's headerViewHolder; isMyProfile is already set when
      // onCreateView constructs it.
      headerViewHolder = this;
      if (isMyProfile) {
        friendWrapper.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ConnectionListActivity.Start(activity());
          }
        });
      }
    }

    @Override
    public void onBind(HeaderModel model, int position) {
      // This method runs again after every profile or tag load, so each branch below sets
      // visibility and listeners explicitly rather than relying on earlier state.
      ProfileModel profile = model.profileModel;
      if (profile != null) {
        if (profile.numKeeps >= 0) {
          infoText.setText(Utils.getLibraryAndKeepString(profile.numLibraries, profile.numKeeps));
          Utils.showView(infoText);
        } else {
          infoText.setVisibility(View.INVISIBLE);
        }
        name.setText(profile.getFullName());
        setTitle(profile.getFullName());
      }

      if (isMyProfile) {
        tagsWrapper.setVisibility(View.VISIBLE);
        // ProfileFragment.this.tagCount is the fragment's int; the bare tagCount here is the
        // holder's TextView.
        if (ProfileFragment.this.tagCount >= 0) {
          tagCount.setText(Utils.getNumberFormat().format(ProfileFragment.this.tagCount));
        } else {
          tagCount.setText("-");
        }
      } else {
        tagsWrapper.setVisibility(View.GONE);
      }
      // A numKeeps of -1 marks placeholder data, so the counts and the friends-invite tutorial
      // wait for the real profile.
      if (profile.numKeeps >= 0) {
        Utils.showView(userInfo);
        followerCount.setText(Utils.getNumberFormat().format(profile.numFollowers));
        friendCount.setText(Utils.getNumberFormat().format(profile.numConnections));
        maybeShowFriendInviteTutorial(friendWrapper);
      } else {
        userInfo.setVisibility(View.INVISIBLE);
      }

      if (isMyProfile) {
        invitedLibrariesBtn.setVisibility(View.VISIBLE);
      } else {
        invitedLibrariesBtn.setVisibility(View.GONE);
      }
      // A biography is shown as text. With no biography, the user's own loaded profile shows a
      // prompt that opens the edit screen, and any other case hides the text. Listeners are
      // cleared in the other branches because of rebinding.
      if (profile.biography != null) {
        bioText.setText(profile.biography);
        bioText.setOnClickListener(null);
        bioText.setVisibility(View.VISIBLE);
      } else {
        if (isMyProfile && profile.numKeeps >= 0) {
          bioText.setText("Tap to add your biography");
          bioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              EditProfileActivity.Start(activity(), profileModel);
            }
          });
          bioText.setVisibility(View.VISIBLE);
        } else {
          bioText.setOnClickListener(null);
          bioText.setVisibility(View.GONE);
        }
      }

      // The header image and the floating image load the same picture, so swapping one for the
      // other after the animation shows no change.
      Picasso.with(activity()).load(profile.getPictureURL()).transform(new CircleTransform()).placeholder(R.drawable.circle_gray).into(profileImage.getImageView());
      Picasso.with(activity()).load(profile.getPictureURL()).transform(new CircleTransform()).placeholder(R.drawable.circle_gray).into(floatingImage.getImageView());

    }

    @OnClick(R.id.tagsWrapper)
    public void onClickTags() {
      TagsActivity.Start(activity());
    }

    @OnClick(R.id.image)
    public void onProfileImageClicked() {
      // The context menu opens only on the user's own profile, and the image is registered for it
      // on each tap.
      if (isMyProfile) {
        registerForContextMenu(profileImage);
        activity().openContextMenu(profileImage);
      }
    }

    @OnClick(R.id.userLibrariesBtn)
    public void userLibrariesClick() {
      selectTab(Tab.OWN);
    }

    @OnClick(R.id.followingLibrariesBtn)
    public void followingLibrariesClick() {
      selectTab(Tab.FOLLOWING);
    }

    @OnClick(R.id.invitedLibrariesBtn)
    public void invitedLibrariesClick() {
      selectTab(Tab.INVITED);
    }

  }

  /**
   * Called from every bind that has real counts. showed is recorded right after display, and
   * canShow decides whether a later bind shows the tutorial again.
   */
  public void maybeShowFriendInviteTutorial(View friendWrapper) {
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.FRIENDS_INVITE)) {
      TutorialView tutView = new TutorialView(activity()) {
        @Override
        protected boolean shouldConsumeTouch() {
          return true;
        }
      };
      tutView.showArrow(true);
      tutView.setMessageType(TutorialView.MessageType.PRIMARY, TutorialView.MessageAlign.LEFT);
      tutView.show(activity());
      tutView.squareSpotlightOnView(friendWrapper);
      tutView.setMessage(R.string.tutorial_friends_invite);

      tutorialHelper.showed(TutorialHelper.TutorialKey.FRIENDS_INVITE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshProfile();
  }

  /**
   * Reverses the entry animation. Here the start values come from the header image's current
   * rectangle and the end values from the rectangle in userData, both relative to floatingRect.
   * The content and header fade out meanwhile.
   */
  public void exitAnimation(Runnable onDone) {
    contentPager.animate().alpha(0).setDuration(300);
    headerContainer.animate().alpha(0).setDuration(400);
    headerViewHolder.shadowView.animate().alpha(0).setDuration(400);

    Rect endRect = new Rect();
    headerViewHolder.profileImage.getGlobalVisibleRect(endRect);

    int enddx = userData.left - floatingRect.left;
    int enddy = userData.top - floatingRect.top;
    float endscaleX = (float) userData.width / (float) floatingRect.width();
    float endscaleY = (float) userData.height / (float) floatingRect.height();

    int dx = endRect.left - floatingRect.left;
    int dy = endRect.top - floatingRect.top;
    float scaleX = (float) endRect.width() / (float) floatingRect.width();
    float scaleY = (float) endRect.height() / (float) floatingRect.height();

    floatingImage.setPivotX(0);
    floatingImage.setPivotY(0);

    floatingImage.setTranslationX(dx);
    floatingImage.setTranslationY(dy);

    floatingImage.setScaleX(scaleX);
    floatingImage.setScaleY(scaleY);

    headerViewHolder.tabHeader.animate().alpha(0).setDuration(250);
    headerViewHolder.topHeader.animate().alpha(0).setDuration(250);

    int barSize = getResources().getDimensionPixelSize(R.dimen.bar_size);

    // The image flies back only when the header is fully expanded and the caller's rectangle is
    // usable. Otherwise onDone runs at once, with no fly animation.
    if (headerScroll == 0 && userData.width > 0 && userData.height > 0 && (userData.top + userData.height) > barSize) {
      headerViewHolder.profileImage.setVisibility(View.INVISIBLE);
      floatingImage.setVisibility(View.VISIBLE);
      floatingImage.animate().translationX(enddx).translationY(enddy).scaleX(endscaleX).scaleY(endscaleY).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(onDone);
    } else {
      onDone.run();
    }
  }


  private ArrayList<LibraryModel> processOwnLibraries(ArrayList<LibraryModel> libraries) {
    for (LibraryModel library : libraries) {
      library.owner = profileUser;
    }
    return libraries;
  }

  private ArrayList<LibraryModel> processFollowingLibraries(ArrayList<LibraryModel> libraries) {
    for (LibraryModel library : libraries) {
      library.setAccess(LibraryAccess.READ_ONLY);
    }
    return libraries;
  }

  private ArrayList<LibraryModel> processInvitedLibraries(ArrayList<LibraryModel> libraries) {
    for (LibraryModel library : libraries) {
      library.invited = true;
      library.setAccess(LibraryAccess.NONE);
    }
    return libraries;
  }

  /**
   * Header row model with a fixed id. update also copies the names and picture into profileUser
   * and pushes that user to the first OWN tab, so tabs must be non-null.
   */
  class HeaderModel extends Model {
    ProfileModel profileModel;

    @Override
    public String getId() {
      return "Header";
    }

    public void update(ProfileModel profileModel) {
      this.profileModel = profileModel;
      profileUser.firstName = profileModel.firstName;
      profileUser.lastName = profileModel.lastName;
      // The id comes from userData, not profileModel; refreshProfile assigns userData.userId
      // before calling update, so the two match then.
      profileUser.id = userData.userId;
      profileUser.pictureName = profileModel.pictureName;
      for (ProfileLibraryListFragment tab : tabs) {
        if (tab.currentTab == Tab.OWN) {
          tab.updateOwnUser(profileUser);
          break;
        }
      }
    }
  }

  /**
   * Builds a fresh initialLibraries, then has every attached tab refresh from it. The spinner
   * stops when all the returned tab tasks finish, and also when the first page arrives in
   * resetInitialLibraries.
   */
  private void refreshLists() {
    resetInitialLibraries();
    ArrayList<Task<?>> tasks = new ArrayList<Task<?>>();
    {
      for (int i = 0; i < tabs.length; i++) {
        ProfileLibraryListFragment tab = tabs[i];
        if (tab.isAdded()) {
          Task<?> task = tab.refreshLists(initialLibraries);
          if (task != null) {
            tasks.add(task);
          }
        }
      }
    }
    Task.whenAll(tasks).continueWith(new Continuation<Void, Object>() {
      @Override
      public Object then(Task<Void> task) throws Exception {
        multiLayout.setRefreshing(false);
        return null;
      }
    });
  }

  /**
   * The user's own profile also loads its tag count and rebinds the header. The profile is fetched
   * by username. The result replaces profileModel and writes its id and names back into userData,
   * so they are saved with state.
   */
  private void refreshProfile() {
    if (isMyProfile) {
      KifiBackend.Get().Tags().getAll().onSuccess(new Continuation<ModelCollection<TagModel>, Object>() {
        @Override
        public Object then(Task<ModelCollection<TagModel>> task) throws Exception {
          tagCount = task.getResult().size();
          headerViewHolder.onBind(profileHeaderModel, 0);
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
    KifiBackend.Get().Profile().get(userData.username).onSuccess(new Continuation<ProfileModel, Object>() {
      @Override
      public Object then(Task<ProfileModel> task) throws Exception {
        profileModel = task.getResult();
        userData.userId = profileModel.getId();
        userData.firstName = profileModel.firstName;
        userData.lastName = profileModel.lastName;
        // The friend buttons apply only to another user whose id is known. Friend request appears
        // when not friends and no request is pending; overflow appears when friends.
        if (!isMyProfile && !TextUtils.isEmpty(userData.userId)) {
          if (friendRequestBtn != null && !profileModel.isFriend && profileModel.friendRequestSentAt == null) {
            Utils.showView(friendRequestBtn);
          }
          if (overflowBtn != null && profileModel.isFriend) {
            overflowBtn.setVisibility(View.VISIBLE);
          }
        }
        profileHeaderModel.update(profileModel);
        headerViewHolder.onBind(profileHeaderModel, 0);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
      @Override
      public Object then(Task<Object> task) throws Exception {
        multiLayout.setEnabled(true);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }


  /**
   * Carries the user to show and the screen rectangle (top, left, width, height) of the image that
   * was tapped. A zero width or height disables the fly animations.
   */
  @Parcel
  public static class UserData {
    public String username = "";
    public String pictureName = "";
    public String firstName = "";
    public String lastName = "";
    public String userId = "";

    public int top;
    public int left;
    public int width;
    public int height;

    public boolean goToFollowingTab;

    @ParcelConstructor
    public UserData(String userId) {
      this.userId = userId;
    }

    /**
     * Returns null for a null user. The rectangle and goToFollowingTab keep their defaults of 0
     * and false.
     */
    @Nullable
    public static UserData fromUser(UserModel user) {
      UserData data;
      if (user == null) {
        data = null;
      } else {
        data = new UserData(user.getId());
        data.username = user.username;
        data.firstName = user.firstName;
        data.lastName = user.lastName;
        data.username = user.username;
        data.pictureName = user.pictureName;
      }

      return data;
    }
  }

  /**
   * Saves the current UserData and the tab fragments under the keys onCreateView reads back.
   * invitedTab is stored only for the user's own profile, matching the three tabs built then.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("USER_DATA", Parcels.wrap(userData));
    getChildFragmentManager().putFragment(outState, "ownTab", tabs[0]);
    getChildFragmentManager().putFragment(outState, "followingTab", tabs[1]);
    if (isMyProfile) {
      getChildFragmentManager().putFragment(outState, "invitedTab", tabs[2]);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Tracker.Get().userViewedPage("profile").send();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Only the user's own libraries change when one is created, so other profiles ignore the event.
   */
  @Subscribe
  public void onLibraryCreated(LibraryEvents.Created event) {
    if (isMyProfile) {
      refreshProfile();
      refreshLists();
    }
  }

  /**
   * Keeps the follow state of the bottom bar's library in line with bus events whose library id
   * matches.
   */
  @Subscribe
  public void onLibraryUnfollow(LibraryEvents.Unfollow event) {
    LibraryModel libraryModel = bottomBar.getLibrary();
    if (libraryModel != null && libraryModel.getId().equals(event.libraryId)) {
      libraryModel.setFollowing(false);
      bottomBar.update(libraryModel);
    }
  }

  @Subscribe
  public void onLibraryFollow(LibraryEvents.Follow event) {
    LibraryModel libraryModel = bottomBar.getLibrary();
    if (libraryModel != null && libraryModel.getId().equals(event.libraryId)) {
      libraryModel.setFollowing(true);
      bottomBar.update(libraryModel);
    }
  }

  /**
   * Aligns the other tabs first so the destination shows the header's current state. Any value
   * other than OWN or FOLLOWING selects position 2.
   */
  public void selectTab(Tab tab) {
    updateNearbyPages();
    if (tab == Tab.OWN) {
      contentPager.setCurrentItem(0, true);
    } else if (tab == Tab.FOLLOWING) {
      contentPager.setCurrentItem(1, true);
    } else {
      contentPager.setCurrentItem(2, true);
    }
  }
}
