/*
 * Drives sign-in. The login fragment reports clicks through getLoginUiCallbacks, which either
 * check email and password or start LinkedIn sign-in, and each success route ends in gotoMain.
 * gotoMain loads the user's profile if it is not yet held, stores it, and passes it with the
 * intent that opened this screen to the main activity before finishing. One progress dialog is
 * shared by these steps and closed through tryDialogDismiss on success and failure paths. A tap
 * outside a focused login field clears its focus and hides the keyboard.
 */
package com.obmerix.activities.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.activities.KifiFragmentActivity;
import com.obmerix.activities.MainActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.auth.Authenticator;
import com.obmerix.auth.kifi.KifiAuthData;
import com.obmerix.auth.kifi.KifiAuthenticator;
import com.obmerix.auth.linkedin.LinkedInAuthData;
import com.obmerix.auth.linkedin.LinkedInAuthenticator;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.welcome.LoginFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.SessionUtils;

import timber.log.Timber;

public class LoginActivity extends KifiFragmentActivity implements LoginFragment.Callbacks {
    /**
     * Set in onCreate and read by dispatchTouchEvent to find which field has focus.
     */
    private LoginFragment loginFragment = null;

    /**
     * Created in onCreate, but gotoMain may replace it with a new dialog from ProgressDialog.show,
     * so later dismissals act on whichever instance is current.
     */
    private ProgressDialog dialog;
    private MeModel me = null;
    private KifiAuthenticator kifiAuthenticator;
    private LinkedInAuthenticator linkedInAuthenticator;
    /**
     * Holds the launching intent, replaced in onNewIntent. It is forwarded to MainActivity so the
     * main screen still gets what opened login.
     */
    private Intent receivedIntent;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dialog = new ProgressDialog(this);
        kifiAuthenticator = new KifiAuthenticator();
        // The LinkedIn authenticator is given the layout's WebView, which findViewById can only
        // return after setContentView.
        linkedInAuthenticator = new LinkedInAuthenticator((WebView)findViewById(R.id.linkedinWebView));

        Utils.Init();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace, not add, keeps one fragment under LOGIN in the container even when onCreate
        // runs again after recreation. onActivityResult finds the fragment by that tag.
        fragmentManager.beginTransaction().replace(R.id.container, loginFragment = LoginFragment.newInstance(), "LOGIN").commit();

        receivedIntent = getIntent();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receivedIntent = intent;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. When it lands outside the focused email or
        // password field, that field loses focus and the keyboard closes. The event still goes on
        // to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EditText currentEditText = null;
            if (loginFragment.getEmailEditText().isFocused()) {
                currentEditText = loginFragment.getEmailEditText();
            } else if (loginFragment.getPasswordEditText().isFocused()) {
                currentEditText = loginFragment.getPasswordEditText();
            }

            if (currentEditText != null) {
                Rect outRect = new Rect();
                currentEditText.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    currentEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) currentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Needs more than three characters and an @. For example, "a@b" fails on length, "a@bc"
     * passes, and null fails.
     */
    private boolean isEmailValid(String email) {
        return (email != null && email.length() > 3 && email.contains("@"));
    }

    private boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password);
    }

    /**
     * Keeps gotoMain from running again while a profile request or hand-off is pending. It is
     * cleared when the request completes or the runnable runs.
     */
    boolean called = false;
    public void gotoMain() {
        // The LOGGED_IN flag is written on every call, before the guard and before the profile is
        // known.
        AppStorage.get(this).putBoolean("LOGGED_IN", true);
        if (!called) {
            called = true;
            // Stores the profile, closes the dialog, reports RESULT_OK to the caller, and opens
            // the main screen before finishing. It runs either at once or after the profile
            // request.
            final Runnable next = new Runnable() {
                @Override public void run() {
                    called = false;

                    UserStorage.get(LoginActivity.this).put("ME", me);
                    tryDialogDismiss();

                    LoginActivity.this.setResult(Activity.RESULT_OK);
                    MainActivity.Start(LoginActivity.this, me, receivedIntent);
                    finish();
                }
            };
            if (me == null) {
                // Shows a new indeterminate, cancelable dialog only if the current one is not
                // already visible.
                if (dialog != null && !dialog.isShowing()) {
                    //noinspection deprecation
                    dialog = ProgressDialog.show(this, null, "Loading...", true, true);
                }

                // Task.UI_THREAD_EXECUTOR runs the continuation on the main thread, where the
                // dialog, error bar and activity start in it must run.
                KifiBackend.Get().Users().me().continueWith(new Continuation<MeModel, Object>() {
                    @Override public Object then(Task<MeModel> task) throws Exception {
                        called = false;
                        if (task.getError() == null) {
                            me = task.getResult();
                            next.run();
                        }
                        else {
                            // On failure the session is soft-logged-out and an error bar is shown,
                            // leaving the user here. called was already reset, so a retry can
                            // proceed.
                            tryDialogDismiss();
                            SessionUtils.softLogout(LoginActivity.this);
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to log in, try again please").icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            else {
                next.run();
            }
        }
    }

    /**
     * dismiss throws IllegalArgumentException when the dialog's window is no longer attached, and
     * a null dialog throws NullPointerException. Both are logged and ignored, so callers need no
     * checks.
     */
    private void tryDialogDismiss() {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.d("Dialog not attached for some reason", e);
        } catch (NullPointerException e) {
            Timber.d("Dialog is null", e);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes the dialog when a launched screen returns anything other than RESULT_OK.
        if (resultCode != RESULT_OK && (dialog != null && dialog.isShowing())) {
            tryDialogDismiss();
        }

        // The fragment is found by the tag given in onCreate, and nothing is forwarded if it is
        // absent.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOGIN");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public LoginFragment.UiCallbacks getLoginUiCallbacks() {
        return new LoginFragment.UiCallbacks() {
            @Override public void onClickedFacebook() {

            }

            @Override public void onClickedLinkedIn() {
                LinkedInAuthData authData = new LinkedInAuthData();
                authData.authType = Authenticator.AuthType.LOGIN;
                // On success no dialog is closed here, because gotoMain's runnable dismisses it.
                // On failure the dialog is closed and the authenticator's error text is shown.
                linkedInAuthenticator.authenticate(LoginActivity.this, authData, new Authenticator.Callback() {
                    @Override public void onSuccess(Authenticator.AuthData authData) {
                        LinkedInAuthData data = (LinkedInAuthData) authData;
                        gotoMain();
                    }

                    @Override public void onFailure(Authenticator.AuthData authData) {
                        tryDialogDismiss();
                        LinkedInAuthData linkedInAuthData = (LinkedInAuthData) authData;
                        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message(linkedInAuthData.errorString()).icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                    }
                });
            }

            @Override public void onClickedTerms() {
                Utils.OpenInBrowser(LoginActivity.this, "http://obmerix.com/privacy");
            }

            // The email is checked first, so if both are invalid only the email error appears.
            // Only when both pass does the dialog open and the credentials go to the
            // authenticator.
            @Override public void onClickedDone(final String email, String password) {
                if (!isEmailValid(email)) {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("The email address entered is not valid").icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                } else if (!isPasswordValid(password)) {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("The password entered is not long enough").icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                } else {
                    dialog.setMessage("Logging in...");
                    dialog.show();
                    KifiAuthData authData = new KifiAuthData();
                    authData.authType = Authenticator.AuthType.LOGIN;
                    authData.email = email;
                    authData.password = password;
                    kifiAuthenticator.authenticate(LoginActivity.this, authData, new Authenticator.Callback() {
                        @Override public void onSuccess(Authenticator.AuthData authData) {
                            tryDialogDismiss();
                            gotoMain();
                        }

                        @Override public void onFailure(Authenticator.AuthData authData) {
                            tryDialogDismiss();
                            KifiAuthData kifiAuthData = (KifiAuthData)authData;
                            if(!TextUtils.isEmpty(kifiAuthData.errorString())){
                                String errorString = kifiAuthData.errorString();
                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message(errorString).icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                            }
                            else {
                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("An unkown error has occurred").icon(R.drawable.ic_toast_error_default).show(LoginActivity.this);
                            }
                        }
                    });
                }
            }

            @Override public void goToMain() {
                gotoMain();
            }
        };
    }

    /**
     * The back tap is sent to the tracker. The result is set before super, so the caller receives
     * RESULT_CANCELED when the activity finishes.
     */
    @Override public void onBackPressed() {
        Tracker.Get().visitorClickedPage("login", "tapBack").send();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }
}
