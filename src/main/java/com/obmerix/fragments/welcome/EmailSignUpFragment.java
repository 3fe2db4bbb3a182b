/*
 * Finishes an email sign-up by collecting a first name, a last name and an optional profile photo.
 * Tapping the image opens a context menu whose items start a gallery or camera pick through
 * ChoosePhotoHelper. The picked Uri is decoded on a background thread: a copy is kept in
 * currentBitmap for upload, and a circular version is shown in the image view. Tapping sign-up
 * checks the names, uploads currentBitmap first when one exists, and then sends the names and any
 * returned image token to the backend's finalize call. Success is reported through the UiCallbacks
 * the hosting activity supplies on attach.
 */
package com.obmerix.fragments.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.ImageUtils;
import com.obmerix.utils.UiUtils;

import java.util.concurrent.Callable;

public class EmailSignUpFragment extends KifiBaseFragment {
  @InjectView(R.id.firstName) EditText firstName;
  @InjectView(R.id.lastName) EditText lastName;
  @InjectView(R.id.image) ImageView image;
  /**
   * Holds a copy of the last picked photo. It is written on a background thread and read at
   * sign-up to decide whether an upload is needed; null means there is no photo, or the last
   * decode failed.
   */
  private Bitmap currentBitmap = null;
  /**
   * Created in onCreate, so it exists before onActivityResult or a context-menu item forwards to
   * it.
   */
  ImageUtils.ChoosePhotoHelper choosePhotoHelper;
  /**
   * Set in onAttach and cleared in onDetach; it is read only through getCallbacks, which never
   * returns null.
   */
  UiCallbacks callbacks;

  public static interface UiCallbacks {
    public void onSignupComplete();
  }

  /**
   * The hosting activity must implement this, because onAttach casts to it without a check and
   * would throw ClassCastException otherwise.
   */
  public static interface Callbacks {
    public UiCallbacks getEmailSignupUiCallbacks();
  }

  /**
   * Passes email and password through the argument bundle under the keys "email" and "password".
   */
  public static EmailSignUpFragment newInstance(final String email, final String password) {
    final EmailSignUpFragment fragment = new EmailSignUpFragment();
    final Bundle bundle = new Bundle();
    bundle.putString("email", email);
    bundle.putString("password", password);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    choosePhotoHelper = new ImageUtils.ChoosePhotoHelper(EmailSignUpFragment.this, new ImageUtils.ChoosePhotoHelper.ChoosePhotoCallbacks() {
      @Override
      public void onSuccess(final Uri selectedImageUri) {
        final Uri uri = selectedImageUri;
        // Decoding runs off the UI thread; the continuation touches views, so it is pinned to
        // UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<Bitmap>() {
          @Override
          public Bitmap call() throws Exception {
            // Cleared before decoding, so a failed pick leaves no earlier photo to be uploaded.
            EmailSignUpFragment.this.currentBitmap = null;
            final Bitmap orig = ImageUtils.processCameraUri(EmailSignUpFragment.this.activity(), uri);
            if (orig == null) {
              return null;
            }
            // Falls back to ARGB_8888 when the decoded bitmap reports no config, so copy always
            // gets a config.
            final Bitmap.Config config = orig.getConfig() != null ? orig.getConfig() : Bitmap.Config.ARGB_8888;
            // The copy is taken before the circle transform, so the upload uses the full decoded
            // image and the cropped one is only for display.
            EmailSignUpFragment.this.currentBitmap = orig.copy(config, false);
            return new CircleTransform().transform(orig);
          }
        }).continueWith(new Continuation<Bitmap, Object>() {
          @Override
          public Object then(final Task<Bitmap> task) throws Exception {
            // The error toast shows only when the fragment is still valid and decoding produced no
            // bitmap.
            if (EmailSignUpFragment.this.isValid() && task.getResult() == null) {
              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default)
                  .message("Could not get your photo, please try again or choose a different method").show(EmailSignUpFragment.this.activity());
            }

            // A null result clears whatever the image view showed before.
            EmailSignUpFragment.this.image.setImageBitmap(task.getResult());

            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
      }

      @Override
      public void onFailure() {
      }
    });
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_emailsignup, container, false);
    // Must run before any code here touches firstName, lastName or image.
    ButterKnife.inject(this, rootView);

    getArguments();

    // Focus the first name field and show the keyboard
    final View view = rootView.findViewById(R.id.firstName);
    view.requestFocus();
    final InputMethodManager manager = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the image click does.
    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Registering on each click lets openContextMenu build the menu through
        // onCreateContextMenu. The keyboard is hidden first so it does not sit over the menu.
        registerForContextMenu(image);
        Utils.hideKeyboard(image);
        activity().openContextMenu(image);
      }
    });
    final View signup = rootView.findViewById(R.id.signup);
    signup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        Tracker.Get().visitorClickedPage("signup2email", "done");
        trySignup();
      }
    });

    return rootView;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The helper receives every result and acts only on the request codes it started, then calls
    // onSuccess or onFailure.
    choosePhotoHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    activity().getMenuInflater().inflate(R.menu.photo_picker, menu);
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    // Both photo items log the same tracker event and differ only in the helper call. Any other id
    // goes to super.
    switch (item.getItemId()) {
      case R.id.item_gallery: {
        Tracker.Get().visitorClickedPage("login", "tapPhotoUpload");
        choosePhotoHelper.choosePhoto();
        return true;
      }
      case R.id.item_camera: {
        Tracker.Get().visitorClickedPage("login", "tapPhotoUpload");
        choosePhotoHelper.takePhoto();
        return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  public void trySignup() {
    // TextUtils.isEmpty treats null and zero length as empty, so a name made only of spaces still
    // passes.
    if (TextUtils.isEmpty(firstName.getText()) || TextUtils.isEmpty(lastName.getText())) {
      AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default)
          .message("Please enter a first and last name to continue").show(activity());
    } else {
      maybeCompleteSignup();
    }
  }

  private void maybeCompleteSignup() {
    // With a photo, finalizing waits for the upload and goes ahead only if a non-empty token comes
    // back. Without a photo, it finalizes at once with a null token.
    if (currentBitmap != null) {
      activity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final ProgressDialog dialog = ProgressDialog.show(EmailSignUpFragment.this.activity(), null, "Uploading Profile Image", true, true);
          // This continuation is given no executor, so it is not tied to the UI thread. That is
          // why showOkDialog checks the thread and completeSignup posts its work.
          KifiBackend.Get().SignUp().uploadImage(currentBitmap).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(final Task<String> task) throws Exception {
              // Dismissed before any branch, so the progress dialog never outlives the upload.
              UiUtils.tryDialogDismiss(dialog);
              if (task.getError() != null) {
                showOkDialog("Could not upload image!", "Try again or try a different image");
                return null;
              }

              final String imageToken = task.getResult();
              // An empty token is treated like an error and shows the same dialog.
              if (!TextUtils.isEmpty(imageToken)) {
                completeSignup(imageToken);
                return null;
              }

              showOkDialog("Could not upload image!", "Try again or try a different image");
              return null;
            }
          });
        }
      });
    } else {
      completeSignup(null);
    }
  }

  private void completeSignup(final String imageToken) {
    // Posted to the UI thread because it reads the EditTexts and shows a dialog, and it can be
    // called from the upload continuation's thread.
    activity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final String first = firstName.getText().toString();
        final String last = lastName.getText().toString();

        final ProgressDialog dialog = ProgressDialog.show(EmailSignUpFragment.this.activity(), null, "Completing signup", true, true);
        KifiBackend.Get().SignUp().emailFinalize(first, last, imageToken).continueWith(new Continuation<Boolean, Object>() {
          @Override
          public Object then(final Task<Boolean> task) throws Exception {
            UiUtils.tryDialogDismiss(dialog);
            // Only the error decides the outcome; the Boolean result is not examined.
            if (task.getError() == null) {
              // Goes through getCallbacks, so if the fragment detached during the request,
              // completion becomes a no-op.
              getCallbacks().onSignupComplete();
            } else {
              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default)
                  .message("Sorry the account was not created, please try again").show(activity());
            }
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
      }
    });
  }

  private void showOkDialog(final String title, final String message) {
    // On the main thread the dialog is shown directly. Otherwise it is posted, but only while the
    // fragment is added, since activity() is needed to post.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      _showOKDialog(title, message);
      return;
    }

    if (isAdded()) {
      activity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          _showOKDialog(title, message);
        }
      });
    }
  }

  private void _showOKDialog(final String title, final String message) {
    new AlertDialog.Builder(activity()).setTitle(title).setMessage(message)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialogInterface, final int i) {
            dialogInterface.dismiss();
          }
        }).create().show();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    Tracker.Get().visitorViewedPage("signup2email");
    // Each attach refreshes the callbacks from the new activity, so a recreated activity replaces
    // the old reference.
    callbacks = ((Callbacks) activity).getEmailSignupUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  private UiCallbacks getCallbacks() {
    // When detached, an empty implementation is returned, so callers never need a null check.
    return callbacks == null ? new UiCallbacks() {
      @Override public void onSignupComplete() {}
    } : callbacks;
  }
}
