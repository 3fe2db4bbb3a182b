/*
 * Full-screen persona picker: hosts WhoAreYouFragment and, when the fragment reports done, sends
 * the ids of the selected personas to the backend and closes with RESULT_OK. Both Start variants
 * launch for result with request code 4017; the second also passes a persona list as a
 * Parceler-wrapped PERSONAS extra. The activity finishes at once without waiting for the backend,
 * and if the request succeeds a PersonaEvents.Updated event is posted on the bus from the UI
 * thread.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.events.PersonaEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.WhoAreYouFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.PersonaModel;
import com.obmerix.network.KifiBackend;

import java.util.ArrayList;

import org.parceler.Parcels;

public class WhoAreYouActivity extends KifiFragmentActivity implements WhoAreYouFragment.Callbacks {

  public static void Start(Activity activity) {
    Intent i = new Intent(activity, WhoAreYouActivity.class);
    activity.startActivityForResult(i, 4017);
    ActivityTransitionHelper.defaultIn(activity);
  }

  public static void Start(Activity activity, ArrayList<PersonaModel> personas) {
    Intent i = new Intent(activity, WhoAreYouActivity.class);
    i.putExtra("PERSONAS", Parcels.wrap(personas));
    activity.startActivityForResult(i, 4017);
    ActivityTransitionHelper.defaultIn(activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_full_screen);
    ArrayList<PersonaModel> cachedPersonas;
    if (getIntent().hasExtra("PERSONAS")) {
      cachedPersonas = Parcels.unwrap(getIntent().getParcelableExtra("PERSONAS"));
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The fragment is only added on a fresh start; after recreation the restored fragment, found
    // by the same tag, is reused.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(R.id.activityRoot, WhoAreYouFragment.newInstance(true), "WHO_ARE_YOU").commit();
    }
  }

  @Override
  public void onBackPressed() {
    // Default back handling runs first; then the fragment, looked up by its tag, gets its own
    // onBackPressed before the exit transition.
    super.onBackPressed();
    WhoAreYouFragment fragment = (WhoAreYouFragment) getSupportFragmentManager().findFragmentByTag("WHO_ARE_YOU");
    if (fragment != null) {
      fragment.onBackPressed();
    }
    ActivityTransitionHelper.defaultOut(this);
  }

  @Override
  public WhoAreYouFragment.UiCallbacks getWhoAreYouUiCallbacks() {
    return new WhoAreYouFragment.UiCallbacks() {
      @Override
      public void done(ArrayList<PersonaModel> personas) {
        ArrayList<String> ids = new ArrayList<>();
        // Only models flagged as selected are sent; when none are selected, an empty list is still
        // sent.
        for (PersonaModel model : personas) {
          if (model.selected) {
            ids.add(model.getId());
          }
        }
        KifiBackend.Get().Users().selectPersonas(ids)
            .onSuccess(new Continuation<Void, Object>() {
              @Override
              public Object then(Task<Void> task) throws Exception {
                Utils.Bus().post(new PersonaEvents.Updated());
                return null;
              }
            }, Task.UI_THREAD_EXECUTOR);

        // Runs right after the request starts, before it completes, so the caller receives
        // RESULT_OK whatever the backend answers.
        setResult(Activity.RESULT_OK);
        finish();
        ActivityTransitionHelper.defaultOut(WhoAreYouActivity.this);
      }
    };
  }
}
