/*
 * Holds the card dimensions used to size feed cards, cached in a static field and persisted in
 * AppStorage under the key FEED_SIZE_INFO. Update replaces both the cached and the stored copy.
 * Get loads lazily from storage on first use and falls back to a new instance whose fields are all
 * 0. The two UpdateCardSize forms apply these sizes as centred FrameLayout params to the child
 * with id cardLayout, either at the stored size or scaled to a given height.
 */
package com.obmerix.extras;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmerix.R;
import com.obmerix.storage.AppStorage;

import org.parceler.Parcel;

@Parcel
public class FeedSizeInfo {

    public int cardWidth;
    public int keepImageHeight;

    public int cardHeight;

    /**
     * Process-wide cache; null means nothing has been loaded or set yet.
     */
    private static FeedSizeInfo feedSizeInfo = null;

    public static void Update(Context context, FeedSizeInfo prefs) {
        feedSizeInfo = prefs;
        AppStorage.get(context).put("FEED_SIZE_INFO", prefs);
    }

    private static FeedSizeInfo Get(Context context) {
        if (feedSizeInfo == null) {
            feedSizeInfo = AppStorage.get(context).get("FEED_SIZE_INFO", FeedSizeInfo.class);
            if (feedSizeInfo == null) {
                feedSizeInfo = new FeedSizeInfo();
            }
        }
        return feedSizeInfo;
    }

    /**
     * With fixedHeight false, only the width comes from the stored info and the height wraps its
     * content.
     */
    public static void UpdateCardSize(View cardContainer, boolean fixedHeight) {
        View cardLayout = cardContainer.findViewById(R.id.cardLayout);
        FeedSizeInfo sizeInfo = Get(cardContainer.getContext());

        // A container without a cardLayout child is left unchanged, though the size info is still
        // loaded.
        if (cardLayout != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    sizeInfo.cardWidth,
                    fixedHeight ? sizeInfo.cardHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            cardLayout.setLayoutParams(layoutParams);
        }
    }

    public static void UpdateCardSize(View cardContainer, int fixedHeight) {
        View cardLayout = cardContainer.findViewById(R.id.cardLayout);
        FeedSizeInfo sizeInfo = Get(cardContainer.getContext());

        // scale down cardWidth to prefered fixedHeight:
        if (cardLayout != null) {
            // The width is scaled by the same factor as the height to keep the card's aspect. A
            // stored size of 300x400 with fixedHeight 200 gives a factor of 0.5 and a width of
            // 150, truncated to int.
            float factor = (float) fixedHeight / (float) sizeInfo.cardHeight;
            int width = (int) (sizeInfo.cardWidth * factor);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, fixedHeight);
            layoutParams.gravity = Gravity.CENTER;
            cardLayout.setLayoutParams(layoutParams);
        }
    }
}
