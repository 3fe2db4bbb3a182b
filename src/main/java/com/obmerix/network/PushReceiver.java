/*
 * Handles push-related broadcasts by their action string: opened notifications relaunch the app
 * with the push data, dismissed ones reset the counters, and raw GCM pushes are filtered and
 * relabelled before they reach the Appboy receiver. A raw push is first gated by the user's
 * notification preference, then an ordered broadcast lets other receivers veto it. The static
 * thread set, thread count and notification count are shared by all three paths: receiving raises
 * them, and opening or dismissing resets them. Any other action goes straight to the Appboy
 * receiver.
 */
package com.obmerix.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appboy.AppboyGcmReceiver;
import com.appboy.AppboyNotificationUtils;
import com.facebook.internal.BundleJSONConverter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmerix.activities.welcome.SplashActivity;
import com.obmerix.storage.UserStorage;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    //static fields so subsequent push notifications have access to their counts
    private static int currentThreadCount = 0;
    /**
     * notificationCount drives the "N New … Message(s)" title, and currentThreadCount counts the
     * distinct ids held in threadIds; both return to zero when a notification is dismissed or
     * opened.
     */
    private static int notificationCount = 0;
    private static Set<String> threadIds = new HashSet<String>();

    private AppboyGcmReceiver appboyGcmReceiver;

    /**
     * Actions this receiver matches by exact string; RECEIVED is accepted and deliberately
     * ignored.
     */
    private static final String ACTION_PUSH_RECEIVED = "com.obmerix.intent.APPBOY_PUSH_RECEIVED";
    private static final String ACTION_NOTIFICATION_OPENED = "com.obmerix.intent.APPBOY_NOTIFICATION_OPENED";
    private static final String ACTION_NOTIFICATION_DELETED = "com.obmerix.intent.APPBOY_NOTIFICATION_DELETED";

    public PushReceiver() {
        super();
        appboyGcmReceiver = new AppboyGcmReceiver();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handlePushOpened(context, intent);
        } else if(ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            //DONT HAVE TO DO ANYTHING
        } else if (ACTION_NOTIFICATION_DELETED.equals(intent.getAction())) {
            //handling when a notification is dismissed
            handlePushDeleted(context, intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // Every raw GCM push gets extra "n" set to "1" before it is filtered and possibly
            // handed to the Appboy receiver.
            intent.putExtra("n", "1");
            handlePushReceived(context, intent);
        } else {
            // handle like normal
            appboyGcmReceiver.onReceive(context, intent);
        }
    }

    /**
     * Dismissing a notification forgets every counted push, so the next push starts again at a
     * count of 1.
     */
    private void handlePushDeleted(Context context, Intent intent) {
        currentThreadCount = 0;
        notificationCount = 0;
        threadIds.clear();
    }

    private void handlePushReceived(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // need to check if notifications preference is on; like Settings, a missing key means on
            boolean show = UserStorage.get(context).getBoolean("com.obmerix.PUSH_NOTIFICATIONS_ON", true);
            // Nothing is shown when the preference is off or the push carries no "extra" JSON
            // string.
            if(show && intent.hasExtra("extra")) {
                String extraJsonStr = intent.getStringExtra("extra");
                JsonParser parser = new JsonParser();
                JsonElement elem = parser.parse(extraJsonStr);
                JsonObject extraJson = new JsonObject();
                if(elem != null) {
                    extraJson = elem.getAsJsonObject();
                }
                // A thread is counted once however many pushes name it: pushes with ids "a", "a",
                // "b" leave currentThreadCount at 2.
                String threadId = null;
                if(extraJson.has("id")) {
                    threadId = extraJson.get("id").getAsString();
                    if(!threadIds.contains(threadId)) {
                        currentThreadCount++;
                        threadIds.add(threadId);
                    }
                }

                // also need to check if the user is NOT currently looking at a thread we are about to ping thread
                Intent orderedBroadcastIntent = new Intent("com.obmerix.SHOULD_SHOW_NOTIFICATION_CHECK");
                if (!TextUtils.isEmpty(threadId)) {
                    orderedBroadcastIntent.putExtra("com.obmerix.THREAD_ID", threadId);
                }
                // Ordered delivery lets any receiver of the check action put
                // SHOULD_SHOW_NOTIFICATION=false in the result extras; the anonymous receiver runs
                // last and sees the combined result. It refers to the original push intent, not
                // the check intent it is passed.
                context.sendOrderedBroadcast(orderedBroadcastIntent, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent orderedIntent) {
                        // At this point we have collected the results of all receivers
                        // and can check for a resultCode and resultExtra for each one, if we so desire
                        Bundle results = getResultExtras(true);
                        // No receiver answering, or none setting the key, means the notification
                        // is shown; getResultExtras(true) supplies an empty bundle instead of
                        // null.
                        boolean shouldShowNotification = results.getBoolean("com.obmerix.SHOULD_SHOW_NOTIFICATION", true);
                        if (shouldShowNotification) {
                            if (AppboyNotificationUtils.isAppboyPushMessage(intent)) {
                                // The count rises only for pushes actually shown: the first gives
                                // 1 and title "1 New … Message", the second 2 and "2 New …
                                // Messages".
                                intent.putExtra("_count_", ++notificationCount);
                                int count = notificationCount;
                                intent.putExtra("t", count + " New Kifi Message" + ((count > 1)? "s" : ""));
                                appboyGcmReceiver.onReceive(context, intent);
                            }
                        }
                    }
                }, null, Activity.RESULT_OK, null, null);

            }
        } else {
            intent.putExtra("_count_", ++notificationCount);
            appboyGcmReceiver.onReceive(context, intent);
        }

    }

    private void handlePushOpened(Context context, Intent intent) {
        // Only an opened notification with a non-empty title "t" and an "extra" bundle relaunches
        // the app; anything else is ignored and leaves the counters as they are.
        String myTitle = intent.getExtras().getString("t");
        intent.getExtras().getString("a");
        if(!TextUtils.isEmpty(myTitle) && intent.hasExtra("extra")) {
            notificationCount = 0;
            Bundle extras = intent.getBundleExtra("extra");
            String threadId = extras.getString("id");
            // A push naming a thread but no type is treated as type "m", so the check below always
            // passes when an id is present.
            if(!TextUtils.isEmpty(threadId) && !extras.containsKey("t")) {
                extras.putString("t", "m");
            }
            // the already extracted type and id is contained from the API
            if(extras.containsKey("t") && extras.containsKey("id")) {
                // The opened screen is told how many distinct threads were pending before the
                // counts are cleared on the next lines.
                extras.putInt("CURRENT_THREAD_COUNT", currentThreadCount);
            }
            currentThreadCount = 0;
            threadIds.clear();
            JSONObject fullJson = null;
            try {
                fullJson = BundleJSONConverter.convertToJSON(extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When conversion succeeds and has a type, the separate extras are replaced by one
            // JSON string under FULL_PUSH_DATA; if conversion fails, the raw extras are passed on.
            if(fullJson != null && fullJson.has("t")) {
                extras.clear();
                extras.putString("FULL_PUSH_DATA", fullJson.toString());
            }
            Intent launchIntent = new Intent(context, SplashActivity.class);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
            // drops the existing task so SplashActivity starts fresh.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.putExtras(extras);
            context.startActivity(launchIntent);
        }
    }

}
