/*
 * Shows the login screen and drives four sign-in paths: email and password are handed to the host,
 * LinkedIn is handed to the host, and Twitter and Facebook are completed here against the backend.
 * The host activity supplies UiCallbacks in onAttach, and every outgoing call goes through
 * getCallbacks, which substitutes no-op callbacks after onDetach so late async results do nothing.
 * Twitter and Facebook clicks are forwarded to hidden SDK buttons, whose results come back through
 * onActivityResult and the Facebook session callback. The backend calls that follow finish on the
 * UI thread, and the forgot-password dialog and the screen and button animations share the
 * fragment's state fields.
 */
package com.obmerix.fragments.welcome;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;
import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.KifiAPI;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.IntentUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import timber.log.Timber;

/**
 * Helpers such as activity(), context() and isValid() are not declared here and come from
 * KifiBaseFragment.
 */
public class LoginFragment extends KifiBaseFragment {

    /**
     * Position of the root view: DOWN rests at translation 0, UP sits at -translationY, and the
     * two TRANSITIONING values mark an animator running toward that end. animateScreen reads this
     * to decide whether to animate and from where.
     */
    enum ScreenPositionState {UP, DOWN, TRANSITIONING_UP, TRANSITIONING_DOWN}
    /**
     * Fade state of the done button; startDoneButtonAnimation stores its finalState here once the
     * fade finishes.
     */
    enum DoneButtonState {ENABLED, DISABLED, TRANSITIONING_TO_DISABLED, TRANSITIONING_TO_ENABLED}

    /**
     * Implemented by the host. goToMain is called after a successful Twitter or Facebook backend
     * login, and onClickedLinkedIn, onClickedDone and onClickedTerms forward the matching clicks.
     */
    public interface UiCallbacks {
        public void onClickedLinkedIn();
        public void onClickedFacebook();
        public void onClickedDone(String email, String password);
        public void onClickedTerms();
        public void goToMain();
    }

    /**
     * The host activity must implement this, because onAttach casts the activity to it and throws
     * ClassCastException otherwise.
     */
    public interface Callbacks {
        public UiCallbacks getLoginUiCallbacks();
    }

    /**
     * Set in onAttach and nulled in onDetach; it is read only through getCallbacks.
     */
    private UiCallbacks callbacks = null;
    /**
     * The done-button fade that is currently running; it is set back to null when the fade ends.
     */
    private Animation currentAnim = null;
    /**
     * The screen translation that is currently running, or null when none is active; animateScreen
     * checks it before cancelling.
     */
    private ObjectAnimator screenAnimator = null;
    /**
     * Assigned by onClickedFacebook and closed by tryDialogDismiss, which tolerates the case where
     * it was never assigned.
     */
    private ProgressDialog progressDialog = null;

    private DoneButtonState doneButtonState = DoneButtonState.DISABLED;
    private ScreenPositionState screenPositionState = ScreenPositionState.DOWN;

    /**
     * Both start false and are recomputed by the text watchers after every edit of their field.
     */
    private boolean emailOk;
    private boolean passwordOk;

    /**
     * Full vertical travel for animateScreen in pixels: UP sits at -translationY (-100) and DOWN
     * sits at 0.
     */
    private float translationY = 100;
    /**
     * Last value reported by the screen animator, so a reversal can restart from where the view
     * actually is.
     */
    private float currentTranslationY = 0;
    private long translationDuration = 350; //The duration for a full translation
    /**
     * Created in onCreateView; the lifecycle overrides below forward to it, so they assume the
     * view has been created first.
     */
    private UiLifecycleHelper uiHelper;

    //
    // Views
    //
    @InjectView(R.id.email)
    EditText email;

    @InjectView(R.id.password)
    EditText password;

    @InjectView(R.id.done)
    TextView done;

    @InjectView(R.id.terms)
    TextView terms;

    @InjectView(R.id.supportLink)
    TextView supportLink;

    @InjectView(R.id.twitterShadowedBtn)
    TwitterLoginButton twitterShadowedBtn;

    @InjectView(R.id.facebookShadowedBtn)
    LoginButton facebookShadowedBtn;

    public LoginFragment() {
        super();
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();
        // The arguments are an empty Bundle, and nothing reads them here.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Must run before any view field is used below, because it fills those fields from
        // rootView.
        ButterKnife.inject(this, rootView);

        // Lets the hidden Facebook button launch its login from this fragment, so the result comes
        // back to this fragment's onActivityResult.
        facebookShadowedBtn.setFragment(this);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A loose check that runs on every edit: "a@b" (length 3 and contains @) passes,
                // while "@b" fails. The stricter isEmail is only used by the forgot-password
                // dialog.
                emailOk = editable.toString().contains("@") && editable.length() > 2;
                credentialCheck();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty password counts as acceptable.
                passwordOk = editable.toString().length() > 0;
                credentialCheck();
            }
        });

        // Set up underline for support link
        String supportText = supportLink.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(supportText);
        // Underlines the whole label while keeping the text that came from the layout.
        ssb.setSpan(new UnderlineSpan(), 0, supportText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportLink.setText(ssb);

        supportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = "Android Login Issue";
                IntentUtils.sendIssueReportEmail(activity(), subject);
            }
        });

        twitterShadowedBtn.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The Twitter session's token and secret are sent to the backend's oauth1 login.
                TwitterAuthToken at = result.data.getAuthToken();
                // The continuation runs on the UI thread because it shows messages and navigates.
                KifiBackend.Get().Login().oauth1(activity(), "twitter", at.token, at.secret).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        // Success goes to the main screen; an APIError shows the server's own
                        // message, and any other error shows a generic Twitter message.
                        if (task.getError() == null) {
                            LoginFragment.this.getCallbacks().goToMain();
                        }
                        else if (task.getError() instanceof KifiAPI.APIError) {
                            KifiAPI.APIError error = (KifiAPI.APIError)task.getError();
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                    .message(error.getErrorMessage())
                                    .icon(R.drawable.ic_toast_error_default)
                                    .show(activity());
                        }
                        else {
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                    .message("Not able to authenticate with Twitter")
                                    .icon(R.drawable.ic_toast_error_default)
                                    .show(activity());
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void failure(TwitterException exception) {
                // Covers failures reported by the Twitter SDK itself, before any backend request
                // is made.
                AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                        .message("Not able to authenticate with Twitter")
                        .icon(R.drawable.ic_toast_error_default)
                        .show(activity());
            }
        });

        // Runs once while both flags are still false, before the user has typed anything.
        credentialCheck();

        // Facebook session changes are routed to onSessionStateChange.
        uiHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        });

        uiHelper.onCreate(savedInstanceState);
        // These are the permissions the hidden Facebook button asks for when it starts a login.
        facebookShadowedBtn.setReadPermissions("email", "public_profile", "user_friends");

        return rootView;
    }

    /**
     * Confirmation shown after the backend accepts a reset request; its OK button only closes the
     * dialog.
     */
    private void showForgotPasswordConfirmedDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity());
        builder.setTitle("Email sent");
        builder.setMessage("An email will be sent to " + email + ". Follow the instructions inside to retrieve your account!");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    private boolean isEmail(String str) {
        String regex = "^[^@]+@[^@]+\\.[^@]+$";
        return str.matches(regex);
    }

    /**
     * Builds a dialog with a single email field, and retry only changes the prompt text. Invalid
     * input or a failed request opens a new dialog with retry set to true, so the user can keep
     * trying until they press Cancel.
     */
    private void showForgotPasswordDialog(boolean retry) {
        Tracker.Get().visitorClickedPage("login", "forgotPassword").send();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity());
        builder.setTitle("Forgotten Password");

        if (retry) {
            builder.setMessage("Unable to accept your email address, please try entering the email you use to login again.");
        }
        else {
            builder.setMessage("To reset your password, please enter the email address you use to log in.");
        }

        LinearLayout layout = new LinearLayout(activity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int margin = context().getResources().getDimensionPixelSize(R.dimen.margin_small);
        layout.setPadding(margin, margin, margin, margin);

        final EditText input = new EditText(activity());
        input.setHint("Your email address");
        input.setHintTextColor(0xFFCCCCCC);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(input);

        builder.setView(layout);

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Malformed addresses are rejected locally, before any request is made.
                if (!isEmail(input.getText().toString())) {
                    input.getText().clear();
                    showForgotPasswordDialog(true);
                }
                else {
                    // The progress dialog is indeterminate and cancelable, so the continuation
                    // dismisses it only if it is still showing.
                    final ProgressDialog pd = ProgressDialog.show(LoginFragment.this.activity(), null, "Submitting...", true, true);

                    KifiBackend.Get().Users().forgotPassword(input.getText().toString()).continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }

                            // A faulted task has a null result, so the null check avoids unboxing
                            // null; both false and failure lead back to the retry dialog.
                            if (task.getResult() != null && task.getResult()) {
                                // input still holds the submitted address, so the confirmation
                                // names the same email that was sent.
                                LoginFragment.this.showForgotPasswordConfirmedDialog(input.getText().toString());
                            }
                            else {
                                LoginFragment.this.showForgotPasswordDialog(true);
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @OnClick(R.id.forgotPassword)
    public void onClickedForgotPassword() {
        showForgotPasswordDialog(false);
    }

    @OnClick(R.id.twitterBtn)
    public void onClickedTwitterBtn() {
        Tracker.Get().visitorClickedPage("login", "tapAuthTwitter").send();
        // The visible Twitter button only forwards the tap to the hidden SDK button, whose
        // callback was set in onCreateView.
        twitterShadowedBtn.performClick();
    }

    private void credentialCheck() {
    }

    // Button manipulation
    void startDoneButtonAnimation(final float fromAlpha, final float toAlpha, final DoneButtonState finalState) {
        currentAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                done.setAlpha((fromAlpha * (1 - interpolatedTime)) + (toAlpha * interpolatedTime));
            }
        };

        currentAnim.setDuration(DONE_FADE_DURATION_ANIM_TIME);
        currentAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state changes only when the fade completes, and clearing currentAnim
                // releases the finished animation.
                doneButtonState = finalState;
                currentAnim = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        done.startAnimation(currentAnim);
    }


    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    /**
     * Reads the session's current state rather than the callback's state argument. An opened
     * session logs in to the backend, and a failed login closes the progress dialog and shows an
     * error; both steps run only while isValid() is true.
     */
    private void onSessionStateChange(final Session session, SessionState prevState, Object exception) {
        SessionState state = session.getState();
        if (state.isOpened()) {
            if (isValid()) {
                loginWithFacebook(session);
            }
        } else if (state == SessionState.CLOSED_LOGIN_FAILED ) {
            tryDialogDismiss();
            if (isValid()) {
                AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                        .message("Failed to login to Facebook, please try again.")
                        .icon(R.drawable.ic_toast_error_default)
                        .show(activity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void maybeAnimateScreenUp() {
        animateScreen(true);
    }

    private void maybeAnimateScreenDown() {
        animateScreen(false);
    }

    /**
     * Moves the root view between DOWN (0) and UP (-translationY), and returns early when the view
     * is already at, or heading to, the requested end. A request that reverses a running animation
     * cancels it and continues from currentTranslationY, with a duration scaled to the distance
     * left.
     */
    private void animateScreen(final boolean up) {
        ScreenPositionState initialState = screenPositionState;

        // Bail out if current translation state is same as the state we're going to
        if (up) {
            if (screenPositionState == ScreenPositionState.DOWN || screenPositionState == ScreenPositionState.TRANSITIONING_DOWN) {
                if (screenAnimator != null) {
                    // cancel() on a running animator also fires its end listener, which sets the
                    // old final state. Assigning the transitional state after the cancel makes
                    // sure the new direction wins.
                    screenAnimator.cancel();
                }

                screenPositionState = ScreenPositionState.TRANSITIONING_UP;
            }
            else {
                return;
            }
        }
        else {
            if (screenPositionState == ScreenPositionState.UP || screenPositionState == ScreenPositionState.TRANSITIONING_UP) {
                if (screenAnimator != null) {
                    screenAnimator.cancel();
                }

                screenPositionState = ScreenPositionState.TRANSITIONING_DOWN;
            }
            else {
                return;
            }
        }

        long animationDuration = translationDuration;

        // Starting from rest uses the full 350 ms: DOWN to UP animates from 0 to -100, and UP to
        // DOWN animates from -100 to 0.
        if (initialState == ScreenPositionState.UP || initialState == ScreenPositionState.DOWN) {
            screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", up?currentTranslationY:-translationY, up?-translationY:0);
        }
        else {
            // It is TRANSITIONING_XX so continue from the current animation progress
            if (initialState == ScreenPositionState.TRANSITIONING_UP) {
                screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", currentTranslationY, 0);
                // Reversing an upward move: at -40 the view is 40 of 100 px away from DOWN, so it
                // returns in 40/100 * 350 = 140 ms.
                animationDuration = (long)((double)(Math.abs(currentTranslationY) / translationY) * translationDuration);
            }
            else {
                screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", currentTranslationY, -translationY);
                // Reversing a downward move: at -40 the view still has 60 px to go to UP, so it
                // takes 60/100 * 350 = 210 ms.
                animationDuration = (long)((double)((translationY - Math.abs(currentTranslationY)) / translationY) * translationDuration);
            }
        }

        screenAnimator.setDuration(animationDuration);

        screenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Tracked on every frame, so a later reversal knows its starting point.
                currentTranslationY = (Float)valueAnimator.getAnimatedValue();
            }
        });

        screenAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Records the resting state for the direction this animator was created with, then
                // releases the animator.
                if (up) {
                    screenPositionState = ScreenPositionState.UP;
                }
                else {
                    screenPositionState = ScreenPositionState.DOWN;
                }
                screenAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        screenAnimator.start();
    }

    /**
     * Called both from the failed-session path and from loginWithFacebook's completion, which can
     * happen when no dialog was ever assigned or its window is already gone. In those cases the
     * exception is logged and ignored.
     */
    private void tryDialogDismiss() {
        try {
            progressDialog.dismiss();
        } catch (final IllegalArgumentException e) {
            Timber.d("Dialog not attached for some reason", e);
        } catch (final NullPointerException e) {
            Timber.d("Dialog is null", e);
        }
    }

    @OnClick(R.id.linkedInBtn)
    void onClickedLinkedIn() {
        Tracker.Get().visitorClickedPage("login", "tapAuthLinkedIn").send();
        // Only tracks the tap; the LinkedIn flow itself belongs to the host.
        getCallbacks().onClickedLinkedIn();
    }

    /**
     * If a Facebook session is already open, this logs in to the backend directly; otherwise the
     * hidden Facebook button starts the SDK login, and onSessionStateChange continues once the
     * session opens. In both cases a progress dialog is shown, and tryDialogDismiss closes it
     * later.
     */
    @OnClick(R.id.facebookBtn)
    void onClickedFacebook() {
        Tracker.Get().visitorClickedPage("login", "tapAuthFacebook").send();
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            progressDialog = ProgressDialog.show(activity(), null, "Authenticating...", true, true);
            loginWithFacebook(session);
        }
        else {
            facebookShadowedBtn.performClick();
            progressDialog = ProgressDialog.show(activity(), null, "Authenticating...", true, true);
        }
    }

    /**
     * A two-step chain: first the Facebook access token is exchanged with the backend, then the
     * current user is fetched. Rethrowing the first error faults the chained task, so the user
     * fetch is skipped and the error reaches the final continuation, which runs on the UI thread.
     */
    private void loginWithFacebook(Session session) {
        KifiBackend.Get().Login().withFacebook(activity(), session.getAccessToken()).continueWithTask(new Continuation<JsonObject, Task<MeModel>>() {
            @Override
            public Task<MeModel> then(Task<JsonObject> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }

                return KifiBackend.Get().Users().me();
            }
        }).continueWith(new Continuation<MeModel, Object>() {
            @Override
            public Object then(Task<MeModel> task) throws Exception {
                // The dialog is dismissed on success and on failure alike.
                tryDialogDismiss();

                if (task.getError() == null) {
                    // Navigation is skipped while isValid() is false.
                    if (LoginFragment.this.isValid()) {
                        LoginFragment.this.getCallbacks().goToMain();
                    }
                }
                else {
                    String msg = "Authentication failed, please try again, or use a different method to login / sign up";

                    if (task.getError() instanceof KifiAPI.APIError) {
                        KifiAPI.APIError exc = (KifiAPI.APIError)task.getError();
                        // The generic text is passed as the fallback for getErrorMessage.
                        msg = exc.getErrorMessage(msg);
                    }

                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                            .message(msg)
                            .icon(R.drawable.ic_toast_error_default)
                            .show(activity());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @OnClick(R.id.done)
    void onClickedDone() {
        Tracker.Get().visitorClickedPage("login", "tapAuthEmail").send();
        getCallbacks().onClickedDone(email.getText().toString(), password.getText().toString());
    }

    @OnClick(R.id.terms)
    void onClickedTerms() {
        Tracker.Get().visitorClickedPage("login", "tapTermsOfService").send();
        // Only tracks the tap; the terms screen is shown by the host.
        getCallbacks().onClickedTerms();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callbacks are fetched on every attach, so a new host after reattachment supplies its
        // own.
        callbacks = ((LoginFragment.Callbacks)activity).getLoginUiCallbacks();
        Tracker.Get().visitorViewedPage("logIn").send();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on getCallbacks returns no-op callbacks, so backend results that arrive late
        // cannot reach the old host.
        this.callbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDK login flows finish in activities whose results arrive here, and each SDK's
        // handler needs the result to complete its login.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        twitterShadowedBtn.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the injected field, which is null before onCreateView has run.
     */
    public EditText getEmailEditText() {
        return email;
    }

    public EditText getPasswordEditText() {
        return password;
    }

    /**
     * Returns a fresh no-op implementation whenever no host is attached, so callers never have to
     * check for null.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onClickedLinkedIn() {

            }

            @Override
            public void onClickedFacebook() {

            }

            @Override
            public void onClickedDone(String email, String password) {

            }

            @Override
            public void onClickedTerms() {

            }

            @Override
            public void goToMain() {

            }
        } : callbacks;
    }

    /**
     * Fade length in milliseconds for startDoneButtonAnimation; it matches the 350 ms of a full
     * screen translation.
     */
    private static final long DONE_FADE_DURATION_ANIM_TIME = 350;
}
