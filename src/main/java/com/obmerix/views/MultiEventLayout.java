/*
 * Relative layout that sends each touch event to one target child and then to its other children,
 * instead of only to the child under the finger. The target id comes from the layout's first
 * styleable attribute and is resolved after inflation. Once the finger moves past the touch slop
 * from its down point, the target gets the rest of the gesture as cancel while the other children
 * still get the real actions. An up event ending above the target's bottom edge is sent as cancel
 * to the other children.
 */
package com.obmerix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.obmerix.R;

public class MultiEventLayout extends RelativeLayout {

    /**
     * System touch slop in pixels; a move farther than this from the down point counts as a drag.
     */
    private int mTouchSlop;

    View targetView;
    /**
     * Set on a drag and cleared only by the next down event, so it lasts for the whole gesture.
     */
    boolean canceled = false;
    float startX = 0;
    float startY = 0;
    private int targetId;

    public MultiEventLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public MultiEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MultiEventLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int defStyle) {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiEventLayout, defStyle, 0);
        // Index 0 is the first attribute of the MultiEventLayout styleable; 0 is returned when it
        // is absent.
        targetId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // dispatchTouchEvent uses targetView on every event, so a child with targetId must exist
        // after inflation.
        targetView = findViewById(targetId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int rawAction = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            canceled = false;
        }
        else if (action == MotionEvent.ACTION_MOVE) {
            float deltaX = startX - event.getX();
            float deltaY = startY - event.getY();
            float distance2 = deltaX*deltaX + deltaY*deltaY;
            // Squared distances avoid a square root. E.g. slop 8 gives 64; a move of 6 by 6 gives
            // 72, which cancels.
            if (distance2 > mTouchSlop*mTouchSlop) {
                canceled = true;
            }
        }

        if (canceled) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }

        int childrenCount = getChildCount();

        View v;

        v = targetView;
        // Only the child's top is subtracted, moving the event into its vertical coordinates; the
        // offset is undone right after so later children see the original position.
        event.offsetLocation(0, -v.getY());
        boolean headerHandled = v.dispatchTouchEvent(event);
        event.offsetLocation(0, v.getY());

        // getY here is back in this layout's coordinates and is compared with the target's bottom
        // edge.
        if (action == MotionEvent.ACTION_UP && !canceled && event.getY() < v.getY() + v.getHeight()) {
            // a tap inside the target view is cancelled for the other children
            event.setAction(MotionEvent.ACTION_CANCEL);
        } else {
            // Restores the original action, so a cancel set for the target does not reach the
            // other children.
            event.setAction(rawAction);
        }

        boolean handled = false;

        // Children are tried in index order, skipping the target, and dispatch stops after the
        // first one that handles the event.
        for (int i = 0; i < childrenCount; i++) {
            v = getChildAt(i);
            if (!handled && v != targetView) {
                event.offsetLocation(0, -v.getY());
                if (handled || v.dispatchTouchEvent(event)) {
                    handled = true;
                }
                event.offsetLocation(0, v.getY());
            }
        }

        // The event counts as handled if the target or any other child took it.
        return headerHandled || handled;
    }

}
