/*
 * Vertical list that, with single scroll on, snaps to a whole item after each gesture.
 * dispatchTouchEvent records the start Y on down and feeds moves into a VelocityTracker. On up it
 * uses distance, velocity and where the first or second child sits against mid-height to smooth
 * scroll to the first or last visible position. Every constructor installs a LinearLayoutManager,
 * which the position helpers and the parent's scroll listener cast to.
 */
package lib.core.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class CoreSingleScrollLinearRecyclerView extends CoreRecyclerView{

    private boolean mSingleScroll = true;
    private VelocityTracker mVelocity = null;
    /**
     * Measured in pixels per 10 ms because of computeCurrentVelocity(10), so 2.0 is 200 pixels per
     * second.
     */
    private final float mEscapeVelocity = 2.0f;
    /**
     * Vertical pixels a gesture must move to count as a swipe rather than a tap.
     */
    private final int mMinDistanceMoved = 20;
    private float mStartY = 0.f;

    public CoreSingleScrollLinearRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public CoreSingleScrollLinearRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public CoreSingleScrollLinearRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    private int getFirstVisiblePosition() {
        return ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
    }
    private int getLastVisiblePosition() {
        return ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
    }

    public void setSingleScroll(boolean singleScroll) {
        this.mSingleScroll = singleScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent aMotionEvent) {
        int maskedAction = aMotionEvent.getActionMasked();
        int action = aMotionEvent.getAction();

        // The start Y is read from the last pointer index, so a second finger restarts the
        // measurement.
        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
            if (mSingleScroll && mVelocity == null) {
                mVelocity = VelocityTracker.obtain();
            }
            //Save the current Y value when the touch happens to check this against when the touch ends during ACTION_UP and we handler the decision logic.
            mStartY = aMotionEvent.getY(aMotionEvent.getPointerCount()-1);

            return super.dispatchTouchEvent(aMotionEvent);

        } else if (mSingleScroll && action == MotionEvent.ACTION_UP){

            float distanceMoved = Math.abs(aMotionEvent.getY(aMotionEvent.getPointerCount()-1) - mStartY);

            int totalCount = getAdapter().getItemCount();
            int lastCompletelyVisibleItemPosition = ((LinearLayoutManager)getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // Example: with 10 items and position 9 fully visible, snapping is skipped and the
            // list is held at that last item.
            boolean atLastItem = (lastCompletelyVisibleItemPosition  == totalCount - 1);

            if (atLastItem) {
                scrollToPosition(lastCompletelyVisibleItemPosition);

                return super.dispatchTouchEvent(aMotionEvent);
            } else if (mVelocity != null) {

                // Above 20 px the gesture is judged by velocity; shorter moves snap by the first
                // child alone.
                if (Math.abs(aMotionEvent.getY(aMotionEvent.getPointerCount()-1) - mStartY) > mMinDistanceMoved) {
                    mVelocity.computeCurrentVelocity(10);

                    float yVelocity = mVelocity.getYVelocity();

                    // If the direction is downwards
                    if (aMotionEvent.getY(aMotionEvent.getPointerCount()-1) > mStartY) {

                        // A fast downward fling goes back to the first visible item.
                        if (yVelocity > mEscapeVelocity) {
                            super.dispatchTouchEvent(aMotionEvent);
                            smoothScrollToPosition(getFirstVisiblePosition());
                            return true;
                        } else {
                            // Slow downward drag: if the first child's bottom is at or below
                            // mid-height (for example 600 of 1000) it is mostly shown and is
                            // snapped to; otherwise the last visible item is.
                            View view = getChildAt(0);
                            if (view != null) {
                                super.dispatchTouchEvent(aMotionEvent);
                                if (view.getBottom() >= (getHeight() / 2))
                                    smoothScrollToPosition(getFirstVisiblePosition());
                                else
                                    smoothScrollToPosition(getLastVisiblePosition());

                                return true;
                            }
                        }
                    } else {
                        // Upward motion gives negative velocity, hence the negated threshold.
                        if (yVelocity < -mEscapeVelocity) {
                            super.dispatchTouchEvent(aMotionEvent);
                            smoothScrollToPosition(getLastVisiblePosition());
                            return true;
                        } else {
                            // Slow upward drag: if the second child's top has reached mid-height
                            // or above, the list advances to the last visible item.
                            View view = getChildAt(1);
                            if (view != null) {
                                super.dispatchTouchEvent(aMotionEvent);
                                if (view.getTop() <= getHeight()/2)
                                    smoothScrollToPosition(getLastVisiblePosition());
                                else
                                    smoothScrollToPosition(getFirstVisiblePosition());

                                return true;
                            }
                        }
                    }
                } else {
                    // Short move: the same mid-height test on the first child decides the snap.
                    View view = getChildAt(0);
                    if (view != null) {

                        super.dispatchTouchEvent(aMotionEvent);
                        if (view.getBottom() >= getHeight()/2)
                            smoothScrollToPosition(getFirstVisiblePosition());
                        else
                            smoothScrollToPosition(getLastVisiblePosition());

                        return true;
                    }

                }
                // Only reached when no child view existed for the chosen test.
                mVelocity.recycle();
            }
            // Cleared so the next gesture starts a fresh tracker.
            mVelocity = null;

            if (!mSingleScroll) {
                return super.dispatchTouchEvent(aMotionEvent);

            } else if (Math.abs(aMotionEvent.getY(aMotionEvent.getPointerCount()-1) - mStartY) > mMinDistanceMoved) {
                return super.dispatchTouchEvent(aMotionEvent);
            }
        }

        // Move events, and an up event of at most 20 px that did not snap, reach here; a missing
        // tracker is obtained and the start Y reset before the event is recorded.
        if (mSingleScroll) {
            if (mVelocity == null) {
                mVelocity = VelocityTracker.obtain();
                mStartY = aMotionEvent.getY(aMotionEvent.getPointerCount()-1);
            }
            mVelocity.addMovement(aMotionEvent);
        }
        return super.dispatchTouchEvent(aMotionEvent);
    }
}
