// Stand-in for the recyclerview-animators library's slide-up animator (support-library API), which
// no registry serves: added items slide up into place from one item height below, removed items
// slide down by their height while fading out.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;

public class SlideInUpAnimator extends BaseItemAnimator {

    @Override
    protected void animateRemoveImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationY(holder.itemView.getHeight())
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
        mRemoveAnimations.add(holder);
    }

    @Override
    protected void preAnimateAdd(ViewHolder holder) {
        super.preAnimateAdd(holder);
        holder.itemView.setTranslationY(holder.itemView.getHeight());
    }

    @Override
    protected void animateAddImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .setDuration(getAddDuration())
                .setListener(new DefaultAddVpaListener(holder))
                .start();
        mAddAnimations.add(holder);
    }
}
