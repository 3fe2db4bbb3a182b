// Stand-in for the messaging SDK's Appboy 1.x GCM receiver, which no registry serves. It shows a
// display push as a notification and reports it through the broadcasts the app listens for, whose
// actions are built from the package name: <package>.intent.APPBOY_PUSH_RECEIVED when shown,
// <package>.intent.APPBOY_NOTIFICATION_OPENED when tapped and
// <package>.intent.APPBOY_NOTIFICATION_DELETED when dismissed. The tap broadcast carries the title
// "t", the alert "a" and the push's "extra" JSON as a Bundle, which the app's receiver turns into
// the launch of the app. Other intents (GCM registration) need nothing here: there is no
// messaging server to register with.
package com.appboy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppboyGcmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "appboy_push";
    private static final int NOTIFICATION_ID = 1;
    private static final String EXTRA_EXTRAS = "extra";
    private static final String EXTRA_COUNT = "_count_";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppboyNotificationUtils.isAppboyPushMessage(intent)) {
            showNotification(context, intent);
        }
    }

    private void showNotification(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Bundle pushExtras = new Bundle();
        pushExtras.putString(AppboyNotificationUtils.EXTRA_TITLE, intent.getStringExtra(AppboyNotificationUtils.EXTRA_TITLE));
        pushExtras.putString(AppboyNotificationUtils.EXTRA_ALERT, intent.getStringExtra(AppboyNotificationUtils.EXTRA_ALERT));
        Bundle extras = parseExtras(intent.getStringExtra(EXTRA_EXTRAS));
        if (extras != null) {
            pushExtras.putBundle(EXTRA_EXTRAS, extras);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra(AppboyNotificationUtils.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(AppboyNotificationUtils.EXTRA_ALERT))
                .setAutoCancel(true)
                .setContentIntent(broadcast(context, packageName + ".intent.APPBOY_NOTIFICATION_OPENED", pushExtras))
                .setDeleteIntent(broadcast(context, packageName + ".intent.APPBOY_NOTIFICATION_DELETED", pushExtras));
        if (intent.hasExtra(EXTRA_COUNT)) {
            builder.setNumber(intent.getIntExtra(EXTRA_COUNT, 0));
        }
        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);

        Intent received = new Intent(packageName + ".intent.APPBOY_PUSH_RECEIVED");
        received.setPackage(packageName);
        received.putExtras(pushExtras);
        context.sendBroadcast(received);
    }

    private static PendingIntent broadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * The push's "extra" payload is a flat JSON object; its values become Bundle strings. A missing
     * or malformed payload gives null, so the tap broadcast carries no "extra".
     */
    private static Bundle parseExtras(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, object.getString(key));
            }
            return bundle;
        } catch (JSONException e) {
            return null;
        }
    }
}
