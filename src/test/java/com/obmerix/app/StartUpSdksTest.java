package com.obmerix.app;

import android.app.Activity;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.api.SignUpAPI;
import com.obmerix.storage.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** KifiApplication's outside SDKs (stand-ins here) on the way from the start to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpSdksTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void mainScreenStoresTheInstallConversionData() {
        Task<?> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(signUp::isCompleted));
        Activity login = app.launch();
        login.findViewById(R.id.login).performClick();
        login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret-pass");
        login.findViewById(R.id.done).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));

        assertEquals("af_status=Organic", AppStorage.get(app.current()).getString("APPS_FLYER_CONVERSION_DATA"));
    }
}
