/*
 * Tutorial overlay that repeats a tap hint every 2 seconds until the finger area is tapped. In
 * each cycle a pulse copy starts at originalPulse's position, then floats up 10dp, grows to 1.3x
 * and fades out over 750 ms. Meanwhile originalPulse dims to 0.2 and shrinks, then restores over
 * two 250 ms steps. The repeat runs through one handler runnable, which tapping the finger area or
 * detaching removes.
 */
package com.obmerix.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.extras.Utils;

public class RecommendationTapToExploreTutorialView extends TutorialView {

    @InjectView(R.id.container) View container;
    @InjectView(R.id.pulse) View pulse;
    @InjectView(R.id.originalPulse) View originalPulse;

    private final Handler handler = new Handler();
    private final Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            animateTap();
        }
    };

    public RecommendationTapToExploreTutorialView(Context context) {
        super(context);
    }

    public RecommendationTapToExploreTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendationTapToExploreTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tutorial_recommendation_tap_to_explore;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        setMessage(R.string.tutorial_tap_to_explore);
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();
        animateTap();
    }


    private void animatePulse() {
        // The previous cycle left the pulse moved, scaled up and transparent, so it is reset
        // before animating again.
        pulse.setX(originalPulse.getX());
        pulse.setY(originalPulse.getY());
        pulse.setScaleX(1);
        pulse.setScaleY(1);
        pulse.setAlpha(1f);

        pulse.animate().y(pulse.getY() - Utils.convertDip2Pixels(getContext(), 10)).scaleX(1.3f).scaleY(1.3f).alpha(0).setDuration(750).start();
    }


    private void delay() {
        // The earlier post is removed first, so only one 2 s timer is ever pending even if this is
        // called twice.
        handler.removeCallbacks(tapRunnable);
        handler.postDelayed(tapRunnable, 2000);

    }
    private void animateTap() {
        animatePulse();
        originalPulse.animate().alpha(0.2f).setDuration(250).scaleX(0.96f).scaleY(0.96f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // setListener(null) stops this restoring animation from re-running the same
                // listener when it ends.
                originalPulse.animate().alpha(1).scaleX(1).scaleY(1).setDuration(250).setListener(null).start();
            }
        }).start();

        delay();
    }


    @OnClick(R.id.fingerWrapper)
    public void onFingerWrapperClick() {
        handler.removeCallbacks(tapRunnable);
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending tap is removed so the loop stops once the view leaves the window.
        handler.removeCallbacks(tapRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean shouldConsumeTouch() {
        return true;
    }
}
