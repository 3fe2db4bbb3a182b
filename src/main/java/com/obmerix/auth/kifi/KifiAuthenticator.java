/*
 * Runs email and password signup or login against KifiBackend. Each server outcome is written into
 * the caller's KifiAuthData, and the code then calls success() or failure(). authenticate checks
 * the data type, stores the context and data, and dispatches on authType. Continuations run on
 * Task.UI_THREAD_EXECUTOR, so results reach the callback synchronously on the main thread. Only
 * email and password are sent; username is not read here.
 */
package com.obmerix.auth.kifi;

import android.content.Context;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmerix.api.KifiAPI;
import com.obmerix.api.SignUpAPI;
import com.obmerix.auth.Authenticator;
import com.obmerix.network.KifiBackend;

import org.json.JSONObject;

public class KifiAuthenticator extends Authenticator {
    /**
     * This is the caller's own object, changed in place and returned by getAuthData(), so the
     * caller reads errorString and userExists from the object it passed in.
     */
    private KifiAuthData kifiAuthData;
    private Context context;

    @Override
    public void authenticate(@NonNull Context context,
                             AuthData data,
                             @NonNull final Callback callback) {
        // super rejects NONE and stores the callback before any request starts, so a later
        // success() or failure() has a callback to call.
        super.authenticate(context, data, callback);

        AuthData authData = data;
        if (!(authData instanceof KifiAuthData)) {
            throw new RuntimeException("AuthData is not of type KifiAuthData");
        }

        this.context = context;
        this.kifiAuthData = (KifiAuthData)authData;

        // AUTH matches neither branch, so no request is made and no callback fires.
        if (authData.authType == AuthType.SIGNUP) {
            handleSignup();
        } else if (authData.authType == AuthType.LOGIN) {
            handleLogin();
        }
    }

    private void handleSignup() {
        KifiBackend.Get().SignUp().withEmail(context, kifiAuthData.email, kifiAuthData.password)
                .continueWith(new Continuation<SignUpAPI.EmailSignupState, Object>() {
                    @Override
                    public Object then(Task<SignUpAPI.EmailSignupState> task) throws Exception {
                        // Any task error, whatever its kind, becomes the same generic message.
                        if (task.getError() == null) {
                            SignUpAPI.EmailSignupState state = task.getResult();
                            switch (state) {
                                case OK:
                                    success();
                                    break;
                                // An existing account that the signup call logged into counts as
                                // success, with userExists set so the caller can tell it apart
                                // from a new account.
                                case USER_EXISTS_LOG_IN:
                                    kifiAuthData.userExists = true;
                                    success();
                                    break;
                                case PASSWORD_TOO_SHORT:
                                    kifiAuthData.errorString = "Your password must be at least 7 characters";
                                    failure();
                                    break;
                                case USER_EXISTS:
                                    kifiAuthData.errorString = "That user already exists, try logging in instead!";
                                    failure();
                                    break;
                                case BAD_EMAIL:
                                    kifiAuthData.errorString = "Invalid email address";
                                    failure();
                                    break;
                                case UNKNOWN_ERROR:
                                    kifiAuthData.errorString = "Oops... unknown error. Try again!";
                                    failure();
                                    break;
                                // Any state not listed above is treated like UNKNOWN_ERROR.
                                default:
                                    kifiAuthData.errorString = "Oops... unknown error. Try again!";
                                    failure();
                            }
                        } else {
                            kifiAuthData.errorString = "Oops... unknown error. Try again!";
                            failure();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void handleLogin() {
        KifiBackend.Get().Login().withEmail(context, kifiAuthData.email, kifiAuthData.password)
                .continueWith(new Continuation<JSONObject, Object>() {
                    @Override
                    public Object then(Task<JSONObject> task) throws Exception {
                        // Only a response code of "auth_success" counts as success; any other code
                        // gives a generic login error.
                        if (task.getError() == null) {
                            JSONObject jsonResp = task.getResult();
                            String code = jsonResp.getString("code");
                            if ("auth_success".equals(code)) {
                                success();
                            } else {
                                kifiAuthData.errorString = "There was an error logging in, please try again";
                                failure();
                            }

                        } else if (task.getError() instanceof KifiAPI.APIError) {
                            // An APIError supplies its own message, with the given text as the
                            // default.
                            kifiAuthData.errorString = ((KifiAPI.APIError)task.getError()).getErrorMessage("There was an error logging in. Please try again.");
                            failure();
                        } else {
                            // Other errors are read as a JSON message with a string "body" field;
                            // only "bad_email_format" sets a message, and any other body leaves
                            // errorString as it was.
                            try {
                                JsonParser parser = new JsonParser();
                                JsonObject bodyjson = parser.parse(task.getError().getMessage()).getAsJsonObject();
                                String code = bodyjson.get("body").getAsString();
                                if ("bad_email_format".equals(code)) {
                                    kifiAuthData.errorString = "The email you entered seems to be invalid. Please try again.";
                                }
                            } catch(Exception ex) {
                                // A null message, text that is not JSON, or a missing "body" field
                                // all end up here with the generic message.
                                kifiAuthData.errorString = "There was an error logging in. Please try again.";
                            }
                            // Failure is reported for every non-API error, whether or not the
                            // message was parsed.
                            failure();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected AuthData getAuthData() {
        return kifiAuthData;
    }
}
