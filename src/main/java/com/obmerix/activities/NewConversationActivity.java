/*
 * Lets the user pick recipients and start a conversation about a page, then returns the created
 * thread to the activity that started it for result. The page url and title arrive as extras, or
 * from saved state after recreation, and are sent with the message text when the picker fragment
 * calls onSend through the callbacks this activity supplies. While the request runs, a progress
 * dialog is shown. On success the thread, with its messages attached, is returned as a
 * Parceler-wrapped extra and the activity finishes; on failure an error bar appears and the user
 * stays. Taps outside the focused edit text, which is reported over the event bus, clear it, blur
 * it and hide the keyboard.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.Events;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.UserPickerFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.TreeSet;

import lib.core.ModelCollection;

import org.parceler.Parcels;

public class NewConversationActivity extends KifiActionBarActivity implements UserPickerFragment.Callbacks {
  /**
   * Url and title of the page the conversation is about; both are written to saved state so a
   * recreated activity still sends them.
   */
  String url;
  String title;

  /**
   * Started for result with request code 4009. WebActivity matches that code and reads the thread
   * from the "com.obmerix.THREAD" extra.
   */
  public static void Start(Activity activity, String to, String title) {
    Intent intent = new Intent();
    intent.putExtra("url", to);
    intent.putExtra("com.obmerix.TITLE", title);
    intent.setClass(activity, NewConversationActivity.class);
    activity.startActivityForResult(intent, 4009);
    ActivityTransitionHelper.defaultIn(activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state takes precedence over the launch extras because onSaveInstanceState writes both
    // values under the same keys, so one read path serves first launch and recreation.
    Bundle data = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
    url = data.getString("url");
    title = data.getString("com.obmerix.TITLE");

    // After recreation the fragment manager restores the picker itself; adding it again would put
    // a second copy in the container.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().
          add(R.id.container, UserPickerFragment.newInstance(), "FRAGMENT_NEW_CONVERSATION").
          commit();
    }
    setTitle("New Conversation");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.Get().userViewedPage("new_conversation").send();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("url", url);
    outState.putString("com.obmerix.TITLE", title);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActivityTransitionHelper.defaultOut(this);
  }

  /**
   * Set by the bus subscriber below and null until a CurrentEditText event arrives; while it is
   * null, touch events pass straight through.
   */
  EditText currentEditText = null;

  @Subscribe
  public void onCurrentEditTextChanged(Events.CurrentEditText event) {
    currentEditText = event.editText;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Only the initial press of a gesture is checked, so a drag that starts inside the field and
    // ends outside it does not clear it.
    if (currentEditText != null && event.getAction() == MotionEvent.ACTION_DOWN) {
      if (currentEditText.isFocused()) {
        Rect outRect = new Rect();
        currentEditText.getGlobalVisibleRect(outRect);
        // Raw coordinates are screen-based, matching the global visible rect; for example a tap at
        // (500, 1200) with the field at (0,100)-(1080,220) falls outside, so the typed text is
        // discarded and the keyboard hidden.
        if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
          currentEditText.setText("");
          currentEditText.clearFocus();
          InputMethodManager imm = (InputMethodManager)currentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
        }
      }
    }
    // The event is always forwarded, so the outside tap still reaches the view it landed on.
    return super.dispatchTouchEvent( event );
  }

  @Override
  public UserPickerFragment.UiCallbacks getUserPickerCallbacks() {
    return new UserPickerFragment.UiCallbacks() {
      @Override
      public void onSend(String text, final ArrayList<UserModel> selectedUsers, final ArrayList<String> selectedEmailAddresses) {
        // With no users and no email addresses selected, the send is ignored without any feedback.
        if (selectedUsers.size() > 0 || selectedEmailAddresses.size() > 0) {
          // Indeterminate and cancelable; cancelling only dismisses the dialog, and the
          // continuation below still runs when the request ends.
          final ProgressDialog dialog = ProgressDialog.show(NewConversationActivity.this, null, "Starting Conversation", true, true);
          KifiBackend.Get().Messages()
              .send(text, url, title, selectedUsers, selectedEmailAddresses)
              .continueWith(new Continuation<Pair<ThreadModel, ModelCollection<MessageModel>>, Object>() {
                @Override
                public Object then(final Task<Pair<ThreadModel, ModelCollection<MessageModel>>> task) throws Exception {
                  // Dismissed on both outcomes; the continuation runs on the UI thread executor,
                  // so this and the view work below happen on the main thread.
                  dialog.dismiss();
                  if (task.getError() == null) {
                    Pair<ThreadModel, ModelCollection<MessageModel>> threadMessagePair = task.getResult();
                    ThreadModel thread = threadMessagePair.first;
                    // The messages from the pair are copied into a TreeSet on the thread, so the
                    // caller receives them in the set's sorted order.
                    thread.messages = new TreeSet<MessageModel>(threadMessagePair.second);

                    Intent intent = new Intent();
                    // WebActivity.onActivityResult reads this key when the request code is 4009.
                    intent.putExtra("com.obmerix.THREAD", Parcels.wrap(thread));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    ActivityTransitionHelper.defaultOut(NewConversationActivity.this);
                  } else {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                        .icon(R.drawable.ic_send_white)
                        .message("Unable to start conversation, try again.")
                        .show(NewConversationActivity.this);
                  }
                  // Both outcomes are handled inside the continuation, so its own result is
                  // unused.
                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
        }
      }
    };
  }
}
