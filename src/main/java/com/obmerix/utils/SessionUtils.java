/*
 * Logs the user out. softLogout closes the Facebook and Twitter sessions, records the current user
 * as having seen the tutorial, then clears cookies, user and tutorial storage, the MeModel and the
 * shared preferences. logout adds the navigation back to the welcome screen and a WebSocket
 * disconnect event.
 */
package com.obmerix.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.Session;
import com.obmerix.activities.welcome.WelcomeActivity;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.Utils;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.TutorialStorage;
import com.obmerix.storage.UserStorage;
import com.twitter.sdk.android.Twitter;

import java.util.Set;

import timber.log.Timber;

public class SessionUtils {

    public static void softLogout(Activity activity) {
        // Closes both the cached session and any active one, since the two can differ, and clears
        // their tokens.
        Session session = Session.openActiveSessionFromCache(activity);
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        try {
            // A Twitter logout failure is only logged so that the rest of the cleanup still runs.
            Twitter.logOut();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        // This must happen before MeModel is cleared below, because the current id is read from
        // it. The set lives in AppStorage so it survives the wipe.
        Set<String> usersHaveSeenTutorial = AppStorage.get(activity).getSet(AppStorage.USERS_WHO_HAVE_SEEN_TUTORIAL);

        MeModel meModel = MeModel.Get(activity);
        if (meModel != null && !TextUtils.isEmpty(meModel.getId())) {
            usersHaveSeenTutorial.add(meModel.getId());
        }

        AppStorage.get(activity).putSet(AppStorage.USERS_WHO_HAVE_SEEN_TUTORIAL, usersHaveSeenTutorial);


        // AppStorage only loses LOGGED_IN here, while UserStorage and TutorialStorage are emptied
        // entirely.
        KifiRequest.ClearCookies();
        AppStorage.get(activity).remove(AppStorage.LOGGED_IN);
        UserStorage.get(activity).clear();
        TutorialStorage.get(activity).clear();
        MeModel.Update(activity, null);
        activity.getSharedPreferences("com.obmerix.SHARED_PREFERENCES", 0)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Starts the welcome screen before finishing the current activity, then posts a disconnect on
     * the WebSocket event bus.
     */
    public static void logout(Activity activity) {
        softLogout(activity);
        WelcomeActivity.Start(activity, true);
        activity.finish();

        Utils.webSocketBus().post(new WebSocketEvents.Disconnect());
    }
}
