/*
 * Dispatches deep-link actions given as JSON strings. The "t" field names the action type. Private
 * static handlers declare the types they serve with the DeepLinkAction annotation. On first use,
 * performAction scans the class by reflection into a type-to-method map and then invokes the
 * matching handler with the activity and the parsed object.
 */
package com.obmerix.utils;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.NotificationsActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.fragments.profile.ProfileFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.HashMap;

import timber.log.Timber;

public class DeepLinkActionUtils {


    /**
     * Marks a handler for the deep link action types given as values.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface DeepLinkAction {
        public String[] value();
    }

    /**
     * Filled once, on the first performAction call. If two handlers claimed the same type, the one
     * scanned last would win, and getDeclaredMethods gives no fixed order.
     */
    private static HashMap<String, Method> deepLinkActionMap = new HashMap<>();
    private static JsonParser parser = new JsonParser();

    @DeepLinkAction({"fr"})
    private static void performFriendListAction(Activity activity, JsonObject actionJson) {
        ConnectionListActivity.Start(activity);
    }

    /**
     * Does nothing unless "lid" is present; its value becomes the library id to open.
     */
    @DeepLinkAction({"lr", "li"})
    private static void performLibraryAction(Activity activity, JsonObject actionJson) {
        if (actionJson.has("lid")) {
            LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData();
            libraryData.libraryId = actionJson.get("lid").getAsString();
            LibraryActivity.Start(activity, libraryData);
        }
    }

    /**
     * Requires "un". "uid" is optional and stays null when absent. "e" equal to "f" opens the
     * following tab, and "purl" supplies the picture name.
     */
    @DeepLinkAction({"nf", "us"})
    private static void performUserProfileAction(Activity activity, JsonObject actionJson) {
        if (actionJson.has("un")) {
            String id = null;
            if (actionJson.has("uid")) {
                id = actionJson.get("uid").getAsString();
            }

            ProfileFragment.UserData profileData = new ProfileFragment.UserData(id);
            profileData.username = actionJson.get("un").getAsString();
            if (actionJson.has("e") && "f".equals(actionJson.get("e").getAsString())) {
                profileData.goToFollowingTab = true;
            }
            if (actionJson.has("purl")) {
                profileData.pictureName = actionJson.get("purl").getAsString();
            }
            ProfileActivity.Start(activity, profileData);
        }
    }

    /**
     * Requires "id". CURRENT_THREAD_COUNT defaults to 1, which opens that thread's chat. Any other
     * count, for example 3, opens the notifications list instead.
     */
    @DeepLinkAction({"m"})
    private static void performConversationAction(Activity activity, JsonObject actionJson) {
        if (actionJson.has("id")) {
            int currentThreadCount = 1;

            if (actionJson.has("CURRENT_THREAD_COUNT")) {
                currentThreadCount = actionJson.get("CURRENT_THREAD_COUNT").getAsInt();
            }

            if (currentThreadCount == 1) {
                ChatFragment.ChatInfo chatInfo = new ChatFragment.ChatInfo();
                chatInfo.threadId = actionJson.get("id").getAsString();
                ChatActivity.Start(activity, chatInfo);
            } else {
                NotificationsActivity.Start(activity);
            }
        }
    }

    @DeepLinkAction({"ur"})
    private static void performUnreadMessagesAction(Activity activity, JsonObject actionJson) {
        NotificationsActivity.Start(activity);
    }

    public static void performAction(Activity activity, String actionString) {
        try {
            // Building the map lazily means the reflection scan runs only once per process, when
            // the map is still empty.
            if (deepLinkActionMap.size() == 0) {
                for (Method method : DeepLinkActionUtils.class.getDeclaredMethods()) {
                    DeepLinkAction deepLinkAction = method.getAnnotation(DeepLinkAction.class);
                    if (deepLinkAction != null) {
                        for (String type : deepLinkAction.value()) {
                            deepLinkActionMap.put(type, method);
                        }
                    }
                }
            }
            // Malformed JSON, a missing "t" or an unknown type (get returns null, so invoke throws
            // NullPointerException) all fall into the catch below and are only logged. invoke
            // receives null as the target because every handler is static.
            JsonObject actionJsonObj = parser.parse(actionString).getAsJsonObject();
            String actionType = actionJsonObj.get("t").getAsString();
            deepLinkActionMap.get(actionType).invoke(null, activity, actionJsonObj);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }


}
