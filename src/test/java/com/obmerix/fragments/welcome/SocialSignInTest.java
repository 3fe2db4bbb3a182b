/*
 * Drives the app's log-in and sign-up screens for Facebook, Twitter and LinkedIn through
 * AppDriver, and checks which screen ends in front and what the backend state holds. Where a test
 * needs an existing account, joined() creates it through SignUpAPI before any screen opens. open()
 * then reaches the log-in or sign-up screen from the launch screen. Each provider's answer is fed
 * straight to the app: AppDriver.facebookGrants, the Twitter button's private callback read by
 * reflection, and a LinkedIn redirect passed to the WebView's client. Each test gets a fresh
 * AppDriver in setUp, and tearDown stops it.
 */
package com.obmerix.fragments.welcome;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.welcome.LoginActivity;
import com.obmerix.activities.welcome.SignUpActivity;
import com.obmerix.api.SignUpAPI;
import com.obmerix.constants.LinkedIn;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;

import backend.AppDriver;
import backend.StubState;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in and sign-up with Facebook, Twitter and LinkedIn. The sign-in services are not
 * rebuilt: each test hands the app the token the service would (the redirect of the Facebook SDK's
 * login page, the Twitter button's callback, LinkedIn's redirect to the app's WebView).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Set in setUp before every test and stopped in tearDown, so every helper below relies on it
     * being non-null.
     */
    private AppDriver app;
    /**
     * The Robolectric application, passed to the SignUpAPI calls that create social accounts
     * outside any screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** A user who signed up earlier with the social account of this sign-up call. */
    private void joined(Task<?> socialSignUp, String email) {
        // The social sign-up must have completed before socialFinalize names the account and sets
        // its email; assertTrue fails the test if idleUntil gives up first. A fresh random UUID
        // string is passed as the fourth argument on every call.
        assertTrue(app.idleUntil(socialSignUp::isCompleted));
        Task<?> finalize = new SignUpAPI().socialFinalize("Ada", "Lovelace", email, UUID.randomUUID().toString());
        assertTrue(app.idleUntil(finalize::isCompleted));
    }

    private Activity open(int button) {
        // The button is looked up on the activity launch() returns; settle() then gives the
        // activity the click brought to the front, which is what callers check and use.
        app.launch().findViewById(button).performClick();
        return app.settle();
    }

    private boolean shows(Activity screen, String text) {
        // Polls the screen's whole window for the text, so it finds text in any view of that
        // screen; a false result, not an exception, means it never appeared, which is why callers
        // wrap it in assertTrue.
        return app.idleUntil(() -> AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text));
    }

    @SuppressWarnings("unchecked")
    private static void twitterSignsIn(Activity screen, String token, String secret) throws Exception {
        // Reads TwitterLoginButton's private "callback" field on the twitterShadowedBtn view and
        // calls success on it, as the SDK would after its own sign-in; the session is built from
        // the given token and secret with user id 7 and a null response.
        Field callback = TwitterLoginButton.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((Callback<TwitterSession>) callback.get(screen.findViewById(R.id.twitterShadowedBtn)))
                .success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret), 7), null));
    }

    /** LinkedIn's page redirects its WebView back to the app with the member's code. */
    private static void linkedInGrants(Activity screen, String code) {
        WebView webView = screen.findViewById(R.id.linkedinWebView);
        // Fails unless the LinkedIn button made the WebView load the authorization page under
        // LinkedIn.HOST, so the redirect below answers a page the app actually opened.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(LinkedIn.HOST + "/uas/oauth2/authorization"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is given the authorization URL first, as a real page load would, before
        // the redirect to REDIRECT_URI; the code is URI-encoded and the state is LinkedIn.STATE.
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, LinkedIn.REDIRECT_URI + "?code=" + Uri.encode(code) + "&state=" + LinkedIn.STATE);
    }

    @Test
    public void facebookLogIn() {
        // The Facebook account "fb-ada" is joined first, so the later grant of the same id has a
        // user to log in; the test passes once MainActivity is in front.
        joined(new SignUpAPI().withFacebook(context, "fb-ada"), "ada@example.org");
        Activity login = open(R.id.login);
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.facebookBtn).performClick();
        app.settle();
        app.facebookGrants("fb-ada");
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
    }

    @Test
    public void facebookCancelShowsTheMessage() {
        Activity login = open(R.id.login);
        login.findViewById(R.id.facebookBtn).performClick();
        app.settle();
        // Cancels the latest dialog, the one the Facebook button opened; the log-in screen must
        // stay in front, show the failure text and leave that dialog closed.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(login, app.settle());
        assertTrue(shows(login, "Failed to login to Facebook, please try again."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookSignUpThenSocialFinalize() {
        SignUpActivity signUp = (SignUpActivity) open(R.id.signup);
        signUp.findViewById(R.id.facebookBtn).performClick();
        app.settle();
        app.facebookGrants("fb-bo");
        // The Graph profile lookup has no server here, so the app says so...
        assertTrue(shows(signUp, "Failed to get facebook info, please try again"));
        // ...and the profile it would have handed on is handed on here.
        signUp.getSignupUiCallbacks().goToSocialFinalize("Bo", "Brook", null, null);
        app.settle();
        EditText email = signUp.findViewById(R.id.email);
        // An address without "@" must leave the sign-up button disabled; after a valid address the
        // click must reach MainActivity.
        email.setText("bo-at-example.org");
        assertFalse(signUp.findViewById(R.id.signup).isEnabled());
        email.setText("bo@example.org");
        signUp.findViewById(R.id.signup).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));

        // The new user carries the last name given to goToSocialFinalize, and the social link
        // "facebook/fb-bo" points at that user's id.
        StubState.User bo = app.backend.state().userByEmail("bo@example.org");
        assertEquals("Brook", bo.lastName);
        assertEquals(bo.id, app.backend.state().social.userIdOf("facebook/fb-bo"));
    }

    @Test
    public void twitterLogIn() throws Exception {
        // The account is created with the same token and secret that twitterSignsIn later hands
        // the callback, so the log-in finds it.
        joined(new SignUpAPI().oauth1(context, "twitter", "tw-ada", "tw-secret"), "ada@example.org");
        Activity login = open(R.id.login);
        twitterSignsIn(login, "tw-ada", "tw-secret");
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
    }

    @Test
    public void twitterSignUpOfAJoinedAccountLogsIn() throws Exception {
        joined(new SignUpAPI().oauth1(context, "twitter", "tw-ada", "tw-secret"), "ada@example.org");
        // On the sign-up screen, an account that already exists goes straight to MainActivity with
        // no finalize step.
        twitterSignsIn(open(R.id.signup), "tw-ada", "tw-secret");
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
    }

    @Test
    public void twitterRefusalShowsTheMessage() {
        Activity login = open(R.id.login);
        // Clicks the visible twitterBtn, not twitterShadowedBtn whose callback the test would
        // call, so nothing grants access and the failure message must show.
        login.findViewById(R.id.twitterBtn).performClick();
        assertTrue(shows(login, "Not able to authenticate with Twitter"));
    }

    @Test
    public void linkedInLogIn() {
        // Joins an account with "li-ada-code"; the log-in below then passes "ada-code" through the
        // redirect and must reach MainActivity.
        joined(new SignUpAPI().withLinkedIn(context, "li-ada-code"), "ada@example.org");
        Activity login = open(R.id.login);
        login.findViewById(R.id.linkedInBtn).performClick();
        linkedInGrants(login, "ada-code");
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
    }

    @Test
    public void linkedInMemberWithoutAccount() {
        Activity login = open(R.id.login);
        login.findViewById(R.id.linkedInBtn).performClick();
        // No account was joined in this test, so the log-in screen stays in front and must show
        // the no-account message.
        linkedInGrants(login, "cy-code");
        assertTrue(shows(login, "That user doesn't have an account for Kifi, try a different account, or sign up!"));
    }
}
