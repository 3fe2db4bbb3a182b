/*
 * Runs the sign-up screen, which offers three routes: an email/password form, Facebook, and
 * Twitter. Each social route sends the provider's token to the backend and reads the "code" key of
 * the JSON reply. Depending on that code it goes to the main screen, goes to a social-finalize
 * step with profile names and a picture URL, or shows an error bar. The host activity supplies
 * UiCallbacks in onAttach; getCallbacks substitutes a do-nothing implementation while the fragment
 * is detached. Facebook session changes come through a UiLifecycleHelper that needs every
 * lifecycle call and activity result forwarded to it, and Twitter login results reach the hidden
 * TwitterLoginButton the same way. Progress dialogs are shown before each network step and closed
 * through tryDialogDismiss, which tolerates null or detached dialogs.
 */
package com.obmerix.fragments.welcome;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;
import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.SignUpAPI;
import com.obmerix.auth.Authenticator;
import com.obmerix.auth.kifi.KifiAuthData;
import com.obmerix.auth.kifi.KifiAuthenticator;
import com.obmerix.constants.Constants;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.IntentUtils;
import com.obmerix.utils.SessionUtils;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.UUID;
import java.util.concurrent.Callable;

import retrofit.http.GET;
import retrofit.http.Query;

import timber.log.Timber;

public class SignUpFragment extends KifiBaseFragment {
  /*
  Callbacks
   */
  public interface UiCallbacks {
    void onClickedLinkedIn();
    void onClickedFacebook();
    void onClickedDone(String email, String password);
    void onClickedTerms();
    void goToMain();
    void goToSocialFinalize(String firstName, String lastName, String email, String imageUrl);
  }

  /**
   * Implemented by the hosting activity. onAttach casts the activity to this type, so a host that
   * does not implement it fails with a ClassCastException at attach time.
   */
  public interface Callbacks {
    UiCallbacks getSignupUiCallbacks();
  }

  /**
   * Null before onAttach and after onDetach. Read it only through getCallbacks so that late async
   * results do not hit a null.
   */
  private UiCallbacks callbacks = null;

  /*
  Data
   */
  @InjectView(R.id.email) EditText email;
  @InjectView(R.id.password) EditText password;
  @InjectView(R.id.done) TextView done;
  @InjectView(R.id.terms) TextView terms;
  @InjectView(R.id.supportLink) TextView supportLink;
  @InjectView(R.id.twitterShadowedBtn) TwitterLoginButton twitterShadowedBtn;
  @InjectView(R.id.facebookShadowedBtn) LoginButton facebookShadowedBtn;
  /**
   * Both start false and are set by the text watchers in onCreateView. onClickedDone reads them to
   * decide whether to submit or which error to show.
   */
  private boolean emailOk, passwordOk;

  /**
   * Holds the running alpha animation of the done button and is cleared when that animation ends.
   */
  private Animation currentAnim = null;
  /**
   * Holds the running screen translation and is null when idle. animateScreen cancels it before
   * starting a new one.
   */
  private ObjectAnimator screenAnimator = null;
  private KifiAuthenticator kifiAuthenticator = new KifiAuthenticator();
  /**
   * Shown by onClickedFacebook and closed by the no-argument tryDialogDismiss along the whole
   * Facebook flow, including from facebookFinalize.
   */
  private ProgressDialog progressDialog = null;


  /**
   * Records the done button's visibility. startDoneButtonAnimation stores its finalState here when
   * the fade ends.
   */
  enum DoneButtonState {
    ENABLED,
    DISABLED,
    TRANSITIONING_TO_DISABLED,
    TRANSITIONING_TO_ENABLED;
  }

  /**
   * The TRANSITIONING values mean screenAnimator is running. Its end listener replaces them with
   * UP or DOWN.
   */
  enum ScreenPositionState {
    UP,
    DOWN,
    TRANSITIONING_UP,
    TRANSITIONING_DOWN;
  }

  private DoneButtonState doneButtonState = DoneButtonState.DISABLED;
  private ScreenPositionState screenPositionState = ScreenPositionState.DOWN;

  /**
   * Shown when the Twitter button is tapped. It is dismissed when the backend answers or when
   * Twitter login fails.
   */
  ProgressDialog twitterDialog = null;

  /**
   * Body of the users/show response. Field names follow the JSON keys, hence profile_image_url.
   * Only name and profile_image_url are read.
   */
  static class TwitterUser {
    String email;
    String name;
    String id;
    String profile_image_url;
  }

  /**
   * Retrofit interface. With a void return and a Callback parameter, the request runs
   * asynchronously and its result arrives through cb.
   */
  interface CustomService {
    @GET("/1.1/users/show.json")
    void user(@Query("user_id") long userId, Callback<TwitterUser> cb);
  }

  /**
   * Client built from the signed-in TwitterSession, so the custom service's requests go out under
   * that user's credentials.
   */
  static class KifiTwitterApiClient extends TwitterApiClient {
    public KifiTwitterApiClient(TwitterSession session) {
      super(session);
    }

    public CustomService getCustomService() {
      return getService(CustomService.class);
    }
  }

  /**
   * The root view's up position is -translationY, so 100 pixels up; the down position is 0.
   * currentTranslationY mirrors the last animated value so that a reversal starts from where the
   * view actually is. translationDuration is the time in milliseconds for the full distance.
   */
  private float translationY = 100;
  private float currentTranslationY = 0;
  private long translationDuration = 350;

  /**
   * Creates the fragment with an empty argument bundle.
   */
  public static SignUpFragment newInstance() {
    SignUpFragment fragment = new SignUpFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The helper is created here and used by every later lifecycle override, so those overrides
    // rely on onCreate having run. Facebook session status changes are routed to
    // onSessionStateChange.
    uiHelper = new UiLifecycleHelper(getActivity(),
        new Session.StatusCallback() {
          @Override
          public void call(Session session,
                           SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
          }
        });
    uiHelper.onCreate(savedInstanceState);
  }

  /**
   * Called when the backend answers continue_signup for Facebook. The Graph "me" request is run
   * with executeAndWait on a new thread so the main thread is not blocked while it waits.
   */
  private void facebookFinalize() {
    final Session session = Session.getActiveSession();
    if (session == null) {
      tryDialogDismiss();
      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("An error occurred, please try again").icon(R.drawable.ic_toast_error_default).show(activity());
      return;
    }
    (new Thread(new Runnable() {
      @Override
      public void run() {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
          @Override
          public void onCompleted(final GraphUser user, Response response) {
            tryDialogDismiss();
            if (user != null) {

              final String email = (String)user.getProperty("email");
              // A first name with no email sends the user to the finalize screen to supply an
              // email; a null email and the large Graph picture URL are passed along. Every other
              // case creates the account at once, including an email with an empty first name.
              if (!TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(email)) {
                if (isValid()) {
                  activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      getCallbacks().goToSocialFinalize(user.getFirstName(), user.getLastName(), null, String.format("https://graph.facebook.com/%s/picture?type=large", user.getId()));
                    }
                  });
                }
              } else {
                // The account is created with a random UUID as its password, because the user
                // never typed one on this route.
                KifiBackend.Get().SignUp().socialFinalize(user.getFirstName(), user.getLastName(), email, UUID.randomUUID().toString())
                    .continueWith(new Continuation<SignUpAPI.EmailSignupState, Object>() {
                      @Override
                      public Object then(Task<SignUpAPI.EmailSignupState> task) throws Exception {
                        if (task.getError() == null) {
                          switch (task.getResult()) {
                            // The picture is downloaded and uploaded on a background task.
                            // goToMain is called right away and does not wait for the upload to
                            // finish.
                            case OK:
                              //request and upload the image
                              Task.callInBackground(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                  Bitmap bm = Picasso.with(activity()).load(String.format("https://graph.facebook.com/%s/picture?type=large", user.getId())).get();
                                  KifiBackend.Get().Users().uploadImage(bm);
                                  return null;
                                }
                              });
                              getCallbacks().goToMain();
                              break;
                            case USER_EXISTS:
                              tryDialogDismiss();
                              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("That user already exists, try logging in instead").icon(R.drawable.ic_toast_error_default).show(activity());
                              break;
                            case PASSWORD_TOO_SHORT:
                              tryDialogDismiss();
                              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Passwords must be 7 characters or longer").icon(R.drawable.ic_toast_error_default).show(activity());
                              break;
                            default:
                              tryDialogDismiss();
                              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("An error occurred, please try again.").icon(R.drawable.ic_toast_error_default).show(activity());
                          }
                        } else {
                          // A failed task, as opposed to a non-OK result, gets a separate generic
                          // message.
                          tryDialogDismiss();
                          AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to create account, please try again.").icon(R.drawable.ic_toast_error_default).show(activity());
                        }
                        return null;
                      }
                    }, Task.UI_THREAD_EXECUTOR);
              }
            } else {
              // No Graph user came back. The error is posted to the UI thread, and only when
              // isValid() holds.
              if (isValid()) {
                activity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    tryDialogDismiss();
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Failed to get facebook info, please try again").icon(R.drawable.ic_toast_error_default).show(activity());
                  }
                });
              }
            }
          }
        }).executeAndWait();
      }
    })).start();
  }

  /**
   * Sends the Facebook access token and branches on the reply's code. On continue_signup the
   * progress dialog stays open until facebookFinalize closes it. A reply without a code key
   * changes nothing here, so the dialog stays up. A failed request triggers a soft logout before
   * the dialog is closed.
   */
  private void signUpWithFacebook(final Session session) {
    KifiBackend.Get().SignUp().withFacebook(activity(), session.getAccessToken()).continueWith(new Continuation<JsonObject, Object>() {
      @Override
      public Object then(Task<JsonObject> task) throws Exception {
        if (task.getError() == null) {
          if (task.getResult().has("code")) {
            String code = task.getResult().get("code").getAsString();
            if ("continue_signup".equals(code)) {
              facebookFinalize();
            } else if ("user_logged_in".equals(code)) {
              tryDialogDismiss();
              getCallbacks().goToMain();
            } else if ("connect_option".equals(code) && task.getResult().has("uri")) {
              tryDialogDismiss();
              Utils.ShowOkDialog(activity(),
                  "Error creating account",
                  "Please visit our website at " + Constants.Urls.HOME + " to resolve the issue.");
            } else {
              tryDialogDismiss();
            }
          }
        } else {
          SessionUtils.softLogout(activity());
          tryDialogDismiss();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Acts on the session's current state, not the state argument. Any opened state starts the
   * backend sign-up, and CLOSED_LOGIN_FAILED shows an error. All other states, such as opening or
   * closed, are ignored.
   */
  private void onSessionStateChange(Session session, SessionState state, Object exception) {
    SessionState currState = session.getState();
    if (currState.isOpened()) {
      if (isValid()) {
        signUpWithFacebook(session);
      }
    } else if (currState == SessionState.CLOSED_LOGIN_FAILED) {
      tryDialogDismiss();
      if (isValid()) {
        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Failed to login to Facebook, please try again.").icon(R.drawable.ic_toast_error_default).show(activity());
      }
    }
  }

  /**
   * Swallows the IllegalArgumentException thrown when the dialog's window is no longer attached.
   * Also swallows the NullPointerException when no dialog was ever shown, so callers can dismiss
   * without checking.
   */
  private void tryDialogDismiss(ProgressDialog dialog) {
    try {
      dialog.dismiss();
    } catch (IllegalArgumentException e) {
      Timber.d("Dialog not attached for some reason", e);
    } catch (NullPointerException e) {
      Timber.d("Dialog is null", e);
    }
  }

  /**
   * Same handling as above, applied to the progressDialog field used by the Facebook flow.
   */
  private void tryDialogDismiss() {
    try {
      progressDialog.dismiss();
    } catch (IllegalArgumentException e) {
      Timber.d("Dialog not attached for some reason", e);
    } catch (NullPointerException e) {
      Timber.d("Dialog is null", e);
    }
  }

  private UiLifecycleHelper uiHelper;

  /**
   * The Facebook helper must see resume, pause, stop, destroy and state-saving to track the
   * session across the fragment's lifecycle.
   */
  @Override
  public void onResume() {
    super.onResume();
    uiHelper.onResume();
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

  /**
   * The visible button only starts the hidden TwitterLoginButton, which runs the SDK login. The
   * outcome arrives through onActivityResult and then the callback set in onCreateView.
   */
  @OnClick(R.id.twitterBtn)
  public void onClickedTwitterBtn() {
    Tracker.Get().visitorClickedPage("signup", "tapAuthTwitter").send();
    twitterDialog = ProgressDialog.show(activity(), null, "Loading...", true, true);
    twitterShadowedBtn.performClick();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
    // Injection must come first, since every statement below uses an injected field.
    ButterKnife.inject(this, rootView);

    // The email permission is requested so that the Graph user read in facebookFinalize can carry
    // an "email" property.
    facebookShadowedBtn.setReadPermissions("email", "public_profile", "user_friends");
    email.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Needs an '@' and at least 3 characters. For example, "a@b" passes and "@b" fails.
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
        // Counts raw characters, so "abcdef" passes at 6 and spaces count too.
        passwordOk = editable.toString().length() >= 6;
        credentialCheck();
      }
    });

    String supportText = supportLink.getText().toString();
    SpannableStringBuilder ssb = new SpannableStringBuilder(supportText);
    // Underlines the whole existing text so the label reads as a link. Tapping it opens an
    // issue-report email.
    ssb.setSpan(new UnderlineSpan(), 0, supportText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    supportLink.setText(ssb);
    supportLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        IntentUtils.sendIssueReportEmail(activity(), "Android Sign Up Issue");
      }
    });

    // Handles the hidden Twitter button's login result. On success, the session's token and secret
    // go to the backend, and the continuation runs on the UI thread.
    twitterShadowedBtn.setCallback(new Callback<TwitterSession>() {
      @Override
      public void success(final Result<TwitterSession> result) {
        TwitterAuthToken authToken = result.data.getAuthToken();
        KifiBackend.Get().SignUp().oauth1(context(), "twitter", authToken.token, authToken.secret).continueWith(new Continuation<JsonObject, Object>() {
          @Override
          public Object then(Task<JsonObject> task) throws Exception {
            // The login dialog is closed before the code is inspected. continue_signup then opens
            // a second dialog for the profile fetch.
            tryDialogDismiss(twitterDialog);
            if (task.getError() == null) {
              if (task.getResult().has("code")) {
                String code = task.getResult().get("code").getAsString();
                if ("continue_signup".equals(code)) {
                  final ProgressDialog dialog = ProgressDialog.show(activity(), null, "Loading...", true, true);
                  KifiTwitterApiClient twitterApiClient = new KifiTwitterApiClient(result.data);
                  CustomService customService = twitterApiClient.getCustomService();
                  customService.user(result.data.getUserId(), new Callback<TwitterUser>() {
                    @Override
                    public void success(Result<TwitterUser> userResult) {
                      tryDialogDismiss(dialog);
                      TwitterUser user = userResult.data;
                      // The last space-separated word becomes the last name and the rest the first
                      // name. For example, "Ana Maria Lopez" gives "Ana Maria" and "Lopez", while
                      // "Cher" gives first name "Cher" and an empty last name.
                      String[] split = user.name.split(" ");
                      String firstName = "";
                      String lastName = "";
                      if (split.length == 1) {
                        firstName = split[0];
                      } else {
                        for (int i = 0; i < split.length - 1; i++) {
                          firstName += (i > 0 ? " " : "") + split[i];
                        }
                        lastName = split[split.length - 1];
                      }
                      String photoUrl = userResult.data.profile_image_url;
                      if(!TextUtils.isEmpty(photoUrl)) {
                        // Removes "_normal" from the image URL, so ".../abc_normal.jpg" becomes
                        // ".../abc.jpg". An empty or null URL is passed on unchanged.
                        photoUrl = photoUrl.replace("_normal", "");
                      }
                      // The profile request can finish after the fragment is removed, so
                      // navigation happens only while it is still added.
                      if (isAdded()) {
                        getCallbacks().goToSocialFinalize(firstName, lastName, null, photoUrl);
                      }
                    }

                    @Override
                    public void failure(TwitterException e) {
                      tryDialogDismiss(dialog);
                      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Not able to authenticate with Twitter").show(activity());
                    }
                  });

                } else if ("user_logged_in".equals(code)) {
                  getCallbacks().goToMain();
                } else {
                  AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Not able to authenticate with Twitter").show(activity());
                }
              }
            } else {
              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Not able to authenticate with Twitter").show(activity());
            }
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
      }

      // Login failure is posted to the UI thread, and only when isValid() holds, before the dialog
      // is closed and the error shown.
      @Override
      public void failure(final TwitterException e) {
        if (isValid()) {
          activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tryDialogDismiss(twitterDialog);
              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Not able to authenticate with Twitter").show(activity());
            }
          });
        }
      }
    });

    // Runs once after both watchers are attached, before any text has been typed.
    credentialCheck();

    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  private void credentialCheck() {
  }


  /**
   * Fades the done button linearly over 350 ms. For example, from 0.5 to 1.0 at interpolated time
   * 0.5 the alpha is 0.75. doneButtonState changes only when the fade ends.
   */
  void startDoneButtonAnimation(final float fromAlpha, final float toAlpha, final DoneButtonState finalState) {
    currentAnim = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        done.setAlpha(fromAlpha * (1 - interpolatedTime) + toAlpha * interpolatedTime);
      }
    };

    currentAnim.setDuration(350);
    currentAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        doneButtonState = finalState;
        currentAnim = null;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    done.startAnimation(currentAnim);
  }

  private void maybeAnimateScreenUp() {
    animateScreen(true);
  }

  private void maybeAnimateScreenDown() {
    animateScreen(false);
  }

  /**
   * Moves the root view up or down, reversing a transition already in progress. A request in the
   * direction the view is already at or heading toward returns without changes. Nothing happens
   * before the view exists.
   */
  private void animateScreen(final boolean up) {
    if (getView() == null) {
      return;
    }

    // Captured before the state is overwritten, because the start point and duration below depend
    // on where the view was.
    final ScreenPositionState initialState = screenPositionState;

    // Listeners are removed before the cancel below. Otherwise the old end listener would fire on
    // cancel, overwrite the new TRANSITIONING state and null the new screenAnimator.
    if (screenAnimator != null) {
      screenAnimator.removeAllListeners();
    }


    if (up) {
      if (screenPositionState == ScreenPositionState.DOWN || screenPositionState == ScreenPositionState.TRANSITIONING_DOWN) {
        if (screenAnimator != null) {
          screenAnimator.cancel();
        }
        screenPositionState = ScreenPositionState.TRANSITIONING_UP;
      } else {
        return;
      }
    } else {
      if (screenPositionState == ScreenPositionState.UP || screenPositionState == ScreenPositionState.TRANSITIONING_UP) {
        if (screenAnimator != null) {
          screenAnimator.cancel();
        }
        screenPositionState = ScreenPositionState.TRANSITIONING_DOWN;
      } else {
        return;
      }
    }

    long duration = translationDuration;

    // Starting from rest, the view moves the full distance in the full 350 ms.
    if (initialState == ScreenPositionState.UP || initialState == ScreenPositionState.DOWN) {
      screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", up ? currentTranslationY : -translationY, up ? -translationY : 0);
    } else if (initialState == ScreenPositionState.TRANSITIONING_UP) {
      // Reversing a move up scales the time by the distance left to 0. At -40 that is 40/100 of
      // 350, so 140 ms.
      screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", currentTranslationY, 0);
      duration = (long)((double)(Math.abs(currentTranslationY) / translationY) * translationDuration);
    } else {
      // Reversing a move down from -40 goes to -100 in (100 - 40)/100 of 350, so 210 ms.
      screenAnimator = ObjectAnimator.ofFloat(getView(), "translationY", currentTranslationY, -translationY);
      // The duration scales with the distance still to travel up to -translationY.
      duration = (long)((double)((translationY - Math.abs(currentTranslationY)) / translationY) * translationDuration);
    }

    screenAnimator.setDuration(duration);
    screenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Tracks the live position so that a later reversal starts from it.
        Float val = (Float) valueAnimator.getAnimatedValue();
        currentTranslationY = val;
      }
    });

    screenAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // On a normal end the view is at rest in the requested direction, and the animator is
        // released so the next call starts fresh.
        if (up) {
          screenPositionState = ScreenPositionState.UP;
        } else {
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

    if (screenAnimator != null) {
      screenAnimator.start();
    }
  }

  /**
   * With no open session, the hidden LoginButton starts Facebook login, and the result comes back
   * through onSessionStateChange. With an open session, the backend sign-up runs directly. Both
   * paths leave progressDialog open for later steps to close.
   */
  @OnClick(R.id.facebookBtn)
  void onClickedFacebook() {
    Tracker.Get().visitorClickedPage("signup", "tapAuthFacebook").send();
    Session session = Session.getActiveSession();
    if (session == null || !session.isOpened()) {
      facebookShadowedBtn.performClick();
      progressDialog = ProgressDialog.show(activity(), null, "Authenticating...", true, true);
    } else {
      progressDialog = ProgressDialog.show(activity(), null, "Authenticating...", true, true);
      signUpWithFacebook(session);
    }
  }

  @OnClick(R.id.done)
  void onClickedDone() {
    // Both-invalid is checked first so that one message covers it. Otherwise the first single
    // failing check decides the message.
    if (!passwordOk && !emailOk) {
      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Please enter a valid email and password").icon(R.drawable.ic_toast_error_default).show(activity());
      return;
    } else if (!passwordOk) {
      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Passwords must be 7 characters or more").icon(R.drawable.ic_toast_error_default).show(activity());
      return;
    } else if (!emailOk) {
      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("The email entered is not valid").icon(R.drawable.ic_toast_error_default).show(activity());
      return;
    }
    Tracker.Get().visitorClickedPage("signup", "tapAuthEmail").send();
    final ProgressDialog dialog = ProgressDialog.show(activity(), null, "Signing up", true, true);
    KifiAuthData data = new KifiAuthData();
    data.email = email.getText().toString();
    data.password = password.getText().toString();
    data.authType = Authenticator.AuthType.SIGNUP;
    // Runs a SIGNUP authentication with the typed credentials. An existing user goes straight to
    // the main screen. Otherwise the email and password are handed to the host to continue
    // sign-up.
    kifiAuthenticator.authenticate(activity(), data, new Authenticator.Callback() {
      @Override
      public void onSuccess(Authenticator.AuthData authData) {
        tryDialogDismiss(dialog);
        KifiAuthData kifiAuthData = (KifiAuthData) authData;
        if (kifiAuthData.userExists()) {
          getCallbacks().goToMain();
        } else {
          getCallbacks().onClickedDone(kifiAuthData.email, kifiAuthData.password);
        }
      }

      @Override
      public void onFailure(Authenticator.AuthData authData) {
        tryDialogDismiss(dialog);
        KifiAuthData kifiAuthData = (KifiAuthData) authData;
        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message(kifiAuthData.errorString()).icon(R.drawable.ic_toast_error_default).show(activity());
      }
    });
  }

  /**
   * Shows the dialog immediately on the main thread. From any other thread it is posted to the UI
   * thread, and only while the fragment is added.
   */
  private void showOkDialog(final String title, final String message) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      _showOKDialog(title, message);
    } else {
      if (isAdded()) {
        activity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _showOKDialog(title, message);
          }
        });
      }
    }
  }

  private void _showOKDialog(final String title, final String message) {
    Dialog dialog = new AlertDialog.Builder(activity()).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    }).create();
    dialog.show();
  }

  @OnClick(R.id.terms)
  void onClickedTerms() {
    // Records the tap, then leaves showing the terms to the host.
    Tracker.Get().visitorClickedPage("signup", "tapTermsOfService").send();
    getCallbacks().onClickedTerms();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fetches the host's callbacks on attach, so navigation is available from this point until
    // onDetach clears them.
    callbacks = ((Callbacks)activity).getSignupUiCallbacks();
    Tracker.Get().visitorViewedPage("signup").send();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to the Facebook helper and to the Twitter button, since both SDK logins finish
    // through activity results. The button is null before the view is created, hence the check.
    uiHelper.onActivityResult(requestCode, resultCode, data);
    if (twitterShadowedBtn != null) {
      twitterShadowedBtn.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Returns the injected field, which is null before onCreateView runs.
   */
  public EditText getEmailEditText() {
    return email;
  }

  public EditText getPasswordEditText() {
    return password;
  }


  /**
   * While detached, returns a fresh implementation whose methods do nothing. Async results that
   * arrive after detach are therefore dropped instead of failing on null.
   */
  private UiCallbacks getCallbacks() {
    return (callbacks == null)? new UiCallbacks() {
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

      @Override
      public void goToSocialFinalize(String firstName, String lastName, String email, String imageUrl) {

      }
    } : callbacks;
  }
}
