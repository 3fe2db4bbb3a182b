/*
 * Tutorial overlay that loops a swipe-up hint. A finger image slides up 80dp and fades out while
 * an arrow fades out; after a 500 ms pause both fade back in at the start position and the cycle
 * repeats. The loop starts on first layout, when the finger's laid-out Y is recorded as its start
 * point. App pause events and detaching from the window stop the animators and any pending
 * restart. Resume events start the cycle again from the fade-in.
 */
package com.obmerix.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.events.AppEvents;
import com.obmerix.extras.Utils;
import com.squareup.otto.Subscribe;

public class RecommendationSwipeToDiscoverTutorialView extends TutorialView {

    @InjectView(R.id.arrow) ImageView arrow;
    @InjectView(R.id.finger) ImageView finger;
    boolean animationStarted = false;

    float initialFingerY = 0;
    float fingerMoveAmount = 0;
    private final Handler loopHandler = new Handler();

    public RecommendationSwipeToDiscoverTutorialView(Context context) {
        super(context);
    }

    public RecommendationSwipeToDiscoverTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendationSwipeToDiscoverTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        setMessage(R.string.tutorial_swipe_to_discover);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tutorial_recommendation_swipe_to_discover;
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        // Y is read here because only after layout does it hold the real position. Each cycle
        // resets the finger to this value, so the yBy moves do not build up across loops.
        initialFingerY = finger.getY();
        // The value is negative so the finger moves up the screen, since Y decreases upward.
        fingerMoveAmount = -Utils.convertDip2Pixels(getContext(), 80);
        animationStarted = true;
        animateFinger();
    }

    private void animateFingerIn() {
        finger.setY(initialFingerY);
        finger.clearAnimation();
        finger.setAlpha(0f);

        // The end of this fade-in calls animateFinger, and the end of that posts animateFingerIn
        // after 500 ms. Together these listener links form the loop.
        finger.animate().alpha(1)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateFinger();
                    }
                }).start();

        arrow.clearAnimation();
        arrow.setAlpha(0f);
        arrow.animate().alpha(1)
                .setDuration(250).start();
    }

    private void animateFinger() {
        finger.clearAnimation();
        finger.animate().yBy(fingerMoveAmount)
                .setDuration(1500)
                .alpha(0f)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The pause goes through loopHandler so stopAnimations can remove it
                        // before it fires.
                        loopHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateFingerIn();
                            }
                        }, 500);
                    }
                });

        arrow.clearAnimation();
        arrow.animate().alpha(0f)
                .setDuration(1000).start();
    }

    private void stopAnimations() {
        // Listeners are cleared before cancel, because cancelling still reports an end and would
        // otherwise post the next cycle.
        arrow.animate().setListener(null).cancel();
        finger.animate().setListener(null).cancel();
        // A null token removes every pending callback and message on this handler.
        loopHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    @Override
    public void onResume(AppEvents.OnResume event) {
        animateFingerIn();
    }

    @Subscribe
    public void onPause(AppEvents.OnPause event) {
        stopAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

}
