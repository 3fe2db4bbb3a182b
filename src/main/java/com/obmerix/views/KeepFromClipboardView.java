/*
 * Offers to save a URL found on the clipboard through a bar that slides up from the bottom. After
 * the first layout the bar is pushed down by its own height; update scans plain-text clipboard
 * content for URLs not already recorded in storage and remembers one. maybeShow or setShouldShow
 * then slide the bar up when showing is allowed and a URL was found. Showing records the URL in a
 * stored list capped at 100 entries so the same link is not offered again, and hides the bar after
 * five seconds unless it is closed or kept first. The keep button passes the URL to the registered
 * listener.
 */
package com.obmerix.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.storage.UserStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class KeepFromClipboardView extends RelativeLayout {

    /**
     * Upper bound on stored recent clipboard URLs; addClipToStorage drops the oldest before adding
     * once the list is this long.
     */
    private static final int CLIP_CACHE_COUNT = 100;

    @InjectView(R.id.url)
    TextView urlText;

    private Handler dismissHandler;
    private KeepFromClipboardViewListener listener = null;

    private boolean shouldShow = true;
    /**
     * The URL currently offered; it stays null until update finds an unseen URL, and hide resets
     * it.
     */
    private String clipUrl = null;

    /**
     * Guards show and hide so repeated calls do not stack animations or run the storage step
     * twice.
     */
    private boolean isShowing = false;

    public KeepFromClipboardView(Context context) {
        super(context);
        init(null, 0);
    }

    public KeepFromClipboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public KeepFromClipboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_keep_from_clipboard, this);
        ButterKnife.inject(this);

        // Waits for the first layout with a real height, then moves the bar down by that height so
        // it starts out of view; the listener removes itself so this happens only once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setTranslationY(getHeight());
                }
            }
        });

        // Consuming every touch keeps taps on the bar from reaching the views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // just consume the touch events
            }
        });

        dismissHandler = new Handler();
    }

    public void update() {
        if (!isInEditMode()) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item clip = clipboard.getPrimaryClip().getItemAt(0);
                if (clip.getText() != null) {
                    String[] parts = clip.getText().toString().split("\\s+");
                    for (String item: parts) {
                        try {
                            URL url = new URL(item);
                            String urlStr = url.toString();
                            ArrayList<String> lastClips = UserStorage.get(getContext()).getArrayList("LAST_CLIPBOARD_URLS", String.class);
                            if (!lastClips.contains(urlStr)) {
                                clipUrl = urlStr;
                                urlText.setText(clipUrl);
                            }
                        } catch (MalformedURLException e) {
                            // not a URL, skip it
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the bar only when showing is allowed and a URL is waiting.
     */
    public void maybeShow() {
        if (shouldShow && clipUrl != null) {
            show();
        }
    }

    /**
     * Re-checks right away, so allowing the bar again can show a URL found earlier.
     */
    public void setShouldShow(boolean show) {
        shouldShow = show;
        maybeShow();
    }

    public void setKeepFromClipboardListener(KeepFromClipboardViewListener listener) {
        this.listener = listener;
    }

    public static interface KeepFromClipboardViewListener {
        public void onKeepClicked(String clipUrl);
    }

    /**
     * Keeps the list at no more than CLIP_CACHE_COUNT entries: with 100 stored, the oldest at
     * index 0 is removed before the new URL is appended, leaving 100.
     */
    public static void addClipToStorage(Context c, String clipUrl) {
        ArrayList<String> lastClips = UserStorage.get(c).getArrayList("LAST_CLIPBOARD_URLS", String.class);
        if (lastClips.size() == CLIP_CACHE_COUNT) {
            lastClips.remove(0);
        }
        lastClips.add(clipUrl);
        UserStorage.get(c).putArrayList("LAST_CLIPBOARD_URLS", lastClips);
    }

    /**
     * Stores the URL before animating, so a later update will not offer it again. If the bar has
     * no height yet, the slide and the dismiss timer wait for the first layout with a non-zero
     * height.
     */
    private void show() {
        if (!isShowing) {
            isShowing = true;
            addClipToStorage(getContext(), clipUrl);
            final Runnable animate = new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    // Slides up by exactly its height, undoing the offset set after the first
                    // layout.
                    animate().translationYBy(-getHeight()).setDuration(400).setListener(null).start();
                }
            };
            if (getHeight() > 0) {
                animate.run();
                queueDismiss();
            } else {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getHeight() > 0) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            animate.run();
                            queueDismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the bar 5000 ms after it appears; if it was already closed by then, hide does nothing
     * because isShowing is false.
     */
    private void queueDismiss() {
        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 5000);
    }

    /**
     * Slides the bar back down by its height and makes it INVISIBLE only once the animation ends.
     * Clearing clipUrl means maybeShow will not show the bar again until update finds a new URL.
     */
    private void hide() {
        if (isShowing) {
            isShowing = false;
            clipUrl = null;

            animate()
                    .translationYBy(getHeight())
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            setVisibility(INVISIBLE);
                        }
                    }).start();
        }
    }

    @OnClick(R.id.close)
    void onCloseClicked() {
        hide();
    }

    /**
     * The URL is passed to the listener before hide clears it; without a listener the bar just
     * closes.
     */
    @OnClick(R.id.keep)
    void onKeepClicked() {
        if (listener != null) {
            listener.onKeepClicked(clipUrl);
        }
        hide();
    }
}
