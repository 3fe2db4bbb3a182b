package backend;

import android.app.Activity;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.api.SignUpAPI;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.UserStorage;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bolts.Task;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The people of a test: each signs up through the app's SignUpAPI (password PASSWORD) as if on
 * their own device, and is named on the server; one of them then logs in through the app's screens.
 */
public final class People {

    public static final String PASSWORD = "secret-pass";

    private People() {
    }

    public static StubState.User signUp(AppDriver app, String email, String firstName, String lastName) {
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), email, PASSWORD);
        if (!app.idleUntil(signUp::isCompleted) || signUp.getError() != null) {
            throw new IllegalStateException("sign-up of " + email + " failed", signUp.getError());
        }
        // Each signed up on their own device: this one keeps no session of theirs.
        KifiRequest.ClearCookies();
        UserStorage.get(RuntimeEnvironment.getApplication()).remove(UserStorage.COOKIES);
        StubState.User user = app.backend.state().userByEmail(email);
        user.firstName = firstName;
        user.lastName = lastName;
        return user;
    }

    /** From the launcher: Welcome, Log in with the email and password, and the main screen. */
    public static MainActivity logIn(AppDriver app, String email) {
        return logIn(app, app.launch(), email);
    }

    /** From the welcome screen the app showed. */
    public static MainActivity logIn(AppDriver app, Activity welcome, String email) {
        welcome.findViewById(R.id.login).performClick();
        Activity login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.done).performClick();
        if (!app.idleUntil(() -> app.settle() instanceof MainActivity)) {
            throw new IllegalStateException("log-in of " + email + " did not reach the main screen");
        }
        // The socket the app opened before log-in was denied; it reconnects with the session after
        // a backoff of up to 30 s, which passes here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        String userId = app.backend.state().userByEmail(email).id;
        if (!app.idleUntil(() -> app.backend.online(userId))) {
            throw new IllegalStateException("the app of " + email + " opened no websocket");
        }
        return (MainActivity) app.current();
    }
}
