/*
 * Checks the app's offline bar by changing Robolectric's active network and advancing the main
 * looper's clock. setUp signs up and logs in a user, then clears the services started so far.
 * After that, getNextStartedService sees only services started because of connectivity.
 * connectivity() sets the shadow ConnectivityManager's network and broadcasts the change. When
 * AnyBarService is started, the test builds it itself. overlayTexts() then reads the text of the
 * TYPE_PHONE windows it adds.
 */
package com.obmerix.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;

import com.obmerix.ContentFixture;
import com.obmerix.services.AnyBarService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.AppDriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app bars, and the offline bar while an app screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBarTest {

    private AppDriver app;
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ContentFixture content = new ContentFixture(app);
        content.signUp("ada@example.org", "Ada");
        content.logIn("ada@example.org");
        // Without this, services started during sign-up and log-in would be returned by
        // getNextStartedService ahead of the one the tests wait for.
        shadowOf(application).clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private void connectivity(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo that is connected or disconnected as asked; idling the looper after
        // the broadcast delivers it to the app's receivers before the method returns.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the windows drawn over the app's screens (not the activities' own). */
    private List<String> overlayTexts() {
        ShadowWindowManagerImpl windows = Shadow.extract(application.getSystemService(Context.WINDOW_SERVICE));
        List<String> texts = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Only TYPE_PHONE windows count, so texts from the activities' own windows are left
            // out of the result.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                texts.addAll(AppDriver.visibleTexts(view));
            }
        }
        return texts;
    }

    @Test
    public void offlineForFiveSecondsShowsTheBarUntilItTimesOut() {
        connectivity(false);
        // Five seconds of looper time after the loss of connectivity is the delay these tests
        // expect before the app starts AnyBarService.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(AnyBarService.class.getName(), started.getComponent().getClassName());

        // The service, started as the app starts it, puts the bar over whatever is in front.
        Robolectric.buildService(AnyBarService.class, started).create().startCommand(0, 1);
        // Each poll advances the clock by 100 ms until the bar's text is in an overlay window.
        assertTrue(app.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return overlayTexts().contains("No Internet Connection Detected");
        }));
        // Then it advances by 500 ms per poll until no overlay text remains, so the bar has to
        // remove itself once its time runs out.
        assertTrue(app.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return overlayTexts().isEmpty();
        }));
    }

    @Test
    public void backOnlineWithinFiveSecondsShowsNoBar() {
        connectivity(false);
        // Offline for 3 s, then online, then 5 s more, 8 s in all: no service may start, so
        // reconnecting must cancel the pending start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        connectivity(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(application).getNextStartedService());

        // Lost again later: a new five seconds start.
        connectivity(false);
        // After a new loss the full five seconds count again from that point, and then the service
        // does start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AnyBarService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}
