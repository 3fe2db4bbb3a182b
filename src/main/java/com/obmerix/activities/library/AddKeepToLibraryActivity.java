/*
 * Lets the user choose a library for a page URL or an existing keep, then layers
 * AddKeepToLibraryFragment over the ChooseLibraryFragment base to finish the keep. In parallel it
 * builds a list of candidate images for the page. A summary image URL is used directly, and so is
 * a URL that itself looks like an image. Otherwise a background thread scrapes the page with Jsoup
 * and keeps only images at least 256 pixels on each side. The images list and imagesLoaded flag
 * are shared by that thread, the JavaScript interface and the fragment callback under imageLock.
 * Progress is announced on the event bus, and creating a new library goes through
 * CreateLibraryActivity with request code 4015.
 */
package com.obmerix.activities.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import bolts.Task;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.NewConversationActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.KeepEvents;
import com.obmerix.events.WebEvents;
import com.obmerix.extras.ActivityResult;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.AddKeepToLibraryFragment;
import com.obmerix.fragments.library.ChooseLibraryFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.ThreadModel;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.parceler.Parcels;

import timber.log.Timber;

public class AddKeepToLibraryActivity extends KifiActionBarActivity implements ChooseLibraryFragment.Callbacks, AddKeepToLibraryFragment.Callbacks {
  /**
   * The page being kept, taken from the "KEEP" or "URL" extra or from saved state; a fresh start
   * replaces a null with an empty KeepModel.
   */
  KeepModel keep = null;
  /**
   * Accepted image URLs, written under imageLock; the JavaScript interface replaces the whole list
   * rather than adding to it.
   */
  ArrayList<String> images = new ArrayList<>();
  /**
   * Set once gathering ends, including when every candidate failed, and returned with the images
   * so the fragment can tell whether more may come.
   */
  boolean imagesLoaded = false;
  final Object imageLock = new Object();
  /**
   * Written by the scrape thread and read by maybeGetPageTitle without the lock; stays null until
   * a page has been fetched.
   */
  String pageTitle = null;
  String source;
  /**
   * Set by keepToLibrary, saved across recreation, and returned by onBackPressed and
   * onKeepComplete.
   */
  LibraryModel libraryToKeepInto = null;
  TextView actionBarTitle;
  @Override
  protected int getCustomActionBarViewLayoutId() {
    return R.layout.action_bar_keep_to_library;
  }


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.inject(this);
    View barView = getToolBar().getCustomView();
    barView.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Tracker.Get().userClickedPage("add_keep_to_library", "sendKeep").addProperty("url", keep.url).send();
        NewConversationActivity.Start(AddKeepToLibraryActivity.this, keep.url, keep.title);
      }
    });
    source = "unknown";
    boolean useCachedLibraries = false;
    // A fresh start reads the intent and adds the chooser, while a restore reads saved state and
    // relies on the fragment manager to re-create fragments, so it adds none.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      if (intent.hasExtra("KEEP")) {
        keep = Parcels.unwrap(intent.getParcelableExtra("KEEP"));
      } else {
        if (intent.hasExtra("URL")) {
          keep = new KeepModel();
          keep.url = intent.getStringExtra("URL");
        }
      }
      if (intent.hasExtra("SOURCE")) {
        source = intent.getStringExtra("SOURCE");
      }
      useCachedLibraries = intent.getBooleanExtra("USE_CACHED_LIBRARIES", false);
      setTitle("Choose a Library");
      getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
          // A back stack count of zero means the add-keep fragment was popped and the chooser is
          // showing again.
          if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle("Choose a Library");
          }
        }
      });
      if (keep == null) {
        keep = new KeepModel();
      }

      // The chooser is added without a back stack entry, so it stays as the base and only the
      // add-keep fragment is popped by back.
      getSupportFragmentManager().beginTransaction().add(R.id.container, ChooseLibraryFragment.newInstance(keep.url, useCachedLibraries), "CHOOSE_LIBRARY").commit();
    } else {
      if (savedInstanceState.containsKey("KEEP")) {
        keep = Parcels.unwrap(savedInstanceState.getParcelable("KEEP"));
      } else {
        if (savedInstanceState.containsKey("URL")) {
          keep = new KeepModel();
          keep.url = savedInstanceState.getString("URL");
        }
      }
      if (savedInstanceState.containsKey("SOURCE")) {
        source = savedInstanceState.getString("SOURCE");
      }
      if (savedInstanceState.containsKey("LIBRARY_TO_KEEP_INTO")) {
        libraryToKeepInto = Parcels.unwrap(savedInstanceState.getParcelable("LIBRARY_TO_KEEP_INTO"));
      }
      // The title follows whichever fragment survived recreation: the chosen library's name if the
      // add-keep fragment is present.
      if (getSupportFragmentManager().findFragmentByTag("ADD_KEEP_TO_LIBRARY") != null) {
        setTitle(libraryToKeepInto.getName());
      } else {
        setTitle("Choose a Library");
      }
    }
    // This runs on both paths, so image gathering starts again after every recreation.
    if (TextUtils.isEmpty(keep.summary.getImageUrl())) {
      getPageImages(keep.url);
    } else {
      // Double-brace initialisation creates an anonymous ArrayList subclass holding only the
      // summary image.
      images = new ArrayList<String>() {{ add(keep.summary.getImageUrl());}};
      setImagesLoaded();
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override public void onBackPressed() {
    Intent intent = new Intent();
    if (libraryToKeepInto != null) {
      intent.putExtra("com.obmerix.LIBRARY", Parcels.wrap(libraryToKeepInto));
    }
    setResult(Activity.RESULT_OK, intent);
    // Read before super because super pops the add-keep fragment if there is one, or finishes the
    // activity when the stack is empty, the only case that needs the exit transition.
    boolean wasEmptyBackStack =  (getSupportFragmentManager().getBackStackEntryCount() == 0);
    super.onBackPressed();
    if (wasEmptyBackStack) {
      ActivityTransitionHelper.defaultOut(this);
    }
  }

  /**
   * libraryToKeepInto is set before the fragment is added so onKeepComplete and onBackPressed see
   * it; the back stack entry lets back return to the chooser.
   */
  public void keepToLibrary(LibraryModel library, KeepModel keep) {
    libraryToKeepInto = library;
    setTitle(library.getName());

    getSupportFragmentManager().beginTransaction()
      .setCustomAnimations(R.anim.simple_in, R.anim.none, R.anim.none, R.anim.simple_out)
      .add(R.id.container, AddKeepToLibraryFragment.newInstance(keep, library, source), "ADD_KEEP_TO_LIBRARY")
      .addToBackStack("ADD_KEEP_TO_LIBRARY")
      .commit();
  }

  @Override
  public ChooseLibraryFragment.UiCallbacks getChooseLibraryUiCallbacks() {
    return new ChooseLibraryFragment.UiCallbacks() {
      @Override
      public void onLibraryClicked(LibraryModel library) {
        // Passes a new KeepModel carrying only id, url, summary and title, whereas
        // onKeptInLibraryClicked passes the keep already found in that library unchanged.
        KeepModel newKeep = new KeepModel();
        newKeep.id = keep.id;
        newKeep.url = keep.url;
        newKeep.summary = keep.summary;
        newKeep.title = keep.title;
        keepToLibrary(library, newKeep);
      }

      @Override
      public void onKeptInLibraryClicked(LibraryModel library, KeepModel foundKeep) {
        keepToLibrary(library, foundKeep);
      }

      @Override
      public void onCreateLibraryClicked() {
        Intent intent = new Intent();
        intent.setClass(AddKeepToLibraryActivity.this, CreateLibraryActivity.class);
        // Request code 4015 is matched in onActivityResult.
        startActivityForResult(intent, 4015);
        ActivityTransitionHelper.defaultIn(AddKeepToLibraryActivity.this);
      }
    };
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys mirror those read in onCreate's restore branch; the library is stored only once one has
    // been chosen.
    outState.putParcelable("KEEP", Parcels.wrap(keep));
    outState.putString("SOURCE", source);
    if (libraryToKeepInto != null) {
      outState.putParcelable("LIBRARY_TO_KEEP_INTO", Parcels.wrap(libraryToKeepInto));
    }
  }

  private boolean isAcceptableImageUrl(String src) {
    String noQSource = src.split("\\?")[0];
    return (noQSource.toLowerCase().endsWith(".jpg") || noQSource.toLowerCase().endsWith(".jpeg") || noQSource.toLowerCase().endsWith(".png"));
  }

  private void maybeAddImage(ArrayList<String> images, String image, String proto) {
    String noQImage = image.split("\\?")[0];

    if (noQImage.startsWith("//")) {
      if (images.contains("https:" + noQImage) || images.contains("http:" + noQImage)) { return; }
      noQImage = String.format("%s:%s", proto, noQImage);
    }
    if (!images.contains(noQImage)) {
      images.add(noQImage);
    }
  }

  private void setImagesLoaded() {
    imagesLoaded = true;
    // Posts an ImageLoadedEvent with a null URL, unlike the per-image events, which carry the URL
    // found.
    Utils.Bus().post(new AddKeepToLibraryFragment.ImageLoadedEvent(null));
  }

  private void getPageImages(final String pageUrl) {
    Timber.d("URL: " + pageUrl);
    // With an empty URL nothing is gathered and imagesLoaded stays false.
    if (!TextUtils.isEmpty(pageUrl)) {
      final String proto;
      // Falls back to "http" when the URL cannot be parsed; proto is only used to complete
      // protocol-relative image URLs.
      String parsedProtocol = "http";
      try {
        URL url = new URL(pageUrl);
        parsedProtocol = url.getProtocol();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      proto = parsedProtocol;
      // A URL that is itself an image is added, prefetched into Picasso's cache and marked loaded
      // at once, with no size check.
      if (isAcceptableImageUrl(pageUrl)) {
        synchronized (imageLock) {
          images.add(pageUrl);
        }
        Picasso.with(getApplicationContext()).load(pageUrl).fetch();
        Utils.Bus().post(new AddKeepToLibraryFragment.ImageLoadedEvent(pageUrl));
        setImagesLoaded();
      } else {
        // Scrape candidate images from the page, then keep only those at least 256x256
        Thread t = new Thread(new Runnable() {
          public void run() {
            // This local list shadows the field and holds unchecked candidates; only those passing
            // the size test are copied into the field.
            ArrayList<String> images = new ArrayList<>();
            try {
              Document d = null;
              Timber.d("Page request start");
              d = Jsoup.connect(pageUrl)
                .followRedirects(true)
                .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                .get();
              Timber.d("Page request end");
              pageTitle = d.title();
              // Elements.attr returns the first matching tag's content or an empty string, so
              // absent tags fall through the isEmpty test. itemprop and twitter tags are consulted
              // only while no image has been found.
              Elements metaTag = d.select("meta[property=og:image]");
              if (metaTag != null) {
                String source = metaTag.attr("content");
                Timber.d("ogimage: " + source);
                if (!TextUtils.isEmpty(source)) {
                  maybeAddImage(images, source, proto);
                }
              }
              metaTag = d.select("meta[itemprop=image]");
              if (images.size() == 0 && metaTag != null) {
                String source = metaTag.attr("content");
                Timber.d("itemprop: " + source);
                if (!TextUtils.isEmpty(source)) {
                  maybeAddImage(images, source, proto);
                }
              }
              metaTag = d.select("meta[name=twitter:image:src]");
              if (images.size() == 0 && metaTag != null) {
                String source = metaTag.attr("content");
                Timber.d("twitterimagesrc: " + source);
                if (!TextUtils.isEmpty(source)) {
                  maybeAddImage(images, source, proto);
                }
              }
              Elements imageTags = d.select("img");
              for (Element imageTag : imageTags) {
                // absUrl resolves a relative src against the page's base URL, giving an empty
                // string when it cannot.
                String source = imageTag.absUrl("src");
                if (!TextUtils.isEmpty(source)) {
                  if (isAcceptableImageUrl(source)) {
                    maybeAddImage(images, source, proto);
                  }
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            for (String imageUrl : images) {
              Timber.d("IMAGEURL: " + imageUrl);
            }
            for (final String imageUrl : images) {
              try {
                // Picasso's get() downloads synchronously, which is why this runs on the
                // background thread.
                Bitmap bitmap = Picasso.with(getApplicationContext()).load(imageUrl).get();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // A 300x200 image is rejected because its height is below 256.
                if (width < 256 || height < 256) { continue; }
                synchronized (imageLock) {
                  AddKeepToLibraryActivity.this.images.add(imageUrl);
                }
                Utils.Bus().post(new AddKeepToLibraryFragment.ImageLoadedEvent(imageUrl));
              } catch (Exception ex) {
                Timber.e(ex, "Could not get image for library from page url");
              } catch (OutOfMemoryError ex) {
                Timber.e(ex, ex.getMessage());
              }
            }
            setImagesLoaded();
          }
        });
        t.start();
      }
    }
  }

  @Override
  protected void onActivityResult(ActivityResult result) {
    super.onActivityResult(result);
    if (result.requestCode == 4015) {
      // A library created in CreateLibraryActivity triggers a refresh of the chooser list and is
      // then kept into directly, skipping a second choice.
      if (result.resultCode == Activity.RESULT_OK && result.data.hasExtra("com.obmerix.LIBRARY")) {
        LibraryModel library = (LibraryModel)Parcels.unwrap(result.data.getParcelableExtra("com.obmerix.LIBRARY"));
        ChooseLibraryFragment clFrag = (ChooseLibraryFragment)getSupportFragmentManager().findFragmentByTag("CHOOSE_LIBRARY");
        if (clFrag != null) {
          clFrag.refresh();
        }
        KeepModel newKeep = new KeepModel();
        newKeep.id = keep.id;
        newKeep.url = keep.url;
        newKeep.summary = keep.summary;
        newKeep.title = keep.title;
        keepToLibrary(library, newKeep);
      }
    } else if (result.requestCode == 4009 && result.data != null) {
      // A result for request code 4009 that carries a thread opens the chat for that thread.
      ThreadModel thread = (ThreadModel) Parcels.unwrap(result.data.getParcelableExtra("com.obmerix.THREAD"));
      if (thread != null) {
        ChatActivity.Start(this, ChatFragment.ChatInfo.fromThread(thread));
      }
    }
    result.reset();
  }

  @Override
  public AddKeepToLibraryFragment.UiCallbacks getAddKeepToLibraryUiCallbacks() {
    return new AddKeepToLibraryFragment.UiCallbacks() {
      @Override
      public Pair<ArrayList<String>, Boolean> maybeGetWebPageImages() {
        synchronized (imageLock) {
          // Returns a copy taken under the lock so the fragment can iterate it while the scrape
          // thread keeps adding.
          return Pair.create(new ArrayList<>(images), imagesLoaded);
        }
      }

      @Override
      public String maybeGetPageTitle() {
        return pageTitle;
      }

      @Override
      public void onKeepComplete(KeepModel keep) {
        // Finishes with RESULT_OK but no library extra, unlike onBackPressed; the snackbar's VIEW
        // action opens the library the keep went into.
        Utils.Bus().post(new KeepEvents.KeptFromKeeper(keep, libraryToKeepInto));
        LibraryFragment.LibraryData data = new LibraryFragment.LibraryData();
        data.libraryId = libraryToKeepInto.getId();
        AnyBar.forStyle(AnyBar.Style.FULL)
          .icon(R.drawable.ic_library_white)
          .duration(AnyBar.DURATION_MEDIUM)
          .message("Kept in: " + libraryToKeepInto.getName())
          .actionText("VIEW")
          .onClickIntent(LibraryActivity.GetStartIntent(AddKeepToLibraryActivity.this, data))
          .showWithService(AddKeepToLibraryActivity.this);
        setResult(Activity.RESULT_OK);
        finish();
        ActivityTransitionHelper.defaultOut(AddKeepToLibraryActivity.this);
      }
    };
  }


  /**
   * Its methods are callable from WebView JavaScript. onImagesFound hops to the UI thread through
   * Bolts' Task.call with UI_THREAD_EXECUTOR, replaces the image list and posts WebPageImages,
   * leaving imagesLoaded untouched.
   */
  public class JavaScriptInterface {
    @JavascriptInterface
    public void onImagesFound(final String[] images) {
      Task.call(new Callable<Object>() {
        public Object call() throws Exception {
          synchronized (imageLock){
            AddKeepToLibraryActivity.this.images = new ArrayList<>(Arrays.asList(images));
            Utils.Bus().post(new WebEvents.WebPageImages(AddKeepToLibraryActivity.this.images));
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
  }
  /**
   * Puts the extras that onCreate reads on a fresh start; it starts the activity without
   * requesting a result.
   */
  public static void Start(Activity activity, String url, String source, boolean useCachedLibraries) {
    Intent intent = new Intent();
    intent.setClass(activity, AddKeepToLibraryActivity.class);
    intent.putExtra("URL", url);
    intent.putExtra("USE_CACHED_LIBRARIES", useCachedLibraries);
    intent.putExtra("SOURCE", source);
    activity.startActivity(intent);
    ActivityTransitionHelper.defaultIn(activity);
  }

  /**
   * Same as the URL variant, but passes the whole keep, so an existing summary image can skip page
   * scraping.
   */
  public static void Start(Activity activity, KeepModel keep, String source, boolean useCachedLibraries) {
    Intent intent = new Intent();
    intent.setClass(activity, AddKeepToLibraryActivity.class);
    intent.putExtra("KEEP", Parcels.wrap(keep));
    intent.putExtra("USE_CACHED_LIBRARIES", useCachedLibraries);
    intent.putExtra("SOURCE", source);
    activity.startActivity(intent);
    ActivityTransitionHelper.defaultIn(activity);
  }
}
