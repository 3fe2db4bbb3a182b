/*
 * Shows a tinted overlay over an activity, cuts a transparent circle or rectangle around a target,
 * and places a message bubble beside it. A caller adds the overlay with show(Activity) and picks a
 * target with spotlight, spotlightOnView or squareSpotlightOnView; coordinates arrive in screen
 * space and are shifted into this view's space. Drawing waits for the first layout with a nonzero
 * size: onFirstLayout sets hasLaidOut, draws any pending spotlight, positions the message through
 * onSpotlightPlaced and fades the overlay in. Touches inside the hole go to a spotlight listener;
 * other touches are consumed unless a subclass opts out. The instance also follows an event bus,
 * registering and unregistering as it attaches to and detaches from the window.
 */
package com.obmerix.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.events.AppEvents;
import com.obmerix.extras.Utils;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class TutorialView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Base shape for the cut-out hole. It owns an offscreen bitmap the size of the view and holds
     * the hole's position (x, y) in this view's coordinates; subclasses add size, hit testing and
     * show/hide behavior.
     */
    class Spotlight {
        private Bitmap buffer = null;

        public Spotlight(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void draw() {
            // Allocates the bitmap lazily on first draw, and again after destroy has recycled it;
            // otherwise the same bitmap and canvas are reused, so the buffer keeps the size the
            // view had when it was allocated.
            if (buffer == null || buffer.isRecycled()) {
                buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(buffer);
            }
        }

        public boolean touched(float x, float y) {
            return false;
        }

        public Canvas getCanvas() {
            return canvas;
        }

        public Bitmap getBitmap() {
            return buffer;
        }

        public void show(boolean animate) {
        }

        public void hide(boolean animate) {
        }

        public Rect getBounds() {
            return new Rect();
        }

        /**
         * Frees the bitmap's pixels; a later draw allocates a fresh one, so an instance can still
         * be drawn after this.
         */
        public void destroy() {
            if (buffer != null && !buffer.isRecycled()) {
                buffer.recycle();
            }
        }

        int x;
        int y;
        private Canvas canvas = null;
    }

    /**
     * Circle centered on (x, y). radius is the value currently drawn and is moved by the show/hide
     * animations, while finalRadius is the size show grows back to.
     */
    class CircularSpotlight extends Spotlight {
        public CircularSpotlight(int x, int y, int radius) {
            super(x, y);
            this.radius = radius;
            this.finalRadius = radius;
        }

        /**
         * The "radius" ObjectAnimator calls this reflectively on every frame, so each frame
         * repaints the whole bitmap.
         */
        public void setRadius(int radius) {
            this.radius = radius;
            draw();
        }

        public void draw() {
            super.draw();
            // Before the view has a size there is nothing to paint, so drawing is skipped.
            if (getWidth() > 0 && getHeight() > 0) {
                Paint eraserPaint;

                // With MULTIPLY the result alpha is source alpha times destination alpha, so a
                // fully transparent paint clears the shape and lets the screen show through the
                // tint.
                PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
                eraserPaint = new Paint();
                eraserPaint.setColor(0x00FFFFFF);
                eraserPaint.setAlpha(0);
                eraserPaint.setXfermode(pdMode);
                eraserPaint.setAntiAlias(true);

                // SRC replaces every pixel with the tint, wiping the previous hole before the new
                // one is cut; the bitmap then becomes the background view's drawable.
                getCanvas().drawColor(getResources().getColor(R.color.theme_main_tutorial_bg), PorterDuff.Mode.SRC);
                getCanvas().drawCircle(x, y, radius, eraserPaint);
                background.setBackground(new BitmapDrawable(getResources(), getBitmap()));
            }
        }

        @Override
        public void hide(boolean animate) {
            super.hide(animate);
            // Ending a running animator first snaps it to its end value, so two animators never
            // fight over the radius.
            if (radiusAnimator != null) {
                radiusAnimator.end();
            }
            if (animate) {
                // Shrinks from the current radius to zero over 500 ms; without animation the hole
                // closes at once.
                radiusAnimator = ObjectAnimator.ofInt(this, "radius", new int[]{radius, 0});
                radiusAnimator.setDuration(500);
                radiusAnimator.start();
            } else {
                setRadius(0);
            }
        }

        @Override
        public void show(boolean animate) {
            super.show(animate);
            if (radiusAnimator != null) {
                radiusAnimator.end();
            }
            // Always animates from 0 up to finalRadius, whatever the animate flag says, so the
            // circle grows open from its center.
            radiusAnimator = ObjectAnimator.ofInt(this, "radius", new int[]{0, finalRadius});
            radiusAnimator.setDuration(500);
            radiusAnimator.start();
        }

        @Override
        public Rect getBounds() {
            return new Rect(x - radius, y - radius, x + radius, y + radius);
        }

        /**
         * Inclusive distance test against the current radius: center (100,100), radius 50 and
         * touch (130,140) give 30²+40² = 2500 ≤ 2500, which counts as a hit on the edge.
         */
        @Override
        public boolean touched(float touchX, float touchY) {
            float dx = x - touchX;
            float dy = y - touchY;
            return dx * dx + dy * dy <= radius * radius;
        }

        int radius;
        int finalRadius;
        ObjectAnimator radiusAnimator;
    }

    /**
     * Rectangle whose top-left corner is (x, y), with the given width and height, in this view's
     * coordinates.
     */
    class RectangularSpotlight extends Spotlight {
        public RectangularSpotlight(int x, int y, int width, int height) {
            super(x, y);
            this.width = width;
            this.height = height;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            draw();
        }

        /**
         * Same painting as the circle, but cuts the rectangle from (x, y) to (x + width, y +
         * height).
         */
        public void draw() {
            super.draw();
            if (getWidth() > 0 && getHeight() > 0) {
                Paint eraserPaint;

                PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
                eraserPaint = new Paint();
                eraserPaint.setColor(0x00FFFFFF);
                eraserPaint.setAlpha(0);
                eraserPaint.setXfermode(pdMode);
                eraserPaint.setAntiAlias(true);

                getCanvas().drawColor(getResources().getColor(R.color.theme_main_tutorial_bg), PorterDuff.Mode.SRC);
                getCanvas().drawRect(x, y, x + width, y + height, eraserPaint);
                background.setBackground(new BitmapDrawable(getResources(), getBitmap()));
            }
        }

        @Override
        public void hide(boolean animate) {
            super.hide(animate);
            // Hiding a rectangle is always immediate: the size drops to zero and the tint is
            // repainted without a hole.
            setSize(0, 0);
        }

        @Override
        public Rect getBounds() {
            return new Rect(x, y, x + width, y + height);
        }

        @Override
        public boolean touched(float touchX, float touchY) {
            // Rect.contains includes the left and top edges but not the right and bottom ones, and
            // the touch coordinates are truncated to ints first.
            return new Rect(x, y, x + width, y + height).contains((int) touchX, (int) touchY);
        }

        int width;
        int height;
    }

    public TutorialView(Context context) {
        super(context);
        init(null, 0);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Shared by all constructors. getLayoutId runs here, during construction, so a subclass
     * override must not rely on its own fields, which are not yet initialized.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        Utils.Bus().register(this);
        busRegistered = true;
        // Inflates into this view itself; injection has to follow so the injected fields can find
        // their ids.
        inflate(getContext(), getLayoutId(), this);

        ButterKnife.inject(this);

        // Load attributes
        getContext().obtainStyledAttributes(
                attrs, R.styleable.TutorialView, defStyle, 0).recycle();

        setOnTouchListener(this);

        // One-shot listener: layouts with zero width or height are ignored, and the first sized
        // layout removes the listener and triggers onFirstLayout exactly once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() != 0 && getHeight() != 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onFirstLayout();
                }
            }
        });
    }

    /**
     * Coordinates from getX/getY are in this view's space, which matches the spotlight's local
     * coordinates.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // If we are touching an actionable child pass on the events
        boolean eat = false;
        if (spotlight != null) {
            boolean touched = spotlight.touched(motionEvent.getX(), motionEvent.getY());
            if (touched) {
                if (spotlightTouchListener != null) {
                    eat = spotlightTouchListener.onTouch(view, motionEvent);
                }
            }
        }
        //In all other cases we are eating it unless this method returns false
        return eat || shouldConsumeTouch();
    }

    /**
     * Subclasses return false to let touches outside the spotlight reach the views beneath the
     * overlay.
     */
    protected boolean shouldConsumeTouch() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.tutorial_basic_primary;
    }

    /**
     * Offers a touch to children tagged with Boolean true. The tag is compared by reference, so it
     * must come from autoboxing or Boolean.valueOf. The first such child whose visible screen rect
     * contains the raw touch point gets the event, and true is returned; with no match it returns
     * false.
     */
    public boolean maybeConsumeTouchEvent(MotionEvent ev) {
        boolean consumable = true;
        //we distribute this ourself to see if there are children that would have consumed it
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof Boolean && child.getTag() == Boolean.valueOf(true)) {
                Rect r = new Rect();
                child.getGlobalVisibleRect(r);
                if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    child.dispatchTouchEvent(ev);
                    return consumable;
                }
            }
        }
        return false;
    }

    @OnClick(R.id.messageContainer)
    public void onMessagecontainerClicked() {
        hide();
    }

    /**
     * Takes screen coordinates: with this view's screen top at 75, a center of (200, 500) becomes
     * local (200, 425). If the view has no size yet, a one-shot layout listener replays the call.
     */
    public void spotlight(final int cx, final int cy, final int radius) {
        //We need a global rect in order to draw our solid color and punch out our actionable
        if (getWidth() != 0 && getHeight() != 0) {
            Rect r = new Rect();
            getGlobalVisibleRect(r);
            CircularSpotlight circleSpotlight = spotlight instanceof CircularSpotlight ? (CircularSpotlight) spotlight : null;
            // Skips all work when the same circle is requested again, so repeated layout callbacks
            // don't restart the show animation.
            if (circleSpotlight == null || (circleSpotlight.x != cx - r.left || circleSpotlight.y != cy - r.top || circleSpotlight.finalRadius != radius)) {
                // An existing circle is moved in place; any other spotlight is destroyed to free
                // its bitmap before a new circle replaces it.
                if (spotlight instanceof CircularSpotlight) {
                    spotlight.x = cx - r.left;
                    spotlight.y = cy - r.top;
                    ((CircularSpotlight) spotlight).finalRadius = radius;
                } else {
                    if (spotlight != null) {
                        spotlight.destroy();
                    }
                    spotlight = new CircularSpotlight(cx - r.left, cy - r.top, radius);
                }

                //if we have already done laid out let that update happen
                synchronized (this) {
                    // Shares the lock with onFirstLayout, so the new spotlight is drawn either
                    // here, once layout has happened, or later by onFirstLayout.
                    if (hasLaidOut) {
                        spotlight.draw();
                        onSpotlightPlaced();
                    }
                }
            }
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    spotlight(cx, cy, radius);
                }
            });
        }
    }

    /**
     * Rectangle variant of the method above, where (spotlightX, spotlightY) is the screen-space
     * top-left corner.
     */
    public void spotlight(final int spotlightX, final int spotlightY, final int spotlightWidth, final int spotlightHeight) {
        //We need a global rect in order to draw our solid color and punch out our actionable
        if (getWidth() != 0 && getHeight() != 0) {
            Rect myRect = new Rect();
            getGlobalVisibleRect(myRect);
            Rect spotlightRect = null;
            if (spotlight != null) {
                spotlightRect = spotlight.getBounds();
            }

            int localX = spotlightX - myRect.left;
            int localY = spotlightY - myRect.top;

            // Short-circuiting keeps a null spotlightRect from being read: it is dereferenced only
            // once spotlight is a RectangularSpotlight, which implies it was non-null.
            if (!(spotlight instanceof RectangularSpotlight) || spotlightRect.left != localX || spotlightRect.top != localY || spotlightRect.width() != spotlightWidth || spotlightRect.height() != spotlightHeight) {
                if (spotlight instanceof RectangularSpotlight) {
                    spotlight.x = spotlightX - myRect.left;
                    spotlight.y = spotlightY - myRect.top;
                    ((RectangularSpotlight) spotlight).setSize(spotlightWidth, spotlightHeight);
                } else {
                    if (spotlight != null) {
                        spotlight.destroy();
                    }
                    spotlight = new RectangularSpotlight(spotlightX - myRect.left, spotlightY - myRect.top, spotlightWidth, spotlightHeight);
                }

                //if we have already done laid out let that update happen
                synchronized (this) {
                    if (hasLaidOut) {
                        spotlight.draw();
                        onSpotlightPlaced();
                    }
                }
            }
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    spotlight(spotlightX, spotlightY, spotlightWidth, spotlightHeight);
                }
            });
        }
    }

    /**
     * Detaches the listener that keeps the spotlight following its target view and forgets both,
     * so at most one follower stays attached.
     */
    public void clearSpotlightLayoutListener() {
        if (spotlightView != null && spotLightLayoutListener != null) {
            spotlightView.getViewTreeObserver().removeOnGlobalLayoutListener(spotLightLayoutListener);
        }
        spotlightView = null;
        spotLightLayoutListener = null;
    }

    /**
     * The view being followed and its layout listener; both are null when nothing is followed.
     */
    View spotlightView = null;
    ViewTreeObserver.OnGlobalLayoutListener spotLightLayoutListener = null;

    /**
     * Centers a circle on the view's visible screen rect with radius width × radiusScale / 2, so a
     * width of 100 and a scale of 1.2 give 60. A view with no size yet gets no spotlight but is
     * still followed.
     */
    public void spotlightOnView(final View view, final float radiusScale) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);

            spotlight(rect.centerX(), rect.centerY(), (int) (rect.width() * radiusScale / 2));
            // Any touch inside the hole is consumed; on the down event the target is clicked and
            // the overlay hides.
            setSpotLightTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performClick();
                        hide();
                    }
                    return true;
                }
            });
        }
        clearSpotlightLayoutListener();
        spotlightView = view;
        // Reruns this method on each layout of the target, so the hole follows it; each rerun
        // swaps the listener through clearSpotlightLayoutListener instead of stacking another.
        spotLightLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                spotlightOnView(view, radiusScale);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(spotLightLayoutListener);
    }

    /**
     * Same as spotlightOnView, but the hole is the target's exact visible rectangle.
     */
    public void squareSpotlightOnView(final View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);

            spotlight(rect.left, rect.top, rect.width(), rect.height());
            setSpotLightTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performClick();
                        hide();
                    }
                    return true;
                }
            });
        }
        clearSpotlightLayoutListener();
        spotlightView = view;
        spotLightLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                squareSpotlightOnView(view);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(spotLightLayoutListener);
    }

    /**
     * Also stops following the target, so a later layout of it won't reopen the hole.
     */
    public void hideSpotlight(boolean animated) {
        if (spotlight != null) {
            spotlight.hide(animated);
            clearSpotlightLayoutListener();
        }
    }

    public void setSpotLightTouchListener(OnTouchListener touchListener) {
        spotlightTouchListener = touchListener;
    }

    public void setMessageType(MessageType messageType) {
        setMessageType(messageType, MessageAlign.RIGHT);
    }

    /**
     * A LEFT call sets forceShowMessageFromLeft and nothing here resets it, so a later RIGHT call
     * only changes the bubble drawable.
     */
    public void setMessageType(MessageType messageType, MessageAlign alignType) {
        int resId;
        if (alignType == MessageAlign.LEFT) {
            forceShowMessageFromLeft = true;
            if (messageType == MessageType.PRIMARY) {
                resId = R.drawable.bg_tutorial_left_aligned_primary;
            } else {
                resId = R.drawable.bg_tutorial_left_aligned_secondary;
            }
        } else {
            if (messageType == MessageType.PRIMARY) {
                resId = R.drawable.bg_tutorial_right_aligned_primary;
            } else {
                resId = R.drawable.bg_tutorial_right_aligned_secondary;
            }
        }

        messageContainer.setBackgroundResource(resId);
    }

    public void showArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    /**
     * Moves the message container relative to the spotlight bounds according to its RelativeLayout
     * rules, then opens the spotlight and lays out again; nothing happens without a container.
     */
    protected void onSpotlightPlaced() {
        //lets better figure out where we should be placed, I don't think the android type messageContainer helps
        if (hasSpotlight()) {
            final Spotlight spotlight = getSpotlight();
            Rect r = new Rect();
            getGlobalVisibleRect(r);
            if (container != null) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();

                int[] rules = rlp.getRules();

                final MarginLayoutParams mlp = (MarginLayoutParams) container.getLayoutParams();
                Rect rect = spotlight.getBounds();
                // For a top-aligned container the margin is the original margin plus the spotlight
                // bottom, so 16 + 300 = 316. The original is captured only once, so repeated calls
                // don't keep adding to it.
                if (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0) {
                    // Adds to the container's original margin so the message sits below the
                    // spotlight.
                    if (baseTopMargin == null) {
                        baseTopMargin = mlp.topMargin;
                    }
                    mlp.topMargin = baseTopMargin + rect.bottom;
                } else if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
                    if (baseBottomMargin == null) {
                        baseBottomMargin = mlp.bottomMargin;
                    }
                    // For a bottom-aligned container the margin lifts it above the hole: a base of
                    // 16, a view height of 1000 and a spotlight top of 700 give 16 + 300 = 316.
                    mlp.bottomMargin = baseBottomMargin + r.height() - rect.top;
                } else {
                    int margin = getResources().getDimensionPixelOffset(R.dimen.margin_xs);
                    // Otherwise the bubble goes on the side with more room: a spotlight center
                    // below mid-height puts it above the hole, otherwise below, with a margin_xs
                    // gap.
                    if (spotlight.y > getHeight() / 2) {
                        //stick it on top
                        if (showArrow) {
                            // upArrow and downArrow are optional injections but are dereferenced
                            // here, so showArrow needs a layout that has both.
                            downArrow.setVisibility(VISIBLE);
                            currentArrow = downArrow;
                            int arrowWidthHalf = getResources().getDimensionPixelOffset(R.dimen.tutorial_arrow_width) / 2;
                            // Centers the arrow horizontally on the spotlight by offsetting it by
                            // half the arrow width.
                            currentArrow.setX(spotlight.getBounds().centerX() - arrowWidthHalf);
                            upArrow.setVisibility(GONE);
                        }
                        // Uses messageContainer's current height, so the bubble's bottom sits
                        // margin_xs above the hole.
                        mlp.topMargin = rect.top - messageContainer.getHeight() - margin;
                    } else {
                        //stick it on the bottom
                        if (showArrow) {
                            upArrow.setVisibility(VISIBLE);
                            currentArrow = upArrow;
                            int arrowWidthHalf = getResources().getDimensionPixelOffset(R.dimen.tutorial_arrow_width) / 2;
                            currentArrow.setX(spotlight.getBounds().centerX() - arrowWidthHalf);
                            downArrow.setVisibility(GONE);
                        }
                        mlp.topMargin = rect.bottom + margin;
                    }
                }

                // The circle starts growing open here; requestLayout applies the changed margins.
                spotlight.show(true);
                requestLayout();
            }

        }
    }

    /**
     * Together with animateArrowDown this makes an endless bob: each 500 ms move of 30 px starts
     * the opposite move from its end callback, until stopAnimations clears the listener.
     */
    protected void animateArrowUp(final View arrow) {
        arrow.clearAnimation();
        arrow.animate().translationYBy(-30).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateArrowDown(arrow);
            }
        }).setDuration(500).start();
    }

    protected void animateArrowDown(final View arrow) {
        arrow.clearAnimation();
        arrow.animate().translationYBy(30).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateArrowUp(arrow);
            }
        }).setDuration(500).start();
    }

    protected boolean hasSpotlight() {
        return spotlight != null;
    }

    protected Spotlight getSpotlight() {
        return spotlight;
    }

    /**
     * Shared by all instances; it is true from show(Activity) until hide starts, even when no
     * activity root was found.
     */
    public static boolean isShowingTutorial = false;

    /**
     * Adding the view to the root triggers a layout, which leads to onFirstLayout and the fade-in;
     * this call shows nothing directly.
     */
    public void show(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.activityRoot);
        if (rootView != null) {
            rootView.addView(this);
        } else {
            Timber.w("COULD NOT GET AN ACTIVITY ROOT FOR TUTORIAL VIEW");
        }
        isShowingTutorial = true;
    }

    /**
     * Fades in from transparent over 500 ms while the message slides in.
     */
    protected void show() {
        setAlpha(0);
        animate().alpha(1).setDuration(500).start();
        showMessage();
    }

    public void showNow() {
        show();
    }

    /**
     * Clears the static flag at once, then fades out over 500 ms, and only after the fade detaches
     * the view and frees the spotlight bitmap.
     */
    public void hide() {
        getViewTreeObserver().removeOnGlobalLayoutListener(spotLightLayoutListener);
        isShowingTutorial = false;
        animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TutorialView.this);
                }
                if (spotlight != null) {
                    spotlight.destroy();
                }
                // animate() returns the same animator each time for this view, so the listener is
                // cleared to keep it from firing on later animations.
                animate().setListener(null);
            }
        }).start();
    }

    /**
     * Slides the bubble in from the side with less room beside it, unless it is forced from the
     * left. With a width of 1080 and the container spanning 600 to 1000, 80 < 600, so it starts at
     * x 1080 and moves to 600; otherwise it starts one width left of 0 and moves to 0.
     */
    protected void showMessage() {
        Rect rect = new Rect();
        messageContainer.getGlobalVisibleRect(rect);
        int target = 0;
        if (!forceShowMessageFromLeft && getWidth() - rect.right < rect.left) {
            //fit it to the right side
            messageContainer.setX(getWidth());
            target = rect.left;
        } else {
            //fit it to the left side
            messageContainer.setX(-rect.width());
        }

        messageContainer.clearAnimation();
        messageContainer.animate().x(target).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();
    }

    /**
     * Slides the bubble off the nearer edge: if its right edge is past mid-width it moves from the
     * right edge out to x = width, otherwise from 0 to minus its width.
     */
    protected void hideMessage() {
        Rect rect = new Rect();
        messageContainer.getGlobalVisibleRect(rect);
        int target = 0;
        if (rect.right > getWidth() / 2) {
            //fit it to the right side
            messageContainer.setX(getWidth() - rect.width());
            target = getWidth();
        } else {
            //fit it to the left side
            messageContainer.setX(0);
            target = -rect.width();
        }
        messageContainer.clearAnimation();
        messageContainer.animate().x(target).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    /**
     * Resource strings go through processMessage for bold markup, while the CharSequence overload
     * sets the text as is.
     */
    public void setMessage(int stringId) {
        setMessage(processMessage(getResources().getString(stringId)));
    }

    /**
     * Text inside double braces becomes bold and the braces are dropped. "Tap {{here}} now" splits
     * into "Tap " and "here}} now", then into "here" and " now", giving "Tap here now" with "here"
     * bold. Null or empty input returns null.
     */
    protected CharSequence processMessage(String message) {
        SpannableStringBuilder sb = null;
        if (!TextUtils.isEmpty(message)) {
            sb = new SpannableStringBuilder();
            String[] startSplit = message.split("\\{\\{");
            for (String s : startSplit) {
                if (s.contains("}}")) {
                    String[] splits = s.split("\\}\\}");
                    for (int j = 0; j < splits.length; j++) {
                        if (j == 0) {
                            //This is special, it be the bold one, style it as such
                            sb.append(splits[j]);
                            // The span covers only the text just appended, ending at the builder's
                            // current length.
                            sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - splits[j].length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            //This is the regular one
                            sb.append(splits[j]);
                        }
                    }
                } else {
                    sb.append(s);
                }
            }
        }
        return sb;
    }

    /**
     * Called once, by the first sized layout: it marks layout as done under the lock, draws a
     * spotlight set earlier, then fades the overlay in.
     */
    protected void onFirstLayout() {
        synchronized (this) {
            hasLaidOut = true;

            if (spotlight != null) {
                spotlight.draw();
                onSpotlightPlaced();
            }
        }
        show();
    }

    /**
     * Current hole, or null; spotlight calls replace it and hide frees it.
     */
    Spotlight spotlight = null;
    /**
     * Arrow last made visible by onSpotlightPlaced; stopAnimations acts on it.
     */
    View currentArrow = null;

    @InjectView(R.id.upArrow)
    @Optional
    View upArrow;

    @InjectView(R.id.downArrow)
    @Optional
    View downArrow;

    @InjectView(R.id.container)
    @Optional
    View container;

    @InjectView(R.id.messageContainer)
    View messageContainer;

    @InjectView(R.id.messageText)
    TextView messageText;

    @InjectView(R.id.background)
    View background;

    private OnTouchListener spotlightTouchListener;
    /**
     * Guarded by the instance lock; it becomes true once onFirstLayout has run, after which
     * spotlight calls draw immediately.
     */
    boolean hasLaidOut = false;
    boolean forceShowMessageFromLeft = false;
    boolean showArrow = false;
    /**
     * Tracks bus registration so register and unregister calls stay paired across attach and
     * detach.
     */
    private boolean busRegistered = false;
    /**
     * Container margins as the layout gave them, captured on first placement; null until then.
     */
    private Integer baseTopMargin = null;
    private Integer baseBottomMargin = null;

    public enum MessageType {PRIMARY, SECONDARY}

    public enum MessageAlign {LEFT, RIGHT}


    private void stopAnimations() {
        if (currentArrow != null) {
            // The listener is cleared before cancelling, so the cancelled animation's end callback
            // can't start the next bob.
            currentArrow.animate().setListener(null).cancel();
        }
    }

    @Subscribe
    public void onResume(AppEvents.OnResume resume) {
        if (currentArrow != null) {
        }
    }

    @Subscribe
    public void OnPause(AppEvents.OnPause pause) {
        stopAnimations();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init registers during construction, so this only registers again after a detach has
        // unregistered.
        if (!busRegistered) {
            Utils.Bus().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the arrow's motion and leaves the bus when the overlay leaves the window.
        stopAnimations();
        if (busRegistered) {
            Utils.Bus().unregister(this);
            busRegistered = false;
        }
    }
}
