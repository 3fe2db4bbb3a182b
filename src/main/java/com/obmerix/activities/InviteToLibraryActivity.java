/*
 * Lets the user pick users and email addresses and invite them to one library, whose id comes from
 * the intent on first creation and from saved state afterwards. The user picker fragment calls
 * onSend, which builds the recipient list and sends it; only a successful send sets RESULT_OK and
 * closes the screen, so a caller that started it with Start can react to request code 4013.
 * Separately, events from the bus keep track of the current EditText, and a touch outside it
 * clears that field and hides the keyboard.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.Events;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.UserPickerFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.LibraryInviteRecipientModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class InviteToLibraryActivity extends KifiActionBarActivity implements UserPickerFragment.Callbacks {

    /**
     * Written to saved state so it survives recreation.
     */
    String libraryId;
    /**
     * Null until the first CurrentEditText event arrives; each later event replaces it.
     */
    EditText currentEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the id comes from saved state, otherwise from the intent. Both use the
        // key "com.obmerix.ID".
        Bundle data = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        libraryId = data.getString("com.obmerix.ID");

        // The picker is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would create a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            UserPickerFragment fragment = UserPickerFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.container, fragment, "INVITE_TO_LIBRARY").commit();
        }
        // The result stays canceled unless a successful invite changes it.
        setResult(RESULT_CANCELED);
        setTitle("Invite to Library");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("com.obmerix.ID", libraryId);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onCurrentEditTextChanged(Events.CurrentEditText event) {
        currentEditText = event.editText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reacts only to the first touch of a gesture, and only while the tracked field still has
        // focus.
        if (currentEditText != null && event.getAction() == MotionEvent.ACTION_DOWN && currentEditText.isFocused() ) {
            Rect outRect = new Rect();
            currentEditText.getGlobalVisibleRect(outRect);
            // For example, a touch at (50, 900) when the field covers (0, 100) to (1080, 200)
            // falls outside it, so the field is emptied, loses focus and the keyboard is hidden.
            if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {

                // Unsent text in the field is dropped, not just the focus.
                currentEditText.setText("");
                currentEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) currentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
            }
        }
        // The event is passed on in every case, so the touch still reaches the view it landed on.
        return super.dispatchTouchEvent( event );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    /**
     * Uses request code 4013, which LibraryActivity checks to show "Library sent" when the result
     * is RESULT_OK.
     */
    public static void Start(Activity activity, String libraryId) {
        Intent intent = new Intent(activity, InviteToLibraryActivity.class);
        intent.putExtra("com.obmerix.ID", libraryId);
        activity.startActivityForResult(intent, 4013);
        ActivityTransitionHelper.defaultIn(activity);
    }

    @Override
    public UserPickerFragment.UiCallbacks getUserPickerCallbacks() {
        return new UserPickerFragment.UiCallbacks() {
            @Override
            public void onSend(String comment, ArrayList<UserModel> userModelArrayList, ArrayList<String> emails) {
                ArrayList<LibraryInviteRecipientModel> recipients = new ArrayList<LibraryInviteRecipientModel>();
                // Picked users become "user" recipients keyed by user id, and typed emails become
                // "email" recipients keyed by the address, with users first; two users and one
                // email give three recipients.
                for (UserModel userModel : userModelArrayList) {
                    LibraryInviteRecipientModel model = new LibraryInviteRecipientModel();
                    model.id = userModel.getId();
                    model.type = "user";
                    recipients.add(model);
                }
                for (String emailStr : emails) {
                    LibraryInviteRecipientModel model = new LibraryInviteRecipientModel();
                    model.id = emailStr;
                    model.type = "email";
                    recipients.add(model);
                }

                final ProgressDialog dialog = ProgressDialog.show(InviteToLibraryActivity.this, null, "Sending library...", true, true);
                KifiBackend.Get().Libraries().invite(libraryId, comment, recipients)
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                dialog.dismiss();

                                if (task.getError() == null) {
                                    // The result is set before going back, so the finish started
                                    // by onBackPressed delivers RESULT_OK to the caller.
                                    setResult(RESULT_OK);
                                    InviteToLibraryActivity.this.onBackPressed();
                                } else {
                                    // On error the screen stays open with the picks intact, so the
                                    // user can send again.
                                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                            .icon(R.drawable.ic_friends_white)
                                            .message("Could not invite friends to join, try again")
                                            .show(InviteToLibraryActivity.this);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        };
    }
}
