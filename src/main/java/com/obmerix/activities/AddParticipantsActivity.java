package com.obmerix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.UserPickerFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.UiUtils;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Picks people to add to an existing conversation. Current participants are left out of the
 * picker, and the toolbar's DONE adds the chosen users and email addresses to the thread.
 */
public class AddParticipantsActivity extends KifiActionBarActivity implements UserPickerFragment.Callbacks {
    private String threadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        threadId = data.getString("com.obmerix.ID");

        // The fragment manager restores the picker after recreation.
        if (savedInstanceState == null) {
            ArrayList<UserModel> participants = Parcels.unwrap(data.getParcelable("com.obmerix.PARTICIPANTS"));
            // Without the message input, the picker offers DONE in the toolbar.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserPickerFragment.newInstance(participants, false), "ADD_PARTICIPANTS")
                    .commit();
        }
        setTitle("Add Participants");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public UserPickerFragment.UiCallbacks getUserPickerCallbacks() {
        return new UserPickerFragment.UiCallbacks() {
            @Override
            public void onSend(String message, ArrayList<UserModel> users, ArrayList<String> emails) {
                // Nothing chosen: nothing is sent.
                if (users.size() == 0 && emails.size() == 0) {
                    return;
                }
                ArrayList<String> userIds = new ArrayList<String>();
                for (UserModel user : users) {
                    userIds.add(user.getId());
                }

                final ProgressDialog dialog = ProgressDialog.show(AddParticipantsActivity.this, null, "Adding participants...", true, true);
                // The open chat learns the new participant list over the websocket.
                KifiBackend.Get().Threads().addParticipants(threadId, userIds, emails)
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                UiUtils.tryDialogDismiss(dialog);
                                // A failed request gives false rather than an error.
                                if (task.getError() == null && task.getResult()) {
                                    AddParticipantsActivity.this.onBackPressed();
                                } else {
                                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                            .icon(R.drawable.ic_toast_error_default)
                                            .message("Unable to add participants, try again")
                                            .show(AddParticipantsActivity.this);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        };
    }

    public static void Start(Activity activity, ThreadModel thread) {
        Intent intent = new Intent(activity, AddParticipantsActivity.class);
        intent.putExtra("com.obmerix.ID", thread.getId());
        intent.putExtra("com.obmerix.PARTICIPANTS", Parcels.wrap(thread.participants));
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
