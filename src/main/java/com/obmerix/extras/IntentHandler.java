/*
 * Routes an incoming Intent to the screen it asks for. handleIntent first checks a deep-link URL
 * saved in session storage. If that URL's path splits into three parts, it is handled there and
 * nothing else runs. Otherwise handleIntent tests, in order, push data, add-to-library and
 * new-chat extras, a custom-scheme URI, a tag-and-keep action and a thread-id extra, and acts on
 * the first that matches. Custom-scheme URIs are dispatched by host, and other hosts are treated
 * by handleSiteRouteIntent as a username with an optional route. Some of those routes wait on
 * backend lookups that continue on the UI thread.
 */
package com.obmerix.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.activities.AddTagsActivity;
import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.NewConversationActivity;
import com.obmerix.activities.NotificationsActivity;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.fragments.profile.ProfileFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.ProfileModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.SessionStorage;
import com.obmerix.utils.DeepLinkActionUtils;

public class IntentHandler {

    private static boolean handleBranch(final Activity activity) {
        // open library:
        String branchDeepLinkUrl = SessionStorage.get(activity).getString("BRANCH_DEEP_LINK_URL");
        if (!TextUtils.isEmpty(branchDeepLinkUrl)) {
            Uri uri = Uri.parse(branchDeepLinkUrl);

            String path =  uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Splitting /someuser/somelib gives ["", "someuser", "somelib"]. The leading slash
                // yields an empty first element, hence the length check of 3. A trailing slash
                // does not change the count, because split drops trailing empty strings.
                String[] pathArray = path.split("/");
                if (pathArray.length == 3) {
                    String username = pathArray[1];
                    String library = pathArray[2];

                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(library)) {
                        final LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData();
                        libraryData.username = username;
                        libraryData.libraryName = library;
                        libraryData.invited = true;
                        libraryData.shouldFollow = true;
                        final Intent intent = LibraryActivity.GetStartIntent(activity, libraryData);

                        // The start is posted 100 ms later on a Handler bound to the calling
                        // thread's looper. The other deferred starts below use the same delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Request code 4016 is also used for the library start in
                                // handleSiteRouteIntent, so both report results under the same
                                // code.
                                activity.startActivityForResult(intent, 4016);
                                ActivityTransitionHelper.defaultIn(activity);
                            }
                        }, 100);
                    }
                    // This returns true for every three-part path, even when a part is empty and
                    // nothing is started, which still suppresses the rest of handleIntent.
                    return true;
                }
            }
        }
        return false;
    }

    public static void handleIntent(final Activity activity, Intent intent) {
        if (handleBranch(activity)) {
            return;
        }

        // The checks run in a fixed order and only the first match acts. An intent carrying
        // several markers is handled by the earliest one.
        if (intent.hasExtra("FULL_PUSH_DATA")) {
            DeepLinkActionUtils.performAction(activity, intent.getStringExtra("FULL_PUSH_DATA"));
        }
        else if (intent.hasExtra("com.obmerix.ADD_TO_LIBRARY")) {
            // The url extra is read now so that the posted Runnable captures it. It is null if the
            // extra is absent.
            final String url = intent.getStringExtra("url");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AddKeepToLibraryActivity.Start(activity, url, "externalSheet", false);
                }
            }, 100);
        }
        else if (intent.hasExtra("com.obmerix.NEW_CHAT")) {
            final String url = intent.getStringExtra("url");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewConversationActivity.Start(activity, url, null);
                }
            }, 100);
        }
        else if (intent.getData() != null && "kifi".equals(intent.getData().getScheme())) {
                // Only custom-scheme URIs reach this block. The host names the action, and an
                // unrecognised host falls through to handleSiteRouteIntent.
                Uri uri = intent.getData();
                String host = uri.getHost();

                if ("friends".equals(host)) {
                    ConnectionListActivity.Start(activity);
                }
                else if ("invite".equals(host)) {
                    // The friend query parameter carries the external id. Without it, no dialog is
                    // shown.
                    final String externalId = uri.getQueryParameter("friend");

                    if (!TextUtils.isEmpty(externalId)) {
                        new AlertDialog.Builder(activity)
                                .setMessage("Send invitation?")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation bar is shown right after invite is
                                        // called, without waiting on any result it may return.
                                        KifiBackend.Get().Friends().invite(externalId);
                                        AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_send_white).message("Invitation Sent").show(activity);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                }
                else if ("email".equals(host)) {
                    String path = uri.getPath();
                    // Only the exact path /verified shows a message; other email paths do nothing.
                    if ("/verified".equals(path)) {
                        AnyBar.forStyle(AnyBar.Style.FULL).message("Email verified").show(activity);
                    }
                }
                else if ("open".equals(host)) {
                    String path = uri.getPath();
                    // A path containing messages, such as /messages/abc123, splits into three
                    // parts and opens the chat for the last part, here abc123. Paths of any other
                    // shape are ignored.
                    if (!TextUtils.isEmpty(path) && path.contains("messages")) {
                        String[] pathArray = path.split("/");
                        if (pathArray.length == 3) {
                            final String threadId = pathArray[2];

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ChatActivity.Start(activity, new ChatFragment.ChatInfo(threadId));
                                }
                            }, 100);
                        }
                    }
                }
                else {
                    handleSiteRouteIntent(activity, intent);
                }
        }
        else if ("com.obmerix.intent.action.TAG_AND_KEEP".equals(intent.getAction())) {
            // Request code 4002 identifies the tag screen's result to the calling activity.
            Intent activityIntent = new Intent(activity, AddTagsActivity.class);
            activityIntent.putExtra("url", intent.getStringExtra("url"));
            activity.startActivityForResult(activityIntent, 4002);
            ActivityTransitionHelper.defaultIn(activity);
        }
        else if (intent.hasExtra("com.obmerix.THREAD_ID")) {
            final String threadId = intent.getStringExtra("com.obmerix.THREAD_ID");

            // An empty thread id does nothing.
            if (!TextUtils.isEmpty(threadId)) {
                // The count defaults to 0 when absent. Only a count of exactly one opens that chat
                // directly; any other count opens the notifications list.
                int currentCount = intent.getIntExtra("CURRENT_THREAD_COUNT", 0);

                if (currentCount == 1) {
                    ChatActivity.Start(activity, new ChatFragment.ChatInfo(threadId));
                }
                else {
                    NotificationsActivity.Start(activity);
                }
            }
        }
    }

    private static void handleSiteRouteIntent( final Activity activity, Intent intent) {
        final Uri uri = intent.getData();
        final String username = uri.getHost();
        String path =  uri.getPath();
        // The path must start with a slash. A URI with a host but no path takes the profile-lookup
        // case further down.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(path) && path.indexOf("/") == 0) {
            String[] pathArray = path.split("/");
            // Two parts means a single route word. The names libraries, connections and followers
            // each open the user's profile, and any other word is looked up as a library name.
            if (pathArray.length == 2) {
                String routeRequest = path.split("/")[1];

                if ("libraries".equals(routeRequest)) {
                    // Only the username identifies the profile here; the id passed in is empty.
                    ProfileFragment.UserData userData = new ProfileFragment.UserData("");
                    userData.username = username;
                    ProfileActivity.Start(activity, userData);
                }
                else if ("connections".equals(routeRequest)) {
                    ProfileFragment.UserData userData = new ProfileFragment.UserData("");
                    userData.username = username;
                    ProfileActivity.Start(activity, userData);
                }
                else if ("followers".equals(routeRequest)) {
                    ProfileFragment.UserData userData = new ProfileFragment.UserData("");
                    userData.username = username;
                    ProfileActivity.Start(activity, userData);
                }
                else {
                    // The library lookup is asynchronous and its continuation runs on the UI
                    // thread. A failed lookup opens nothing and shows no message.
                    KifiBackend.Get().Libraries().getByName(username, routeRequest).continueWith(new Continuation<LibraryModel, Object>() {
                        @Override
                        public Object then(Task<LibraryModel> task) throws Exception {
                            if (null == task.getError()) {
                                // A follow parameter with any value other than false or 0 asks to
                                // follow; an absent parameter gives false.
                                boolean follow = uri.getBooleanQueryParameter("follow", false);
                                LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData();
                                libraryData.libraryId = task.getResult().getId();
                                libraryData.shouldFollow = follow;
                                Intent libraryIntent = LibraryActivity.GetStartIntent(activity, libraryData);
                                activity.startActivityForResult(libraryIntent, 4016);
                                ActivityTransitionHelper.defaultIn(activity);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
            else if (pathArray.length == 3) {
                String secondPart = path.split("/")[1];
                String thirdPart = path.split("/")[2];

                if ("libraries".equals(secondPart) && "following".equals(thirdPart)) {
                    ProfileFragment.UserData userData = new ProfileFragment.UserData("");
                    userData.username = username;
                    userData.goToFollowingTab = true;
                    ProfileActivity.Start(activity, userData);
                }
            }
        }
        else if (!TextUtils.isEmpty(username) && TextUtils.isEmpty(path)) {
            // A bare username with no path fetches the profile first so that its names and picture
            // can be passed on. On failure, an error bar is shown through showWithService instead.
            KifiBackend.Get().Profile().get(username).continueWith(new Continuation<ProfileModel, Object>() {
                @Override
                public Object then(Task<ProfileModel> task) throws Exception {
                    if (task.getError() == null) {
                        ProfileModel model = task.getResult();
                        // The backend's profile id is used here, unlike the empty id in the route
                        // cases above.
                        final ProfileFragment.UserData userData = new ProfileFragment.UserData(model.id);

                        userData.firstName = model.firstName;
                        userData.lastName = model.lastName;
                        userData.pictureName = model.pictureName;
                        userData.username = username;

                        ProfileActivity.Start(activity, userData);
                    } else {
                        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to open profile").showWithService(activity);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
