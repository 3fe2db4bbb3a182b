/*
 * Bottom action bar for a feed card, bound to either a keep or a library, that reports each action
 * to analytics under pageName. init inflates the layout into this frame and injects the child
 * views, so the views are ready before either update overload runs. Each update clears the other
 * model, so at most one of keep and library is non-null, and the click handlers branch on which
 * one is set. Following and unfollowing change the button and model at once, then roll them back
 * on the UI thread if the backend call fails.
 */
package com.obmerix.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.obmerix.activities.NewConversationActivity;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.RecommendedKeepModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.IntentUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class KeepBarView extends FrameLayout {

    /**
     * Page label attached to every tracked click and compared with "recos" to decide whether
     * feedback is sent; it stays "unknown" until setPageName is called.
     */
    private String pageName = "unknown";
    public KeepBarView(Context context) {
        super(context);
        init(null, 0);
    }

    public KeepBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public KeepBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @InjectView(R.id.keepBtn) ImageView keepBtn;
    @InjectView(R.id.followBtn) ViewGroup followBtn;
    @InjectView(R.id.followBtnText) TextView followBtnText;
    @InjectView(R.id.followBtnCheck) View followBtnCheck;
    @InjectView(R.id.keepBtnProgress) ProgressWheel progressBar;
    @InjectView(R.id.actionBtn) public View actionBtn;

    /**
     * Current binding: update(KeepModel) sets keep and clears library, and update(LibraryModel)
     * does the reverse.
     */
    KeepModel keep;
    LibraryModel library;

    private void init(AttributeSet attrs, int defStyle) {
        // Inflation must come before injection, because injection looks up ids inside the inflated
        // layout.
        inflate(getContext(), R.layout.feed_keeper_bottom_bar, this);
        ButterKnife.inject(this);

    }

    public void setPageName(final String _pageName) {
        pageName = _pageName;
    }

    /**
     * Rebinds the bar to a keep: resets selection and enabled state, shows the keep button instead
     * of the follow button, and picks the icon from the kept status. Any status other than PUBLIC
     * or PRIVATE shows the not-kept icon.
     */
    public void update(KeepModel _keep, final ArrayList<RecommendedKeepModel.MetaData> keepMetaData) {
        keep = _keep;
        library = null;

        keepBtn.setSelected(false);
        setEnabled(true);

        keepBtn.setVisibility(VISIBLE);
        followBtn.setVisibility(GONE);

        KeepModel.KeptStatus status = keep.getKeptStatus();

        if (status == KeepModel.KeptStatus.PUBLIC) {
            keepBtn.setImageResource(R.drawable.ic_card_kept);
        } else if (status == KeepModel.KeptStatus.PRIVATE) {
            keepBtn.setImageResource(R.drawable.ic_card_kept_private);
        } else {
            keepBtn.setImageResource(R.drawable.ic_card_keep);
        }


        // The progress wheel is hidden on every keep rebind, so a recycled bar shows no leftover
        // spinner.
        progressBar.setVisibility(GONE);

    }

    public KeepModel getKeep() {
        return keep;
    }
    public LibraryModel getLibrary() {
        return library;
    }

    /**
     * Rebinds the bar to a library, swapping the keep button for the follow button and drawing its
     * state from library.isFollowing(); _library must be non-null.
     */
    public void update(LibraryModel _library) {
        keep = null;
        library = _library;

        keepBtn.setSelected(false);
        setEnabled(true);

        keepBtn.setVisibility(GONE);
        followBtn.setVisibility(VISIBLE);

        if (library.isFollowing()) {
            setFollowing();
        } else {
            setNotFollowing();
        }

    }

    /**
     * Dims the whole bar to 40% opacity while disabled. The click handlers also check isEnabled
     * and return early, so a dimmed bar ignores taps.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            setAlpha(1);
        } else {
            setAlpha(0.4f);
        }

        super.setEnabled(enabled);
    }

    /**
     * Look for a library the user does not follow: unselected button, follow-colored FOLLOW text
     * and a hidden check mark.
     */
    public void setNotFollowing() {
        followBtn.setSelected(false);
        followBtnText.setText("FOLLOW");
        followBtnText.setTextColor(getResources().getColor(R.color.follow_color));
        followBtnCheck.setVisibility(GONE);
    }

    /**
     * Look for a followed library: selected button, white FOLLOWING text and a visible check mark.
     */
    public void setFollowing() {
        followBtn.setSelected(true);
        followBtnText.setText("FOLLOWING");
        followBtnText.setTextColor(Color.WHITE);
        followBtnCheck.setVisibility(VISIBLE);
    }

    /**
     * For a keep, opens the add-to-library screen, passing true only when the keep has no kept
     * status; this needs an Activity context and does nothing otherwise. For a library, toggles
     * following.
     */
    @OnClick(R.id.actionBtn)
    public void onKeepClicked() {
        if (!isEnabled()) {
            return;
        }

        if (keep != null) {
            if (getContext() instanceof Activity) {

                Tracker.Get().userClickedPage(pageName, "keep").addProperty("url", keep.url).send();

                // Backend feedback is sent only from the recommendations page.
                if ("recos".equals(pageName)) {
                    KifiBackend.Get().Feed().keepFeedback(keep.getId()).kept().execute();
                }


                AddKeepToLibraryActivity.Start(((Activity) getContext()), keep, "unknown", keep.getKeptStatus() == KeepModel.KeptStatus.NONE ? true : false);
            }
        } else if (library != null) {
            if (library.isFollowing()) {
                Tracker.Get().userClickedPage(pageName, "unfollowLibrary").addProperty("libraryId", library.getId()).addProperty("libraryName", library.getName()).send();

                // The button and the model flip before the request is sent. The continuation
                // restores them if the request fails.
                setNotFollowing();
                YoYo.with(Techniques.Pulse).duration(250).playOn(followBtn);
                library.setFollowing(false);
                // Captured so the callback can tell whether the bar has since been rebound. The
                // rollback always fixes the model, but it redraws the button only if this bar
                // still shows that library.
                final LibraryModel unfollowed = library;
                // Task.UI_THREAD_EXECUTOR runs the callback on the main thread, so it may touch
                // views.
                KifiBackend.Get().Libraries().unfollow(library.getId()).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (task.getError() != null) {
                            // On error
                            unfollowed.setFollowing(true);
                            if (library == unfollowed) {
                                setFollowing();
                            }
                        } else {
                            if (task.getResult()) {

                            }
                        }

                        return null;
                    }

                }, Task.UI_THREAD_EXECUTOR);

            } else {
                // Follow mirrors unfollow: tracking, recos feedback, then the button and model
                // switch before the request, with a rollback to not-following if it fails.
                Tracker.Get().userClickedPage(pageName, "followLibrary").addProperty("libraryId", library.getId()).addProperty("libraryName", library.getName()).send();

            if ("recos".equals(pageName)) {
                KifiBackend.Get().Feed().libraryFeedback(library.getId()).followed().execute();
            }


            setFollowing();
                YoYo.with(Techniques.Pulse).duration(250).playOn(followBtn);
                library.setFollowing(true);
                final LibraryModel followed = library;
                KifiBackend.Get().Libraries().follow(library.getId()).continueWith(new Continuation<LibraryModel, Object>() {
                    @Override
                    public Object then(Task<LibraryModel> task) throws Exception {
                        if (task.getError() != null) {
                            // On error
                            followed.setFollowing(false);
                            // Redraws only while the bar still shows the library that was
                            // followed; a bar bound to something else keeps its new state.
                            if (library == followed) {
                                setNotFollowing();
                            }
                        }

                        return null;
                    }

                }, Task.UI_THREAD_EXECUTOR);


            }
        }
    }

    /**
     * Opens a new conversation with the keep's URL and title, or the invite screen for a library.
     * Tracking is sent even when the context is not an Activity and no screen opens.
     */
    @OnClick(R.id.sendBtn)
    public void onSendClicked() {
        if (!isEnabled()) {
            return;
        }

        if (keep != null) {
            Tracker.Get().userClickedPage(pageName, "sendKeep").addProperty("url", keep.url).send();

            if (getContext() instanceof Activity) {
                NewConversationActivity.Start((Activity) getContext(), keep.url, keep.title);
            }
        } else if (library != null) {
            Tracker.Get().userClickedPage(pageName, "sendLibrary").addProperty("url", library.url).send();

            if (getContext() instanceof Activity) {
                InviteConnectionsActivity.Start((Activity) getContext(), library);
            }
        }
    }

    /**
     * Shares the keep's URL or the library's full URL. For libraries the full URL is also what
     * gets tracked, unlike onSendClicked, which tracks library.url.
     */
    @OnClick(R.id.shareBtn)
    public void onShareClicked() {
        if (!isEnabled()) {
            return;
        }

        if (keep != null) {
            Tracker.Get().userClickedPage(pageName, "socialShareKeep").addProperty("url", keep.url).send();
            IntentUtils.share(getContext(), keep.url);
        } else if (library != null) {
            Tracker.Get().userClickedPage(pageName, "socialShareLibrary").addProperty("url", library.getFullUrl()).send();
            IntentUtils.share(getContext(), library.getFullUrl());
        }
    }

}
