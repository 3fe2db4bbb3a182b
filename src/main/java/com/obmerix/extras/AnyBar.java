/*
 * Builds transient bars that slide in over a parent view and go away after a timeout, a click, a
 * sideways swipe or cancel(). A Bar collects its settings, plus the text, icon and click intent
 * held in a BarInfo. show() inflates or takes its view, fills it through a ViewAdapter, attaches
 * it, waits for layout, places it just off the anchored edge, runs the in Animator and starts a
 * Handler timer that calls dismiss(). dismiss() runs the out Animator, which notifies the listener
 * and removes the view, while SwipeDismissTouchListener pauses the timer during a touch. A static
 * registry maps a Style to a BarCreator for forStyle(), and showWithService() sends only the
 * BarInfo to AnyBarService instead of showing anything here.
 */
package com.obmerix.extras;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerix.services.AnyBarService;

import java.util.HashMap;

import org.parceler.Parcel;
import org.parceler.Parcels;

import timber.log.Timber;

/**
 * A Bar is either attached to a View in an Activity or shown through the AnyBarService. Each Bar has a view either
 * supplied by the caller or inflated from a layout resource. Each view has a viewAdapter that is responsible for setting
 * view attributes.
 */
public class AnyBar {

    /**
     * Predefined durations.
     */
    public static long DURATION_SHORT = 1500;
    /**
     * Values are milliseconds, the unit Bar.duration hands to Handler.postDelayed; DURATION_SHORT
     * equals the Bar default of 1500.
     */
    public static long DURATION_MEDIUM = 3000;
    public static long DURATION_LONG = 4500;
    /**
     * Creators for the various styles of bars.
     */
    private static HashMap<Style, BarCreator> creators = new HashMap<Style, BarCreator>();

    /**
     * Asks a listening service to handle the intent first; starts the activity itself if nobody acknowledged it.
     */
    private static void startActivityForIntent(final Context context, final Intent intent) {
        // The broadcast is held to this app's package; any receiver there that takes the wrapped
        // intent is expected to put "com.obmerix.ACK" = true in the result extras.
        final Intent synIntent = new Intent("com.obmerix.intent.action.SNACKBAR_SERVICE_SYN");
        synIntent.setPackage(context.getPackageName());
        synIntent.putExtra("INTENT", intent);
        // The anonymous receiver runs last, after every other receiver of the ordered broadcast
        // has had its turn. It starts with code -1 and null data and extras.
        context.sendOrderedBroadcast(synIntent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent orderedIntent) {
                // Passing true makes an empty Bundle when no receiver set extras, so with no
                // listener gotAck is false and the activity starts here.
                Bundle resultExtras = getResultExtras(true);
                boolean gotAck = resultExtras.getBoolean("com.obmerix.ACK", false);
                if (!gotAck) {
                    // Starting an activity from a Context that is not an Activity requires this
                    // flag. It is added to the caller's own Intent object, so it stays set on
                    // later clicks.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }, null, -1, null, null);
    }

    /**
     * Factory method for creating a Bar.
     */
    public static Bar Builder() {
        // Returns a Bar with the defaults: no style, BOTTOM anchor, 1500 ms duration, swipe to
        // dismiss on.
        return new Bar();
    }

    public static void registerStyle(Style style, BarCreator creator) {
        // A second registration for the same style replaces the first, since the map is keyed by
        // Style.
        creators.put(style, creator);
    }

    public static Bar forStyle(Style style) {
        Bar bar;
        // With a creator, its Bar also gets the style recorded in its BarInfo. Without one, a
        // plain Builder bar is returned and its style stays null; for example, forStyle(FULL) with
        // nothing registered gives a bar whose BarInfo style is null.
        BarCreator creator = creators.get(style);
        if (creator != null) {
            bar = creator.create();
            bar.style(style);
        } else {
            bar = Builder();
        }
        return bar;
    }

    /**
     * Lets the user swipe the view sideways to dismiss it. The timer is paused while the view is touched.
     */
    public static class SwipeDismissTouchListener implements View.OnTouchListener {

        /**
         * Raw screen coordinates of the last accepted ACTION_DOWN; deltas in MOVE and UP are
         * measured from them.
         */
        private float mDownX;
        private float mDownY;
        /**
         * Becomes true once a MOVE passes the horizontal slop test, and is reset on UP or CANCEL.
         */
        private boolean mSwiping;
        /**
         * Signed slop subtracted from the drag so the view starts moving from 0 instead of jumping
         * by the slop distance.
         */
        private int mSwipingSlop;
        /**
         * Last horizontal drag distance, added to each incoming event's location and reset to 0
         * when the gesture ends.
         */
        private float mTranslationX;
        /**
         * Non-null only between a DOWN that canDismiss accepted and the following UP or CANCEL;
         * MOVE, UP and CANCEL do nothing while it is null.
         */
        private VelocityTracker mVelocityTracker;
        /**
         * Starts at 1 as a marker; the real width is read on the first touch while it is below 2,
         * because the view may not be laid out yet at construction.
         */
        private int mViewWidth = 1;
        private int mSlop;
        private int mMinFlingVelocity;
        private int mMaxFlingVelocity;
        private long mAnimationTime;
        private View mView;
        private Object mToken;
        private DismissCallbacks mCallbacks;

        public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
            ViewConfiguration vc = ViewConfiguration.get(view.getContext());
            mSlop = vc.getScaledTouchSlop();
            // Raises the platform minimum sixteenfold, so only fast flings count; a system minimum
            // of 50 px/s, for instance, becomes 800 px/s.
            mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
            mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            mView = view;
            mToken = token;
            mCallbacks = callbacks;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Shifts the event horizontally by the drag distance so far, compensating for the view
            // having moved under the finger.
            motionEvent.offsetLocation(mTranslationX, 0);
            if (mViewWidth < 2) {
                mViewWidth = mView.getWidth();
            }
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    // If canDismiss refuses, no tracker is made and the rest of the gesture is
                    // ignored; otherwise the dismiss timer stops while the finger is down.
                    if (mCallbacks.canDismiss(mToken)) {
                        mCallbacks.pauseTimer(true);
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }
                    // Returning false lets the view's own touch handling see the DOWN, which keeps
                    // taps working as clicks.
                    return false;
                case MotionEvent.ACTION_UP:
                    if (mVelocityTracker != null) {
                        // Resumes the dismiss timer with whatever time was left when the finger
                        // went down.
                        mCallbacks.pauseTimer(false);
                        float deltaX = motionEvent.getRawX() - mDownX;
                        mVelocityTracker.addMovement(motionEvent);
                        // 1000 gives velocities in pixels per second, the same unit as the fling
                        // bounds.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float velocityX = mVelocityTracker.getXVelocity();
                        float absVelocityX = Math.abs(velocityX);
                        float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                        boolean dismiss = false;
                        boolean dismissRight = false;
                        // Dismisses by distance when the drag passed half the width, using integer
                        // halving; with width 600, a drag of 320 goes right and -320 goes left.
                        // Otherwise a fling counts when its speed lies within the bounds and is
                        // more horizontal than vertical. In that case the fling's direction must
                        // also agree with the drag's, and the slide-out direction follows the
                        // velocity's sign.
                        if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                            dismiss = true;
                            dismissRight = deltaX > 0;
                        } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                                && absVelocityY < absVelocityX && absVelocityY < absVelocityX && mSwiping) {
                            // Only a fling in the same direction as the drag dismisses the view.
                            dismiss = (velocityX < 0) == (deltaX < 0);
                            dismissRight = mVelocityTracker.getXVelocity() > 0;
                        }
                        if (dismiss) {
                            // Slides the view a full width off that side while fading it, and
                            // reports the dismissal only after the animation ends.
                            mView.animate()
                                    .translationX(dismissRight ? mViewWidth : -mViewWidth)
                                    .alpha(0)
                                    .setDuration(mAnimationTime)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(android.animation.Animator animation) {
                                            super.onAnimationEnd(animation);
                                            performDismiss();
                                        }
                                    });
                        } else if (mSwiping) {
                            // A swipe that did not qualify snaps back to its resting place, fully
                            // opaque.
                            mView.animate()
                                    .translationX(0)
                                    .alpha(1)
                                    .setDuration(mAnimationTime)
                                    .setListener(null);
                        }
                        // The tracker must not be used after recycle; nulling it and clearing the
                        // drag state makes the next DOWN start fresh.
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        mTranslationX = 0;
                        mDownX = 0;
                        mDownY = 0;
                        mSwiping = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(motionEvent);
                        float deltaX = motionEvent.getRawX() - mDownX;
                        float deltaY = motionEvent.getRawY() - mDownY;
                        // A swipe starts once horizontal travel exceeds the slop and vertical
                        // travel is under half of it. With slop 16 and dx 20, dy 8 starts a swipe
                        // while dy 12 does not.
                        if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                            mSwiping = true;
                            mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                            if (mView.getParent() != null) {
                                // Stops an enclosing container, such as a scrolling one, from
                                // taking the rest of the gesture away.
                                mView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            // Cancel the view's own touch handling now that a swipe has started.
                            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                            // Keeps the pointer index bits and replaces the action with CANCEL.
                            // Sending it clears the view's pressed state, so lifting the finger
                            // after a swipe does not also fire a click.
                            cancelEvent.setAction(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                                    | MotionEvent.ACTION_CANCEL);
                            mView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (mSwiping) {
                            mTranslationX = deltaX;
                            // The view lags the finger by the slop; with slop 16 and a drag of 40,
                            // translation is 24.
                            mView.setTranslationX(deltaX - mSwipingSlop);
                            // Opacity falls linearly and reaches 0 at half the width. With width
                            // 600, a drag of 150 gives 1 - 300/600 = 0.5, and 300 or more gives 0.
                            mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                            // Consumes the move so the view does not also handle it as a scroll or
                            // press.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mVelocityTracker != null) {
                        mCallbacks.pauseTimer(false);
                        // A cancelled gesture snaps the view back and resumes the timer, and never
                        // dismisses.
                        mView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(mAnimationTime)
                                .setListener(null);
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        mTranslationX = 0;
                        mDownX = 0;
                        mDownY = 0;
                        mSwiping = false;
                    }
                    break;
                default:
                    break;
            }
            // UP and CANCEL are never consumed, so the view still gets them.
            return false;
        }

        private void performDismiss() {
            mCallbacks.onDismiss(mView, mToken);
        }

        /**
         * canDismiss is asked on DOWN; pauseTimer(true) follows on DOWN and pauseTimer(false) on
         * UP or CANCEL; onDismiss comes after the slide-out animation ends.
         */
        public interface DismissCallbacks {
            boolean canDismiss(Object token);

            void onDismiss(View view, Object token);

            void pauseTimer(boolean pause);
        }
    }

    /**
     * Will be used to create Bars in a registry.
     */
    public static abstract class BarCreator {
        /**
         * Called by forStyle for a registered style; forStyle then sets that style on the returned
         * Bar.
         */
        public abstract Bar create();
    }

    /**
     * Maps the bar info onto the child views of a view, looked up by resource name.
     */
    public static abstract class ViewAdapter {

        private View view;

        public ViewAdapter(View view) {
            this.view = view;
        }

        /**
         * Child views are found by id name in the app's package: message, actionText, title and
         * icon. Only message is left visible when its text is empty.
         */
        public void setMessage(CharSequence message) {
            String messageIdx = "message";
            setTextView(messageIdx, message);
        }

        public void setActionText(CharSequence actionText) {
            String actionTextIdx = "actionText";
            setTextView(actionTextIdx, actionText, true);
        }

        public void setTitle(CharSequence title) {
            String titleIdx = "title";
            setTextView(titleIdx, title, true);
        }

        public void setIcon(int resId) {
            String iconIdx = "icon";
            setImageView(iconIdx, resId);
        }

        protected void setTextView(String resName, CharSequence message, boolean hideIfEmpty) {
            int id = getIdentifier(view.getContext(), resName);
            setTextView(id, message, hideIfEmpty);
        }

        protected void setTextView(String resName, CharSequence message) {
            int id = getIdentifier(view.getContext(), resName);
            setTextView(id, message, false);
        }

        protected void setImageView(String resName, int resId) {
            int id = getIdentifier(view.getContext(), resName);
            try {
                // An icon value of 0 means none, so the layout's own image stays. A name with no
                // matching view makes the lookup null, and the cast or call then throws and is
                // only logged.
                if (view != null && resId > 0) {
                    ImageView imageview = (ImageView) view.findViewById(id);
                    imageview.setImageResource(resId);
                }
            } catch (Exception e) {
                Timber.d(String.format("No TextView for %d defined for this view", resId));
            }
        }


        protected void setTextView(int resId, CharSequence message, boolean hideIfEmpty) {
            try {
                // resId here is a view id, and 0 means getIdentifier found no view of that name,
                // so nothing changes.
                if (view != null && resId > 0) {
                    TextView textView = (TextView) view.findViewById(resId);
                    // Empty or null text leaves the old text in place; the view is hidden only
                    // when hideIfEmpty is set, otherwise it keeps its current visibility.
                    if (!TextUtils.isEmpty(message)) {
                        textView.setText(message);
                        textView.setVisibility(View.VISIBLE);
                    } else if (hideIfEmpty) {
                        textView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Timber.d(String.format("No TextView for %d defined for this view", resId));
            }
        }

        protected int getIdentifier(Context context, String name) {
            // Returns 0 when the package has no id of that name, which the setters above treat as
            // absent.
            return context.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        }

    }

    /**
     * Info that is parceled and passed to the AnyBarService.
     */
    @Parcel
    public static class BarInfo {
        /**
         * Only these fields travel to the service; view, animators, listener, duration and anchor
         * live only in the Bar.
         */
        public String message;
        public int iconResId;
        public String actionText;
        public Intent onClickIntent;
        public Style style;
        public String title;
        /**
         * Set by Bar.delay and carried to the service; show() in this file times the bar with
         * duration instead.
         */
        public long delay;
    }

    /**
     * Bar class. Defaults:
     * - At the bottom
     * - Click will dismiss the bar and perform the onClickIntent
     * - Swipe to dismiss
     * - Default in and out animators
     */

    public static class Bar {

        /**
         * Made lazily by maybeUpdateBar with the default name mappings when none was supplied.
         */
        private ViewAdapter viewAdapter;
        /**
         * A supplied view wins over resId; resId is inflated only on the first show while view is
         * still null.
         */
        private View view = null;
        private int resId = 0;
        /**
         * Either animator may be set to null; show and dismiss then log an error instead of
         * animating.
         */
        private Animator inAnimator = new DefaultInAnimator();
        private Animator outAnimator = new DefaultOutAnimator();
        private boolean swipeToDismiss = true;
        /**
         * The default does nothing, so the callbacks in _show and the out animator can be called
         * without checks.
         */
        private AnyBarListener listener = new AnyBarListener() {

        };
        /**
         * Wall-clock time when the timer was last started, used by pauseTimer to subtract elapsed
         * time.
         */
        private long startTime = 0;
        private long duration = 1500;
        /**
         * Remaining time in ms for the next timer start; duration() resets it and each pause
         * reduces it.
         */
        private long durationLeft = duration;
        private Anchor anchor = Anchor.BOTTOM;

        private BarInfo barInfo = new BarInfo();

        private Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        /**
         * Bound to the Looper of the thread that creates the Bar, which must have one, such as the
         * main thread.
         */
        private Handler timerHandler = new Handler();

        public Bar delay(long delay) {
            barInfo.delay = delay;
            return this;
        }

        /**
         * Clears the pending timer first; dismiss() also clears it, then runs the out animator.
         */
        public void cancel() {
            clearTimer();
            dismiss();
        }

        public Bar view(int resId) {
            this.resId = resId;
            return this;
        }

        public Bar view(View view) {
            this.view = view;
            return this;
        }

        public View getView() {
            return view;
        }

        public Bar duration(long duration) {
            this.duration = duration;
            durationLeft = duration;
            return this;
        }

        public Bar anchor(Anchor anchor) {
            this.anchor = anchor;
            return this;
        }

        public Bar swipeToDismiss(boolean on) {
            swipeToDismiss = on;
            return this;
        }

        public Bar inAnimator(Animator animator) {
            this.inAnimator = animator;
            return this;
        }

        public Bar outAnimator(Animator animator) {
            this.outAnimator = animator;
            return this;
        }

        public Bar listener(AnyBarListener listener) {
            this.listener = listener;
            return this;
        }

        public Bar onClickIntent(Intent intent) {
            barInfo.onClickIntent = intent;
            return this;
        }

        /**
         * Any supplied view will have this as its mapping.
         */
        public Bar viewAdapter(ViewAdapter viewAdapter) {
            // Fills an already present view at once; before show() the view is usually null and
            // this only stores the adapter.
            this.viewAdapter = viewAdapter;
            maybeUpdateBar();
            return this;
        }

        public Bar title(String title) {
            barInfo.title = title;
            maybeUpdateBar();
            return this;
        }

        public Bar message(String message) {
            barInfo.message = message;
            maybeUpdateBar();
            return this;
        }

        public Bar actionText(String actionText) {
            barInfo.actionText = actionText;
            maybeUpdateBar();
            return this;
        }

        public Bar icon(int iconRes) {
            barInfo.iconResId = iconRes;
            maybeUpdateBar();
            return this;
        }

        public Bar icon(Drawable drawable) {
            maybeUpdateBar();
            return this;
        }

        public Bar icon(Bitmap bitmap) {
            maybeUpdateBar();
            return this;
        }

        public Anchor getAnchor() {
            return anchor;
        }

        /**
         * Setters called before the view exists only store values in barInfo; show() calls this
         * again after inflating.
         */
        private void maybeUpdateBar() {
            if (view != null) {
                if (viewAdapter == null) {
                    viewAdapter = new ViewAdapter(view) {
                    };
                }
                viewAdapter.setMessage(barInfo.message);
                viewAdapter.setActionText(barInfo.actionText);
                viewAdapter.setTitle(barInfo.title);
                viewAdapter.setIcon(barInfo.iconResId);
            }
        }

        /**
         * Only barInfo is sent, wrapped by Parceler, which pairs with the generated
         * AnyBar$BarInfo$$Parcelable wrapper in this package.
         */
        public void showWithService(Context context) {
            Intent intent = new Intent(context, AnyBarService.class);
            intent.putExtra("INFO", Parcels.wrap(barInfo));
            context.startService(intent);
        }

        public void show(Activity activity) {
            // android.R.id.content is the root of the activity's content, so the bar lays over the
            // whole screen content.
            show(activity, activity.findViewById(android.R.id.content));
        }

        public void show(View parent) {
            show(parent.getContext(), parent);
        }

        public void show(final Context context, final View parent) {
            // Inflating with the parent but without attaching gives the view that parent's layout
            // params; addView below does the attaching, and parent must be a ViewGroup.
            if (view == null && resId > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(resId, (ViewGroup) parent, false);
            } else if (view == null) {
                Timber.e("No View Defined For AnyBar");
                return;
            }
            maybeUpdateBar();
            // Skipping views that already have a parent keeps a re-shown bar from being added
            // twice; bringToFront draws it above its siblings.
            if (getView().getParent() == null) {
                ((ViewGroup) parent).addView(view, view.getLayoutParams());
                view.bringToFront();
            }
            if (swipeToDismiss) {
                // The callbacks accept every touch and send a completed swipe to dismiss(). A
                // pause subtracts elapsed time and a resume restarts with what is left. With
                // duration 3000 and a touch after 1000 ms, the release starts a 2000 ms timer.
                view.setOnTouchListener(new SwipeDismissTouchListener(view, null, new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        if (view != null) {
                            dismiss();
                        }
                    }

                    @Override
                    public void pauseTimer(boolean pause) {
                        if (pause) {
                            Bar.this.pauseTimer();
                        } else {
                            startTimer(durationLeft);
                        }
                    }
                }));
            }
            // On a click the listener hears first, then the intent is offered to the service
            // broadcast or started, then the bar animates out.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    if (barInfo.onClickIntent != null) {
                        startActivityForIntent(context, barInfo.onClickIntent);
                    }
                    dismiss();
                }
            });
            // View dimensions take a while to determine, so wait for layout before animating
            // the bar in.
            if (view.getHeight() > 0) {
                // A view that already has a height is shown at once; otherwise a layout listener
                // waits for it.
                _show(parent);
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on the first layout with a non-zero height,
                        // so _show runs once per show().
                        if (Bar.this.view.getHeight() > 0) {
                            Bar.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (parent != null) {
                                _show(parent);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Places the bar just outside the anchored edge before animating: BOTTOM at the parent's
         * height, TOP at minus its own height. LEFT and RIGHT leave y unchanged.
         */
        private void _show(View parent) {
            if (anchor == Anchor.BOTTOM) {
                getView().setY(parent.getHeight());
            } else if (anchor == Anchor.TOP) {
                getView().setY(-getView().getHeight());
            }
            // onShow fires before the in animation starts.
            listener.onShow(view);
            if (null != inAnimator) {
                inAnimator.animate(this);
            } else {
                Timber.e("No In Animator Set!");
            }
            // The timer runs from the start of the in animation, so its 350 ms is part of the
            // visible duration.
            startTimer(durationLeft);
        }

        /**
         * This clears any pending timer, so the bar animates out only once.
         */
        public void dismiss() {
            // Timer expiry, a click, a finished swipe and cancel() all land here, and each call
            // runs the out animator again.
            clearTimer();
            if (null != outAnimator) {
                outAnimator.animate(this);
            } else {
                Timber.e("No Out Animator Set!");
            }
        }

        private void clearTimer() {
            timerHandler.removeCallbacks(timerRunnable);
        }

        private void startTimer(long time) {
            // startTime is taken right after posting so pauseTimer can tell how much of this run
            // has passed.
            timerHandler.postDelayed(timerRunnable, time);
            startTime = System.currentTimeMillis();
        }

        private void pauseTimer() {
            timerHandler.removeCallbacks(timerRunnable);
            // Subtracts the time since the last start; with 2000 ms left and a touch 500 ms in,
            // 1500 ms remain.
            durationLeft = durationLeft - (System.currentTimeMillis() - startTime);
        }

        /**
         * Only recorded in barInfo, which passes it on to the service.
         */
        public void style(Style style) {
            barInfo.style = style;
        }

    }

    /**
     * Styles a Bar can be registered for.
     */
    public enum Style {
        /**
         * Keys for the BarCreator registry; the chosen value is also carried in BarInfo.
         */
        FULL,
        FULL_ERROR,
        BASIC,
        BASIC_ERROR
    }

    /**
     * Animators for animating in or out the Bar.
     */
    public static abstract class Animator {
        /**
         * Receives the whole Bar so it can read the view, its anchor and its listener.
         */
        public abstract void animate(Bar bar);
    }

    public static class DefaultInAnimator extends Animator {
        @Override
        public void animate(final Bar bar) {
            ObjectAnimator yAxis = null;
            if (bar.getAnchor() == Anchor.BOTTOM) {
                // Start and end values come from getY() but are applied to translationY; the two
                // agree when the view's layout top is 0. With parent height 1000 and bar height
                // 120, BOTTOM moves from 1000 to 880, leaving the bar flush with the bottom edge.
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() - bar.getView().getHeight()});
            } else if (bar.getAnchor() == Anchor.TOP) {
                // TOP moves from -120 to 0 in the same example, so the bar's top meets the
                // parent's top.
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() + bar.getView().getHeight()});
            } else {
                // LEFT and RIGHT fall through to the BOTTOM movement.
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() - bar.getView().getHeight()});
            }
            yAxis.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    bar.getView().clearAnimation();
                }
            });
            // The overshoot makes the bar pass its resting place briefly and settle back over 350
            // ms.
            yAxis.setInterpolator(new OvershootInterpolator());
            yAxis.setDuration(350);
            yAxis.start();
        }
    }

    public static class DefaultOutAnimator extends Animator {
        @Override
        public void animate(final Bar bar) {
            ObjectAnimator yAxis = null;
            if (bar.getAnchor() == Anchor.BOTTOM) {
                // The reverse of the in movement: BOTTOM goes from 880 back to 1000, fully below
                // the edge.
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() + bar.getView().getHeight()});
            } else if (bar.getAnchor() == Anchor.TOP) {
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() - bar.getView().getHeight()});
            } else {
                // LEFT and RIGHT slide down, as BOTTOM does.
                yAxis = ObjectAnimator.ofFloat(bar.getView(), "translationY", new float[]{bar.getView().getY(), bar.getView().getY() + bar.getView().getHeight()});
            }
            yAxis.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener hears onDismiss before the view is removed, while the view is
                    // still attached.
                    bar.listener.onDismiss(bar.getView());
                    // The parent check keeps a second dismiss, after the view was already removed,
                    // from failing.
                    if (bar.getView().getParent() != null) {
                        ((ViewGroup)bar.getView().getParent()).removeView(bar.getView());
                    }
                }
            });
            yAxis.setInterpolator(new AccelerateDecelerateInterpolator());
            yAxis.setDuration(250);
            yAxis.start();
        }
    }

    /**
     * Located on the area to which the Bar is attached.
     */
    public enum Anchor {
        /**
         * Only BOTTOM and TOP get their own placement and direction; LEFT and RIGHT are treated as
         * BOTTOM by the default animators.
         */
        BOTTOM,
        TOP,
        LEFT,
        RIGHT
    }

    /**
     * Listeners. The distinction here is that we don't track the state attached Bars. Clients can register
     * themselves with the Bar and be notified of events that they may track.
     */
    public static abstract class AnyBarListener {

        /**
         * Every method has an empty body, so a subclass overrides only the events it wants.
         */
        public void onActionClick(View view) {
        }

        /**
         * After the Bar is dismissed.
         */
        public void onDismiss(View view) {
        }

        /**
         * Right before the Bar is animated in.
         */
        public void onShow(View view) {
        }

        /**
         * When the view for the given Bar is clicked.
         */
        public void onClick(View view) {
        }
    }
}
