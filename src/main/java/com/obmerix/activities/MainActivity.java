/*
 * Runs the home screen. On creation it marks the user as logged in, adds or reuses the feed
 * fragment, binds the custom action bar and starts a series of backend requests whose results go
 * into UserStorage or open other screens. An intent that arrives in onCreate or onNewIntent, and a
 * result from onActivityResult, are only stored in fields. onResumeFragments processes them once
 * fragments are live and then clears them, so each is handled once. The unread notification count
 * travels from the backend or the event bus into UserStorage and then into the badge view.
 * Tutorials are shown only when TutorialHelper allows it and earlier tutorials have been shown.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.obmerix.R;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.activities.search.SearchActivity;
import com.obmerix.activities.welcome.WelcomeActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.UtilsAPI;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.LibraryEvents;
import com.obmerix.events.TagEvents;
import com.obmerix.events.UserEvents;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.ActivityResult;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.IntentHandler;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.FeedFragment;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.fragments.profile.ProfileFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.NetworkModel;
import com.obmerix.models.RecommendedKeepModel;
import com.obmerix.models.RecommendedLibraryModel;
import com.obmerix.models.TagModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.UserPrefsModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.CrashlyticsUtils;
import com.obmerix.utils.SessionUtils;
import com.obmerix.views.KeepFromClipboardView;
import com.obmerix.views.tutorial.TutorialView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import lib.core.CachedModel;
import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Request;
import lib.core.Storage;

import org.parceler.Parcels;

import timber.log.Timber;

/**
 * Lifecycle order matters here. onCreate injects views and builds actionBarViewHolder before any
 * code touches them, onActivityResult and onNewIntent only record data, and onResumeFragments acts
 * on what was recorded.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends KifiActionBarActivity {

  @InjectView(R.id.keepFromClipboard) KeepFromClipboardView keepFromClipboardView;

  /**
   * After recreation the fragment is looked up by the tag "FEED", so the instance the fragment
   * manager restored is reused. The 4009 result branch also reads the current model from it.
   */
  private FeedFragment feedFragment;
  private ActionBarViewHolder actionBarViewHolder;
  private TutorialHelper tutorialHelper;
  /**
   * Holds the pending intent from onCreate or onNewIntent. onResumeFragments passes it to
   * IntentHandler once and then sets the field to null.
   */
  Intent intentToHandle = null;
  /**
   * Holds the last result recorded by onActivityResult until onResumeFragments processes it and
   * calls reset.
   */
  ActivityResult activityResult = new ActivityResult();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before keepFromClipboardView is used later in onCreate, because injection is what
    // assigns that field.
    ButterKnife.inject(this);

    // Since we're this far
    AppStorage.get(this).putBoolean("LOGGED_IN", true);

    tutorialHelper = new TutorialHelper(this);

    AppsFlyerLib.sendTracking(getApplicationContext());

    Utils.Init();
    CrashlyticsUtils.setKeys(this);

    // The profile request continues on the UI thread. On success the new MeModel is posted on the
    // bus and saved, a 403 error ends the session, and any other error is ignored.
    KifiBackend.Get().Users().me().continueWith(new Continuation<MeModel, Object>() {
      @Override
      public Object then(Task<MeModel> task) throws Exception {
        if (task.getError() == null) {
          Utils.Bus().post(new UserEvents.UpdateMe(task.getResult()));
          MeModel.Update(MainActivity.this, task.getResult());
        } else if (Request.GetCodeFromException(task.getError()) == 403) {
          SessionUtils.logout(MainActivity.this);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
    // Send push notification token to Kifi servers
    KifiBackend.Get().Push().registerToken(this, null);

    // On a fresh start savedInstanceState is null, so the lookup is skipped and a new fragment is
    // added. After recreation the existing fragment is found and is not added a second time under
    // the same tag.
    if (savedInstanceState != null) {
      feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentByTag("FEED");
    }
    if (feedFragment == null) {
      feedFragment = FeedFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.container, feedFragment, "FEED").commit();
    }

    // Must come before actionBarViewHolder.showAllItems at the end of onCreate, which would
    // otherwise dereference a null holder.
    setUpBars();

    final Intent intent = getIntent();
    // The intent is not handled here but in onResumeFragments, after the fragments have resumed.
    this.intentToHandle = intent;

    UserStorage.get(this).remove("com.obmerix.NOTIFS_THREADS");

    // Load user networks
    KifiBackend.Get().Users().networks().continueWith(new Continuation<ModelCollection<NetworkModel>, Object>() {
      @Override
      public Object then(final Task<ModelCollection<NetworkModel>> task) throws Exception {
        if (task.getError() == null) {
          UserStorage.get(MainActivity.this).putArrayList("networks", task.getResult());
        }
        return null;
      }
    });

    // The server says when to ask for app feedback
    KifiBackend.Get().Users().prefs().continueWith(new Continuation<UserPrefsModel, Object>() {
      @Override
      public Object then(Task<UserPrefsModel> task) throws Exception {
        // Opens the feedback screen only when the request succeeds and the server's
        // show_delighted_question flag is set. On error nothing happens.
        if (task.getError() == null && task.getResult().show_delighted_question) {
          startActivity(new Intent(MainActivity.this, DelightedActivity.class));
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);

    // Keep track of what installation is sent to the backend. If it changes, we need to report that.
    String lastInstallationId = UserStorage.get(this).getString("REGISTER_VERSION_INSTALLATION_ID");
    // The installation id stored on the previous run goes with the request. On success the
    // server's returned installation replaces it, so the next launch reports against the newest
    // value. A failed request leaves the stored id unchanged.
    KifiBackend.Get().Utils().registerVersion(lastInstallationId).continueWith(new Continuation<UtilsAPI.RegisterVersionResponse, Object>() {
      @Override
      public Object then(Task<UtilsAPI.RegisterVersionResponse> task) throws Exception {
        if (task.getError() == null) {
          UserStorage.get(MainActivity.this).putString("REGISTER_VERSION_INSTALLATION_ID", task.getResult().installation);
        }
        return null;
      }
    });

    // Report install referrer data
    maybeConsumeInstallReferrer();

    // Load & cache the user's friends (connections), for later
    KifiBackend.Get().Users().friends().continueWith(new Continuation<ArrayList<UserModel>, Object>() {
      @Override
      public Object then(Task<ArrayList<UserModel>> task) throws Exception {
        if (task.getError() == null) {
          UserStorage.get(MainActivity.this).put("FRIENDS", task.getResult());
        }
        return null;
      }
    });

    final UserStorage userStorage = UserStorage.get(this);
    // Each name in LOADED_LIBRARIES refers to a LIBRARY_<name> entry. All of those entries and
    // then the index set itself are removed, so library data stored during an earlier session is
    // dropped on every start.
    Set<String> loadedLibs = userStorage.getSet("LOADED_LIBRARIES");
    for (String libraryName: loadedLibs) {
      userStorage.remove(String.format("LIBRARY_%s", libraryName));
    }
    userStorage.remove("LOADED_LIBRARIES");

    preloadData();

    // Prunes cached thread entries off the UI thread and keeps only the two newest.
    checkCache("THREAD", ThreadModel.class);


    keepFromClipboardView.setKeepFromClipboardListener(new KeepFromClipboardView.KeepFromClipboardViewListener() {
      @Override
      public void onKeepClicked(String url) {
        AddKeepToLibraryActivity.Start(MainActivity.this, url, "clipboard", true);
      }
    });

    actionBarViewHolder.showAllItems();
    // The title view inside the custom bar is hidden on this screen.
    getToolBar().getCustomView().findViewById(R.id.title).setVisibility(View.GONE);

    MeModel me = MeModel.Get(this);
    // The Appboy user is switched only when a profile is already stored locally.
    if (me != null) {
      Appboy.getInstance(getApplicationContext()).changeUser(me.getId());
    }
  }

  @Subscribe
  public void onUnreadCountReceived(WebSocketEvents.UnreadCount event) {
    updateUnreadNotificationCount();
  }

  private void preloadData() {

    // onSuccess continuations run only when the request succeeds, so on an error the stored
    // library ids keep their earlier values.
    KifiBackend.Get().Libraries().all().onSuccess(new Continuation<ModelCollection<LibraryModel>, Object>() {
      @Override
      public Object then(Task<ModelCollection<LibraryModel>> task) throws Exception {
        UserStorage storage = UserStorage.get(MainActivity.this);
        int foundCount = 0;
        // Stores the ids of the SYSTEM_MAIN and SYSTEM_SECRET libraries and stops once two matches
        // have been counted. For example, with the list [SYSTEM_MAIN, user library, SYSTEM_SECRET,
        // user library] the loop breaks after the third element.
        for(LibraryModel library: task.getResult()) {
          if(library.kind == LibraryModel.Kind.SYSTEM_MAIN) {
            storage.putString("MAIN_PUBLIC_LIBRARY_ID", library.getId());
            foundCount++;
          } else if(library.kind == LibraryModel.Kind.SYSTEM_SECRET) {
            storage.putString("MAIN_PRIVATE_LIBRARY_ID", library.getId());
            foundCount++;
          }
          if (foundCount == 2)
            break;
        }
        return null;
      }
    });

    KifiBackend.Get().Users().friends().onSuccess(new Continuation<ArrayList<UserModel>, Object>() {
      @Override
      public Object then(Task<ArrayList<UserModel>> task) throws Exception {
        UserStorage.get(MainActivity.this).put("FRIENDS", task.getResult());
        return null;
      }
    });
  }

  /**
   * Cached entries live under keys that start with "__CACHED__" followed by the model key. This
   * collects the entries whose model key starts with keyName. If there are more than two, it sorts
   * them newest first by timestamp and marks every entry from index 2 onward for removal. The scan
   * runs in Task.callInBackground, and the removals then happen on the UI thread.
   */
  private <T extends Model> void checkCache(final String keyName, final Type type) {
    Task.callInBackground(new Callable<Set<String>>() {
      @Override
      public Set<String> call() throws Exception {
        UserStorage userStorage = UserStorage.get(MainActivity.this);
        Set<String> keys = userStorage.keys();
        ArrayList<CachedModel<T>> cachedModels = new ArrayList<CachedModel<T>>();
        Set<String> keysToRemove = new HashSet<String>();
        for(String key: keys) {
          if(key.startsWith("__CACHED__")) {
            String storageKey = key.replace("__CACHED__", "");
            if(storageKey.startsWith(keyName)) {
              CachedModel<T> cachedModel = userStorage.getCachedObject(storageKey, type);
              cachedModels.add(cachedModel);
            }
          }
        }
        // With two or fewer entries nothing is removed. For example, five THREAD entries stamped
        // 10, 50, 30, 40 and 20 sort to 50, 40, 30, 20, 10, and the ones stamped 30, 20 and 10 are
        // removed.
        if (cachedModels.size() > 2) {
          Collections.sort(cachedModels, new Comparator<CachedModel<T>>() {
            @Override
            public int compare(CachedModel<T> lhs, CachedModel<T> rhs) {
              // The arguments are compared in reverse order (rhs before lhs), which gives a
              // descending timestamp order.
              return Long.valueOf(rhs.getTimestamp()).compareTo(Long.valueOf(lhs.getTimestamp()));
            }
          });
          for(int i = 2; i < cachedModels.size(); i++) {
            CachedModel<T> cachedModel = cachedModels.get(i);
            // An entry whose object is null yields no id to build a key from, so it stays in
            // storage.
            if (cachedModel.getObject() != null)
              keysToRemove.add(Storage.createKey(keyName, cachedModel.getObject().getId()));
          }
        }
        return keysToRemove;
      }
    }).onSuccess(new Continuation<Set<String>, Object>() {
      @Override public Object then(Task<Set<String>> task) throws Exception {
        Set<String> keys = task.getResult();
        for(String key: keys) {
          UserStorage userStorage = UserStorage.get(MainActivity.this);
          userStorage.removeCachedModel(key);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    this.intentToHandle = intent;
  }

  /**
   * Sends a stored install referrer to the backend, may follow a library named in it, and removes
   * it. Only when no referrer is stored is the AppsFlyer conversion data sent instead, and that
   * value is left in storage.
   */
  private void maybeConsumeInstallReferrer() {
    String installReferrer = AppStorage.get(this).getString("INSTALL_REFERRER");
    String appsFlyerConversionData = AppStorage.get(this).getString("APPS_FLYER_CONVERSION_DATA");
    if (!TextUtils.isEmpty(installReferrer)) {
      KifiBackend.Get().Utils().postStoreParams(installReferrer);
      // Putting the referrer after a fixed base makes it a URI whose path and query can be read.
      // For example, "u1/books?follow=true" gives the path "/u1/books", which splits into "", "u1"
      // and "books". parts.length is then 3, and the library is looked up with parts[1] and
      // parts[2].
      String testStr = "http://app.example/" + installReferrer;
      Uri testUri = Uri.parse(testStr);
      boolean follow = testUri.getBooleanQueryParameter("follow", false);
      if (follow && !TextUtils.isEmpty(testUri.getPath())) {
        String[] parts = testUri.getPath().split("/");
        for(String s: parts) {
          Timber.d(":" + s);
        }
        // Paths with more or fewer segments are logged but skip the lookup.
        if (parts.length == 3) {
          KifiBackend.Get().Libraries().getByName(parts[1], parts[2]).continueWith(new Continuation<LibraryModel, Object>() {

            @Override public Object then(final Task<LibraryModel> task) throws Exception {
              // If the lookup fails, nothing is followed or opened.
              if (task.getError() != null) {
                return null;
              }
              // The follow request is not awaited. The library screen opens at once, and the bar
              // below offers a button that opens it again.
              KifiBackend.Get().Libraries().follow(task.getResult().getId());
              final LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData();
              LibraryModel library = task.getResult();
              libraryData.libraryId = library.getId();
              libraryData.libraryName = library.getName();
              libraryData.owner = library.owner;

              LibraryActivity.Start(MainActivity.this, libraryData);

              AnyBar.forStyle(AnyBar.Style.FULL)
                .icon(R.drawable.ic_library_white)
                .message("Library followed! Go to the library?")
                .duration(AnyBar.DURATION_LONG)
                .actionText("Yes")
                .listener(new AnyBar.AnyBarListener() {
                  @Override
                  public void onClick(View view) {
                    LibraryActivity.Start(MainActivity.this, libraryData);
                  }
                })
                .show(MainActivity.this);
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
        }
      }
      // The referrer is removed whether or not the follow path ran, so it is processed only on the
      // first launch that finds it.
      AppStorage.get(this).remove("INSTALL_REFERRER");
    } else if (!TextUtils.isEmpty(appsFlyerConversionData)) {
      KifiBackend.Get().Utils().postStoreParams(appsFlyerConversionData);
    }
  }

  @Override
  protected int getCustomActionBarViewLayoutId() {
    return R.layout.action_bar_searchmain;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  private void setUpBars() {
    actionBarViewHolder = new ActionBarViewHolder(getToolBar().getCustomView());
  }

  private void goToFriends() {
    ConnectionListActivity.Start(this);
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();

    // Handle intent after fragments are resumed
    if (intentToHandle != null) {
      IntentHandler.handleIntent(this, intentToHandle);
      intentToHandle = null;
    }
    updateUnreadNotificationCount();

    // Handle results from activities (i.e. new thread)
    if (activityResult.hasResults()) {
      int resultCode = activityResult.resultCode;
      int requestCode = activityResult.requestCode;
      Intent data = activityResult.data;

      if (resultCode == Activity.RESULT_OK) {
        // 4009 is the request code openNewConversation uses. The returned thread opens in chat,
        // with page details taken from what the feed currently shows, either a recommended keep or
        // a recommended library. For any other model type the page fields stay unset.
        if (requestCode == 4009) {
          if (data != null) {
            ThreadModel thread = org.parceler.Parcels.unwrap(data.getParcelableExtra("com.obmerix.THREAD"));
            if (thread != null) {
              final ChatFragment.ChatInfo info = new ChatFragment.ChatInfo(thread.getId());
              info.type = ChatFragment.ChatInfo.Type.PAGE;

              info.page = new ChatFragment.PageModel();
              final Model model = feedFragment.getCurrentModel();

              if (model instanceof RecommendedKeepModel) {
                final RecommendedKeepModel keep = (RecommendedKeepModel) model;
                info.page.url = keep.itemInfo.url;
                info.page.title = keep.itemInfo.title;
                info.page.imageUrl = keep.itemInfo.summary.getImageUrl();
              } else if (model instanceof RecommendedLibraryModel) {
                final RecommendedLibraryModel library = (RecommendedLibraryModel) model;
                info.page.url = library.itemInfo.getFullUrl();
                info.page.title = library.itemInfo.getName();
                info.page.imageUrl = library.itemInfo.image.getUrl();
              }

              ChatActivity.Start(this, info);
            }
          }
        } else if (requestCode == 4007) {
          // Logs out only when the finished screen set the LOG_OUT extra to true.
          if (data != null && data.getBooleanExtra("com.obmerix.LOG_OUT", false)) {
            logout();
          }
        } else if (requestCode == 4000) {
          // The returned keep is posted so that subscribers can refresh their copy.
          KeepModel keep = org.parceler.Parcels.unwrap(data.getParcelableExtra("com.obmerix.KEEP_MODEL"));
          Utils.Bus().post(new KeepEvents.Update(keep));
        } else if (requestCode == 4003) {
          final KeepModel keep = org.parceler.Parcels.unwrap(data.getParcelableExtra("com.obmerix.KEEP_MODEL"));
          if (keep != null) {
            Utils.Bus().post(new KeepEvents.Update(keep));
            // After the update, a true SHOULD_SEND extra also opens a new conversation for the
            // keep's url.
            boolean shouldSend = data.getBooleanExtra("com.obmerix.SHOULD_SEND", false);
            if (shouldSend) {
              NewConversationActivity.Start(this, keep.url, null);
            }
          }

          // The tag is read independently of the keep, so either one can arrive without the other.
          TagModel tag = Parcels.unwrap(data.getParcelableExtra("com.obmerix.TAG_MODEL"));
          if (tag != null) {
            Utils.Bus().post(new TagEvents.Update(tag));
          }
        } else if (requestCode == 4016) {
          // Only a DELETED_LIBRARY extra shows the notice and posts the Delete event. Any other
          // result with this code does nothing.
          if (data.hasExtra("com.obmerix.DELETED_LIBRARY")) {
            AnyBar.forStyle(AnyBar.Style.FULL)
              .icon(R.drawable.ic_library_white)
              .duration(AnyBar.DURATION_SHORT)
              .message("Library Deleted")
              .show(this);

            LibraryModel deleted = Parcels.unwrap(data.getParcelableExtra("com.obmerix.DELETED_LIBRARY"));
            Utils.Bus().post(new LibraryEvents.Delete(deleted));
          }

        }
      }
    }
    // Clears the stored result even when it was not RESULT_OK or carried an unknown code.
    activityResult.reset();
  }

  /**
   * Only records the result. onResumeFragments, which runs afterwards, does the processing.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    activityResult.requestCode = requestCode;
    activityResult.resultCode = resultCode;
    activityResult.data = data;
  }

  @Override
  public void onResume() {
    super.onResume();
    AppsFlyerLib.sendTracking(getApplicationContext());
    Tracker.Get().event("user_connected").send();
    keepFromClipboardView.update();

    // The clipboard prompt is scheduled for 750 ms later only when the swipe tutorial cannot be
    // shown, which keeps the two from appearing together.
    if (!tutorialHelper.canShow(TutorialHelper.TutorialKey.RECS_SWIPE_TO_DISCOVER)) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          keepFromClipboardView.maybeShow();
        }
      }, 750);
    }
    maybeShowSearchTutorial();

    // The fetched count is stored before updateUnreadNotificationCount runs, because that method
    // reads only from storage. On failure the previously stored count stays in place.
    KifiBackend.Get().Notifications().getUnreadNotificationCount().onSuccess(new Continuation<Integer, Object>() {
      @Override
      public Object then(Task<Integer> task) throws Exception {
        UserStorage.get(MainActivity.this).putInt("UNREAD_NOTIF_COUNT", task.getResult());
        updateUnreadNotificationCount();
        return null;
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void updateUnreadNotificationCount() {
    // A missing count defaults to 0 and hides the badge. Any positive count shows the badge and
    // may trigger the notifications tutorial.
    int count = UserStorage.get(this).getInt("UNREAD_NOTIF_COUNT", 0);
    View unread = findViewById(R.id.unread);
    if (count > 0) {
      unread.setVisibility(View.VISIBLE);
      maybeShowNotificationTutorial();
    } else {
      unread.setVisibility(View.GONE);
    }
  }

  @SuppressWarnings("deprecation")
  private void logout() {
    if (Session.getActiveSession() != null) {
      Session.getActiveSession().closeAndClearTokenInformation();
    }

    getSharedPreferences("com.obmerix.SHARED_PREFERENCES", MODE_PRIVATE).edit().clear().apply();
    UserStorage.get(this).clear();
    Intent i = new Intent(this, WelcomeActivity.class);
    i.setFlags(272793600);
    startActivity(i);
    this.finish();
    ActivityTransitionHelper.defaultIn(this);
  }

  @SuppressWarnings("unchecked")
  private void openNewConversation(String url, String title) {
    Intent intent = new Intent();
    intent.putExtra("url", url);
    intent.putExtra("com.obmerix.TITLE", title);
    intent.setClass(this, NewConversationActivity.class);
    startActivityForResult(intent, 4009);
    ActivityTransitionHelper.defaultIn(this);
  }

  @Subscribe
  public void onKeptFromKeeper(KeepEvents.KeptFromKeeper event) {
    maybeShowKeptTutorial();
  }


  private void maybeShowKeptTutorial() {
    // The kept tutorial is marked with showed right after it is displayed and points the spotlight
    // at the profile item.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.KEPT_IT)) {

      // This subclass returns true from shouldConsumeTouch. The other tutorials here use a plain
      // TutorialView.
      final TutorialView tutView = new TutorialView(this) {
        @Override
        protected boolean shouldConsumeTouch() {
          return true;
        }
      };
      tutView.showArrow(true);
      tutView.setMessage(R.string.tutorial_kept_it);
      tutView.setMessageType(TutorialView.MessageType.SECONDARY);
      tutView.squareSpotlightOnView(actionBarViewHolder.profileItem);
      tutView.show(this);
      tutorialHelper.showed(TutorialHelper.TutorialKey.KEPT_IT);

    }
  }

  public void maybeShowNotificationTutorial() {
    // Requires the swipe-to-discover tutorial to have been shown already. The spotlight goes on
    // the notifications item.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.NOTIFICATIONS) && tutorialHelper.hasShown(TutorialHelper.TutorialKey.RECS_SWIPE_TO_DISCOVER)) {
      final TutorialView tutView = new TutorialView(this);
      tutView.showArrow(true);
      tutView.setMessage(R.string.tutorial_notifications);
      tutView.squareSpotlightOnView(actionBarViewHolder.notificationsItem);
      tutView.show(this);
      tutorialHelper.showed(TutorialHelper.TutorialKey.NOTIFICATIONS);

    }
  }

  public void maybeShowSearchTutorial() {
    // Requires the KEEP_IT tutorial to have been shown already. The spotlight goes on the search
    // item.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.SEARCH) && tutorialHelper.hasShown(TutorialHelper.TutorialKey.KEEP_IT)) {
      final TutorialView tutView = new TutorialView(this);
      tutView.showArrow(true);
      tutView.setMessage(R.string.tutorial_search);
      tutView.squareSpotlightOnView(actionBarViewHolder.searchItem);
      tutView.show(this);
      tutorialHelper.showed(TutorialHelper.TutorialKey.SEARCH);

    }
  }

  public static void Start(Activity activity, @NonNull MeModel me) {
    Start(activity, me, null);
  }

  /**
   * The profile is wrapped with Parcels under the ME extra before any extras from intentWithExtras
   * are copied in.
   */
  public static void Start(Activity activity, @NonNull MeModel me, Intent intentWithExtras) {
    Intent intent = new Intent();
    intent.setClass(activity, MainActivity.class);
    intent.putExtra("com.obmerix.ME", org.parceler.Parcels.wrap(me));

    if (intentWithExtras != null) {
      // Copied after ME, so an extra named "com.obmerix.ME" in intentWithExtras replaces the profile
      // passed in. The data carries a kifi:// link, and the action TAG_AND_KEEP, on to IntentHandler.
      intent.putExtras(intentWithExtras);
      intent.setData(intentWithExtras.getData());
      intent.setAction(intentWithExtras.getAction());
    }

    activity.startActivity(intent);
  }

  /**
   * Holds the item views inside the custom action bar view. The injection in the constructor binds
   * the three fields and routes their clicks to the handlers below.
   */
  class ActionBarViewHolder {

    @InjectView(R.id.profileItem) View profileItem;
    @InjectView(R.id.notificationsItem) View notificationsItem;
    @InjectView(R.id.searchItem) View searchItem;

    public ActionBarViewHolder(View v) {
      ButterKnife.inject(this, v);
    }

    @OnClick(R.id.profileItem)
    void onProfileItemClicked() {
      // Reads the profile saved under ME. If none is stored, the click does nothing.
      final MeModel me = UserStorage.get(MainActivity.this).get("ME", MeModel.class);
      if (me != null) {
        ProfileFragment.UserData userData = new ProfileFragment.UserData(me.getId());
        userData.username = me.username;
        userData.lastName = me.lastName;
        userData.firstName = me.firstName;
        userData.pictureName = me.pictureName;
        ProfileActivity.Start(MainActivity.this, userData);
      }
    }

    @OnClick(R.id.notificationsItem)
    void onNotificationsItemClicked() {
      NotificationsActivity.Start(MainActivity.this);
    }

    @OnClick(R.id.searchItem)
    void onSearchClicked() {
      Tracker.Get().userClickedPage("main", "searchIcon").send();

      SearchActivity.Start(MainActivity.this);
    }

    /**
     * searchItem is not touched here, so its visibility stays as the layout defines it.
     */
    public void showAllItems() {
      notificationsItem.setVisibility(View.VISIBLE);
      profileItem.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Redraws the badge only for the ACTION_UNREAD_COUNT action and ignores every other action.
   */
  class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if ("com.obmerix.ACTION_UNREAD_COUNT".equals(action)) {
        updateUnreadNotificationCount();
      }
    }
  }
}
