/*
 * Tutorial overlay for following a library. It consumes touches and shows a first message from
 * TutorialView's layout. next() replaces the whole content with a done layout and a second
 * message. When asked to hide the message, it waits for the message container's hide animation to
 * end before the swap; otherwise the swap happens at once.
 */
package com.obmerix.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LibraryFollowTutorialView extends TutorialView {

    int step = 0;

    public LibraryFollowTutorialView(Context context) {
        super(context);
    }

    public LibraryFollowTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryFollowTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        setMessage(R.string.tutorial_library_follow);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tutorial_library_follow;
    }

    @Override
    protected boolean shouldConsumeTouch() {
        return true;
    }


    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

    }

    private void showNext() {
        // Removing the old views and injecting again rebinds messageText and messageContainer to
        // the views of the done layout.
        removeAllViews();
        inflate(getContext(), R.layout.tutorial_library_follow_done, this);
        ButterKnife.inject(this);

        messageText.setText(processMessage(getResources().getString(R.string.tutorial_library_follow_done)));

        // Right after inflation the container has no size yet, so showMessage waits for a layout
        // with nonzero width and height. The listener then removes itself so this runs once.
        messageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (messageContainer.getWidth() > 0 && messageContainer.getHeight() > 0) {
                    messageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showMessage();
                }
            }
        });
    }

    public void next(boolean hideMessage) {
        hideSpotlight(hideMessage);

        if (messageContainer != null && hideMessage) {
            hideMessage();
            // The listener clears itself on end so later animations on the container do not call
            // showNext again.
            messageContainer.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    messageContainer.animate().setListener(null);
                    showNext();
                }
            });
        } else {
            showNext();
        }
        step = 1;
    }

}
