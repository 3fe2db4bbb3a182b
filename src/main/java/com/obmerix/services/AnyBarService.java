/*
 * Shows a bar in its own overlay window, built from a parceled AnyBar.BarInfo passed in the intent
 * extra "INFO". onHandleIntent runs on the IntentService worker thread. It adjusts the delay and
 * posts the window work to the main looper. The posted task adds an empty FrameLayout as a
 * bottom-anchored window, has the AnyBar builder show the bar inside it, and removes that
 * container when the bar reports dismissal. An intent without "INFO" is ignored.
 */
package com.obmerix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obmerix.extras.AnyBar;

import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AnyBarService extends IntentService {
    public AnyBarService() {
        super("SnackBarService");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Routes every context call the service makes through the Calligraphy wrapper, which
        // applies its configured fonts to layouts inflated from that context.
        super.attachBaseContext(new CalligraphyContextWrapper(base));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra("INFO")) {
            final AnyBar.BarInfo barInfo = Parcels.unwrap(intent.getParcelableExtra("INFO"));
            // A delay of 0 becomes a 500 ms default, and -1 means show at once (0 ms). Any other
            // value is used as given, so 2000 waits two seconds.
            if (barInfo.delay == 0) {
                barInfo.delay = 500;
            } else if (barInfo.delay == -1) {
                barInfo.delay = 0;
            }
            // Window and view calls must run on the main thread, not the worker thread that
            // onHandleIntent uses. postDelayed returns at once, so the bar can appear after the
            // service has finished handling the intent.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);

                    // Full width and content height, shown as a TYPE_PHONE overlay. NOT_FOCUSABLE
                    // and NOT_TOUCH_MODAL let key input and touches outside the bar reach whatever
                    // lies beneath.
                    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    layoutParams.gravity = Gravity.BOTTOM;

                    // The container is attached to the window first, so the bar has a parent to
                    // show into. The same container is captured by the dismiss listener below.
                    final FrameLayout container = new FrameLayout(getApplicationContext());
                    windowManager.addView(container, layoutParams);

                    AnyBar.forStyle(barInfo.style)
                            .message(barInfo.message)
                            .actionText(barInfo.actionText)
                            .icon(barInfo.iconResId)
                            .title(barInfo.title)
                            .onClickIntent(barInfo.onClickIntent)
                            .listener(new AnyBar.AnyBarListener() {
                                @Override
                                public void onDismiss(View anyBar) {
                                    super.onDismiss(anyBar);
                                    // Skips removal once the container is already detached,
                                    // because WindowManager.removeView on a view it no longer
                                    // holds throws.
                                    if (container.getParent() != null) {
                                        windowManager.removeView(container);
                                    }
                                }
                            })
                            .show(container);
                }
            }, barInfo.delay);
        }
    }
}
