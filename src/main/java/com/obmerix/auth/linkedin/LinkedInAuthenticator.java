/*
 * Runs LinkedIn OAuth inside a caller-supplied WebView, then uses the resulting access token to
 * log in, sign up or link an account on KifiBackend, depending on authType. authenticate shows the
 * WebView, installs a client that intercepts the redirect to the authenticate URL, and loads the
 * authorization page. After the state and code are checked, PostLinkedInRequestAsyncTask posts to
 * the access token URL off the main thread. Its onPostExecute then dispatches to login, signup or
 * auth, and each records the token or an error message in the shared LinkedInAuthData before
 * calling success() or failure().
 */
package com.obmerix.auth.linkedin;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.api.KifiAPI;
import com.obmerix.auth.Authenticator;
import com.obmerix.constants.LinkedIn;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.UiUtils;

import java.io.IOException;
import java.util.Calendar;

import lib.core.Request;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LinkedInAuthenticator extends Authenticator {
    /**
     * Supplied and laid out by the caller; this class only shows it, focuses it and drives its
     * page loads.
     */
    private WebView webView;
    private LinkedInAuthData linkedInAuthData;
    private Context context;

    public LinkedInAuthenticator(WebView webView) {
        // A default object so getAuthData() is non-null; authenticate replaces it with the
        // caller's data.
        linkedInAuthData = new LinkedInAuthData();
        this.webView = webView;
    }

    @Override
    public void authenticate(@NonNull Context context,
                             AuthData data,
                             @NonNull final Callback callback) {
        // Must come first: the WebView client may call failure(), which needs the callback that
        // super stores.
        super.authenticate(context, data, callback);

        AuthData authData = data;
        if (!(authData instanceof LinkedInAuthData)) {
            throw new RuntimeException("AuthData is not of type LinkedInAuthData");
        }
        // Changed in place later, so the caller reads the token, accountExists and errorString
        // from the object it passed.
        linkedInAuthData = (LinkedInAuthData)authData;

        this.context = context;

        // Setup the webview to show the LinkedIn authentication page
        this.webView.setVisibility(View.VISIBLE);
        this.webView.requestFocus(View.FOCUS_DOWN);
        // An indeterminate, cancelable dialog covers the load and is dismissed when a page
        // finishes loading.
        final ProgressDialog dialog = ProgressDialog.show(context, "", "Loading...", true, true);
        // Setting a new client replaces the previous one, so only the latest authenticate call
        // handles redirects.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                UiUtils.tryDialogDismiss(dialog);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect URL is handled here; returning true stops the WebView from
                // loading it.
                if (url.startsWith("https://www.app.example/authenticate/linkedin")) {
                    Timber.i("Authorize");

                    /*
                     * After the user grants access, the redirect carries the state
                     * and the authorization code as query parameters
                     */

                    Uri uri = Uri.parse(url);
                    //states doesn't match

                    String stateToken = uri.getQueryParameter("state");
                    // The returned state must equal the fixed token sent with the request; a
                    // missing or different value fails the flow.
                    if (stateToken == null || !stateToken.equals("DCEEFWF45453sdffef424")) {
                        Timber.e("Authorize", "State token doesn't match");
                        linkedInAuthData.errorString = "Failed , try again";
                        failure();
                        return true;
                    }

                    //if the user doesn't allow authorization to our application
                    String authorizationToken = uri.getQueryParameter("code");
                    // No code parameter means the user did not grant access.
                    if (authorizationToken == null) {
                        Timber.i("Authorize", "The user doesn't allow authorization.");
                        linkedInAuthData.errorString = "Failed , try again";
                        failure();
                        return true;
                    }
                    Timber.i("Authorize", "Auth token received");

                    // Generate URL for requesting Access Token
                    String accessTokenUrl = LinkedIn.getAccessTokenUrl(authorizationToken);
                    //Pass this URL to an AsyncTask to connect to LinkedIn
                    new PostLinkedInRequestAsyncTask(context).execute(accessTokenUrl);
                } else {
                    //Default behaviour
                    Timber.i("Authorize", "Redirecting to: " + url);
                    // Other URLs are loaded into the same WebView by hand; the true returned below
                    // stops a second load.
                    webView.loadUrl(url);
                }

                return true;
            }
        });

        // Loading starts only after the client is installed, so the first redirect already goes
        // through shouldOverrideUrlLoading.
        String authorizationUrl = LinkedIn.getAuthorizationUrl();
        Timber.i("Authorize", "Loading Auth Url: " + authorizationUrl);
        this.webView.loadUrl(authorizationUrl);
    }

    @Override
    protected AuthData getAuthData() {
        return linkedInAuthData;
    }

    /**
     *  AsyncTask that is started with the access token URL.
     *  It posts to that URL and parses the JSON response, from which the
     *  Access Token (String) is retrieved and handled in onPostExecute()
     *
     */
    private class PostLinkedInRequestAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute and again in each backend
         * continuation.
         */
        ProgressDialog dialog;
        /**
         * Holds the same Context that authenticate received.
         */
        Context context;
        public PostLinkedInRequestAsyncTask(Context context){
            this.context = context;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(context, "", "Loading...", true, true);
        }

        /**
         * Getting Access Token
         * */
        protected String doInBackground(String... urls) {
            // Only the first URL is used; an empty array returns null, which onPostExecute reports
            // as a failure.
            if (urls.length > 0) {
                String url = urls[0];
                // A new client for each exchange; the finally block shuts down its connection
                // manager on every path, including the early returns.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);

                try {
                    // The POST carries no entity, so everything sent is in the URL from
                    // LinkedIn.getAccessTokenUrl.
                    HttpResponse response = httpClient.execute(httpost);
                    // Any status other than 200 falls through to return null.
                    if(response != null){
                        //If status is OK 200
                        if(response.getStatusLine().getStatusCode() == 200){
                            String result = null;
                            try {
                                //Convert the response to string
                                result = EntityUtils.toString(response.getEntity());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Read and parse failures return null, so the caller reports the
                                // generic failure.
                                return null;
                            }

                            // This will create a JSON object from LinkedIn response
                            JSONObject resultJson = null;
                            try {
                                resultJson = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return null;
                            }
                            //This will set expiry date for the Access Token which will be retrieved (just a convention, not a requirement)
                            int expiresIn = 0;
                            String accessToken = null;

                            //Retrieve expired date when the Access Token will become invalid
                            if(resultJson.has("expires_in")){
                                // A missing expires_in leaves 0, which rejects the token below.
                                expiresIn = resultJson.getInt("expires_in");
                            }

                            //Retrieve the access token
                            if(resultJson.has("access_token")){
                                accessToken = resultJson.getString("access_token");
                            }

                            //If both parameters (expires_in and access_token) are valid
                            if(expiresIn > 0 && accessToken != null){
                                // A token is accepted only when both fields are present and
                                // expires_in is positive; for example, expires_in 3600 with a
                                // token returns it, while 0 returns null.
                                Timber.i("Authorize", "Access Token received. It will expires in " + expiresIn + " secs");

                                //Compute the expiry time of the access token
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.SECOND, expiresIn);
                                calendar.getTimeInMillis();

                                return accessToken;
                            }

                        }
                    }
                } catch (IOException e) {
                    // Network errors are only logged; the method then returns null.
                    Timber.e("Authorize", "Error Http response " + e.getLocalizedMessage());
                } catch (JSONException e) {
                    // Thrown by getInt or getString when a field has the wrong type.
                    Timber.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground; a null token means any failure in the
         * exchange.
         */
        protected void onPostExecute(final String accessToken) {
            UiUtils.tryDialogDismiss(dialog);
            if (accessToken != null) {
                // NONE cannot reach here because super.authenticate rejects it, so exactly one
                // branch runs for every non-null token.
                if (linkedInAuthData.authType == AuthType.LOGIN) {
                    login(accessToken);
                } else if (linkedInAuthData.authType == AuthType.SIGNUP) {
                    signup(accessToken);
                } else if (linkedInAuthData.authType == AuthType.AUTH) {
                    auth(accessToken);
                }
            } else {
                linkedInAuthData.errorString = "Failed , try again";
                failure();
            }
        }

        // Functions to handle success and fail events from AsyncTask
        private void login(final String accessToken) {
            // Uses the outer class's context, the same value as this task's context field.
            KifiBackend.Get().Login().withLinkedIn(LinkedInAuthenticator.this.context, accessToken)
                    .continueWith(new Continuation<JsonObject, Object>() {
                        @Override
                        public Object then(Task<JsonObject> task) throws Exception {
                            if (task.getError() == null) {
                                // Success
                                UiUtils.tryDialogDismiss(dialog);
                                // The token is stored only once the backend has accepted it.
                                linkedInAuthData.accessToken = accessToken;
                                success();
                            }
                            else {
                                // LoginAPI has already turned the server's error body into an APIError.
                                String errorStr = "Sorry, unable not connect to LinkedIn";
                                // Only an APIError whose type is "user_not_found" gets the
                                // account-specific message; every other error gets the generic
                                // one.
                                if (task.getError() instanceof KifiAPI.APIError && "user_not_found".equals(((KifiAPI.APIError) task.getError()).getErrorType())) {
                                    errorStr =  "That user doesn't have an account for Kifi, try a different account, or sign up!";
                                }
                                linkedInAuthData.errorString = errorStr;
                                failure();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }

        private void signup(final String accessToken) {
            KifiBackend.Get().SignUp().withLinkedIn(context, accessToken)
                    .continueWith(new Continuation<JsonObject, Object>() {
                        @Override
                        public Object then(Task<JsonObject> task) throws Exception {
                            if (task.getError() == null) {
                                // Success
                                JsonObject result = task.getResult();
                                UiUtils.tryDialogDismiss(dialog);
                                String code = result.get("code").getAsString();
                                // "continue_signup" and "user_logged_in" both store the token and
                                // succeed; the second also sets accountExists; any other code
                                // fails.
                                if ("continue_signup".equals(code)) {
                                    linkedInAuthData.accessToken = accessToken;
                                    success();
                                } else if ("user_logged_in".equals(code)) {
                                    linkedInAuthData.accessToken = accessToken;
                                    linkedInAuthData.accountExists = true;
                                    success();
                                } else {
                                    linkedInAuthData.errorString = "Sorry, unable not connect to LinkedIn";
                                    failure();
                                }
                            } else {
                                linkedInAuthData.errorString = "Sorry, unable not connect to LinkedIn";
                                failure();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }

        private void auth(final String accessToken) {
            KifiBackend.Get().SocialLink().linkLinkedIn(context, accessToken)
                    .continueWith(new Continuation<JsonObject, Object>() {
                        @Override
                        public Object then(Task<JsonObject> task) throws Exception {
                            if (task.getError() == null) {
                                // Success
                                UiUtils.tryDialogDismiss(dialog);
                                linkedInAuthData.accessToken = accessToken;
                                success();
                            }
                            else {
                                // Reads the error body from the exception; a null body or one
                                // without "code" gets the generic message.
                                JsonObject err = Request.GetBodyFromException(task.getError());
                                if (err != null && err.has("code")) {
                                    String code = err.get("code").getAsString();
                                    // Only "link_already_exists" gets its own message.
                                    if ("link_already_exists".equals(code)) {
                                        linkedInAuthData.errorString = "You've already linked your account to LinkedIn";
                                    } else {
                                        linkedInAuthData.errorString = "Sorry, unable not connect to LinkedIn";
                                    }
                                } else {
                                    linkedInAuthData.errorString = "Sorry, unable not connect to LinkedIn";
                                }
                                // Every error path here ends in failure after errorString is set.
                                failure();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
