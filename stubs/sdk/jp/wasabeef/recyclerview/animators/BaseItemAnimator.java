// Stand-in for the recyclerview-animators library's base item animator (support-library API),
// which no registry serves. Adds and removes are queued and played by the subclass's
// animateAddImpl / animateRemoveImpl in runPendingAnimations; the subclass tracks each started
// animation in mAddAnimations / mRemoveAnimations and finishes it through DefaultAddVpaListener /
// DefaultRemoveVpaListener. Moves and changes are not animated: they finish at once.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseItemAnimator extends SimpleItemAnimator {

    private ArrayList<ViewHolder> mPendingRemovals = new ArrayList<ViewHolder>();
    private ArrayList<ViewHolder> mPendingAdditions = new ArrayList<ViewHolder>();

    protected ArrayList<ViewHolder> mAddAnimations = new ArrayList<ViewHolder>();
    protected ArrayList<ViewHolder> mRemoveAnimations = new ArrayList<ViewHolder>();

    protected abstract void animateRemoveImpl(ViewHolder holder);

    protected abstract void animateAddImpl(ViewHolder holder);

    /**
     * Puts an added view in its starting state before it is shown. The base resets what an earlier
     * animation may have left on a recycled view; subclasses then set their own starting values.
     */
    protected void preAnimateAdd(ViewHolder holder) {
        clear(holder.itemView);
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        preAnimateAdd(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The library animates a move by translating the view from its old position to its new
        // one. This stub reports the move finished at once and returns false, so nothing is queued
        // for runPendingAnimations.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        if (mPendingRemovals.isEmpty() && mPendingAdditions.isEmpty()) {
            return;
        }
        ArrayList<ViewHolder> removals = new ArrayList<ViewHolder>(mPendingRemovals);
        mPendingRemovals.clear();
        for (ViewHolder holder : removals) {
            animateRemoveImpl(holder);
        }
        // Additions start in the same pass as removals, unlike the library, which posts them with
        // a delay so they begin after removals, moves and changes have had time to run.
        ArrayList<ViewHolder> additions = new ArrayList<ViewHolder>(mPendingAdditions);
        mPendingAdditions.clear();
        for (ViewHolder holder : additions) {
            animateAddImpl(holder);
        }
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        View view = holder.itemView;
        // Cancelling runs the listener, which dispatches the finish of a running animation.
        ViewCompat.animate(view).cancel();
        if (mPendingRemovals.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (ViewHolder holder : new ArrayList<ViewHolder>(mPendingRemovals)) {
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        mPendingRemovals.clear();
        for (ViewHolder holder : new ArrayList<ViewHolder>(mPendingAdditions)) {
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        mPendingAdditions.clear();
        for (ViewHolder holder : new ArrayList<ViewHolder>(mRemoveAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (ViewHolder holder : new ArrayList<ViewHolder>(mAddAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        mRemoveAnimations.clear();
        mAddAnimations.clear();
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty()
                || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty()
                || !mAddAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void clear(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {

        private final ViewHolder mViewHolder;

        public DefaultAddVpaListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mViewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            dispatchAddFinished(mViewHolder);
            mAddAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }

    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {

        private final ViewHolder mViewHolder;

        public DefaultRemoveVpaListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mViewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // The removed view goes back to the pool, so whatever the animation changed is reset.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            dispatchRemoveFinished(mViewHolder);
            mRemoveAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }
}
