/*
 * Shows a web page in a WebViewFragment whose progress bar lives in a custom toolbar that also has
 * a back button, and launches related screens from that page. The fragment's UiCallbacks open
 * NewConversationActivity for result with request code 4009, the keep screen or the who-kept list.
 * A successful 4009 result carries a thread, which is then opened in ChatActivity for the current
 * page. The page url and latest thread id are kept in an Intent bundle that survives recreation,
 * and the web view is paused, resumed and destroyed with the activity. On back, the fragment may
 * handle the press first; otherwise the activity closes.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.obmerix.R;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.ActivityResult;
import com.obmerix.fragments.WebViewFragment;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;

import java.util.ArrayList;

import org.parceler.Parcels;

public class WebActivity extends KifiActionBarActivity implements WebViewFragment.Callbacks {

    /**
     * Id of the thread from the last successful new-conversation result; it is null until then and
     * is saved with the rest of the state.
     */
    private String currentThreadId = null;
    private String pageUrl;
    private WebViewFragment webViewFragment;
    /**
     * Holds the launch intent on first start, or a rebuilt intent holding the saved DATA bundle;
     * onSaveInstanceState writes into it, so it must be set before the first save.
     */
    private Intent inputIntent;

    public static void Start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = null;

        // After recreation the saved DATA bundle replaces the launch extras; it carries the url
        // and threadId.
        if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("DATA");
            pageUrl = data.getString("url");
            inputIntent = new Intent();
            inputIntent.putExtras(data);
        }

        // Covers first launch: the launch intent must carry extras with a url.
        if (data == null) {
            inputIntent = getIntent();
            pageUrl = inputIntent.getExtras().getString("url");
        }

        // The toolbar's own back button skips the fragment's back handling and always leaves the
        // activity.
        getToolBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceBack();
            }
        });

        // A new fragment is created even after recreation; replace swaps out any restored one, so
        // only one web view sits in the container.
        webViewFragment = WebViewFragment.newInstance(pageUrl);
        // The progress bar comes from the custom action bar layout returned by
        // getCustomActionBarViewLayoutId.
        webViewFragment.setProgressBar((ProgressBar) getToolBar().getCustomView().findViewById(R.id.progressBar));
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container, webViewFragment, "WEB_VIEW").
                commit();
    }

    @Override
    protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_webview;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the current thread id and url into inputIntent so the saved bundle has the latest
        // values; on the first save this also changes the launch intent's extras.
        inputIntent.putExtra("threadId", currentThreadId);
        inputIntent.putExtra("url", pageUrl);
        outState.putBundle("DATA", inputIntent.getExtras());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewFragment != null) {
            webViewFragment.destroyWebView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike openNewConversation in the callbacks below, this sends only the url, never a user
     * extra.
     */
    public void openNewConversationList(String url) {
        Tracker.Get().userClickedPage("browser", "send").send();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(WebActivity.this, NewConversationActivity.class);
        startActivityForResult(intent, 4009);
        ActivityTransitionHelper.defaultIn(this);
    }

    /**
     * The local flag is flipped whatever the request's outcome, since the call's return value is
     * not used, and the updated keep is then recorded as an OK result.
     */
    private void switchPrivacy(KeepModel keep) {
        KifiBackend.Get().Keeps().switchPrivacy(keep);
        keep.isPrivate = !keep.isPrivate;
        setResultWithKeep(RESULT_OK, keep);
    }

    /**
     * The keep is Parceler-wrapped under "com.obmerix.KEEP_MODEL". This sets the result but does not
     * finish.
     */
    public void setResultWithKeep(int code, KeepModel keepModel) {
        Intent i = new Intent();
        Parcelable wrappedKeep = Parcels.wrap(keepModel);
        i.putExtra("com.obmerix.KEEP_MODEL", wrappedKeep);
        setResult(code, i);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the lifecycle to the fragment's web view; the same null check appears in
        // onPause and onDestroy.
        if (webViewFragment != null) {
            webViewFragment.resumeWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webViewFragment != null) {
            webViewFragment.pauseWebView();
        }
    }

    @Override
    protected void onActivityResult(ActivityResult result) {
        super.onActivityResult(result);
        // Only pending results are handled, and reset at the end marks this one as used.
        if (result.hasResults()) {
            int resultCode = result.resultCode;
            int requestCode = result.requestCode;
            Intent data = result.data;

            // Request code 4009 matches both new-conversation launches here and
            // NewConversationActivity.Start.
            if (resultCode == RESULT_OK && requestCode == 4009 && data != null) {
                ThreadModel thread = Parcels.unwrap(data.getParcelableExtra("com.obmerix.THREAD"));
                if (thread != null) {
                    currentThreadId = thread.getId();
                    ChatFragment.ChatInfo info = new ChatFragment.ChatInfo(thread.getId());
                    info.type = ChatFragment.ChatInfo.Type.PAGE;
                    info.page = new ChatFragment.PageModel();

                    // Without the fragment, the chat opens with a page model whose url and title
                    // are left unset.
                    if (webViewFragment != null) {
                        info.page.url = webViewFragment.getUrl();
                        info.page.title = webViewFragment.getTitle();
                    }

                    ChatActivity.Start(this, info);
                }
            }
            result.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Force stays true when there is no fragment; when the fragment's onBackPressed returns
        // true, it has handled back and the activity stays open.
        boolean force = true;
        if (webViewFragment != null) {
            force = !webViewFragment.onBackPressed();
        }
        if (force) {
            forceBack();
        }
    }

    private void forceBack() {
        // This calls the default back handling directly, skipping the fragment check in
        // onBackPressed.
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public WebViewFragment.UiCallbacks getWebViewUiCallbacks() {
        return new WebViewFragment.UiCallbacks() {
            @Override
            public void moveToConversation() {
                // Only records the click; no navigation happens here.
                Tracker.Get().userClickedPage("browser", "openCurrentConversation").send();
            }

            @Override
            public void openNewConversation(String url, UserModel user) {
                Tracker.Get().userClickedPage("browser", "send").send();
                Intent intent = new Intent();
                intent.putExtra("url", url);
                // When the user is null, the USER extra is simply left out.
                if (user != null) {
                    Parcelable wrappedUser = Parcels.wrap(user);
                    intent.putExtra("com.obmerix.USER", wrappedUser);
                }
                intent.setClass(WebActivity.this, NewConversationActivity.class);
                startActivityForResult(intent, 4009);
                ActivityTransitionHelper.defaultIn(WebActivity.this);
            }

            @Override
            public void openWhoKeptList(String url, ArrayList<UserModel> users) {
                webViewFragment.openWhoKeptThis(url, users);
            }

            @Override
            public void onClickedKeep(@NonNull String url, @Nullable KeepModel keep) {
                // An existing keep is passed as-is with false; without one, the url is passed with
                // the boolean set to true.
                if (keep != null) {
                    AddKeepToLibraryActivity.Start(WebActivity.this, keep, "webview", false);
                } else {
                    AddKeepToLibraryActivity.Start(WebActivity.this, url, "webview", true);
                }
            }
        };
    }
}
