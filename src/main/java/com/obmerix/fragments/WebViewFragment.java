/*
 * Shows a page in a web view with a bottom bar for keeping, sending and sharing it, and a pop-up
 * stack of conversation buttons. onCreateView binds the views, configures the web view and loads
 * pageUrl. Every page start then calls getPageDetails, which asks the backend for the page's keep
 * status and its conversation threads and feeds the answers into keptState, keepForPage and the
 * action-button cache. The Send button opens or closes that stack, whose slide animations use
 * positions recorded at the first layout. An optional instapaper mode wraps the loaded URL,
 * getRealUrl unwraps it, and host actions go through UiCallbacks from the attached activity.
 */
package com.obmerix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.MessageEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CustomActionBarHelper;
import com.obmerix.extras.ObservableWebView;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.PageDetailsModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.helpers.ThreadModelHelper;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.IntentUtils;
import com.obmerix.utils.UiUtils;
import com.obmerix.views.tutorial.TutorialView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

import lib.core.ModelCollection;

import org.parceler.Parcels;

import timber.log.Timber;

public class WebViewFragment extends KifiBaseFragment implements PopupMenu.OnMenuItemClickListener {
  @InjectView(R.id.webview) ObservableWebView webView;
  @InjectView(R.id.bottomBar) View bottomBar;
  @InjectView(R.id.actionButtons) View actionButtons;
  @InjectView(R.id.darkenOverlay) View darkenOverlay;
  @InjectView(R.id.unsupportedDataTypeContainer) ViewGroup unsupportedDataTypeContainer;
  @InjectView(R.id.openInBrowser) View openInBrowser;

  /**
   * Stays null until setProgressBar is called, so every use below checks it first.
   */
  ProgressBar progressBar = null;//This will be passed in from the activity.
  private String pageUrl;
  private PageDetailsModel pageDetails = null;
  /**
   * Drives the keep button icon in refreshKeepBtnState; UNKNOWN means a details request is in
   * flight.
   */
  private KeptState keptState = KeptState.UNKNOWN;
  private KeepModel keepForPage = null;
  /**
   * Written by the long-press listener and read when the context menu is built and its download
   * item chosen.
   */
  private String _selectedUrlForDownload = null;
  /**
   * True from page start until the page finishes or an error is reported.
   */
  boolean _isPageLoading = true;
  private BottomBarViewCache bottomBarViewCache;
  private ActionButtonsViewCache actionButtonsViewCache;
  private UserModel kifiUser;
  private boolean progressBarAnimating = false;
  /**
   * Remembers the wanted visibility so setProgressBar can apply it when the bar arrives after
   * loading has begun.
   */
  private boolean shouldShowProgressBar = false;
  private boolean enableInstapaperMode = false;
  /**
   * hideSystemUI and showSystemUI push this one second ahead of the current time.
   */
  long timeAllowedToChangeUI = System.currentTimeMillis();
  boolean hidden = false;
  //to prevent loading pageDetails multiple times
  private boolean isLoadingPageDetails = false;
  private String fallbackOriginalUrl = null;//here we save the un-instapapered version of the url.
  private TutorialHelper tutorialHelper;

  /**
   * The URL goes into a field rather than the arguments bundle; onCreateView loads it through
   * setUpWebview.
   */
  public static WebViewFragment newInstance(String url) {
    WebViewFragment f = new WebViewFragment();
    f.pageUrl = url;
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
    setRetainInstance(false);
    // Binding must come first, because setUpWebview and both view caches read the injected fields.
    ButterKnife.inject(this, rootView);

    // Admins get a menu with an instapaper toggle, whose saved state is read back from AppStorage.
    if (MeModel.advancedWebviewEnabled(activity())){
      setMenuOptions(R.menu.webview_admin, this);
      enableInstapaperMode = AppStorage.get(activity()).getBoolean("INSTAPAPER_WEBVIEW", false);
      updateInstapaperMenuStatus();
    } else {
      setMenuOptions(R.menu.webview, this);
    }

    tutorialHelper = new TutorialHelper(context());
    kifiUser = new UserModel();
    kifiUser.id = "kifi";
    setUpWebview();
    setHasOptionsMenu(true);
    bottomBarViewCache = new BottomBarViewCache(bottomBar);
    actionButtonsViewCache = new ActionButtonsViewCache(actionButtons);
    // keptState is still UNKNOWN here, so the keep button starts dimmed with its spinner showing.
    refreshKeepBtnState();
    getPageDetails(pageUrl);

    // The tutorial waits for a layout pass so the Send button's on-screen rectangle is known, and
    // the listener removes itself so it runs only once.
    if (tutorialHelper.canShow(TutorialHelper.TutorialKey.WEBVIEW_SHARE)) {
      // We're reusing the hierarchy of views available in BottomBarViewCache and ActionButtonsViewCache
      bottomBarViewCache.sendBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          bottomBarViewCache.sendBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          final TutorialView tutorialView = new TutorialView(activity()) {
            @Override
            protected boolean shouldConsumeTouch() {
              return true;
            }
          };

          Rect rect = new Rect();
          bottomBarViewCache.sendBtn.getGlobalVisibleRect(rect);

          // The spotlight radius is the button width divided by 1.6, so an 80-pixel-wide button
          // gets a radius of 50.
          tutorialView.spotlight(rect.centerX(), rect.centerY(), (int) (rect.width() / 1.6));
          tutorialView.setMessage(R.string.tutorial_webview);

          tutorialView.setSpotLightTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              // A press inside the spotlight clicks Send for the user and closes the tutorial;
              // returning true consumes every touch.
              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bottomBarViewCache.sendBtn.performClick();
                tutorialView.hide();
              }
              return true;
            }

          });

          tutorialView.show(activity());

          tutorialHelper.showed(TutorialHelper.TutorialKey.WEBVIEW_SHARE);
        }
      });
    }

    return rootView;
  }

  @Subscribe
  public void onReceivedCurrentConversationThread(MessageEvents.CurrentConversationThread event) {
    // get UserModel of last conversation participant other than "me" from the last message
    ThreadModel thread = event.thread;
    UserModel thisUser = ThreadModelHelper.GetLastUser(thread, UserStorage.get(context()).get("ME", MeModel.class, new MeModel()));
    if (thisUser != null) {
      Picasso.with(activity()).load(thisUser.getPictureURL()).fetch();
      actionButtonsViewCache.lastUserContacted = thisUser;
    }

    // if last User doesn't exist but there was only one participant, it's me
    if (actionButtonsViewCache.lastUserContacted == null && thread.participants.size() == 1) {
      MeModel me = UserStorage.get(context()).get("ME", MeModel.class, new MeModel());
      actionButtonsViewCache.lastUserContacted = me;
    }

    // otherwise, it's Kifi
    else if (actionButtonsViewCache.lastUserContacted == null) {
      actionButtonsViewCache.lastUserContacted = kifiUser;
    }
  }

  /**
   * Posts to the UI thread before touching the cache. Messages whose user has no picture URL are
   * ignored.
   */
  @Subscribe
  public void onReceivedLatestUserMessage(final MessageEvents.LatestUserMessage event){
    if (!TextUtils.isEmpty(event.message.user.getPictureURL())) {
      activity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Picasso.with(activity()).load(event.message.user.getPictureURL()).fetch();
          actionButtonsViewCache.lastUserContacted = event.message.user;
        }
      });
    }
  }

  public void loadDataForUrl(String url){
    getPageDetails(url);
  }

  /**
   * Returns the page's own address even in instapaper mode.
   */
  public String getUrl(){
    return getRealUrl(webView.getUrl());
  }

  public String getTitle(){
    return webView.getTitle();
  }

  @Override
  public void onResume(){
    super.onResume();
    Tracker.Get().userViewedPage("browser").send();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pageDetails != null) {
      outState.putParcelable("PAGE_DETAILS", Parcels.wrap(pageDetails));
    }
  }

  @Override
  public boolean onBackPressed() {
    // Only steps back when the previous entry is not the original URL, so back never lands on the
    // entry that instapaper mode replaced. Returning false leaves the back press to the caller.
    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
    int currentIndex = webBackForwardList.getCurrentIndex();
    boolean handled;
    //We don't want to go back to things that where effected by instapaper mode.
    if (webView.canGoBack() && currentIndex > 0 && !webBackForwardList.getItemAtIndex(currentIndex - 1).getUrl().equals(getOriginalUrl())) {
      webView.goBack();
      // The title is read from a fresh copy of the list, which reflects the entry just moved to.
      activity().setTitle(webView.copyBackForwardList().getCurrentItem().getTitle());
      handled = true;
    } else {
      handled = false;
    }

    return handled;
  }

  public void pauseWebView(){
    if (webView != null){
      webView.onPause();
    }
  }

  public void resumeWebView(){
    if (webView != null){
      webView.onResume();
    }
  }

  /**
   * Applies the visibility remembered in shouldShowProgressBar at the moment the bar is handed
   * over.
   */
  public void setProgressBar(@NonNull ProgressBar mProgressBar){
    this.progressBar = mProgressBar;
    if (shouldShowProgressBar){
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  public void updateInstapaperMenuStatus(){
    Menu menu = getMenu();
    if (menu != null){
      MenuItem instapaperItem = menu.findItem(R.id.item_instapaper);
      if (instapaperItem != null) {
        instapaperItem.setTitle(enableInstapaperMode ? "Disable instapaper" : "Enable instapaper");
      }
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean handled = true;
    // Runs for every item, including ones this switch does not handle.
    CustomActionBarHelper.Web();
    switch (item.getItemId()) {
      case R.id.item_refresh:
        Tracker.Get().userClickedPage("browser", "refresh").send();
        if (getUrl() != null){
          // Going through loadUrl reapplies the scheme fix and the instapaper wrapping.
          loadUrl(getUrl());
        } else {
          AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_toast_error_default).message("Nothing to refresh").show(activity());
        }
        break;
      case R.id.item_browser:
        Tracker.Get().userClickedPage("browser", "openInBrowser").send();
        if (getUrl() != null) {
          Uri siteUri = Uri.parse(getUrl());
          Intent siteIntent = new Intent(Intent.ACTION_VIEW, siteUri);
          activity().startActivity(siteIntent);
        }
        break;
      case R.id.item_instapaper:
        // The toggle is saved, and the current real URL is reloaded so the new mode takes effect
        // at once.
        enableInstapaperMode = !enableInstapaperMode;
        AppStorage.get(activity()).putBoolean("INSTAPAPER_WEBVIEW", enableInstapaperMode);
        loadUrl(getUrl());
        updateInstapaperMenuStatus();
        break;
      default:
        handled = false;
        break;
    }

    return handled;
  }

  private void setUpWebview() {
    // Registration lets a long press on the page open the download context menu.
    registerForContextMenu(webView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    CookieManager cookieManager = CookieManager.getInstance();
    // Stored cookies are copied into the shared CookieManager before the first page load at the
    // end of this method.
    ArrayList<String> cookies = UserStorage.get(context()).getArrayList("COOKIES", String.class);
    for(String cookie : cookies){
      cookieManager.setCookie("http://webapp.example", cookie);
    }

    //Remember the image or link URL that was long-pressed so the context menu can offer a download
    webView.setOnLongClickListener(new View.OnLongClickListener(){
      @Override
      public boolean onLongClick(View v) {
        // Cleared on each long press so a target from an earlier press is never offered. Returning
        // false lets the press go on to open the context menu.
        _selectedUrlForDownload = null;
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
          switch (result.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
              _selectedUrlForDownload = result.getExtra();
              break;
            default:
              break;
          }
        }

        return false;
      }
    });
    webView.setWebViewClient(new WebViewClient(){
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // For a PDF link this shows the open-in-browser panel and points its button at that URL,
        // then returns the default result so the web view still goes ahead with the navigation.
        if (!TextUtils.isEmpty(url) && url.endsWith(".pdf")){
          unsupportedDataTypeContainer.setVisibility(View.VISIBLE);
          final String pdfUrl = url;
          activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              openInBrowser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                  startActivity(intent);
                }
              });
            }
          });
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Hides the bar and clears the flag only when a bar exists, so a bar handed over later
        // stays hidden after this page.
        activity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressBar != null) {
              progressBar.setVisibility(View.INVISIBLE);
              shouldShowProgressBar = false;
            }
          }
        });

        if (!TextUtils.isEmpty(url) && url.endsWith(".pdf")) {
          //PDFs can't be shown here, offer to open them in the browser instead.
          unsupportedDataTypeContainer.setVisibility(View.VISIBLE);
          final String pdfUrl = url;
          activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              openInBrowser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                  startActivity(intent);
                }
              });
            }
          });
        }

        _isPageLoading = false;
      }

      @Override
      public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //This will deal with the original URL changing when you used 301 /302 redirects.
        if (!TextUtils.isEmpty(getOriginalUrl()) && !getOriginalUrl().equals(pageUrl)) {
          // getOriginalUrl gives the unwrapped address, so pageUrl follows redirects without
          // picking up instapaper URLs.
          pageUrl = getOriginalUrl();
        }
        _isPageLoading = true;
        activity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Posted to the UI thread because getPageDetails asserts that it runs there.
            getPageDetails(url);
            if (progressBar != null) {
              progressBar.setVisibility(View.VISIBLE);
              shouldShowProgressBar = true;
            }
          }
        });
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        _isPageLoading = false;
        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Error Occurred").show(activity());
      }
    });
    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Below 100 the bar shows the progress value; at 100 it is set to GONE.
        if (newProgress < 100) {
          if (!progressBarAnimating){
            progressBarAnimating = true;
          }
          if (progressBar != null){
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(View.VISIBLE);
          }
        } else {
          if (progressBarAnimating){
            progressBarAnimating = false;
          }
          if (progressBar != null){
            progressBar.setVisibility(View.GONE);
          }
        }
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean handled;
        // Dialogs are cancelled once the activity is gone or finishing. Returning false otherwise
        // lets the web view show its default dialog.
        if (activity() == null || activity().isFinishing()) {
          result.cancel();
          handled = true;
        } else {
          handled = false;
        }

        return handled;
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean handled;
        if (activity() == null || activity().isFinishing()) {
          result.cancel();
          handled = true;
        } else {
          handled = false;
        }

        return handled;
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The activity title follows each page title as it arrives.
        activity().setTitle(title);
      }
    });

    // Loading comes last, so the settings, cookies and clients are all in place first.
    loadUrl(pageUrl);
  }

  private void hideSystemUI() {
    //This will cause a global layout change, avoid causing an infinite loop by waiting 1 second, most animations are done by then.
    timeAllowedToChangeUI = System.currentTimeMillis() + 1000;
    activity().getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  private void showSystemUI() {
    //This will cause a global layout change, avoid causing an infinite loop by waiting 1 second, most animations are done by then.
    timeAllowedToChangeUI = System.currentTimeMillis() + 1000;
    activity().getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_VISIBLE);
  }

  /**
   * Fetches keep status and threads for a URL. Empty URLs are ignored, and while a details request
   * is pending further calls are dropped, thread lookup included. keptState is UNKNOWN during the
   * request, then NONE unless the details carry a keepId and a public or private kept value.
   */
  private void getPageDetails(String url) {
    UiUtils.assertUiThread();
    if (!isLoadingPageDetails && !TextUtils.isEmpty(url)){
      keptState = KeptState.UNKNOWN;
      isLoadingPageDetails = true;
      refreshKeepBtnState();
      KifiBackend.Get().Utils().getPageDetails(url).continueWith(new Continuation<PageDetailsModel, Object>() {

        @Override
        public Object then(Task<PageDetailsModel> task) throws Exception {
          //this will allow the Keep button to refresh
          keptState = KeptState.NONE;
          // On error pageDetails keeps its previous value, and the button shows NONE.
          if (task.getError() == null){
            pageDetails = task.getResult();
            if (!TextUtils.isEmpty(pageDetails.keepId)){
              // The keep itself is fetched separately; keptState is set below without waiting for
              // it, and keepForPage is filled in when this later request succeeds.
              KifiBackend.Get().Keeps().getInfo(pageDetails.keepId).onSuccess(new Continuation<KeepModel, Object>() {
                @Override
                public Object then(Task<KeepModel> task) throws Exception {
                  if (task.getError() == null) {
                    keepForPage = task.getResult();
                  } else {
                    keepForPage = null;
                  }

                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
              if ("public".equals(pageDetails.kept)) {
                keptState = KeptState.PUBLIC;
              } else if ("private".equals(pageDetails.kept)) {
                keptState = KeptState.PRIVATE;
              }
            }
          }
          refreshKeepBtnState();
          isLoadingPageDetails = false;
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
      // The threads already about this page: with any, Send opens the stack with the last contact.
      KifiBackend.Get().Threads().threadsForURL(url).onSuccess(new Continuation<ModelCollection<ThreadModel>, Object>() {
        @Override
        public Object then(Task<ModelCollection<ThreadModel>> task) throws Exception {
          // Cleared before counting, so a contact found for an earlier page does not carry over;
          // only the first thread in the result is then used to pick the contact.
          actionButtonsViewCache.reset();
          actionButtonsViewCache.threadCount = task.getResult().size();
          if (actionButtonsViewCache.threadCount > 0) {
            onReceivedCurrentConversationThread(new MessageEvents.CurrentConversationThread(task.getResult().get(0)));
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // With a download target, the header shows its URL and the download item is added. The web
    // view ends up registered again in both branches.
    if (_selectedUrlForDownload == null){
      unregisterForContextMenu(webView);
    } else {
      menu.setHeaderTitle(_selectedUrlForDownload);
      activity().getMenuInflater().inflate(R.menu.webview_download, menu);
    }
    registerForContextMenu(webView);
  }

  private boolean urlsAreEqual(String firstUrl, String secondUrl){

    if ((TextUtils.isEmpty(firstUrl) && !TextUtils.isEmpty(secondUrl))  || (TextUtils.isEmpty(secondUrl) && !TextUtils.isEmpty(firstUrl))){
      return false;
    }

    if (firstUrl.charAt(firstUrl.length() - 1) == '/') {
      firstUrl = firstUrl.substring(0, firstUrl.length() - 1);
    }

    if (secondUrl.charAt(secondUrl.length() - 1) == '/') {
      secondUrl = secondUrl.substring(0, secondUrl.length() - 1);
    }

    try{
      URL aUrl = new URL(firstUrl);
      URL bUrl = new URL(secondUrl);
      if (aUrl.getHost().equals(bUrl.getHost()) && aUrl.getPath().equals(bUrl.getPath())) {
        return true;
      }
    } catch (Exception e){
      return true;
    }


    return false;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.item_download:
        // Downloads the target that was remembered by the long press which opened this menu.
        downloadAsset(_selectedUrlForDownload);
        handled = true;
        break;
      default:
        handled = super.onContextItemSelected(item);
        break;
    }

    return handled;
  }

  private void downloadAsset(String url) {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setDescription("Downloading file from kifi");
    // The file goes into the public Downloads directory, named by getFileName, with a notification
    // when it completes.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(url));
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    DownloadManager manager = (DownloadManager)activity().getSystemService(Context.DOWNLOAD_SERVICE);

    manager.enqueue(request);
    AnyBar.forStyle(AnyBar.Style.FULL).message("Starting Download").show(activity());
  }

  /**
   * Takes the text after the last slash or backslash and rebuilds it as name plus dot plus
   * extension, keeping any inner dots. For example, a/photo.v2.jpg splits into photo, v2 and jpg
   * and becomes photo.v2.jpg. A last part without a dot gives an empty string, and a query string
   * stays in the extension.
   */
  public static String getFileName(String path) {
    String filename = "";
    // When using regex, let's avoid chars that might be special
    String pathContents[] = path.split("[\\\\/]");
    if (pathContents != null) {
      final int pathContentsLength = pathContents.length;
      Timber.d("Path Contents Length: " + pathContentsLength);
      for (int i = 0; i < pathContents.length; i++) {
        Timber.d("Path " + i + ": " + pathContents[i]);
      }
      final String lastPart = pathContents[pathContentsLength - 1];
      final String lastPartContents[] = lastPart.split("\\.");
      if (lastPartContents != null && lastPartContents.length > 1) {
        final int lastPartContentLength = lastPartContents.length;
        Timber.d("Last Part Length: " + lastPartContentLength);
        String name = "";
        String extension;
        for (int i = 0; i < lastPartContentLength; i++) {
          Timber.d("Last Part " + i + ": " + lastPartContents[i]);
          if (i < lastPartContents.length - 1) {
            name += lastPartContents[i];
            // Adds a dot between parts but not after the part before the extension.
            if (i < (lastPartContentLength - 2)) {
              name += ".";
            }
          }
        }
        extension = lastPartContents[lastPartContentLength - 1];

        filename = name + "." + extension;
        Timber.d("Name: " + name);
        Timber.d("Extension: " + extension);
        Timber.d("Filename: " + filename);
      }
    }

    return filename;
  }

  public void loadIfBlank(String url){
    // Loads only when no URL has been set yet, and turns on the progress bar for that load.
    if (TextUtils.isEmpty(pageUrl)){
      shouldShowProgressBar = true;
      pageUrl = url;
      loadUrl(url);
    }
  }

  private void loadUrl(String url){
    if (url != null){
      String urlToLoad = url;
      if (urlToLoad.contains(".") && !urlToLoad.contains(" ") && !urlToLoad.contains("http://") && !urlToLoad.contains("https://")){
        urlToLoad = "http://" + url;
      }
      // Recorded before any instapaper wrapping, so getOriginalUrl has the plain address before
      // the web view reports one.
      fallbackOriginalUrl = urlToLoad;
      if (enableInstapaperMode){
        webView.loadUrl("https://www.instapaper.com/text?u=" + Uri.encode(urlToLoad));
      } else {
        webView.loadUrl(urlToLoad);
      }
    }
  }

  @Subscribe
  public void onKeptFromTags(KeepEvents.KeptFromTags e) {
    // Each keep change refetches the details so the keep icon matches the new state.
    getPageDetails(getOriginalUrl());
  }

  @Subscribe
  public void onKeptFromKeeper(KeepEvents.KeptFromKeeper e) {
    getPageDetails(getOriginalUrl());
  }

  @Subscribe
  public void onKeepUnkept(KeepEvents.UnkeptFromKeeper e) {
    getPageDetails(getOriginalUrl());
  }

  private void refreshKeepBtnState(){
    // Alpha and spinner are reset first, so only the UNKNOWN branch leaves them dimmed and
    // showing.
    bottomBarViewCache.keepBtnImage.setAlpha(1.0f);
    bottomBarViewCache.progressBar.setVisibility(View.GONE);

    if (keptState == KeptState.PUBLIC) {
      bottomBarViewCache.keepBtnImage.setImageResource(R.drawable.ic_card_kept);
    } else if (keptState == KeptState.PRIVATE) {
      bottomBarViewCache.keepBtnImage.setImageResource(R.drawable.ic_card_kept_private);
    } else if (keptState == KeptState.NONE) {
      bottomBarViewCache.keepBtnImage.setImageResource(R.drawable.ic_card_keep);
    } else {
      bottomBarViewCache.keepBtnImage.setImageResource(R.drawable.ic_card_keep);
      // Half alpha with the spinner marks a details request still in flight.
      bottomBarViewCache.keepBtnImage.setAlpha(0.5f);
      bottomBarViewCache.progressBar.setVisibility(View.VISIBLE);
    }
  }

  private enum KeptState{
    PRIVATE, PUBLIC, NONE, UNKNOWN
  }

  class BottomBarViewCache {
    @InjectView(R.id.keepBtn) View keepBtn;
    @InjectView(R.id.keepBtnImage) ImageView keepBtnImage;
    @InjectView(R.id.sendBtn) View sendBtn;
    @InjectView(R.id.shareBtn) View shareBtn;
    @InjectView(R.id.keepBtnProgress) ProgressWheel progressBar;
    /**
     * True while the action stack is open; Send toggles between opening and dismissing it.
     */
    boolean actionsUp = false;

    public BottomBarViewCache(View view) {
      ButterKnife.inject(this, view);
    }

    @OnClick(R.id.shareBtn)
    public void onClickedShareBtn() {
      Tracker.Get().userClickedPage("browser", "share").addProperty("url", pageUrl).send();
      IntentUtils.share(activity(), pageUrl);
    }

    @OnClick(R.id.sendBtn)
    public void onClickedSendBtn() {
      Tracker.Get().userClickedPage("browser", "send").send();
      // Send closes an open stack, opens the stack when threads exist, starts a new conversation
      // when the page URL is known, and otherwise reports an error.
      if (actionsUp) {
        dismissActionButtons(false);
      } else if (actionButtonsViewCache.threadCount > 0) {
        actionsUp = true;

        // While the dismiss animation is still running, actionButtons stays visible until its end,
        // so a press then only sets actionsUp.
        if (actionButtons.getVisibility() != View.VISIBLE) {
          actionButtonsViewCache.refresh();
          // A touch on the bar or the overlay closes the stack; returning false lets the touch
          // carry on to the view.
          View.OnTouchListener dismissOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              dismissActionButtons(false);
              return false;
            }
          };
          bottomBar.setOnTouchListener(dismissOnTouchListener);

          darkenOverlay.setVisibility(View.VISIBLE);
          darkenOverlay.setOnTouchListener(dismissOnTouchListener);
          // The overlay fades from 0 to 0.8 alpha over 350 ms.
          darkenOverlay.setAlpha(0);
          darkenOverlay.animate().alpha(0.8f).setDuration(350).setListener(null).start();

          actionButtonsViewCache.show();
        }
      } else if (!TextUtils.isEmpty(getOriginalUrl())) {
        getCallbacks().openNewConversation(getOriginalUrl(), null);
      } else {
        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to share an empty page, please wait a few moments and try again.").show(activity());
      }
    }

    @OnClick(R.id.keepBtn)
    public void onClickedKeepBtn() {
      Tracker.Get().userClickedPage("browser", "showKeeper").send();
      // Passes the unwrapped URL and the keep fetched for this page, which may be null.
      getCallbacks().onClickedKeep(getUrl(), keepForPage);
      dismissActionButtons(true);
    }

    /**
     * The fast variant hides the overlay and the stack at once; otherwise the overlay fades out
     * and is set to GONE when the fade ends. In both cases the buttons animate down.
     */
    private void dismissActionButtons(boolean fast) {
      actionsUp = false;

      bottomBar.setOnTouchListener(null);
      if (fast) {
        darkenOverlay.setVisibility(View.GONE);
      }
      darkenOverlay.setOnTouchListener(null);
      // findViewById with the overlay's own id returns the overlay itself.
      darkenOverlay.findViewById(R.id.darkenOverlay).animate().alpha(0).setDuration(350).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          darkenOverlay.setVisibility(View.GONE);
        }
      }).start();
      if (fast) {
        actionButtons.setVisibility(View.GONE);
      }
      actionButtonsViewCache.dismiss();
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  class ActionButtonsViewCache {
    @InjectView(R.id.actionBtnContact) View actionBtnContact;
    @InjectView(R.id.actionBtnContactImage) ImageView actionBtnContactImage;
    @InjectView(R.id.actionBtnList) View actionBtnList;
    @InjectView(R.id.actionBtnNew) View actionBtnNew;
    /**
     * Set from the thread lookup in getPageDetails; refresh and Send both rely on it being greater
     * than zero.
     */
    int threadCount = 0;
    UserModel lastUserContacted = null;

    /**
     * Recorded at the first layout; they stay 0 until that pass has run.
     */
    float actionBtnContactOriginalY = 0;
    float actionBtnNewOriginalY = 0;
    float actionBtnListOriginalY = 0;

    /**
     * The bottom bar's Y, which the buttons slide up from and back down to.
     */
    float lowestY = 0f;

    public ActionButtonsViewCache(final View view) {
      ButterKnife.inject(this, view);
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Now the laid-out positions are available
          actionBtnContactOriginalY = actionBtnContact.getY();
          actionBtnNewOriginalY = actionBtnNew.getY();
          actionBtnListOriginalY = actionBtnList.getY();
          lowestY = bottomBar.getY();

          // Removed after one run so later layouts cannot overwrite the recorded positions.
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }

    /**
     * Clears the per-page thread data and hides the contact button until a new contact is chosen.
     */
    public void reset() {
      threadCount = 0;
      lastUserContacted = null;
      actionBtnContact.setVisibility(View.GONE);
    }

    @OnClick(R.id.actionBtnContact)
    public void onClickedActionBtnContact(View v) {
      bottomBarViewCache.dismissActionButtons(false);
      getCallbacks().moveToConversation();
    }

    @OnClick(R.id.actionBtnNew)
    public void onClickedActionBtnNew(View v) {
      bottomBarViewCache.dismissActionButtons(true);
      getCallbacks().openNewConversation(getOriginalUrl(), null);
    }

    @OnClick(R.id.actionBtnList)
    public void onClickedActionBtnList(View v) {
      bottomBarViewCache.dismissActionButtons(true);
    }

    public void refresh() {
      // The list button appears only when threads exist. The contact image is the logo for the
      // placeholder user, otherwise the user's picture.
      if (threadCount > 0) {
        actionBtnList.setVisibility(View.VISIBLE);
        if (lastUserContacted == null) {
          actionBtnContact.setVisibility(View.GONE);
          actionBtnList.requestLayout();
        }
        else if (lastUserContacted == kifiUser) {
          actionBtnContact.setVisibility(View.VISIBLE);
          Picasso.with(activity()).load(R.drawable.kifilogosolid).noFade().into(actionBtnContactImage);
        } else {
          actionBtnContact.setVisibility(View.VISIBLE);
          Picasso.with(activity()).load(lastUserContacted.getPictureURL()).noFade().into(actionBtnContactImage);
        }
      } else {
        actionBtnList.setVisibility(View.GONE);
      }

      actionButtons.invalidate();
      actionButtons.requestLayout();
    }

    /**
     * Slides the buttons up from lowestY with staggered durations of 250, 350 and 450 ms. With no
     * contact, the New and List buttons land lower by the contact's height plus its bottom margin,
     * so a 48-pixel button with an 8-pixel margin shifts them 56 pixels down.
     */
    public void show() {
      actionButtons.setVisibility(View.VISIBLE);
      float diff = 0f;
      if (lastUserContacted != null) {
        actionBtnContact.setY(lowestY);
        actionBtnContact.animate().y(actionBtnContactOriginalY).setDuration(250).setInterpolator(new OvershootInterpolator()).setListener(null).start();
      } else {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) actionBtnContact.getLayoutParams();
        diff += actionBtnContact.getHeight() + mlp.bottomMargin;
      }

      actionBtnNew.setY(lowestY);
      actionBtnNew.animate().y(actionBtnNewOriginalY + diff).setDuration(350).setInterpolator(new OvershootInterpolator()).setListener(null).start();
      actionBtnList.setY(lowestY);
      actionBtnList.animate().y(actionBtnListOriginalY + diff).setDuration(450).setInterpolator(new OvershootInterpolator()).setListener(null).start();
    }

    public void dismiss() {
      // The list's 450 ms animation is the longest, so hiding the container when it ends happens
      // after all three buttons are down.
      actionBtnList.animate().y(lowestY).setDuration(450).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          actionButtons.setVisibility(View.GONE);
        }
      }).start();
      actionBtnNew.animate().y(lowestY).setDuration(350).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
        }
      }).start();
      actionBtnContact.animate().y(lowestY).setDuration(250).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
        }
      }).start();
    }
  }
  public void destroyWebView(){
    if (webView != null){
      webView.destroy();
    }
  }
  public void openWhoKeptThis(String url, ArrayList<UserModel> usersWhoKeptThis) {
    // leave blank intentionally
  }

  /**
   * Returns the decoded u parameter of an instapaper URL and any other URL unchanged. The
   * parameter is null if it is absent, and a parse error keeps the input.
   */
  private String getRealUrl(String url) {
    String realUrl = url;
    if (!TextUtils.isEmpty(realUrl) && realUrl.startsWith("https://www.instapaper.com/text?u=")){
      try {
        Uri uri = Uri.parse(realUrl);
        realUrl = uri.getQueryParameter("u");
      } catch (Exception ignore){}
    }

    return realUrl;
  }

  /**
   * Prefers the web view's original URL, unwrapped; before anything is reported it falls back to
   * the last address passed to loadUrl.
   */
  private String getOriginalUrl(){
    if (webView.getOriginalUrl() != null){
      return getRealUrl(webView.getOriginalUrl());
    }else {
      return fallbackOriginalUrl;
    }
  }

  public interface UiCallbacks {
    void moveToConversation();

    void openNewConversation(String pageUrl, UserModel user);

    void openWhoKeptList(String pageUrl, ArrayList<UserModel> users);

    void onClickedKeep(@NonNull String pageUrl, @Nullable KeepModel keep);
  }

  public interface Callbacks {
    public UiCallbacks getWebViewUiCallbacks();
  }
  UiCallbacks callbacks = null;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException unless the activity implements Callbacks.
    callbacks = ((Callbacks)activity).getWebViewUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  /**
   * Hands back a do-nothing implementation while detached, so clicks after onDetach are ignored
   * instead of failing on null.
   */
  private UiCallbacks getCallbacks() {
    return callbacks == null ? new UiCallbacks() {
      @Override
      public void moveToConversation() {
      }

      @Override
      public void openNewConversation(String pageUrl, UserModel user) {
      }

      @Override
      public void openWhoKeptList(String pageUrl, ArrayList<UserModel> users) {
      }

      @Override
      public void onClickedKeep(@NonNull String pageUrl, @Nullable KeepModel keep) {
      }
    } : callbacks;
  }

}
