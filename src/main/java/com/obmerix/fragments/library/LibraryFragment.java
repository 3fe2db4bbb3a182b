/*
 * Shows one library as a scrolling list: a header row, then keep cards loaded in chunks, under a
 * collapsing image and a top bar driven by scroll position. On startup it reads LibraryData from
 * the saved state or the arguments, turns it into the LibraryModel held in library, draws what is
 * cached, then asks the server. refreshLibrary applies each new model to the rows, header,
 * follower avatars, menu and bars. Event bus subscribers keep the screen in step with follows,
 * keeps, edits and deletions. libraryFromServer gates the parts that need full server data.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obmerix.R;
import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.activities.InviteToLibraryActivity;
import com.obmerix.activities.LibraryFollowersActivity;
import com.obmerix.activities.NewConversationActivity;
import com.obmerix.activities.library.CreateLibraryActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.LibraryAPI;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.LibraryEvents;
import com.obmerix.events.UserEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.GradientTransformation;
import com.obmerix.extras.HexColor;
import com.obmerix.extras.KifiPicassoImageView;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.helpers.KeepHelper;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.BasicKeepModel;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryAccess;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.IntentUtils;
import com.obmerix.utils.UiUtils;
import com.obmerix.views.KeepBarView;
import com.obmerix.views.KeepCardView;
import com.obmerix.views.UserImageView;
import com.obmerix.views.tutorial.LibraryFollowTutorialView;
import com.obmerix.views.tutorial.TutorialView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.IdAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.listeners.InfiniteScrollListener;

import org.parceler.Parcel;
import org.parceler.Parcels;

public class LibraryFragment extends KifiRecyclerViewFragment {

    /**
     * library is the live model that every view reads. libraryData is the snapshot saved across
     * recreation, and it also carries shouldFollow, a one-shot request to follow once server data
     * arrives.
     */
    private LibraryData libraryData;
    private LibraryModel library;

    /**
     * Parceler writes this class into a Bundle through its wrapper. numFollowers and numKeeps are
     * package private, which works because the wrapper lives in the same package.
     */
    @Parcel
    public static class LibraryData {
        public String libraryId;
        public String libraryName;
        public String username;
        public LibraryModel.Kind kind;
        int numFollowers;
        int numKeeps;
        /**
         * Starts empty, so data that never sets followers still hands a non-null list to
         * toLibraryModel.
         */
        public ArrayList<UserModel> followers = new ArrayList<UserModel>();
        public HexColor libraryColor;
        public UserModel owner;
        public LibraryAccess access = LibraryAccess.UNKNOWN;
        public LibraryModel.Visibility visibility;
        public LibraryModel.LibraryImage image;
        public boolean invited;
        public boolean shouldFollow;

        public LibraryData() {

        }

        /**
         * Copies what an existing model already knows. username, image and shouldFollow are not
         * taken from the model and keep their defaults, so onRefresh looks the library up by ID
         * unless the caller sets username.
         */
        public LibraryData(LibraryModel libraryModel) {
            libraryName = libraryModel.getName();
            libraryId = libraryModel.getId();
            numFollowers = libraryModel.numFollowers;
            numKeeps = libraryModel.numKeeps;
            owner = libraryModel.owner;
            access = libraryModel.access;
            kind = libraryModel.kind;
            visibility = libraryModel.visibility;
            followers = libraryModel.followers;
            invited = libraryModel.invited;
            libraryColor = libraryModel.getColor();
        }

        /**
         * Builds the model used before server data arrives. The followers list is assigned, not
         * copied, so the model and this data share it.
         */
        public LibraryModel toLibraryModel() {
            LibraryModel library = new LibraryModel();
            library.id = libraryId;
            library.setName(libraryName);
            library.owner = owner;
            library.setName(libraryName);
            library.image = image;
            library.numKeeps = numKeeps;
            library.numFollowers = numFollowers;
            library.access = access;
            library.kind = kind;
            library.visibility = visibility;
            library.followers = followers;
            library.invited = invited;
            library.setColor(libraryColor);
            return library;
        }
    }

    /**
     * Chooses what the overflow menu's primary item and the top action container offer: EDIT for
     * the user's own non-main library, FOLLOW for another user's library, NONE until server data
     * confirms either.
     */
    enum ActionType {
        EDIT, FOLLOW, NONE
    }

    /**
     * Set once a server response has been applied. Until then the image, edit button, description
     * header and follower count badge stay hidden.
     */
    boolean libraryFromServer = false;

    /**
     * Placeholder row shown under the header while only cached data is available.
     */
    RefreshViewHolder.RefreshRowModel refreshRowModel = new RefreshViewHolder.RefreshRowModel();
    /**
     * The header item added at position 0 in onCreateView. Every removeFrom(1) call leaves it in
     * place.
     */
    HeaderModel headerModel = new HeaderModel();

    /**
     * The data goes under LIBRARY_DATA, the same key that onSaveInstanceState writes, so
     * onCreateView reads either source the same way.
     */
    public static LibraryFragment newInstance(LibraryData data) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putParcelable("LIBRARY_DATA", Parcels.wrap(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @InjectView(R.id.fullDescription) TextView fullDescription;
    @InjectView(R.id.descriptionOverlay) View descriptionOverlay;
    @InjectView(R.id.overlayTitle) TextView overlayTitle;
    @InjectView(R.id.overlayAuther) TextView overlayAuther;
    @InjectView(R.id.closeOverlayBtn) TextView closeOverlayBtn;
    @InjectView(R.id.topHeading) View topHeading;
    @InjectView(R.id.topBar) View topBar;
    @InjectView(R.id.libraryImage) KifiPicassoImageView libraryImage;
    @InjectView(R.id.libraryColorOverlay) View libraryColorOverlay;
    @InjectView(R.id.followerImageContainer) LinearLayout followerImageContainer;
    @InjectView(R.id.bottomBar) KeepBarView bottomBar;
    @InjectView(R.id.libraryGradient) View libraryGradient;
    @InjectView(R.id.topTitle) TextView topTitle;
    @InjectView(R.id.topOwnerName) TextView topOwnerName;
    @InjectView(R.id.extraFollowerCount) TextView extraFollowerCount;
    @InjectView(R.id.topActionContainer) View topActionContainer;
    @InjectView(R.id.topBarShadow) View topBarShadow;
    @InjectView(R.id.topActionMenu) View topActionMenu;

    TutorialHelper tutorialHelper;
    private PopupMenu overflowPopup;

    ActionType actionType;
    private int libraryHeaderHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        libraryHeaderHeight = getResources().getDimensionPixelSize(R.dimen.library_header_height);
        tutorialHelper = new TutorialHelper(context());
        setupOverflowPopup();

        // On first creation there is no saved state, so the arguments from newInstance are read.
        // Later recreations read the copy from onSaveInstanceState, which includes changes such as
        // a cleared shouldFollow.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        libraryData = Parcels.unwrap(savedInstanceState.<Parcelable>getParcelable("LIBRARY_DATA"));

        setListAdapter(new LibraryAdapter(activity()));
        // Keep cards animate only their inner cardLayout's alpha, not the whole item view, and are
        // added to the base animator's running lists so it tracks their completion. Other rows use
        // the default fade. Right after this, change animations are turned off, so
        // notifyItemChanged redraws a card in place without a cross-fade.
        getRecyclerView().setItemAnimator(new FadeInAnimator() {
            @Override
            protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
                if (holder instanceof LibraryViewHolder) {
                    LibraryViewHolder vh = (LibraryViewHolder) holder;
                    ViewCompat.animate(vh.cardView.cardLayout)
                            .alpha(0)
                            .setDuration(getRemoveDuration())
                            .setListener(new DefaultRemoveVpaListener(holder))
                            .start();
                    mRemoveAnimations.add(holder);
                } else {
                    super.animateRemoveImpl(holder);
                }

            }

            @Override
            protected void preAnimateAdd(RecyclerView.ViewHolder holder) {
                if (holder instanceof LibraryViewHolder) {
                    LibraryViewHolder vh = (LibraryViewHolder) holder;
                    ViewCompat.setAlpha(vh.cardView.cardLayout, 0);
                } else {
                    super.preAnimateAdd(holder);
                }
            }

            @Override
            protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
                if (holder instanceof LibraryViewHolder) {
                    LibraryViewHolder vh = (LibraryViewHolder) holder;
                    ViewCompat.animate(vh.cardView.cardLayout)
                            .alpha(1)
                            .setDuration(getAddDuration())
                            .setListener(new DefaultAddVpaListener(holder))
                            .start();
                    mAddAnimations.add(holder);
                } else {
                    super.animateAddImpl(holder);
                }
            }
        });
        ((android.support.v7.widget.SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        getRecyclerView().getItemAnimator().setAddDuration(350);


        getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
            @Override
            public void onLoadMore() {
                // Fetches the next chunk of keeps. The offset is the adapter count minus one,
                // leaving out the header row at position 0. Results are appended on the UI thread,
                // and nothing runs on failure because only a success continuation is attached.
                KifiBackend.Get().Libraries().getById(library.getId(), KEEP_CHUNK_SIZE, getAdapter().getCount() - 1).onSuccess(new Continuation<ModelCollection<KeepModel>, Object>() {
                    @Override
                    public Object then(Task<ModelCollection<KeepModel>> keeps) throws Exception {
                        getAdapter().addAll(keeps.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
        // Each scroll step re-runs the header collapse. The bottom bar is only re-targeted once
        // scrolling goes idle.
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollPos();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateBottomBar();
                }
                updateScrollPos();
            }
        });


        // The header goes in first so it holds position 0. updateBottomBar, removeFrom(1) and
        // LibraryViewHolder's position check all rely on that.
        getAdapter().add(headerModel);
        getSwipeRefreshLayout().setProgressViewEndTarget(true, Utils.convertDip2Pixels(activity(), 64));
        bottomBar.setPageName("library");
        libraryImage.forceFade();
        libraryImage.setFadeDuration(350);


        // Cached data is drawn at once when the owner is known; otherwise the screen waits for the
        // server result.
        library = libraryData.toLibraryModel();
        if (library.owner != null) {
            refreshLibrary(library);
        }

        closeOverlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideView(descriptionOverlay);
            }
        });
        fullDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideView(descriptionOverlay);
            }
        });
        descriptionOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideView(descriptionOverlay);
            }
        });


        // Follower avatars get 55 percent of the device width. On a 1080 px wide screen that is
        // 594 px, which loadFollowerImages splits into avatar slots.
        ViewGroup.LayoutParams lp = followerImageContainer.getLayoutParams();
        lp.width = (int)(0.55 * Utils.getDeviceSize(activity()).x);
        followerImageContainer.setLayoutParams(lp);
        refresh(false);

        // Tapping the collapsed heading jumps to the top and forces the expanded state at once,
        // without waiting for the next scroll callback.
        topBar.findViewById(R.id.topHeading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRecyclerView().scrollToPosition(0);
                updateScrollPos(0);
            }
        });
        return rootView;
    }

    /**
     * Updates the owner's shown name when the logged-in user changes their name, and only if that
     * user owns this library. The header row keeps its text until it is next bound.
     */
    @Subscribe
    public void onMeUpdated(UserEvents.UpdateMe event) {
        if (library != null && library.owner != null && event.me.getId().equals(library.owner.getId())) {
            library.owner.firstName = event.me.firstName;
            library.owner.lastName = event.me.lastName;
            topOwnerName.setText(library.owner.getFullName());
            overlayAuther.setText(library.owner.getFullName());
        }
    }

    /**
     * Builds the overflow popup anchored to topActionMenu. The primary item edits only when
     * actionType is EDIT; in every other case, NONE included, it toggles following. Returning
     * false does not mark the click as handled.
     */
    private void setupOverflowPopup() {
        overflowPopup = UiUtils.setMenuOptionsForView(R.menu.menu_library, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id ==  R.id.action_primary ) {
                    if (actionType == ActionType.EDIT) {
                        Tracker.Get().userClickedPage("library","edit").send();
                        CreateLibraryActivity.Start(activity(), library);
                    } else {
                        toggleFollowing();
                    }

                } else if (id ==  R.id.action_share) {
                    shareLibraryToKifi();
                } else if (id == R.id.action_chat) {
                    chatLibrary();
                } else if (id == R.id.action_invite) {
                    // LibraryActivity shows "Library sent" on this screen's result (4013).
                    InviteToLibraryActivity.Start(activity(), library.getId());
                }
                return false;
            }

        }, topActionMenu);
    }

    @Override
    public boolean onBackPressed() {
        // An open description overlay takes the back press. Navigation continues only when the
        // overlay is hidden.
        if (descriptionOverlay.getVisibility() == View.VISIBLE) {
            Utils.hideView(descriptionOverlay);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Tracker.Get().userViewedPage("library").send();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static holder reference is dropped along with the views, so a later removeRefreshRow
        // does not touch a row from a destroyed list.
        RefreshRowHolder.holder = null;
    }

    @Subscribe
    public void onLibraryDeleted(LibraryEvents.Delete event) {
        // isValid is checked so a delete event arriving after detach does not touch a missing
        // activity. The event is replayed while the fragments resume, when the fragment manager
        // refuses a back press, so the back press is posted.
        if (event.library.getId().equals(library.getId()) && isValid()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    activity().onBackPressed();
                }
            });
        }
    }

    /**
     * Update events for this library, such as the ones follow and unfollow post, re-render the
     * screen through refreshLibrary.
     */
    @Subscribe
    public void onLibraryUpdated(LibraryEvents.Update event) {
        if (event.library.getId().equals(library.getId())) {
            refreshLibrary(event.library);
        }
    }

    /**
     * Fetches the current user's invited libraries, the first 100 only, and marks this library
     * invited when it appears among them. The header's tutorial check reads that flag. An invite
     * beyond the first 100 is not seen.
     */
    private void checkIfIsInvited() {
        if (library != null) {
            KifiBackend.Get().Libraries().getLibrariesForUsername(MeModel.Get(context()).username, 0, 100, "invited").onSuccess(new Continuation<LibraryAPI.LibrariesForUsernameResponse, Object>() {
                @Override
                public Object then(Task<LibraryAPI.LibrariesForUsernameResponse> libraries) throws Exception {
                    ArrayList<LibraryModel> invited = libraries.getResult().invited;

                    for (LibraryModel library : invited) {
                        if (library.getId().equals(LibraryFragment.this.library.getId())) {
                            LibraryFragment.this.libraryData.invited = true;
                            refreshLibrary(LibraryFragment.this.library);
                        }
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onRefresh() {

        // With both a username and a library name, the library is looked up by name. Otherwise the
        // stored ID is used, which is the path for data built from a LibraryModel, where username
        // is never set.
        if (!TextUtils.isEmpty(libraryData.libraryName) && !TextUtils.isEmpty(libraryData.username)) {
            KifiBackend.Get().Libraries().getByName(libraryData.username, libraryData.libraryName).continueWith(new Continuation<LibraryModel, Object>() {
                @Override
                public Object then(Task<LibraryModel> task) throws Exception {
                    if (task.getError() == null) {
                        libraryFromServer = true;
                        refreshLibrary(task.getResult());
                        // The follow waits for server data so it acts on the full model. The flag
                        // is then cleared, so a later refresh or a recreation does not follow
                        // again.
                        if (libraryData.shouldFollow) {
                            follow();
                            libraryData.shouldFollow = false;
                        }
                        checkIfIsInvited();

                    }
                    // endRefresh runs on success and on failure, so the swipe spinner is stopped
                    // either way.
                    endRefresh();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            KifiBackend.Get().Libraries().getById(libraryData.libraryId).continueWith(new Continuation<LibraryModel, Object>() {
                @Override
                public Object then(Task<LibraryModel> task) throws Exception {
                    if (task.getError() == null) {
                        libraryFromServer = true;
                        refreshLibrary(task.getResult());
                        if (libraryData.shouldFollow) {
                            follow();
                            libraryData.shouldFollow = false;
                        }
                        checkIfIsInvited();
                    } else {
                        // When the ID lookup fails, the placeholder and every row below the header
                        // are removed. The name lookup has no such branch and leaves the rows as
                        // they were.
                        removeRefreshRow();
                        getAdapter().removeFrom(1);
                    }
                    endRefresh();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Finds first completely visible keep and updates bottom bar based off of the keep
     */
    private void updateBottomBar() {
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible and 0
        // when the header is. Clamping to 1 turns both into the first row after the header. The
        // bar only changes when that row is a keep, so a placeholder or empty-state row leaves it
        // as it was.
        int pos = ((LinearLayoutManager)getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        pos = Math.max(pos, 1);
        Object item = getAdapter().getItem(pos);
        if (item instanceof KeepModel) {
            KeepModel keep = (KeepModel)item;
            bottomBar.update(keep, null);
        }
    }

    /* The refresh view holder is tracked statically, keeping the latest one created.
     */

    private void removeRefreshRow() {
        // Removes the placeholder model and also hides the most recently created refresh row view.
        getAdapter().remove(refreshRowModel);
        if (RefreshRowHolder.holder != null) {
            RefreshRowHolder.holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a library model to the whole screen. It runs for cached data, server results and bus
     * updates alike, so it must tolerate repeated calls. The row handling depends on three things:
     * the adapter count, the number of keeps and libraryFromServer.
     */
    public void refreshLibrary(LibraryModel library) {
        endRefresh();
        this.library = library;
        activity().setTitle(library.getName());

        // Example with cached data and no keeps: the count is 1, so the placeholder goes in and
        // the count becomes 2. The next block is skipped, and addKeeps sees a count of 2 and adds
        // nothing, leaving the header and the placeholder.
        if (getAdapter().getItemCount() == 1 && library.keeps.size() == 0 && !libraryFromServer) {
            getAdapter().add(refreshRowModel);
        }

        // Once data is from the server or has keeps, every row after the header is removed and
        // addKeeps rebuilds them from library.keeps.
        if (libraryFromServer || library.keeps.size() > 0) {
            removeRefreshRow();
            getAdapter().removeFrom(1);
        }


        libraryColorOverlay.setBackgroundColor(library.getColor().getColor());
        // The image is only loaded from server data. Its target width is the laid-out view width,
        // falling back to the device width and then to the image height, so the transformation
        // never gets a zero width.
        if (libraryFromServer && library.image != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.library_image_height);
            int width = Utils.getDeviceSize(activity()).x;
            if (getView() != null && getView().getWidth() > 0) {
                width = getView().getWidth();
            }
            if (width == 0) {
                width = height;
            }
            Picasso.with(context())
                    .load(library.image.getUrl())
                    .transform(library.image.getTransformation(width, height))
                    .transform(new GradientTransformation(0x27000000, 0x10000000))
                    .into((Target) libraryImage);
        } else {
            libraryImage.setImageDrawable(null);
        }


        topTitle.setText(library.getName());
        if (library.owner != null) {
            topOwnerName.setText(library.owner.getFullName());
        } else {
            topOwnerName.setText("");
        }
        // The owner's non-main library gives EDIT and any other owner gives FOLLOW. The owner's
        // main library and data not yet from the server stay NONE, which keeps the top action
        // container hidden in updateScrollPos.
        actionType = ActionType.NONE;
        if (libraryFromServer) {
            if(MeModel.isMe(activity(), library.owner)) {
                if (!library.isTypeMain()) {
                    actionType = ActionType.EDIT;
                }
            } else {
                actionType = ActionType.FOLLOW;
            }
        }
        if (actionType == ActionType.EDIT) {
            overflowPopup.getMenu().findItem(R.id.action_primary).setTitle("Edit");
        } else if (actionType == ActionType.FOLLOW) {
            overflowPopup.getMenu().findItem(R.id.action_primary).setTitle(library.isFollowing() ? "Unfollow Library" : "Follow Library");
        }

        // Keeps are added before the header is rebound and before scroll positions are read;
        // updateScrollPos then sees the new actionType.
        addKeeps(library.keeps);
        refreshHeader(library);
        loadFollowerImages();
        updateScrollPos();
        updateBottomBar();
    }

    /**
     * An empty-state row is added only when the header is the sole row and there are no keeps.
     */
    private void addKeeps(ArrayList<KeepModel> keeps) {
        if (getAdapter().getCount() == 1 && keeps.size() == 0) {
            getAdapter().add(new EmptyStateModel());
        } else {
            getAdapter().addAll(keeps);
        }
    }

    HeaderViewHolder headerViewHolder;
    /**
     * Rebinds the header holder the adapter created, reading the fragment's library field. Before
     * the holder exists there is nothing to update.
     */
    private void refreshHeader(LibraryModel library) {
        if (headerViewHolder != null) {
            headerViewHolder.onBind(headerModel, 0);
        }
    }

    /**
     * Updates, in place, the first card whose URL matches the kept page. If no card matches but
     * the keep went into this library, the whole list is refreshed so the new keep appears.
     */
    @Subscribe
    public void onKeptFromKeeper(KeepEvents.KeptFromKeeper event) {
        boolean found = false;
        for(int i=0;i<getAdapter().getCount();i++) {
            Model model = (Model) getAdapter().getItem(i);
            if (model instanceof KeepModel) {
                KeepModel keepItem = (KeepModel)model;
                if (keepItem.url.equals(event.keep.url)) {
                    KeepHelper.handleKeepIntoLibrary(activity(), keepItem, event.keep, event.library);
                    getAdapter().notifyItemChanged(i);
                    found = true;
                    break;
                }
            }
        }
        if (!found && event.library.getId().equals(library.getId())) {
            refresh();
        }
        updateBottomBar();
    }

    @Subscribe
    public void onKeepUnkept(KeepEvents.UnkeptFromKeeper event) {
        // objectForId looks the keep up by ID among the adapter's rows. A miss means the removed
        // keep may sit on a card as a related keep instead.
        KeepModel keep = (KeepModel) ((LibraryAdapter)getAdapter()).objectForId(event.keep.id);
        if (keep == null) {
            for(Object obj : getAdapter().getAllItems()) {
                if (obj instanceof KeepModel) {
                    KeepModel keepModel = (KeepModel)obj;
                    boolean changes = false;
                    // Walking backwards lets remove(i) run without skipping the element that
                    // slides into slot i. Only the first card that changed is redrawn, then the
                    // search stops.
                    for(int i=keepModel.relatedKeeps.size()-1;i>=0;i--) {
                        BasicKeepModel basicKeep = keepModel.relatedKeeps.get(i);
                        if (basicKeep.getId().equals(event.keep.getId())) {
                            keepModel.relatedKeeps.remove(i);
                            changes = true;
                        }
                    }
                    if (changes) {
                        getAdapter().notifyItemChanged(getAdapter().getPosition(obj));
                        break;
                    }
                }
            }
        } else {
            // A top-level keep leaves both the adapter and the model, and the count never drops
            // below zero: 0 gives max(-1, 0) = 0. refreshLibrary rebuilds the rows, and with no
            // keeps left the list returns to the top.
            getAdapter().remove(keep);
            library.numKeeps = Math.max(library.numKeeps - 1, 0);
            library.keeps.remove(keep);
            refreshLibrary(library);
            if (library.keeps.size() == 0) {
                getRecyclerView().scrollToPosition(0);
                updateScrollPos(0);
            }
        }
        updateBottomBar();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves libraryData, not library. Changes made only to the model are not restored, while
        // flags changed on libraryData, such as shouldFollow and invited, are.
        outState.putParcelable("LIBRARY_DATA", Parcels.wrap(libraryData));
    }

    /**
     * Updates the model before the server call: the count goes down but never below zero,
     * following is cleared, access becomes NONE, and Unfollow and Update events are posted. On an
     * error or a false result, the following flag is set back to true and an error bar is shown.
     */
    private void unfollow() {
        Tracker.Get().userClickedPage("library", "unfollow").send();
        bus().post(new LibraryEvents.Unfollow(library.getId()));
        library.numFollowers = Math.max(library.numFollowers - 1, 0);
        library.setFollowing(false);
        library.setAccess(LibraryAccess.NONE);
        bus().post(new LibraryEvents.Update(library));
        KifiBackend.Get().Libraries().unfollow(library.getId()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getError() == null && task.getResult()) {
                    library.setFollowing(false);
                    Utils.Bus().post(new LibraryEvents.Unfollow(library.getId()));
                } else {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_library_white).message("Could not follow library, try again").show(activity());
                    library.setFollowing(true);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Fills the avatar strip once: after avatars exist, the child-count guard makes later calls do
     * nothing. A call before layout, when the width is 0, adds no avatars and leaves room for a
     * later call. Each 38 dp slot advances pos even when it shows nobody, so the current user's
     * slot is spent, not reused.
     */
    public void loadFollowerImages() {
        if (isAdded() && followerImageContainer.getChildCount() == 0) {
            if (libraryFromServer) {
                followerImageContainer.setAlpha(0f);
                followerImageContainer.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.item_animator_add_duration_default)).start();
            }
            int availableWidth = followerImageContainer.getWidth();
            int width = Utils.convertDip2Pixels(activity(), 38);
            int pos = 0;
            int offset = 0;
            if (library.followers.size() > 0) {
                // With 594 px available and 38 dp at 3x density (114 px), the loop runs while more
                // than 114 px remain: 594, 480, 366, 252, 138, which makes five slots.
                while (availableWidth > width) {
                    if (availableWidth >= width && pos < library.followers.size()) {
                        UserImageView userImage = (UserImageView)activity().getLayoutInflater().inflate(R.layout.follower_image, followerImageContainer, false);
                        UserModel user = library.followers.get(pos);
                        MeModel me = UserStorage.get(activity()).get("ME", MeModel.class, new MeModel());
                        if (!user.getId().equals(me.getId())) {
                            userImage.setUser(user);
                            followerImageContainer.addView(userImage);
                        } else {
                            // if we skip our own image then we offset the number of followers by our currently logged in user
                            offset = -1;
                        }
                    }
                    availableWidth -= width;
                    pos++;
                }
            }
            // For example, 12 followers, our own image skipped and 5 avatars shown give
            // 12 - 1 - 5 = 6, displayed as "+6".
            int extraFollowers = library.numFollowers + offset - followerImageContainer.getChildCount();
            // The count badge shows only for server data on non-main libraries. With no hidden
            // followers it becomes a larger plus sign that opens the share flow instead of the
            // follower list.
            if (libraryFromServer && !library.isTypeMain()) {
                Utils.showView(extraFollowerCount);
                if (extraFollowers > 0) {
                    extraFollowerCount.setText("+" + Utils.getNumberFormat().format(extraFollowers));
                    extraFollowerCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    extraFollowerCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LibraryFollowersActivity.Start(activity(), library);
                        }
                    });
                } else {
                    extraFollowerCount.setText("+");
                    extraFollowerCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    extraFollowerCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareLibraryToKifi();
                        }
                    });
                }
            } else {
                extraFollowerCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the model before the request: it clears invited, marks the library followed, raises
     * the follower count and posts Follow and Update. The server result only sets the following
     * flag. The success and error bars are skipped while a tutorial is showing.
     */
    private void follow() {
        Tracker.Get().userClickedPage("library", "follow").send();
        libraryData.invited = false;
        bus().post(new LibraryEvents.Follow(library.getId()));
        library.setFollowing(true);
        library.numFollowers++;
        bus().post(new LibraryEvents.Update(library));
        if (!TutorialView.isShowingTutorial) {
            AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_library_white).message("Library Followed").show(activity());
        }
        KifiBackend.Get().Libraries().follow(library.getId()).continueWith(new Continuation<LibraryModel, Object>() {
            @Override
            public Object then(Task<LibraryModel> task) throws Exception {
                if (task.getError() == null) {
                    library.setFollowing(true);
                } else {
                    library.setFollowing(false);
                    if (!TutorialView.isShowingTutorial) {
                        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_library_white).message("Could not follow library, try again").show(activity());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    LibraryFollowTutorialView tutView = null;
    Interpolator fadeInterpolator = new AccelerateInterpolator();

    /**
     * Following while the follow-done tutorial step can still show displays that step. A new
     * tutorial view advances after its first layout pass and removes its listener, so it advances
     * only once. An existing view is advanced and shown at once.
     */
    private void toggleFollowing() {
        if (!library.isFollowing()) {
            if (tutorialHelper.canShow(TutorialHelper.TutorialKey.LIBRARIES_FOLLOWED_DONE)) {
                tutorialHelper.showed(TutorialHelper.TutorialKey.LIBRARIES_FOLLOWED_DONE);
                if (tutView == null) {
                    tutView = new LibraryFollowTutorialView(activity());
                    tutView.show(activity());
                    tutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            tutView.next(false);
                        }
                    });
                } else {
                    tutView.show(activity());
                    tutView.next(false);
                    tutView.showNow();
                }

            }
            follow();
        } else {
            unfollow();
        }
    }

    @OnClick(R.id.ignoreBtn)
    void onClickedIgnore(View view) {
        Tracker.Get().userClickedPage("library", "ignoreInvite").send();
        // The decline request is not awaited; the InviteRequestStatus event is posted at once.
        KifiBackend.Get().Libraries().declineInvite(library.getId());
        bus().post(new LibraryEvents.InviteRequestStatus(library.getId(), false));
    }

    @OnClick(R.id.acceptBtn)
    void onClickedAccept(View view)  {
        Tracker.Get().userClickedPage("library", "acceptInvite").send();
        // Accepting an invite is a follow, which also clears libraryData.invited.
        follow();
        bus().post(new LibraryEvents.InviteRequestStatus(library.getId(), true));
    }

    @OnClick(R.id.back)
    void onClickedTopBar(View view) {
        activity().onBackPressed();
    }

    @OnClick(R.id.topActionShare)
    void onTopActionShare() {
        shareLibrary();
    }

    public void shareLibraryToKifi() {
        if (isValid()) {
            Tracker.Get().userClickedPage("library", "kifiShare").send();
            InviteConnectionsActivity.Start(activity(), library);
        }
    }

    /**
     * Starts at Integer.MIN_VALUE, which a normal scroll position never produces, so the first
     * updateScrollPos call is not skipped.
     */
    int scrollAmount = Integer.MIN_VALUE;
    public void updateScrollPos() {
        // pos is how far the header has moved above the list's top padding: with padding 0 and a
        // header y of -150, pos is 150. With no header holder yet, pos is 0 and the header counts
        // as fully expanded. With a holder but no header item in the adapter, pos is
        // Integer.MAX_VALUE, which clamps to fully collapsed.
        HeaderModel model = getFirstItem(HeaderModel.class);
        int pos = Integer.MAX_VALUE;
        if (headerViewHolder == null) {
            pos = 0;
        } else if (model != null) {
            pos = (int)-(-getRecyclerView().getPaddingTop() + headerViewHolder.itemView.getY());
        }
        updateScrollPos(pos);
    }

    // Moves and fades the header, top bar and bottom bar according to how far the header is scrolled
    public void updateScrollPos(int pos) {
        int maxScroll = libraryHeaderHeight;
        // With a 300 px header, pos 150 gives -150 and any pos past 300 gives -300. Equal values
        // return early, so repeated calls from the pre-draw listener cost nothing.
        int newScrollAmount = -Math.min(pos, maxScroll);
        if (newScrollAmount == scrollAmount) {
            return;
        }
        scrollAmount = newScrollAmount;


        // t is collapse progress from 0 to 1, so -150 / -300 gives 0.5. A positive amount from
        // overscroll clamps to 0.
        float t = Math.max(Math.min((float)scrollAmount / (-maxScroll), 1), 0);
        int color = library.getColor().getColor();
        if (headerViewHolder != null) {


            // The header texts fade at different rates: the title is gone by t = 0.2, the info
            // line by about t = 0.43 and the owner image by about t = 0.67, as each scaled input
            // reaches 1.
            headerViewHolder.libraryTitle.setAlpha(1f - fadeInterpolator.getInterpolation(Math.min(t * 5, 1)));
            headerViewHolder.libraryInfo.setAlpha(1f - fadeInterpolator.getInterpolation(Math.min(t * 2.3f, 1)));
            headerViewHolder.userImageHeader.setAlpha(1f - fadeInterpolator.getInterpolation(Math.min(t * 1.5f, 1)));
        }
        // The image layers move at half the scroll speed for a parallax effect; integer division
        // rounds -151 / 2 toward zero, to -75.
        libraryImage.setY(scrollAmount / 2);
        libraryGradient.setY(scrollAmount / 2);
        libraryColorOverlay.setY(scrollAmount / 2);
        libraryImage.setImageAlpha((int)((1-t) * 255f));
        libraryGradient.setAlpha(1f - t);
        // The heading and the actions fade in only in the second half, since 2t - 1 stays at 0 up
        // to t = 0.5. The shadow appears only in the last 5 percent, since 20t - 19 is positive
        // only above t = 0.95.
        topHeading.setAlpha(fadeInterpolator.getInterpolation(Math.max(2 * t - 1, 0)));
        topActionContainer.setAlpha(fadeInterpolator.getInterpolation(Math.max(2 * t - 1, 0)));
        // AccelerateInterpolator with its default factor squares its input, so the avatars reach
        // zero alpha when 4t² = 1, which is at t = 0.5.
        followerImageContainer.setAlpha(1f - Math.min(fadeInterpolator.getInterpolation(t) * 4, 1));
        extraFollowerCount.setAlpha(1f - Math.min(fadeInterpolator.getInterpolation(t) * 4, 1));
        topBarShadow.setAlpha(fadeInterpolator.getInterpolation(Math.max(20 * t - 19, 0)));
        // At full collapse the top bar takes the library color and the image layers are hidden,
        // leaving a solid bar.
        if (t >= 1f) {
            topBar.setBackgroundColor(color);
            libraryImage.setVisibility(View.GONE);
            libraryGradient.setVisibility(View.GONE);
            libraryColorOverlay.setVisibility(View.GONE);
        } else {
            topBar.setBackgroundColor(0);
            libraryImage.setVisibility(View.VISIBLE);
            libraryGradient.setVisibility(View.VISIBLE);
            libraryColorOverlay.setVisibility(View.VISIBLE);
        }
        if (t >= 0.1f) {
            topHeading.setVisibility(View.VISIBLE);
        } else {
            topHeading.setVisibility(View.GONE);
        }
        if (t >= 0.1f && actionType != ActionType.NONE) {
            topActionContainer.setVisibility(View.VISIBLE);
        } else {
            topActionContainer.setVisibility(View.GONE);
        }
        // Beyond t = 0.8 the faded avatars are removed and the count badge stops taking clicks.
        if (t >= 0.8f) {
            followerImageContainer.setVisibility(View.GONE);
            extraFollowerCount.setClickable(false);
        } else {
            followerImageContainer.setVisibility(View.VISIBLE);
            extraFollowerCount.setClickable(true);
        }

        // Falls back to the bar_size dimension while the bar has not been measured and reports a
        // smaller height.
        int bottomBarHeight = Math.max(getResources().getDimensionPixelSize(R.dimen.bar_size), bottomBar.getHeight());
        // bottomBarT stays 1 up to t = 2/3, which keeps the bar fully pushed down and invisible,
        // and then falls to 0 at t = 1. For example, at t = 5/6, 3t - 2 is 0.5, which squares to
        // 0.25, leaving an offset of 0.75 of the bar's height.
        float bottomBarT = 1f - Math.min(1f, fadeInterpolator.getInterpolation(Math.max(3*t - 2, 0)));
        if (bottomBarT == 1f) {
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        bottomBar.setTranslationY(bottomBarHeight * bottomBarT);
    }



    public void send(String url, String title) {
        if (isValid()) {
            NewConversationActivity.Start(activity(), url, title);
        }
    }

    public void shareLibrary() {
        if (isValid()) {
            // Builds the share link from a fixed prefix plus the library's url path, the same way
            // chatLibrary does.
            String fullUrl = String.format("http://share-site.example%s", library.url);
            Tracker.Get().userClickedPage("library", "systemShare").addProperty("url", fullUrl).send();
            IntentUtils.share(activity(), fullUrl);
        }
    }

    public void chatLibrary() {
        if (isValid()) {
            String fullUrl = String.format("http://share-site.example%s", library.url);
            Tracker.Get().userClickedPage("library", "chat").addProperty("url", fullUrl).send();
            NewConversationActivity.Start(activity(), fullUrl, library.getName());
        }
    }

    public void modify(LibraryModel library) {
        if (isValid()) {
            CreateLibraryActivity.Start(activity(), library);
        }
    }

    /**
     * Page size for each infinite-scroll request.
     */
    final int KEEP_CHUNK_SIZE = 20;
    /**
     * Maps each model class to its row holder: keeps to cards, the header item to the header row
     * and the placeholder to row_refresh. The empty-state holder is registered by class. Row IDs
     * come from each model's getId, which is why the header and empty-state models return fixed
     * strings.
     */
    class LibraryAdapter extends IdAdapter<Model, RecyclerView.ViewHolder> {
        public LibraryAdapter(Context context) {
            super(context);
            addComponentType(LibraryFragment.this, KeepModel.class, LibraryViewHolder.class);
            addComponentType(LibraryFragment.this, HeaderModel.class, HeaderViewHolder.class);
            addComponentType(RefreshViewHolder.RefreshRowModel.class, RefreshRowHolder.class, R.layout.row_refresh);
            registerViewHolder(EmptyStateViewHolder.class);
        }

        @Override
        protected String getObjectId(Model object) {
            return object.getId();
        }
    }

    class LibraryViewHolder extends ComponentAdapter.ViewHolder<KeepModel> {

        /**
         * itemView is always the KeepCardView that the constructor creates, so this cast cannot
         * fail.
         */
        KeepCardView cardView = (KeepCardView)itemView;

        public LibraryViewHolder(Context context) {
            super(new KeepCardView(context));
            // Each card is sized to the list's full width and to its height minus the bottom
            // padding, so one card fills the visible area. The size is read when the holder is
            // created.
            cardView.setLayoutParams(new FrameLayout.LayoutParams(getRecyclerView().getWidth(), getRecyclerView().getHeight()-getRecyclerView().getPaddingBottom()));
            cardView.setPageName("library");
        }

        @Override
        public void onBind(KeepModel item, int position) {
            cardView.update(item, null);
            // Only position 1, the first keep right below the header, gets the default background;
            // the others are transparent. Holders are recycled, so the color is set again on every
            // bind.
            itemView.setBackgroundColor(position == 1 ? getResources().getColor(R.color.default_background) : 0);
        }
    }

    static class RefreshRowHolder extends RefreshViewHolder {
        static RefreshRowHolder holder;

        public RefreshRowHolder(View itemView) {
            super(itemView);
            // Each new row overwrites the static field, which outlives a single fragment view
            // until onDestroyView nulls it.
            holder = this;
        }
    }

    static class EmptyStateModel extends Model {
        @Override
        public String getId() {
            return "__EMPTY__";
        }
    }

    static class HeaderModel extends Model {
        @Override
        public String getId() {
            return "__LIBRARYHEADER__";
        }
    }

    @ComponentLayoutId(R.layout.row_empty_state)
    static class EmptyStateViewHolder extends ComponentAdapter.ViewHolder<EmptyStateModel> {
        @InjectView(R.id.emptyStateTitle)
        TextView title;

        @InjectView(R.id.emptyStateMessage)
        TextView message;

        public EmptyStateViewHolder(View view) {
            super(view);
            // The background is set once at creation, because onBind only sets the texts.
            itemView.setBackgroundColor(view.getResources().getColor(R.color.default_background));
        }


        @Override
        public void onBind(EmptyStateModel item, int position) {
            title.setText("No Keeps");
            message.setText("You haven't kept anything into this library yet... so go out and keep something awesome!");
        }
    }

    /**
     * Non-static, so binds can read library, libraryFromServer and the fragment's helpers
     * directly. Each bind rebuilds the row's state from the current library.
     */
    @ComponentLayoutId(R.layout.header_library)
    class HeaderViewHolder extends ComponentAdapter.ViewHolder<HeaderModel> {

        @InjectView(R.id.twitterAttrBtn) View twitterAttrBtn;
        @InjectView(R.id.header) View headerView;
        @InjectView(R.id.headerContents) View headerContents;
        @InjectView(R.id.libraryColorBar) View libraryColorBar;
        @InjectView(R.id.userImageHeader) View userImageHeader;
        @InjectView(R.id.libraryTitle) TextView libraryTitle;
        @InjectView(R.id.libraryInfo) TextView libraryInfo;
        @InjectView(R.id.ownerImage) UserImageView ownerImage;
        @InjectView(R.id.description) TextView description;
        @InjectView(R.id.descriptionHeader) View descriptionHeader;
        @InjectView(R.id.headerShadow) View headerShadow;
        @InjectView(R.id.followBtn) View followBtn;
        @InjectView(R.id.followBtnWrapper) View followBtnWrapper;
        @InjectView(R.id.followBtnText) TextView followBtnText;
        @InjectView(R.id.followBtnCheck) ImageView followBtnCheck;
        @InjectView(R.id.shareBtn) View shareBtn;
        @InjectView(R.id.sendBtn) View sendBtn;
        @InjectView(R.id.editBtnWrapper) View editBtnWrapper;
        @InjectView(R.id.bottomBar) View bottomBar;
        @InjectView(R.id.descriptionDivider) View descriptionDivider;
        @InjectView(R.id.privateBadge) View privateBadge;
        @InjectView(R.id.readMore) TextView readMore;

        public HeaderViewHolder(View view) {
            super(view);
            // Registers itself so refreshHeader and updateScrollPos can reach it; a newer holder
            // replaces an older one.
            headerViewHolder = this;
            ButterKnife.inject(this, view);
            // Before every draw, recomputes the scroll position from the header's y with the same
            // formula as updateScrollPos(). The listener stays registered and returns true so
            // drawing proceeds.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateScrollPos((int)-(-getRecyclerView().getPaddingTop() + LibraryFragment.this.headerViewHolder.itemView.getY()));
                    return true;
                }
            });
        }


        ViewTreeObserver.OnGlobalLayoutListener descriptionListener = null;
        /**
         * Removes the pending description measurement, if any, so at most one such listener waits
         * at a time.
         */
        public void clearDescriptionLayoutListener() {
            if (descriptionListener != null) {
                description.getViewTreeObserver().removeOnGlobalLayoutListener(descriptionListener);
                descriptionListener = null;
            }
        }

        @Override
        public void onBind(HeaderModel item, int position) {
            libraryTitle.setText(library.getName());
            libraryInfo.setText(Utils.getKeepAndFollowerString(library.numKeeps, library.numFollowers));
            if (library.owner != null) {
                ownerImage.setUser(library.owner);
            }

            if (libraryFromServer) {
                Utils.showView(descriptionHeader);
                Utils.showView(headerShadow);
            } else {
                descriptionHeader.setVisibility(View.GONE);
                headerShadow.setVisibility(View.GONE);
            }

            if (library.image != null) {
                libraryColorBar.setBackgroundColor(library.getColor().getColor());
                Utils.showView(libraryColorBar);
            } else {
                libraryColorBar.setVisibility(View.GONE);
            }
            if (library.visibility == LibraryModel.Visibility.SECRET) {
                privateBadge.setVisibility(View.VISIBLE);
            } else {
                privateBadge.setVisibility(View.GONE);
            }

            MeModel me = MeModel.Get(activity());
            if (me != null && library.owner != null && library.owner.getId().equals(me.getId())) {
                followBtnWrapper.setVisibility(View.GONE);
                if (library.isTypeMain()) {
                    bottomBar.setVisibility(View.GONE);
                    descriptionDivider.setVisibility(View.GONE);
                }

                if (libraryFromServer) {
                    editBtnWrapper.setVisibility(View.VISIBLE);
                } else {
                    editBtnWrapper.setVisibility(View.GONE);
                }

            } else {
                followBtnWrapper.setVisibility(View.VISIBLE);
                editBtnWrapper.setVisibility(View.GONE);
                if (library.isFollowing()) {
                    setFollowing();
                } else {
                    setFollow();
                }

                if (library.visibility == LibraryModel.Visibility.SECRET) {
                    sendBtn.setVisibility(View.INVISIBLE);
                    shareBtn.setVisibility(View.INVISIBLE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                }
            }


            // Dealing with description
            description.setOnClickListener(null);
            String previousDescription = description.getText().toString();
            clearDescriptionLayoutListener();

            // The description is only re-measured when its text differs from what is already
            // shown.
            if (previousDescription == null || !previousDescription.equals(library.description)) {
                if (!TextUtils.isEmpty(library.description)) {
                    description.setText(library.description);
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }

                readMore.setOnClickListener(null);
                readMore.setVisibility(View.GONE);
                readMore.clearAnimation();
                // After layout, a line with a nonzero ellipsis count means the text was cut. In
                // that case read more appears in the library color, and both it and the
                // description open the full-text overlay. The listener removes itself on its first
                // call, whether or not the text was cut.
                descriptionListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout l = description.getLayout();
                        boolean ellipsized = false;
                        if (l != null) {
                            int lines = l.getLineCount();
                            for(int i=0;i<lines;i++) {
                                if (l.getEllipsisCount(i) > 0) {
                                    ellipsized = true;
                                }
                            }
                        }
                        clearDescriptionLayoutListener();
                        if (ellipsized) {
                            readMore.setTextColor(library.getColor().getColor());

                            Utils.showView(readMore);
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.showView(descriptionOverlay);
                                    fullDescription.setText(library.description);
                                    overlayTitle.setText(library.getName());
                                    overlayAuther.setText(library.owner.getFullName());
                                }
                            };
                            description.setOnClickListener(clickListener);
                            readMore.setOnClickListener(clickListener);
                        }
                    }
                };
                description.getViewTreeObserver().addOnGlobalLayoutListener(descriptionListener);
            }


            // dealing with tutorials
            if (libraryFromServer && !MeModel.isMe(activity(), library.owner)) {
                // Waits for the follow button's layout before deciding. The tutorial starts only
                // if no tutorial view exists, the library is not followed, the tutorial has not
                // been shown before and the user is not invited.
                followBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        followBtn.getGlobalVisibleRect(rect);
                        followBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (tutView == null && !library.isFollowing() && tutorialHelper.canShow(TutorialHelper.TutorialKey.LIBRARIES_FOLLOW) && !libraryData.invited) {
                            tutorialHelper.showed(TutorialHelper.TutorialKey.LIBRARIES_FOLLOW);
                            tutView = new LibraryFollowTutorialView(activity());
                            tutView.show(activity());
                            // The spotlight is centered on the button's on-screen rectangle, with
                            // a radius of half its width.
                            tutView.spotlight(rect.centerX(), rect.centerY(), rect.width()/2);

                            tutView.setSpotLightTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // A press inside the spotlight marks the follow-done step as
                                    // shown, follows and advances. Returning true consumes every
                                    // touch while the listener is set.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        tutorialHelper.showed(TutorialHelper.TutorialKey.LIBRARIES_FOLLOWED_DONE);
                                        follow();
                                        tutView.next(true);
                                        tutView.setSpotLightTouchListener(null);
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                });
            }

            if (library.attr != null && library.attr.twitter != null) {
                final String handle = library.attr.twitter.getHandle();
                Utils.showView(twitterAttrBtn);
                twitterAttrBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Tracker.Get().userClickedPage("library", "viewTwitterProfile").addProperty("handle", handle).send();
                            // Tries the Twitter app's URI first. startActivity throws when no app
                            // handles it, and the catch opens the profile in a browser instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + handle));
                            startActivity(intent);
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + handle)));
                        }
                    }
                });
            } else {
                twitterAttrBtn.setVisibility(View.GONE);
            }

        }

        @OnClick(R.id.followBtn)
        void onClickedFollow(View view) {
            // toggleFollowing changes the state and posts events; the pulse only animates the
            // button, whose label changes on the next header bind.
            toggleFollowing();
            YoYo.with(Techniques.Pulse).duration(250).playOn(followBtn);
        }

        @OnClick(R.id.sendBtn)
        public void onSendBtnClicked() {
            shareLibraryToKifi();
        }

        @OnClick(R.id.editBtn)
        public void onEditBtnClicked() {
            CreateLibraryActivity.Start(activity(), library);
        }

        @OnClick(R.id.shareBtn)
        public void onShareBtnClicked() {
            shareLibrary();
        }

        public void setFollow() {
            // Both setters check isValid before calling getResources, which needs the fragment to
            // be attached.
            if (isValid()) {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setSelected(false);
                followBtnText.setText("FOLLOW");
                followBtnText.setTextColor(getResources().getColor(R.color.follow_color));
                followBtnCheck.setVisibility(View.GONE);
            }
        }

        public void setFollowing() {
            if (isValid()) {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setSelected(true);
                followBtnText.setText("FOLLOWING");
                followBtnText.setTextColor(0xffffffff);
                followBtnCheck.setVisibility(View.VISIBLE);
            }
        }

    }
}
