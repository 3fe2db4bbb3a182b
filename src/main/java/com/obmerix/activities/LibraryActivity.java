/*
 * Full-screen host for a LibraryFragment built from LibraryData, which it keeps across recreation
 * through saved state. Back presses go to the fragment first, and the activity closes only when
 * the fragment does not handle them. Results for request code 4009 open a chat about the thread
 * that was returned, and a RESULT_OK for 4013 shows a "Library sent" bar after a short delay.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.ThreadModel;

import org.parceler.Parcels;

public class LibraryActivity extends KifiFragmentActivity {
    /**
     * Saved in onSaveInstanceState and used to build the fragment again if none is restored.
     */
    LibraryFragment.LibraryData libraryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        if (savedInstanceState == null) {
            // First creation reads the intent key "com.obmerix.LIBRARY_DATA". Saved state uses the
            // shorter key "LIBRARY_DATA".
            libraryData = Parcels.unwrap(getIntent().getExtras().getParcelable("com.obmerix.LIBRARY_DATA"));
            // On first creation the fragment is added under the "LIBRARY" tag, which the back and
            // result handlers use to find it.
            getSupportFragmentManager().beginTransaction().add(R.id.activityRoot, LibraryFragment.newInstance(libraryData), "LIBRARY").commit();
        } else {
            Bundle data = savedInstanceState;
            libraryData = Parcels.unwrap(data.getParcelable("LIBRARY_DATA"));

            // After recreation the fragment manager usually restores the fragment; a new one is
            // added only if none was restored.
            if (getSupportFragmentManager().findFragmentByTag("LIBRARY") == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.activityRoot, LibraryFragment.newInstance(libraryData), "LIBRARY")
                    .commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("LIBRARY_DATA", Parcels.wrap(libraryData));
    }

    @Override
    public void onBackPressed() {
        // A fragment that handles back returns true and the activity stays open; false, or no
        // fragment at all, lets the activity finish and play its exit transition.
        LibraryFragment fragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag("LIBRARY");
        // Every fragment this thing call needs to have onBackPressed method, if you create a fragment and add it to the stack of fragment in
        // this activity, make sure you implement that ^
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
            ActivityTransitionHelper.defaultOut(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling as the keep list: a returned thread opens a chat, made a PAGE chat about
        // the first keep when the library fragment is present.
        if (requestCode == 4009) {
            if (data != null) {
                ThreadModel thread = Parcels.unwrap(data.getParcelableExtra("com.obmerix.THREAD"));
                if (thread != null) {
                    ChatFragment.ChatInfo info = new ChatFragment.ChatInfo(thread.getId());
                    LibraryFragment libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag("LIBRARY");
                    if (libraryFragment != null) {
                        info.type = ChatFragment.ChatInfo.Type.PAGE;
                        info.page = new ChatFragment.PageModel();
                        KeepModel keepModel = libraryFragment.getFirstItem(KeepModel.class);
                        if (keepModel != null) {
                            info.page.url = keepModel.url;
                            info.page.title = keepModel.title;
                            info.page.imageUrl = keepModel.summary.getImageUrl();
                        }
                    }

                    ChatActivity.Start(this, info);
                }
            }
        } else if (requestCode == 4013) {
            if (resultCode == RESULT_OK) {
                // The Handler is created on the main thread, so the bar is shown there 750 ms
                // after the result arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnyBar.forStyle(AnyBar.Style.FULL)
                                .icon(R.drawable.ic_send_white)
                                .message("Library sent")
                                .show(LibraryActivity.this);
                    }
                }, 750);
            }
        }
    }

    /**
     * Builds the same intent as Start but does not start it, leaving the caller to choose how to
     * launch it.
     */
    public static Intent GetStartIntent(Activity activity, LibraryFragment.LibraryData libraryData) {
        Intent intent = new Intent(activity, LibraryActivity.class);
        intent.putExtra("com.obmerix.LIBRARY_DATA", Parcels.wrap(libraryData));
        return intent;
    }

    public static void Start(Activity activity, LibraryFragment.LibraryData libraryData) {
        Intent intent = new Intent(activity, LibraryActivity.class);
        intent.putExtra("com.obmerix.LIBRARY_DATA", Parcels.wrap(libraryData));
        // Started for result with request code 4016.
        activity.startActivityForResult(intent, 4016);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
