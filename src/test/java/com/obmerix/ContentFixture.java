package com.obmerix;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.obmerix.activities.MainActivity;
import com.obmerix.api.LoginAPI;
import com.obmerix.api.SignUpAPI;
import com.obmerix.extras.LibraryColor;
import com.obmerix.models.LibraryModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.UserStorage;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * People and their content made through the app's own API classes, each person as on a device of
 * their own, then the person under test logging in from the launcher.
 */
public class ContentFixture {

    public static final String PASSWORD = "secret-pass";

    private final AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    public ContentFixture(AppDriver app) {
        this.app = app;
    }

    public <T> T await(Task<T> task) {
        assertTrue("no answer", app.idleUntil(task::isCompleted));
        assertNull(task.getError());
        return task.getResult();
    }

    /** Signs a new person up (email, then names) and acts as them from now on. */
    public void signUp(String email, String firstName) {
        KifiRequest.ClearCookies();
        await(new SignUpAPI().withEmail(context, email, PASSWORD));
        await(new SignUpAPI().emailFinalize(firstName, "Tester", null));
    }

    public LibraryModel library(String name, LibraryModel.Visibility visibility) {
        return await(KifiBackend.Get().Libraries().createLibrary(name, "About " + name, visibility, LibraryColor.GREEN));
    }

    public void keep(LibraryModel library, String title, String url) {
        await(KifiBackend.Get().Libraries().addKeep(library.getId(), title, url, new ArrayList<String>(), null));
    }

    public void follow(LibraryModel library) {
        await(KifiBackend.Get().Libraries().follow(library.getId()));
    }

    /** Launches the app on a device nobody is signed in on, and logs in from the welcome screen. */
    public MainActivity logIn(String email) {
        newDevice();
        Activity welcome = app.launch();
        welcome.findViewById(R.id.login).performClick();
        Activity login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.done).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
        return (MainActivity) app.current();
    }

    /** Acts as this person again, in the app already running (after others acted meanwhile). */
    public void logInAgain(String email) {
        KifiRequest.ClearCookies();
        await(new LoginAPI().withEmail(context, email, PASSWORD));
    }

    /** The server no longer knows the session this device holds (e.g. it expired). */
    public void loseSession() {
        ArrayList<String> stale = new ArrayList<>(Collections.singletonList("SESSION=forgotten; Path=/"));
        UserStorage.get(context).putArrayList("COOKIES", stale);
        KifiRequest.ClearCookies();
        KifiRequest.AddCookie(stale.get(0));
    }

    private void newDevice() {
        KifiRequest.ClearCookies();
        UserStorage.get(context).clear();
    }
}
