/*
 * Configures app-wide services in a single pass of onCreate. It sets the default font, a Picasso
 * singleton that also draws letter tiles for letter: URIs, the crash, sharing and analytics SDKs,
 * and a listener that saves install attribution data. It then restores saved cookies into
 * KifiRequest, clears session storage, creates the web socket and connectivity handlers, and
 * registers four snackbar styles. Finally it ties analytics sessions to activity start and stop.
 * Android runs this before any activity, so activities can rely on these services already
 * existing.
 */
package com.obmerix.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.LetterTileProvider;
import com.obmerix.network.ConnectivityHandler;
import com.obmerix.network.KifiRequest;
import com.obmerix.network.WebSocketHandler;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.SessionStorage;
import com.obmerix.storage.UserStorage;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class KifiApplication extends Application {

    /**
     * Set from the application's debuggable flag during onCreate; any read before that sees false.
     */
    public static boolean isDebuggable = false;
    /**
     * Off by default, so the strict mode block below is skipped.
     */
    private static boolean STRICT_MODE = false;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private LetterTileProvider letterTileProvider;
    private WebSocketHandler webSocketHandler;
    private ConnectivityHandler connectivityHandler;

    /**
     * Returns false here, so the SDK setup block runs; an override that returns true skips it.
     */
    public boolean isUnitTesting() {
        return false;
    }

    public KifiApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (STRICT_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }

        // This is the default font that the Calligraphy wrapper installed by KifiActionBarActivity
        // applies.
        CalligraphyConfig.initDefault("fonts/Lato-Regular.ttf", R.attr.fontPath);
        letterTileProvider = new LetterTileProvider(getApplicationContext());
        // Picasso downloads through the same HTTP client as lib.core.Request, and URIs with the
        // letter scheme are drawn locally instead of fetched.
        Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext())
                        .downloader(new OkHttpDownloader(lib.core.Request.client))
                        .addRequestHandler(new RequestHandler() {
                            @Override
                            public boolean canHandleRequest(Request data) {
                                return "letter".equals(data.uri.getScheme());
                            }

                            @Override
                            public Result load(Request data, int networkPolicy) throws IOException {
                                String name = Uri.decode(data.uri.getHost());
                                if (name == null) {
                                    name = "A";
                                }
                                // The tile is reported as a disk load even though it is drawn in
                                // memory.
                                return new Result(letterTileProvider.getLetterTile(name, name, 128, 128), Picasso.LoadedFrom.DISK);
                            }
                        })
                        .build()
        );

        // Debuggable builds are detected from the application flags at runtime, not from a build
        // constant.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isUnitTesting()) {
            // Non-debuggable builds add Crashlytics; debuggable builds start only the Twitter
            // kits, and both configure Appboy the same way.
            if (!isDebuggable){
                TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
                Fabric.with(this, new Crashlytics(), new Twitter(authConfig), new TweetComposer());
                Appboy.configure(getApplicationContext(), "YOUR_APPBOY_API_KEY");
            } else {
                TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
                Fabric.with(this, new Twitter(authConfig), new TweetComposer());
                Appboy.configure(getApplicationContext(), "YOUR_APPBOY_API_KEY");
            }
            AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
            AppsFlyerLib.registerConversionListener(getApplicationContext(), new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    // Flattens the attribution map into a query string, e.g. {a: x y, b: null}
                    // becomes a=x%20y; null values are dropped, and & separates entries after the
                    // first.
                    String queryStr = "";
                    for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                        if (entry.getValue() != null) {
                            if (!TextUtils.isEmpty(queryStr)) {
                                queryStr += "&";
                            }
                            queryStr += String.format("%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue()));
                        }
                    }
                    // Each callback overwrites the stored string, and an empty map stores an empty
                    // string.
                    AppStorage.get(getApplicationContext()).putString("APPS_FLYER_CONVERSION_DATA", queryStr);
                }

                @Override
                public void onInstallConversionFailure(String s) {}

                @Override
                public void onAppOpenAttribution(Map<String, String> stringStringMap) {}
            });

        }
        // Debug logging is planted in every build, outside the SDK block.
        Timber.plant(new Timber.DebugTree());


        // Cookies saved by an earlier session are handed back to KifiRequest here, while session
        // storage is wiped on each start.
        ArrayList<String> cookies = UserStorage.get(this).getArrayList("COOKIES", String.class);
        for (String cookie : cookies) {
            KifiRequest.AddCookie(cookie);
        }
        SessionStorage.get(this).clear();

        // Both handlers are kept in fields, so they live as long as the application object.
        webSocketHandler = new WebSocketHandler(this);
        connectivityHandler = new ConnectivityHandler(this);

        // Each style registers a factory, so every snackbar of that style gets a fresh bar. The
        // error styles use the error layout and a longer duration, and the BASIC styles leave out
        // the icon.
        AnyBar.registerStyle(AnyBar.Style.FULL, new AnyBar.BarCreator() {
            @Override
            public AnyBar.Bar create() {
                return AnyBar.Builder()
                        .anchor(AnyBar.Anchor.BOTTOM)
                        .duration(AnyBar.DURATION_MEDIUM)
                        .view(R.layout.toast)
                        .icon(R.drawable.ic_launcher);
            }
        });

        AnyBar.registerStyle(AnyBar.Style.FULL_ERROR, new AnyBar.BarCreator() {
            @Override
            public AnyBar.Bar create() {
                return AnyBar.Builder()
                        .anchor(AnyBar.Anchor.BOTTOM)
                        .duration(AnyBar.DURATION_LONG)
                        .view(R.layout.toast_error)
                        .icon(R.drawable.ic_toast_error_default);
            }
        });

        AnyBar.registerStyle(AnyBar.Style.BASIC, new AnyBar.BarCreator() {
            @Override
            public AnyBar.Bar create() {
                return AnyBar.Builder()
                        .anchor(AnyBar.Anchor.BOTTOM)
                        .duration(AnyBar.DURATION_MEDIUM)
                        .view(R.layout.toast);
            }
        });

        AnyBar.registerStyle(AnyBar.Style.BASIC_ERROR, new AnyBar.BarCreator() {
            @Override
            public AnyBar.Bar create() {
                return AnyBar.Builder()
                        .anchor(AnyBar.Anchor.BOTTOM)
                        .duration(AnyBar.DURATION_LONG)
                        .view(R.layout.toast_error);
            }
        });

        // An analytics session opens when any activity starts and closes when it stops; the other
        // lifecycle callbacks do nothing.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Appboy.getInstance(activity.getApplicationContext()).openSession(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Appboy.getInstance(activity.getApplicationContext()).closeSession(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
