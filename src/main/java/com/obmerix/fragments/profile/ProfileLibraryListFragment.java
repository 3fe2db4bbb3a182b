/*
 * Shows one profile tab's libraries (own, following or invited) as a RecyclerView of cards under a
 * fixed-height blank spacer row that keeps room for the parent's header. User data and tab come
 * from arguments or saved state; the first page may be prefetched by the parent, and later pages
 * load as the user scrolls. Scroll position and the top-most library are reported to the parent
 * through UiCallbacks, which fall back to no-ops when the parent supplies none. Event-bus handlers
 * keep the local `libraries` list and the adapter rows in step when libraries are followed,
 * unfollowed, updated, deleted or invited.
 */
package com.obmerix.fragments.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.library.CreateLibraryActivity;
import com.obmerix.api.KifiAPI;
import com.obmerix.api.LibraryAPI;
import com.obmerix.events.LibraryEvents;
import com.obmerix.events.UserEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.LibraryAccess;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.LibraryCardView;
import com.obmerix.views.tutorial.TutorialView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.IdAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.listeners.InfiniteScrollListener;

import org.parceler.Parcels;

public class ProfileLibraryListFragment extends KifiRecyclerViewFragment {

  /**
   * Set in onAttach from a parent fragment that implements Callbacks, and null after onDetach;
   * read only through getCallbacks.
   */
  private UiCallbacks callbacks;

  /**
   * The parent fragment implements this to hand its UiCallbacks to this list.
   */
  public interface Callbacks {
    public UiCallbacks getProfileLibraryListCallbacks();
  }

  public interface UiCallbacks {
    public void onScroll(int scrollpos);
    public void onLibrarySelected(LibraryModel library);
    public Task<LibraryAPI.LibrariesForUsernameResponse> getInitialLibraries();
    public boolean dispatchTouchEvent(MotionEvent event);
  }

  public static ProfileLibraryListFragment newInstance() {
    // Empty user data on the OWN tab; onCreateView still reads both keys from these arguments.
    return newInstance(new ProfileFragment.UserData(""), ProfileFragment.Tab.OWN);
  }

  public static ProfileLibraryListFragment newInstance(ProfileFragment.UserData userData, ProfileFragment.Tab tab) {
    ProfileLibraryListFragment fragment = new ProfileLibraryListFragment();

    Bundle args = new Bundle();
    args.putParcelable("USER_DATA", Parcels.wrap(userData));
    // The tab enum travels as a Gson JSON string under "TAB" and is parsed back the same way in
    // onCreateView.
    args.putString("TAB", KifiAPI.getGson().toJson(tab));
    fragment.setArguments(args);

    return fragment;
  }

  TutorialHelper tutorialHelper;
  IdAdapter listAdapter;

  private ProfileFragment.UserData userData;
  private UserModel profileUser = new UserModel();
  private boolean isMyProfile = false;
  /**
   * Every library loaded for the current tab, in server order, including the two that the OWN tab
   * of one's own profile may fold into the combined card; its size drives paging.
   */
  private ArrayList<LibraryModel> libraries = new ArrayList<>();
  /**
   * Page size for both the first load and infinite scroll.
   */
  private final int PAGE_SIZE = 10;
  private RefreshViewHolder.RefreshRowModel refreshRowModel = new RefreshViewHolder.RefreshRowModel();
  private EmptyRowModel emptyRowModel = new EmptyRowModel();

  @Override protected int getLayoutId() {
    return R.layout.fragment_profile_library_list;
  }

  ProfileFragment.Tab currentTab = ProfileFragment.Tab.OWN;

  boolean firstLoad = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // Saved state wins over arguments; onSaveInstanceState writes the same two keys.
    Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;

    if (bundle.containsKey("USER_DATA")) {
      userData = Parcels.unwrap(bundle.getParcelable("USER_DATA"));
    } else {
      userData = new ProfileFragment.UserData("");
    }

    // Builds a partial owner from the passed user data; processOwnLibraries assigns it to each own
    // library.
    profileUser.firstName = userData.firstName;
    profileUser.lastName = userData.lastName;
    profileUser.id = userData.userId;
    profileUser.pictureName = userData.pictureName;

    currentTab = KifiAPI.getGson().fromJson(bundle.getString("TAB"), ProfileFragment.Tab.class);

    listAdapter = new IdAdapter<Model, RecyclerView.ViewHolder>(activity()) {
      @Override
      protected String getObjectId(Model object) {
        return object.getId();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Preloads the cards next to the bound row, one on each side: binding position 5 of 10
        // preloads 4 and 6, position 0 preloads only 1, and the last row preloads only the one
        // before it.
        int offset = 1;
        int minOffset = Math.max(position - offset, 0);
        int maxOffset = Math.min(position + offset, getAdapter().getCount() - 1);
        for (int i = minOffset; i <= maxOffset; i++) {
          if (i != position) {
            Object item = getAdapter().getItem(i);
            if (item instanceof LibraryModel) {
              LibraryModel library = (LibraryModel) item;
              LibraryCardView.preload(activity(), library);
            }
          }
        }
      }
    };

    if (MeModel.profileAnimationsEnabled(activity())) {
      getRecyclerView().setItemAnimator(new SlideInUpAnimator());
      getRecyclerView().getItemAnimator().setAddDuration(getResources().getInteger(R.integer.card_add_animation_default));
    }

    getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
      @Override
      public void onLoadMore() {
        // The page index is zero-based (the first load asks for page 0), so the next page is
        // ceil(size/10): 20 loaded libraries ask for page 2, and 23 also round up to 3.
        KifiBackend.Get().Libraries().getLibrariesForUsername(userData.username, (int) Math.ceil(libraries.size() / (double) PAGE_SIZE), PAGE_SIZE, currentTab.getType())
          .onSuccess(new Continuation<LibraryAPI.LibrariesForUsernameResponse, Object>() {
            @Override
            public Object then(Task<LibraryAPI.LibrariesForUsernameResponse> task) throws Exception {
              ArrayList<LibraryModel> models;
              if (currentTab == ProfileFragment.Tab.OWN) {
                models = processOwnLibraries(task.getResult().own);
              } else if (currentTab == ProfileFragment.Tab.FOLLOWING) {
                models = processFollowingLibraries(task.getResult().following);
              } else {
                models = processInvitedLibraries(task.getResult().invited);
              }

              libraries.addAll(models);
              // Drops any "No Libraries" row before appending the new page.
              listAdapter.remove(emptyRowModel);

              listAdapter.addAll(models);

              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
      }
    });

    listAdapter.registerViewHolder(this, PlaceHolderViewHolder.class);
    listAdapter.registerViewHolder(this, LibraryCardViewHolder.class);
    listAdapter.registerViewHolder(RefreshViewHolder.class);
    listAdapter.registerViewHolder(this, EmptyViewHolder.class);
    listAdapter.registerViewHolder(this, MainLibrariesViewHolder.class);
    setListAdapter(listAdapter);

    // The placeholder is always the first row (index 0); refreshLists clears with removeFrom(1) so
    // it survives every reload.
    listAdapter.add(new PlaceholderModel());
    listAdapter.add(refreshRowModel);

    MeModel me = UserStorage.get(context()).get("ME", MeModel.class);
    // Must be set before refreshLists, whose continuation checks it to decide whether to build the
    // combined main/private card.
    isMyProfile = (me != null && userData.username.equals(me.username));

    // Uses the parent's prefetched first page when it offers one; the default callbacks return
    // null, which makes refreshLists fetch page 0 itself.
    refreshLists(getCallbacks().getInitialLibraries());

    // Disable change animations
    ((android.support.v7.widget.SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

    getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // When scrolling stops, the parent learns the top-most library row as its current
          // selection.
          getCallbacks().onLibrarySelected(getFirstItem(LibraryModel.class));
        }

        updateScrollPos();
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        updateScrollPos();
      }
    });

    return view;
  }

  @Subscribe public void onMeUpdated(UserEvents.UpdateMe event) {
    if (isMyProfile) {
      profileUser = event.me;
    }

    // The owner is swapped only while the fragment is valid; profileUser is updated regardless.
    if (libraries == null || !isValid()) {
      return;
    }

    for (LibraryModel library : libraries) {
      if (library.owner.getId().equals(event.me.getId())) {
        library.owner = event.me;
      }
    }
    getAdapter().notifyDataSetChanged();
  }

  public void updateOwnUser(UserModel userModel) {
    profileUser = userModel;
    if (libraries == null || !isValid()) {
      return;
    }

    for (LibraryModel library : libraries) {
      if (library.owner.getId().equals(userModel.getId())) {
        library.owner = userModel;
      }
    }
    getAdapter().notifyDataSetChanged();
  }

  int headerScroll = 0;
  public void updateScrollPos() {
    PlaceholderModel placeholderModel = getFirstItem(PlaceholderModel.class);
    // Stays Integer.MAX_VALUE when the placeholder holder exists but getFirstItem finds no
    // placeholder row, and is 0 before any placeholder holder has been created.
    headerScroll = Integer.MAX_VALUE;

    if (placeHolderViewHolder == null) {
      headerScroll = 0;
    } else if (placeholderModel != null) {
      // This is paddingTop minus the spacer's Y: with top padding 100 and the spacer at y=40 the
      // header is scrolled by 60 px, and at y=100 by 0.
      headerScroll = -(int)(0-getRecyclerView().getPaddingTop()+placeHolderViewHolder.itemView.getY());
    }

    getCallbacks().onScroll(headerScroll);
  }


  public int getHeaderHeight() {
    // Own and other profiles use different header-height dimensions.
    return isMyProfile ? getResources().getDimensionPixelSize(R.dimen.profile_header_height) : getResources().getDimensionPixelSize(R.dimen.profile_header_height_other);
  }

  public int getHeaderScroll() {
    return headerScroll;
  }

  int currentHeaderHeight = 0;
  /**
   * The height is stored so a placeholder holder created later starts at the same size.
   */
  public void updateHeaderHeight(int height) {
    currentHeaderHeight = height;
    if (placeHolderViewHolder != null) {
      placeHolderViewHolder.updateHeight(currentHeaderHeight);
    }
  }

  /**
   * Marks the spacer row; its id is always "Empty", so every instance reports the same id.
   */
  class PlaceholderModel extends Model {
    @Override
    public String getId() {
      return "Empty";
    }
  }

  /**
   * Plain View used only as the spacer row's item view.
   */
  class PassView extends View {
    public PassView(Context context) {
      super(context);
    }
  }

  /**
   * Set by the PlaceHolderViewHolder constructor to the most recently created spacer holder; read
   * for scroll and height updates.
   */
  PlaceHolderViewHolder placeHolderViewHolder = null;
  class PlaceHolderViewHolder extends ComponentAdapter.ViewHolder<PlaceholderModel> {

    public PlaceHolderViewHolder(Context context) {
      super(new PassView(context));
      updateHeight(currentHeaderHeight);
      placeHolderViewHolder = this;
    }


      /**
       * The RecyclerView's top padding already offsets the content, so it is subtracted: a full
       * height of 300 with padding 100 makes a 200 px spacer. Layout params are created on first
       * use.
       */
      public void updateHeight(int fullHeight) {
        int height = fullHeight - getRecyclerView().getPaddingTop();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
          layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
          layoutParams.height = height;
        }
        itemView.setLayoutParams(layoutParams);
      }

    @Override
    public void onBind(PlaceholderModel item, int position) {
    }
  }

  class LibraryCardViewHolder extends ComponentAdapter.ViewHolder<LibraryModel> {
    LibraryCardView cardView;

    public LibraryCardViewHolder(Context context) {
      // The card height is the RecyclerView's current height minus its bottom padding and 48dp: a
      // height of 1600, bottom padding of 200 and 48dp equal to 144 px give 1256 px. A holder
      // created before layout therefore gets a zero-based size.
      super(new LibraryCardView(context, getRecyclerView().getHeight() - getRecyclerView().getPaddingBottom() - Utils.convertDip2Pixels(activity(), 48)));
      cardView = (LibraryCardView) itemView;

      // set default layout params before binding
      cardView.setPageName("profile");
      cardView.setLayoutParams(new FrameLayout.LayoutParams(getRecyclerView().getWidth(), getRecyclerView().getHeight() - getRecyclerView().getPaddingBottom() - Utils.convertDip2Pixels(activity(), 48)));

      cardView.setEventListener(new LibraryCardView.LibraryCardEvents() {
        @Override
        public void onFollow(final LibraryModel library) {
          // Updates the model locally, then posts Follow and Update; this fragment's own
          // subscribers also receive both events.
          library.numFollowers++;
          library.setFollowing(true);
          bus().post(new LibraryEvents.Follow(library.getId()));
          bus().post(new LibraryEvents.Update(library));
        }

        @Override
        public void onUnfollow(final LibraryModel library) {
          // Only on one's own Following tab does unfollowing take the card off the list, with an
          // undo bar that follows the library again and then reloads page 0.
          if (isMyProfile && currentTab == ProfileFragment.Tab.FOLLOWING) {
            for (int i = libraries.size() - 1; i >= 0; i--) {
              if (libraries.get(i).getId().equals(library.getId())) {
                libraries.remove(i);
              }
            }

            getAdapter().remove(library);
            AnyBar.forStyle(AnyBar.Style.FULL)
                    .message("Library Unfollowed")
                    .actionText("UNDO")
                    .icon(R.drawable.ic_library_white)
                    .listener(new AnyBar.AnyBarListener() {
                      @Override
                      public void onClick(View view) {
                        KifiBackend.Get().Libraries().follow(library.getId()).continueWith(new Continuation<LibraryModel, Object>() {
                          @Override
                          public Object then(Task<LibraryModel> task) throws Exception {
                            refreshLists();
                            return null;
                          }
                        });
                      }
                    })
                    .show(activity());
          }
          // Clamped so a follower count of 0 stays 0.
          library.numFollowers = Math.max(library.numFollowers - 1, 0);
          library.setFollowing(false);
          library.setAccess(LibraryAccess.NONE);
          bus().post(new LibraryEvents.Unfollow(library.getId()));
          bus().post(new LibraryEvents.Update(library));
        }

        @Override
        public void onRemove(final LibraryModel library) {
        }

        @Override
        public void onIgnore(final LibraryModel library) {
          // The row is removed at once, without waiting for the decline request.
          KifiBackend.Get().Libraries().declineInvite(library.getId());
          getAdapter().remove(library);
        }
      });
    }

    @Override
    public void onBind(LibraryModel item, int position) {
      // The second flag is true on the Following and Invited tabs and false on Own.
      cardView.update(item, currentTab != ProfileFragment.Tab.OWN);
    }
  }

  @ComponentLayoutId(R.layout.row_profile_list_empty)
  class EmptyViewHolder extends ComponentAdapter.ViewHolder<EmptyRowModel> {
    @InjectView(R.id.messageText) TextView messageText;

    public EmptyViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void onBind(EmptyRowModel item, int position) {
      messageText.setText(item.message);
    }
  }

  /**
   * The "No Libraries" row; its message is set just before each add, and every instance reports
   * the id "RefreshRow".
   */
  class EmptyRowModel extends Model {
    String message = "";

    @Override
    public String getId() {
      return "RefreshRow";
    }
  }

  /**
   * Holds the system main and secret libraries for the combined card on one's own Own tab.
   */
  class MainLibrariesModel extends Model {
    LibraryModel mainLibrary;
    LibraryModel privateLibrary;

    MainLibrariesModel(LibraryModel mainLibrary, LibraryModel privateLibrary) {
      this.mainLibrary = mainLibrary;
      this.privateLibrary = privateLibrary;
    }

    @Override
    public String getId() {
      return "__MAIN_LIBRARIES";
    }
  }

  
  @ComponentLayoutId(R.layout.view_card_main_libraries)
  class MainLibrariesViewHolder extends ComponentAdapter.ViewHolder<MainLibrariesModel> {
    @InjectView(R.id.mainLibraryInfo) TextView mainLibraryInfo;
    @InjectView(R.id.privateLibraryInfo) TextView privateLibraryInfo;

    MainLibrariesModel librariesModel;

    public MainLibrariesViewHolder(View itemView) {
      super(itemView);
      // Runs the view injector so the text views and button clicks are bound when the holder is
      // created.
      ButterKnife.inject(this, itemView);

      // Uses the same size as a library card, so the combined card fills the same height.
      itemView.setLayoutParams(new FrameLayout.LayoutParams(getRecyclerView().getWidth(), getRecyclerView().getHeight() - getRecyclerView().getPaddingBottom() - Utils.convertDip2Pixels(activity(), 48)));
    }

    @OnClick (R.id.createLibraryBtn) public void onCreateLibraryBtnClicked() {
      CreateLibraryActivity.Start(activity(), null);
    }

    @OnClick (R.id.mainLibraryBtn) public void onPublicLibraryBtnClicked() {
      // Both library buttons use the model from the last onBind.
      LibraryFragment.LibraryData libData = new LibraryFragment.LibraryData(librariesModel.mainLibrary);
      LibraryActivity.Start(activity(), libData);
    }

    @OnClick (R.id.privateLibraryBtn) public void onPrivateLibraryBtnClicked() {
      LibraryFragment.LibraryData libData = new LibraryFragment.LibraryData(librariesModel.privateLibrary);
      LibraryActivity.Start(activity(), libData);
    }

    @Override
    public void onBind(MainLibrariesModel item, int position) {
      this.librariesModel = item;

      // Exactly 1 reads "1 keep"; any other count, 0 included, is formatted with
      // Utils.getNumberFormat and "keeps".
      if (item.mainLibrary.numKeeps == 1) {
        mainLibraryInfo.setText("1 keep");
      } else {
        mainLibraryInfo.setText(String.format("%s keeps", Utils.getNumberFormat().format(item.mainLibrary.numKeeps)));
      }

      if (item.privateLibrary.numKeeps == 1) {
        privateLibraryInfo.setText("1 keep");
      } else {
        privateLibraryInfo.setText(String.format("%s keeps", Utils.getNumberFormat().format(item.privateLibrary.numKeeps)));
      }
    }
  }

  public void maybeShowFriendInviteTutorial(View friendWrapper) {
    // Disconnects the list's touch listener, shows a tutorial that consumes touches and spotlights
    // the given view, then records the tutorial as shown.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.FRIENDS_INVITE)) {
      getRecyclerView().setOnTouchListener(null);
      TutorialView tutView = new TutorialView(activity()){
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
  }

  /**
   * The three process methods change the models in place and return the same list: own libraries
   * get this profile's owner, followed ones read-only access, invited ones the invited flag and no
   * access.
   */
  private ArrayList<LibraryModel> processOwnLibraries(ArrayList<LibraryModel> models) {
    for (LibraryModel model : models) {
      model.owner = profileUser;
    }

    return models;
  }

  private ArrayList<LibraryModel> processFollowingLibraries(ArrayList<LibraryModel> models) {
    for (LibraryModel model : models) {
      // followed libraries are shown read-only
      model.setAccess(LibraryAccess.READ_ONLY);
    }

    return models;
  }

  private ArrayList<LibraryModel> processInvitedLibraries(ArrayList<LibraryModel> models) {
    for (LibraryModel model : models) {
      model.invited = true;
      model.setAccess(LibraryAccess.NONE);
    }

    return models;
  }

  public Task<Object> refreshLists() {
    return refreshLists(null);
  }

  public Task<Object> refreshLists(@Nullable Task<LibraryAPI.LibrariesForUsernameResponse> prefetchTask) {
    // With no user data there is nothing to load, and the caller gets null instead of a Task.
    if (userData == null) {
      return null;
    }
    Task<LibraryAPI.LibrariesForUsernameResponse> libs = prefetchTask == null ? KifiBackend.Get().Libraries().getLibrariesForUsername(userData.username, 0, PAGE_SIZE, currentTab.getType())
                                      : prefetchTask;
    return libs.continueWith(new Continuation<LibraryAPI.LibrariesForUsernameResponse, Object>() {
      @Override
      public Object then(Task<LibraryAPI.LibrariesForUsernameResponse> task) throws Exception {
        // The local copy keeps the value from before this load, and the field is cleared so later
        // loads count as not first.
        boolean firstLoad = ProfileLibraryListFragment.this.firstLoad;
        ProfileLibraryListFragment.this.firstLoad = false;

        // A failed request leaves the list empty apart from the placeholder and a "No Libraries"
        // row.
        if (task.getError() != null) {
          libraries = new ArrayList<>();
          // Removes every row after the placeholder at index 0, including the refresh row and any
          // earlier page.
          listAdapter.removeFrom(1);
          emptyRowModel.message = "No Libraries";
          listAdapter.add(emptyRowModel);
        } else {
          listAdapter.removeFrom(1);


          if (currentTab == ProfileFragment.Tab.OWN) {
            libraries = processOwnLibraries(task.getResult().own);
          } else if (currentTab == ProfileFragment.Tab.FOLLOWING) {
            libraries = processFollowingLibraries(task.getResult().following);
          } else {
            libraries = processInvitedLibraries(task.getResult().invited);
          }

          // On the Libraries (own) tab of the user's own profile with two or more libraries, the
          // first two are never shown as plain cards. They become the combined card only if they
          // are SYSTEM_MAIN then SYSTEM_SECRET. The other tabs list every library as a card.
          if (isMyProfile && currentTab == ProfileFragment.Tab.OWN && libraries != null && libraries.size() >= 2) {
            LibraryModel mainLibrary = libraries.get(0);
            LibraryModel privateLibrary = libraries.get(1);


            if (mainLibrary.kind == LibraryModel.Kind.SYSTEM_MAIN && privateLibrary.kind == LibraryModel.Kind.SYSTEM_SECRET) {
              // Library ids are taken from libraries.get(0) and get(1), so the combined card's
              // buttons open exactly these two.
              listAdapter.add(new MainLibrariesModel(mainLibrary, privateLibrary));
            }
            for (int i = 2; i < libraries.size(); i++) {
              listAdapter.add(libraries.get(i));
            }
          } else if (libraries != null && libraries.size() > 0) {
            listAdapter.addAll(libraries);
          } else if (ProfileLibraryListFragment.this.firstLoad){
            listAdapter.add(refreshRowModel);
          } else {
            emptyRowModel.message = "No Libraries";
            listAdapter.add(emptyRowModel);
          }
        }


        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Same keys and encodings as newInstance, so onCreateView restores from either bundle.
    outState.putParcelable("USER_DATA", Parcels.wrap(userData));
    outState.putString("TAB", KifiAPI.getGson().toJson(currentTab));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Only a parent fragment that implements Callbacks supplies callbacks; an activity parent or
    // any other fragment leaves them null.
    if (getParentFragment() instanceof Callbacks) {
      callbacks = ((Callbacks)getParentFragment()).getProfileLibraryListCallbacks();
    } else {
      callbacks = null;
    }

  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Subscribe public void onLibraryInviteRequestUpdated(LibraryEvents.InviteRequestStatus status) {
    // Only the Invited tab reacts; the first matching library leaves both lists and page 0 is
    // reloaded.
    if (currentTab != ProfileFragment.Tab.INVITED) return;

    for (int i = libraries.size() - 1; i >= 0; i--) {
      if (libraries.get(i).getId().equals(status.libraryId)) {
        listAdapter.remove(libraries.remove(i));
        refreshLists();
        return;
      }
    }
  }

  @Subscribe public void onLibraryUpdated(LibraryEvents.Update e) {
    // Each loop in these handlers walks from the end so removing an index does not skip the next
    // one.
    for (int i = libraries.size() - 1; i >= 0; i--) {
      if (libraries.get(i).getId().equals(e.library.id)) {
        // The event's instance replaces the stored one and is handed to the adapter so its row
        // rebinds with the new data.
        libraries.set(i, e.library);
        getAdapter().add(e.library);
      }
    }
  }

  @Subscribe public void onLibraryDeleted(LibraryEvents.Delete e) {
    for (int i = libraries.size() - 1; i >= 0; i--) {
      if (libraries.get(i).getId().equals(e.library.id)) {
        libraries.remove(i);
      }
    }

    listAdapter.remove(e.library);
  }

  @Subscribe public void onLibraryUnfollow(LibraryEvents.Unfollow e) {
    // On one's own Following tab an unfollowed library leaves the list; elsewhere its row stays
    // and only the following flag changes.
    if (isMyProfile && currentTab == ProfileFragment.Tab.FOLLOWING) {
      for (int i = libraries.size() - 1; i >= 0; i--) {
        if (libraries.get(i).getId().equals(e.libraryId)) {
          LibraryModel lib = libraries.remove(i);
          listAdapter.remove(lib);
        }
      }

      // A count of 1 means only the placeholder row is left, so the empty message is shown.
      if (listAdapter.getCount() == 1) {
        emptyRowModel.message = "No Libraries";
        listAdapter.add(emptyRowModel);
      }
    } else {
      for (int i = libraries.size() - 1; i >= 0; i--) {
        if (libraries.get(i).getId().equals(e.libraryId)) {
          libraries.get(i).setFollowing(false);
          getAdapter().add(libraries.get(i));
        }
      }
    }
  }

  @Subscribe public void onLibraryFollow(LibraryEvents.Follow e) {
    // On one's own Invited tab, following a library takes it off the invite list; on other tabs
    // its row only shows as followed.
    if (isMyProfile && currentTab == ProfileFragment.Tab.INVITED) {
      for (int i = libraries.size() - 1; i >= 0; i--) {
        if (libraries.get(i).getId().equals(e.libraryId)) {
          LibraryModel lib = libraries.remove(i);
          listAdapter.remove(lib);
        }
      }

      if (listAdapter.getCount() == 1) {
        emptyRowModel.message = "No Libraries";
        listAdapter.add(emptyRowModel);
      }
    } else {
      for (int i = libraries.size() - 1; i >= 0; i--) {
        if (libraries.get(i).getId().equals(e.libraryId)) {
          libraries.get(i).setFollowing(true);
          getAdapter().add(libraries.get(i));
        }
      }
    }
  }

  private UiCallbacks getCallbacks() {
    // Without attached callbacks a new no-op instance is returned on every call; its null
    // getInitialLibraries makes refreshLists fetch page 0 itself.
    return callbacks == null ? new UiCallbacks() {
      @Override
      public void onScroll(int scrollpos) {

      }

      @Override
      public void onLibrarySelected(LibraryModel library) {

      }

      @Override
      public Task<LibraryAPI.LibrariesForUsernameResponse> getInitialLibraries() {
        return null;
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
      }
    } : callbacks;
  }
}
