// Stand-in for the recyclerview-animators library's fade animator (support-library API), which no
// registry serves: added items fade in from transparent, removed items fade out.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;

public class FadeInAnimator extends BaseItemAnimator {

    @Override
    protected void animateRemoveImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
        mRemoveAnimations.add(holder);
    }

    @Override
    protected void preAnimateAdd(ViewHolder holder) {
        super.preAnimateAdd(holder);
        holder.itemView.setAlpha(0);
    }

    @Override
    protected void animateAddImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(1)
                .setDuration(getAddDuration())
                .setListener(new DefaultAddVpaListener(holder))
                .start();
        mAddAnimations.add(holder);
    }
}
