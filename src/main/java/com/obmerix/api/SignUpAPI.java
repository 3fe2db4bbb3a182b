/*
 * Creates accounts on the main API by email and password, by a Facebook or LinkedIn access token,
 * or by an OAuth1 token and secret. It then finishes the profile with finalize calls and an
 * optional uploaded picture. Email sign-up and social finalize report request failures as an
 * EmailSignupState, chosen from the error key inside the failure message. The token sign-ups and
 * email sign-up pass successful responses to processResponse. It pushes each Set-Cookie value into
 * KifiRequest, saves the list under COOKIES in UserStorage and keeps it in currentCookies for
 * getCurrentCookies.
 */
package com.obmerix.api;

import android.content.Context;
import android.graphics.Bitmap;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.UserStorage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.core.Request;
import lib.core.Response;

/**
 * SignUpAPI
 * <p/>
 * Interface to creating a new account on Kifi
 */
public class SignUpAPI extends KifiAPI {

    /**
     * The cookie list from the last response that processResponse handled on this instance; empty
     * until that happens.
     */
    private ArrayList<String> currentCookies = new ArrayList<String>();

    public Task<JsonObject> withFacebook(Context inContext, String accessToken) {
        return withNetwork(inContext, accessToken, "facebook");
    }

    public Task<JsonObject> withLinkedIn(Context inContext, String accessToken) {
        return withNetwork(inContext, accessToken, "linkedin");
    }

    /**
     * Puts the network name into the sign-up path, so facebook gives
     * /m/1/auth/accessTokenSignup/facebook. Rethrows request errors and, on success, stores
     * cookies before returning the reply body as a JsonObject. Unlike the login calls, the task is
     * not passed through parseServerError.
     */
    private Task<JsonObject> withNetwork(Context inContext, String accessToken, String network) {
        Request request = new Request(KifiAPI.API, String.format("/m/1/auth/accessTokenSignup/%s", network))
                .setBodyParameter("accessToken",  accessToken);

        // Careful, this might result in a memory leak when using an activity as context
        final Context context = inContext;

        return request.execute()
                .continueWith(new Continuation<Response, JsonObject>() {
                    @Override
                    public JsonObject then(Task<Response> task) throws Exception {
                        if (task.getError() != null) {
                            throw task.getError();
                        }

                        Response response = task.getResult();

                        processResponse(context, response);

                        return task.getResult().getContentAsJsonElement().getAsJsonObject();
                    }
                });
    }

    /**
     * Outcome of an email sign-up or social finalize call. Only withEmail produces BAD_EMAIL and
     * USER_EXISTS_LOG_IN.
     */
    public static enum EmailSignupState {
        OK,
        UNKNOWN_ERROR,
        USER_EXISTS,
        PASSWORD_TOO_SHORT,
        BAD_EMAIL,
        USER_EXISTS_LOG_IN
    };

    /**
     * Trims the address and posts it as email together with the password. Resolves to a state
     * instead of failing when the server rejects the request.
     */
    public Task<EmailSignupState> withEmail(Context inContext, String emailAddress, String password) {
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/auth/sign-up")
                .setRequiresCookie(false)
                .setBodyParameter("email", emailAddress)
                .setBodyParameter("password", password);

        // Careful, this might result in a memory leak when using an activity as context
        final Context context = inContext;

        return request.execute()
                .continueWith(new Continuation<Response, EmailSignupState>() {
                    @Override
                    public EmailSignupState then(Task<Response> task) throws Exception {
                        // Starts at UNKNOWN_ERROR, so any path that sets nothing, such as a
                        // failure message without a body field, ends there.
                        EmailSignupState result = EmailSignupState.UNKNOWN_ERROR;
                        if (task.getError() == null) {
                            Response response = task.getResult();
                            processResponse(context, response);
                            JsonObject json = response.getContentAsJsonElement().getAsJsonObject();
                            // A reply carrying a uri field is reported as USER_EXISTS_LOG_IN.
                            if (json.has("uri")) {
                                processResponse(context, response);
                                result = EmailSignupState.USER_EXISTS_LOG_IN;
                            } else {
                                // Without uri, the reply must hold success set to true; a missing
                                // field or false gives UNKNOWN_ERROR.
                                boolean success = json.has("success") && json.get("success").getAsBoolean();
                                result = !success ? EmailSignupState.UNKNOWN_ERROR : EmailSignupState.OK;
                            }
                        } else {
                            try {
                                // The failure's message text is read as JSON whose body object
                                // names the error, so {"body":{"error":"error.email"}} becomes
                                // BAD_EMAIL.
                                String body = task.getError().getMessage();
                                JsonParser parser = new JsonParser();
                                JsonElement innerError = parser.parse(body);
                                if (innerError != null) {
                                    JsonElement bodyElement = innerError.getAsJsonObject().get("body");
                                    if (bodyElement != null) {
                                        String error = bodyElement.getAsJsonObject().get("error").getAsString();
                                        if ("password_too_short".equals(error)) {
                                            result = EmailSignupState.PASSWORD_TOO_SHORT;
                                        } else if ("user_exists_failed_auth".equals(error)) {
                                            result = EmailSignupState.USER_EXISTS;
                                        } else if ("error.email".equals(error)) {
                                            result = EmailSignupState.BAD_EMAIL;
                                        } else {
                                            result = EmailSignupState.UNKNOWN_ERROR;
                                        }
                                    }
                                }
                            } catch (RuntimeException e) {
                                // Any runtime failure while reading that JSON, such as a message
                                // that isn't JSON or a body that isn't an object, falls back to
                                // UNKNOWN_ERROR.
                                result = EmailSignupState.UNKNOWN_ERROR;
                            }
                        }
                        return result;
                    }
                });
    }

    /**
     * Posts the names and picture token and resolves to true only on success; through onSuccess, a
     * failure becomes the task's error.
     */
    public Task<Boolean> emailFinalize(String firstName, String lastName, String picToken) {
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/auth/email-finalize")
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("lastName", lastName)
                .setBodyParameter("picToken", picToken);

        return request.execute()
                .onSuccess(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        return true;
                    }
                });
    }
    
    /**
     * Trims the address and posts names, email and password. Success is a reply with a uri or a
     * true success flag; anything else is UNKNOWN_ERROR. Unlike withEmail, it does not store
     * cookies from the reply.
     */
    public Task<EmailSignupState> socialFinalize(String firstName, String lastName, String emailAddress, String password) {
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/auth/social-finalize")
                .setRequiresCookie(false)
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("lastName", lastName)
                .setBodyParameter("email", emailAddress)
                .setBodyParameter("password", password);

        return request.execute()
                .continueWith(new Continuation<Response, EmailSignupState>() {
                    @Override
                    public EmailSignupState then(Task<Response> task) throws Exception {
                        EmailSignupState result = EmailSignupState.OK;
                        if (task.getError() == null) {
                            Response response = task.getResult();
                            JsonObject json = response.getContentAsJsonElement().getAsJsonObject();
                            boolean success = json.has("uri") || (json.has("success") && json.get("success").getAsBoolean());
                            if (!success) {
                                result = EmailSignupState.UNKNOWN_ERROR;
                            }
                        } else {
                            // Failures start at UNKNOWN_ERROR and are narrowed by the error key as
                            // in withEmail, but without BAD_EMAIL, and error.required stays
                            // UNKNOWN_ERROR.
                            result = EmailSignupState.UNKNOWN_ERROR;
                            String body = task.getError().getMessage();
                            JsonParser parser = new JsonParser();
                            JsonElement innerError = parser.parse(body);
                            if (innerError != null) {
                                JsonElement bodyElement = innerError.getAsJsonObject().get("body");
                                if (bodyElement != null) {
                                    String error = bodyElement.getAsJsonObject().get("error").getAsString();
                                    if ("password_too_short".equals(error)) {
                                        result = EmailSignupState.PASSWORD_TOO_SHORT;
                                    } else if ("user_exists_failed_auth".equals(error)) {
                                        result = EmailSignupState.USER_EXISTS;
                                    } else if ("error.required".equals(error)) {
                                        result = EmailSignupState.UNKNOWN_ERROR;
                                    }
                                }
                            }
                        }
                        return result;
                    }
                });
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory and uploads the raw bytes as
     * application/octet-stream. The task resolves to the string in the reply's token field.
     */
    public Task<String> uploadImage(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/auth/upload-binary-image")
                    .setBody(baos.toByteArray())
                    .setContentType("application/octet-stream");

            return request.execute()
                    .continueWith(new Continuation<Response, String>() {
                        @Override
                        public String then(Task<Response> task) throws Exception {
                            if (task.getError() != null) {
                                throw task.getError();
                            }

                            JsonObject resultJson = task.getResult().getContentAsJsonElement().getAsJsonObject();
                            String imageToken = resultJson.get("token").getAsString();
                            return imageToken;
                        }
                    });
        }
        else {
            // A null or recycled bitmap cannot be compressed, so a failed task is returned and no
            // request is made.
            Task<String>.TaskCompletionSource source = Task.create();
            source.setError(new Exception("Bitmap is null, or already recycled"));
            return source.getTask();
        }
    }

    /**
     * Puts the network name into the OAuth1 sign-up path, rethrows request errors, stores cookies
     * on success and returns the reply as a JsonObject. The task is returned without
     * parseServerError.
     */
    public Task<JsonObject> oauth1(Context inContext, String networkName, String token, String secret) {
        KifiRequest request = new KifiRequest(KifiAPI.API, String.format("/m/1/auth/oauth1TokenSignup/%s", networkName))
                .setRequiresCookie(false)
                .setBodyParameter("token", token)
                .setBodyParameter("secret", secret);

        final Context context = inContext;
        Task<JsonObject> task = request.execute()
                .continueWith(new Continuation<Response, JsonObject>() {
                    @Override
                    public JsonObject then(Task<Response> task) throws Exception {
                        if (task.getError() != null) {
                            throw task.getError();
                        }

                        Response response = task.getResult();

                        processResponse(context, response);

                        return task.getResult().getContentAsJsonElement().getAsJsonObject();
                    }
                });

        return task;
    }

    /**
     * Each Set-Cookie value goes into KifiRequest's cookies, the list is saved under COOKIES, and
     * currentCookies is replaced by this list. No tracking event is sent, and a null response
     * changes nothing.
     */
    private void processResponse(Context context, Response msg) {
        if (msg != null) {
            ArrayList<String> cookies = new ArrayList<String>();
            for (String cookie : (List<String>) msg.getHeaders().get("Set-Cookie")) {
                KifiRequest.AddCookie(cookie);
                cookies.add(cookie);
            }
            UserStorage.get(context).putArrayList("COOKIES", cookies);
            currentCookies = cookies;
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes show in later calls until the next
     * processResponse replaces it.
     */
    public ArrayList<String> getCurrentCookies() {
        return currentCookies;
    }
}
