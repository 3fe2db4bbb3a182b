/*
 * Hosts CreateLibraryFragment to create a library, or to edit one when a library arrives in the
 * intent or saved state, and reports the outcome back. Whether a library is present chooses the
 * title and is passed to the fragment. Saving posts LibraryEvents.Update and returns the library
 * with RESULT_OK. Deleting posts LibraryEvents.Delete and finishes. Back lets the fragment react
 * first and then returns RESULT_CANCELED.
 */
package com.obmerix.activities.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.LibraryEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.library.CreateLibraryFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.LibraryModel;

import org.parceler.Parcels;

public class CreateLibraryActivity extends KifiActionBarActivity implements CreateLibraryFragment.Callbacks {
  /**
   * Null means create mode; it is the library being edited otherwise.
   */
  LibraryModel library = null;
  TextView actionBarTitle;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_create_library;
  }

  @Override
  protected int getCustomActionBarViewLayoutId() {
    return R.layout.action_bar_new_edit_library;
  }
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.inject(this);
    // A restore reads "LIBRARY" from the saved bundle, while a fresh start reads
    // "com.obmerix.LIBRARY" from the intent.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("LIBRARY")) {
        library = Parcels.unwrap(savedInstanceState.getParcelable("LIBRARY"));
      }
    } else {
      if (getIntent().hasExtra("com.obmerix.LIBRARY")) {
        library = (LibraryModel)Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.LIBRARY"));
      }
    }
    View v = getToolBar().getCustomView();
    actionBarTitle = (TextView)v.findViewById(R.id.title);

    if (library == null) {
      setTitle("Create Library");
    } else {
      setTitle("Edit Library");
    }
    // Adding only when the tag is absent stops recreation from stacking a second fragment over the
    // one the fragment manager restored.
    if (getSupportFragmentManager().findFragmentByTag("CREATE_LIBRARY") == null) {
      getSupportFragmentManager()
      .beginTransaction()
      .add(R.id.container, CreateLibraryFragment.newInstance(library), "CREATE_LIBRARY").commit();
    }
  }

  @Override public void onBackPressed() {
    CreateLibraryFragment clFrag = (CreateLibraryFragment)getSupportFragmentManager().findFragmentByTag("CREATE_LIBRARY");
    if (clFrag != null) {
      // The fragment is told about the back press before the result is set and the activity may
      // finish.
      clFrag.onBackPressed();
    }
    setResult(Activity.RESULT_CANCELED);
    // The exit transition is applied only when super finishes the activity, which happens when the
    // back stack is empty.
    boolean wasEmptyBackStack =  (getSupportFragmentManager().getBackStackEntryCount() == 0);
    super.onBackPressed();
    if (wasEmptyBackStack) {
      ActivityTransitionHelper.defaultOut(this);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under "LIBRARY", the key onCreate reads on restore; create mode saves nothing.
    if (library != null) {
      outState.putParcelable("LIBRARY", Parcels.wrap(library));
    }
  }

  @Override
  public CreateLibraryFragment.UiCallbacks getCreateLibraryUiCallbacks() {
    return new CreateLibraryFragment.UiCallbacks() {
      @Override
      public void onCreateLibrary(LibraryModel library) {
        Utils.Bus().post(new LibraryEvents.Update(library));
        AnyBar
          .forStyle(AnyBar.Style.FULL)
          .icon(R.drawable.ic_library_white)
          .duration(AnyBar.DURATION_SHORT)
          .title("Library Saved")
          .message(library.getName())
          .showWithService(CreateLibraryActivity.this);
        // AddKeepToLibraryActivity reads "com.obmerix.LIBRARY" on request 4015 to keep into the new
        // library.
        Intent i = new Intent();
        i.putExtra("com.obmerix.LIBRARY", Parcels.wrap(library));
        setResult(Activity.RESULT_OK, i);
        CreateLibraryActivity.this.finish();
        ActivityTransitionHelper.defaultOut(CreateLibraryActivity.this);
      }

      @Override
      public void onDeleteLibrary(LibraryModel library) {
        Utils.Bus().post(new LibraryEvents.Delete(library));
        AnyBar
          .forStyle(AnyBar.Style.FULL)
          .icon(R.drawable.ic_library_white)
          .duration(AnyBar.DURATION_SHORT)
          .title("Library Removed")
          .message(library.getName())
          .showWithService(CreateLibraryActivity.this);
        // No result is set here, so the caller gets the default RESULT_CANCELED with no data and
        // does not keep anything into the deleted library.
        CreateLibraryActivity.this.finish();
        ActivityTransitionHelper.defaultOut(CreateLibraryActivity.this);
      }
    };
  }

  /**
   * Uses request code 4015, the same code AddKeepToLibraryActivity checks, so the saved library
   * comes back to the starting activity's onActivityResult.
   */
  public static void Start(FragmentActivity activity, LibraryModel library) {
    Intent intent = new Intent();
    intent.putExtra("com.obmerix.LIBRARY", Parcels.wrap(library));
    intent.setClass(activity, CreateLibraryActivity.class);
    activity.startActivityForResult(intent, 4015);
    ActivityTransitionHelper.defaultIn(activity);
  }
}
