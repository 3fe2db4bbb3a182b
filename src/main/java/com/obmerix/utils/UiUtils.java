/*
 * Small UI helpers: a main-thread check for debuggable builds, a popup menu wired to a view's
 * clicks, and a dismiss call that tolerates null or detached progress dialogs.
 */
package com.obmerix.utils;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.obmerix.app.KifiApplication;

import timber.log.Timber;

public class UiUtils {
    public static void assertUiThread() {
        // The check runs only when KifiApplication.isDebuggable is set; in other builds the call
        // does nothing.
        if (KifiApplication.isDebuggable && Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("refreshThread should only be called on the UI Thread!");
        }
    }

    /**
     * Returns null and sets no listeners when the view is null. Otherwise it inflates menuId into
     * a popup anchored to the view and replaces the view's click listener, and on KitKat or later
     * its touch listener too. It returns the popup.
     */
    public static PopupMenu setMenuOptionsForView(final int menuId, final PopupMenu.OnMenuItemClickListener menuItemClickListener, View view) {
        PopupMenu popup = null;
        if (view != null) {
            // The constructor taking a gravity argument and the drag-to-open listener are
            // available only from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popup = new PopupMenu(view.getContext(), view, Gravity.TOP | Gravity.NO_GRAVITY);
            } else {
                popup = new PopupMenu(view.getContext(), view);
            }
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(menuItemClickListener);
            inflater.inflate(menuId, popup.getMenu());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //noinspection ResourceType
                view.setOnTouchListener(popup.getDragToOpenListener());
            }

            final PopupMenu popupMenu = popup;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });
        }

        return popup;
    }

    /**
     * A null dialog (NullPointerException) and one whose window is no longer attached
     * (IllegalArgumentException) are both logged at debug level instead of thrown.
     */
    public static void tryDialogDismiss(ProgressDialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.d("Dialog not attached for some reason", e);
        } catch (NullPointerException e) {
            Timber.d("Dialog is null", e);
        }
    }

}
