package com.obmerix.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.squareup.otto.Bus;
import com.squareup.otto.KifiBus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared across the app: the event buses, unit conversion, view and keyboard
 * helpers, dialogs, text formatting and address book lookups.
 */
public class Utils {

    private static Bus bus;
    private static Bus webSocketBus;
    private static Bus unbufferedBus;

    /**
     * Replaying bus whose posts from other threads (the websocket reader, background loads) are
     * handed to the main thread, so subscribers always run on the UI thread.
     */
    private static class MainThreadBus extends KifiBus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }

    public interface YesNoDialogListener {
        void onYes();
        void onNo();
    }

    /**
     * Creates the buses. Each getter also creates its bus on first use, so calling this twice is
     * harmless.
     */
    public static synchronized void Init() {
        Bus();
        webSocketBus();
        unbufferedBus();
    }

    public static synchronized Bus Bus() {
        if (bus == null) {
            bus = new MainThreadBus();
        }
        return bus;
    }

    public static synchronized Bus webSocketBus() {
        if (webSocketBus == null) {
            webSocketBus = new MainThreadBus();
        }
        return webSocketBus;
    }

    /**
     * A plain bus: events reach only subscribers registered at the time of the post.
     */
    public static synchronized Bus unbufferedBus() {
        if (unbufferedBus == null) {
            unbufferedBus = new Bus(ThreadEnforcer.ANY);
        }
        return unbufferedBus;
    }

    public static int convertDip2Pixels(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    public static int convertPixels2Dip(Context context, int pixels) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Makes the view visible and fades it in. A view already fully shown is left as is.
     */
    public static void showView(View view) {
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1).setDuration(250);
    }

    /**
     * Fades the view out and then sets it GONE.
     */
    public static void hideView(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1);
            }
        });
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Point getDeviceSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static NumberFormat getNumberFormat() {
        return NumberFormat.getIntegerInstance(Locale.US);
    }

    /**
     * Server dates are ISO 8601 in UTC with milliseconds, e.g. "2015-03-10T21:38:11.123Z".
     */
    public static DateFormat DateFormatter() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String plural(int count, String singular, String plural) {
        return getNumberFormat().format(count) + " " + (count == 1 ? singular : plural);
    }

    public static String getKeepAndFollowerString(int numKeeps, int numFollowers) {
        return plural(numKeeps, "keep", "keeps") + " · " + plural(numFollowers, "follower", "followers");
    }

    public static String getLibraryAndKeepString(int numLibraries, int numKeeps) {
        return plural(numLibraries, "library", "libraries") + " · " + plural(numKeeps, "keep", "keeps");
    }

    /**
     * Joins the non-empty parts with a space, so a missing last name gives just the first name.
     */
    public static String getFullnameString(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.length() == 0) return last;
        if (last.length() == 0) return first;
        return first + " " + last;
    }

    /**
     * Picks the same element of the list for the same key every time. A null key picks the first.
     */
    public static <T> T getElementForObject(List<T> list, Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return list.get((hash & 0x7fffffff) % list.size());
    }

    /**
     * Short age label: "now", "5m", "3h", "2d", "4w".
     */
    public static String TimeStr(long millisAgo) {
        long minutes = Math.max(0, millisAgo) / 60000;
        if (minutes < 1) return "now";
        if (minutes < 60) return minutes + "m";
        long hours = minutes / 60;
        if (hours < 24) return hours + "h";
        long days = hours / 24;
        if (days < 7) return days + "d";
        return (days / 7) + "w";
    }

    /**
     * Long age label: "just now", "5 minutes ago", "1 day ago", "3 months ago".
     */
    public static String TimeAgo(long millisAgo) {
        long minutes = Math.max(0, millisAgo) / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return plural((int) minutes, "minute", "minutes") + " ago";
        long hours = minutes / 60;
        if (hours < 24) return plural((int) hours, "hour", "hours") + " ago";
        long days = hours / 24;
        if (days < 30) return plural((int) days, "day", "days") + " ago";
        if (days < 365) return plural((int) (days / 30), "month", "months") + " ago";
        return plural((int) (days / 365), "year", "years") + " ago";
    }

    /**
     * "Kept by 2 friends", "Kept by 1 friend and 3 others", "Kept by 3 others"; empty when nobody.
     */
    public static String CreateKeepersText(Context context, int friendCount, int othersCount) {
        if (friendCount > 0 && othersCount > 0) {
            return "Kept by " + plural(friendCount, "friend", "friends") + " and " + plural(othersCount, "other", "others");
        } else if (friendCount > 0) {
            return "Kept by " + plural(friendCount, "friend", "friends");
        } else if (othersCount > 0) {
            return "Kept by " + plural(othersCount, "other", "others");
        }
        return "";
    }

    /**
     * At 250 words a minute, never less than one minute; empty when the count is unknown.
     */
    public static String ReadTimeForWordCount(int wordCount) {
        if (wordCount <= 0) return "";
        return Math.max(1, Math.round(wordCount / 250f)) + " min read";
    }

    public static void OpenInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void ShowOkDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void ShowYesNoDialog(Context context, String title, String message, final YesNoDialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    /**
     * (display name, email address) for every email in the address book.
     */
    public static ArrayList<Pair<String, String>> GetEmails(Context context) {
        return queryContacts(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS);
    }

    /**
     * (display name, phone number) for every phone number in the address book.
     */
    public static ArrayList<Pair<String, String>> GetPhoneNumbers(Context context) {
        return queryContacts(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    private static ArrayList<Pair<String, String>> queryContacts(Context context, Uri uri, String valueColumn) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{nameColumn, valueColumn}, null, null, null);
        if (cursor == null) {
            return pairs;
        }
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(1);
                if (value != null) {
                    pairs.add(new Pair<>(cursor.getString(0), value));
                }
            }
        } finally {
            cursor.close();
        }
        return pairs;
    }
}
