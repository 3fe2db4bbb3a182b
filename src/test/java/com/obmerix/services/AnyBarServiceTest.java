package com.obmerix.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import com.obmerix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import backend.AppDriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay bar service, started the way the app starts it: the offline bar of J37. */
@RunWith(RobolectricTestRunner.class)
public class AnyBarServiceTest {

    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void offlineBarShowsInItsOwnWindowAndGoes() throws Exception {
        app.launch();
        int windows = overlays().size();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.runStartedServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<View> overlays = overlays();
        assertEquals(windows + 1, overlays.size());
        View window = overlays.get(overlays.size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        assertTrue(AppDriver.visibleTexts(window).contains("No Internet Connection Detected"));
        assertTrue(window.findViewById(R.id.icon) != null);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(windows, overlays().size());
    }
}
