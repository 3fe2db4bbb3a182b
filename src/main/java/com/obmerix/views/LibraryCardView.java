/*
 * A feed card that shows one library: its name, owner, cover image, keep and follower counts, a
 * follow button and a strip of follower avatars. init inflates the layout, binds the views and
 * wires the card and follower-message clicks. update(library, showOwnerImage) then fills every
 * view from a LibraryModel and must run before any click handler, because each handler reads the
 * stored library. Follow taps, feedback-menu choices and the invite popup call KifiBackend, log
 * through Tracker under pageName, and report to an optional LibraryCardEvents listener.
 */
package com.obmerix.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.LibraryFollowersActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.CustomTypefaceSpan;
import com.obmerix.extras.DarkenTransformation;
import com.obmerix.extras.FeedSizeInfo;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.ColorUtils;
import com.squareup.picasso.Picasso;

/**
 * Implements the menu-item listener so the card itself handles the items it adds in
 * onCreateContextMenu.
 */
public class LibraryCardView extends FrameLayout implements MenuItem.OnMenuItemClickListener {

    @InjectView(R.id.image) ImageView image;
    @InjectView(R.id.title) public TextView title;
    @InjectView(R.id.ownerName) TextView ownerName;
    @InjectView(R.id.updateText) TextView updateText;
    @InjectView(R.id.metadata) TextView metadata;
    @InjectView(R.id.ownerImage) UserImageView ownerImage;
    @InjectView(R.id.followBtnText) TextView followBtnText;
    @InjectView(R.id.followBtnCheck) ImageView followBtnCheck;
    @InjectView(R.id.followBtn) ViewGroup followBtn;
    @InjectView(R.id.lockImage) View lockImage;
    @InjectView(R.id.followers) UserGroupView followers;
    @InjectView(R.id.topLayout) ViewGroup topLayout;
    @InjectView(R.id.bottomLayoutContent) ViewGroup bottomLayoutContent;
    @InjectView(R.id.cardLayout) public View cardLayout;
    @InjectView(R.id.overflow) View overflow;

    /**
     * Used as the page label in every Tracker call; the value "recos" also makes clicks and
     * follows send recommendation feedback.
     */
    private String pageName = "unknown";
    /**
     * While true, update leaves the overflow view alone, so the feedback menu set up by
     * setFeedbackEnabled is not replaced.
     */
    private boolean feedbackEnabled = false;
    float shadowRadius = 7f;
    /**
     * Resolved in a field initializer, which runs after the FrameLayout constructor and before
     * init.
     */
    int shadowColor = getResources().getColor(R.color.black_overlay);
    /**
     * Set only by update; the click handlers and menu handlers all dereference it, so update has
     * to be called first.
     */
    LibraryModel library;
    LibraryCardEvents events;
    /**
     * Read only in update, so a change takes effect on the next update call.
     */
    boolean hideFollowBtn = false;

    public LibraryCardView(Context context) {
        super(context);
        init(null, 0);
        // Cards built in code fill the parent's width and wrap their content height.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public LibraryCardView(Context context, int style) {
        super(context);
        init(null, 0);
        // Runs after init, which has already called UpdateCardSize with true, so this style-based
        // sizing is applied second.
        FeedSizeInfo.UpdateCardSize(this, style);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The XML constructors leave layout params to the parent layout that inflates them.
     */
    public LibraryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LibraryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The layout is inflated into this view, so injection must come after it to find the ids
        // among the new children.
        inflate(getContext(), R.layout.view_card_library, this);
        ButterKnife.inject(this);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting an activity needs an Activity context; with any other context the click
                // does nothing.
                if (getContext() instanceof Activity) {
                    LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData(library);
                    LibraryActivity.Start((Activity) getContext(), libraryData);

                    Tracker.Get().userClickedPage(pageName, "viewLibrary")
                            .addProperty("libraryId", library.getId())
                            .addProperty("libraryName", library.getName())
                            .send();

                    // Comparing from the literal side stays correct even if setPageName was given
                    // null.
                    if ("recos".equals(pageName)) {
                        KifiBackend.Get().Feed().libraryFeedback(library.getId())
                                .clicked().execute();
                    }
                }
            }
        });

        followers.setMessageOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof Activity) {
                    LibraryFollowersActivity.Start((Activity) getContext(), library);
                }
            }
        });

        // Skipped in the layout editor preview, where sizing helpers are not needed.
        if (!isInEditMode()) {
            FeedSizeInfo.UpdateCardSize(this, true);
        }
    }

    private void showFeedbackMenu() {
        // Registering only for this call lets openContextMenu build the menu through
        // onCreateContextMenu, and unregistering right after keeps a long press from opening it.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).registerForContextMenu(this);
            ((Activity) getContext()).openContextMenu(this);
            ((Activity) getContext()).unregisterForContextMenu(this);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        // The ids 0, 1 and 2 given here are the cases matched in onMenuItemClick.
        menu.add(Menu.NONE, 0, Menu.NONE, "Show me more like this")
                .setOnMenuItemClickListener(this);
        menu.add(Menu.NONE, 1, Menu.NONE, "Don't show items like this")
                .setOnMenuItemClickListener(this);
        menu.add(Menu.NONE, 2, Menu.NONE, "Report as offensive")
                .setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // 0 sends a positive vote, 1 a negative vote and removes the card, 2 flags the library as
        // offensive and removes it; any other id returns false so the click is left to other
        // handlers.
        switch (menuItem.getItemId()) {
            case 0:
                KifiBackend.Get().Feed().libraryFeedback(library.getId())
                        .vote(true).execute();
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL)
                            .title("Got it!")
                            .message("Your feedback will help Kifi make better recommendations.")
                            .show((Activity) getContext());
                }
                return true;
            case 1:
                KifiBackend.Get().Feed().libraryFeedback(library.getId())
                        .vote(false).execute();
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL)
                            .title("Got it!")
                            .message("Your feedback will help Kifi make better recommendations.")
                            .show((Activity) getContext());
                }
                // The listener is optional, so removal from the list only happens when one is set.
                if (events != null) {
                    events.onRemove(library);
                }
                return true;
            case 2:
                // Flagging is keyed by the library's full URL, while the votes use its id.
                KifiBackend.Get().Utils().flagAsOffensive(library.getFullUrl());
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL)
                            .message("Thank you. Your report will be reviewed shortly.")
                            .show((Activity) getContext());
                }
                if (events != null) {
                    events.onRemove(library);
                }
                return true;
        }
        return false;
    }

    public void setHideFollowBtn(final boolean hide) {
        hideFollowBtn = hide;
    }

    public void setEventListener(LibraryCardEvents events) {
        this.events = events;
    }

    /**
     * Disabling only hides overflow; a later update may show it again for an invited library,
     * since update touches overflow only while feedback is disabled.
     */
    public void setFeedbackEnabled(final boolean enabled) {
        feedbackEnabled = enabled;
        if (enabled) {
            overflow.setVisibility(VISIBLE);
            overflow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFeedbackMenu();
                }
            });
        } else {
            overflow.setVisibility(GONE);
        }
    }

    /**
     * The injector also attaches a click listener that calls this method.
     */
    @OnClick(R.id.followBtn)
    public void onClickedFollowBtn() {
        YoYo.with(Techniques.Pulse)
            .duration(250)
            .playOn(followBtn);
        // The current state is read from the button label, not from the model, so the label
        // decides the action. E.g. a label of "FOLLOWING" takes the unfollow branch and flips the
        // label to "FOLLOW".
        if (followBtnText.getText().equals("FOLLOW")) {
            Tracker.Get().userClickedPage(pageName, "followLibrary")
                    .addProperty("libraryId", library.getId())
                    .addProperty("libraryName", library.getName())
                    .send();
            if ("recos".equals(pageName)) {
                KifiBackend.Get().Feed().libraryFeedback(library.getId())
                        .followed().execute();
            }
            // The label and check mark change right after the request is issued, without waiting
            // for its result.
            KifiBackend.Get().Libraries().follow(library.getId());
            followBtnText.setText("FOLLOWING");
            followBtnCheck.setVisibility(VISIBLE);
            if (events != null) {
                events.onFollow(library);
            }
        } else {
            Tracker.Get().userClickedPage(pageName, "unfollowLibrary")
                    .addProperty("libraryId", library.getId())
                    .addProperty("libraryName", library.getName())
                    .send();
            KifiBackend.Get().Libraries().unfollow(library.getId());
            followBtnText.setText("FOLLOW");
            followBtnCheck.setVisibility(GONE);
            if (events != null) {
                events.onUnfollow(library);
            }
        }
    }

    /**
     * Fetching with the same transformations used for display warms Picasso's cache, so a later
     * update can draw these images without another download; the cover is skipped when the library
     * has none.
     */
    public static void preload(Context context, LibraryModel library) {
        Picasso.with(context).load(library.owner.getPictureURL()).transform(new CircleTransform()).fetch();
        if (library.image != null) {
            Picasso.with(context).load(library.image.getUrl()).transform(new DarkenTransformation()).fetch();
        }
        for (UserModel user: library.followers) {
            Picasso.with(context).load(user.getPictureURL()).transform(new CircleTransform()).fetch();
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Every view is set on each call, including hiding ones a previous library showed, so the same
     * card can be updated again with another library.
     */
    public void update(final LibraryModel library, boolean showOwnerImage) {
        this.library = library;

        title.setText(library.getName());

        // E.g. an owner named "abc" gives "by ABC"; the span over characters 0 to 2 sets only "by"
        // in italic.
        String byStr = String.format("by %s", library.owner.getFullName().toUpperCase());
        SpannableStringBuilder ssb = new SpannableStringBuilder (byStr);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Italic.ttf")),
                0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ownerName.setText(ssb);
        ownerName.setVisibility(VISIBLE);

        // The owner avatar is clickable only when it is shown.
        if (showOwnerImage) {
            ownerImage.setUser(library.owner);
            ownerImage.setVisibility(VISIBLE);
            ownerImage.setClickable(true);
        } else {
            ownerImage.clear();
            ownerImage.setVisibility(GONE);
            ownerImage.setClickable(false);
        }

        updateText.setText(this.library.getLastKeptString());

        // The top area gets the library colour and the image area a darker shade of it, which
        // shows behind the cover or in its place.
        int color = this.library.getColor().getColor();
        topLayout.setBackgroundColor(color);
        color = ColorUtils.darken(color);
        image.setBackgroundColor(color);
        image.setVisibility(VISIBLE);
        // Clearing the drawable keeps the previous library's picture from showing while the new
        // one loads.
        image.setImageDrawable(null);

        // The text shadow is only needed over a picture; with no picture, cancelling any pending
        // request stops an earlier load from landing in this card.
        if (this.library.image != null && !TextUtils.isEmpty(this.library.image.getUrl())) {
            metadata.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            Picasso.with(getContext()).load(this.library.image.getUrl())
                    .transform(new DarkenTransformation())
                    .into(image);
        } else {
            metadata.setShadowLayer(0, 0, 0, 0);
            Picasso.with(getContext()).cancelRequest(image);
        }

        metadata.setText(Utils.getKeepAndFollowerString(library.numKeeps, library.numFollowers));

        MeModel me = MeModel.Get(getContext());
        // Treated as not mine when MeModel.Get returns null.
        boolean isMine = me != null && me.getId().equals(library.owner.getId());
        // The button is hidden for the user's own library or when the caller asked to hide it;
        // otherwise its label and check mark follow the model's follow state.
        if (isMine || hideFollowBtn) {
            followBtn.setVisibility(GONE);
        } else {
            if (library.isFollowing()) {
                followBtnCheck.setVisibility(VISIBLE);
                followBtnText.setText("FOLLOWING");
                followBtn.setVisibility(VISIBLE);
            } else {
                followBtn.setVisibility(VISIBLE);
                followBtnText.setText("FOLLOW");
                followBtnCheck.setVisibility(GONE);
            }
        }

        // The lock is shown only on the user's own secret libraries.
        if (isMine && library.visibility == LibraryModel.Visibility.SECRET) {
            lockImage.setVisibility(VISIBLE);
        } else {
            lockImage.setVisibility(GONE);
        }

        // With at least one follower the avatar strip takes the place of the last-kept text.
        if (library.followers.size() > 0) {
            followers.setVisibility(VISIBLE);
            followers.setFollowers(library.followers, library.numFollowers);
            this.updateText.setVisibility(GONE);
        } else {
            updateText.setVisibility(VISIBLE);
            followers.setVisibility(GONE);
        }

        // Invited libraries get a popup whose ignore item reports the library through onIgnore;
        // other libraries have overflow hidden.
        if (!feedbackEnabled) {
            if (library.invited) {
                overflow.setVisibility(VISIBLE);
                overflow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getContext() instanceof Activity) {
                            Activity activity = (Activity) getContext();
                            PopupMenu popup = new PopupMenu(activity, overflow);
                            MenuInflater inflater = popup.getMenuInflater();
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    if (menuItem.getItemId() == R.id.item_ignore) {
                                        events.onIgnore(library);
                                    }
                                    return false;
                                }
                            });
                            inflater.inflate(R.menu.library_card, popup.getMenu());
                            popup.show();
                        }
                    }
                });
            } else {
                overflow.setVisibility(GONE);
            }
        }
    }

    /**
     * Callbacks the card raises after following, unfollowing, removal through feedback and
     * ignoring an invitation.
     */
    public interface LibraryCardEvents {
        public void onFollow(LibraryModel library);

        public void onUnfollow(LibraryModel library);

        public void onRemove(LibraryModel library);

        public void onIgnore(LibraryModel library);
    }


}
