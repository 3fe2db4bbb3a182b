/*
 * Runs the last step of a social signup. It greets the user by first name, shows the social
 * profile image and an email field, and enables the done button only when the email contains '@'.
 * The SocialFinalizeData arrives from newInstance under the "DATA" key and is restored from saved
 * state when present. Tapping the image opens a gallery/camera menu, and the picked photo is
 * processed off the UI thread before it replaces the shown image. Done calls the backend
 * socialFinalize, shows a message for the result and, on success, uploads the picked or social
 * image and notifies the host activity through UiCallbacks.
 */
package com.obmerix.fragments.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.SignUpAPI;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.ImageUtils;
import com.obmerix.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.parceler.Parcel;
import org.parceler.Parcels;

import timber.log.Timber;

public class SocialFinalizeFragment extends KifiBaseFragment {

    /**
     * Set in onAttach from the host activity and cleared in onDetach; always read through
     * getCallbacks, which substitutes a no-op when this is null.
     */
    UiCallbacks callbacks;

    /**
     * Created in onCreate; onActivityResult forwards every result to it, which is how gallery and
     * camera results reach onSuccess.
     */
    ImageUtils.ChoosePhotoHelper choosePhotoHelper;

    // The image from the camera or gallery, take as is from those activities, so rounded corners aren't added
    Bitmap userPickedImage = null;

    EditText email;
    ImageView image;
    View done;

    /**
     * Replaced in onCreateView from saved state or arguments; onSaveInstanceState writes it back
     * under the same "DATA" key.
     */
    SocialFinalizeData socialData = new SocialFinalizeData();

    /**
     * The "DATA" key used here must match the one read in onCreateView and written in
     * onSaveInstanceState.
     */
    public static SocialFinalizeFragment newInstance(String firstName, String lastName, String email, String imageUrl) {
        SocialFinalizeFragment fragment = new SocialFinalizeFragment();
        Bundle b = new Bundle();
        SocialFinalizeData d = new SocialFinalizeData();
        d.firstName = firstName;
        d.lastName = lastName;
        d.emailAddress = email;
        d.imageUrl = imageUrl;
        b.putParcelable("DATA", Parcels.wrap(d));
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choosePhotoHelper = new ImageUtils.ChoosePhotoHelper(this, new ImageUtils.ChoosePhotoHelper.ChoosePhotoCallbacks() {
            @Override
            public void onSuccess(final Uri selectedImageUri) {
                // Decoding and cropping run on a background thread; the continuation below
                // switches back to the UI thread before touching views.
                Task.callInBackground(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        Bitmap bm = ImageUtils.processCameraUri(activity(), selectedImageUri);
                        if(bm == null) {
                            return null;
                        }
                        // getConfig returns null for bitmaps whose format has no public Config, so
                        // ARGB_8888 is used to give copy a valid config.
                        Bitmap.Config bmCfg = bm.getConfig();
                        if(bmCfg == null) {
                            bmCfg = Bitmap.Config.ARGB_8888;
                        }
                        // An immutable, uncropped copy is kept for upload after signup, while the
                        // circle-cropped bitmap returned below is only for display.
                        Bitmap copy = bm.copy(bmCfg, false);
                        userPickedImage = copy;

                        return new CircleTransform().transform(bm);
                    }
                }).continueWith(new Continuation<Bitmap, Object>() {
                    @Override
                    public Object then(Task<Bitmap> task) throws Exception {
                        // A null result means processCameraUri produced no bitmap, so an error bar
                        // is shown; both branches act only while isValid() is true.
                        if(isValid() && task.getResult() == null) {
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Could not get your photo, please try again or choose a different method").show(activity());
                        } else if(isValid()) {
                            image.setImageBitmap(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onFailure() {
                // do nothing, just keep going!
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_socialfinalize, container, false);

        // Saved state wins over the arguments, so a recreated fragment uses the copy saved in
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            socialData = Parcels.unwrap(savedInstanceState.<Parcelable>getParcelable("DATA"));
        } else {
            socialData = Parcels.unwrap(getArguments().<Parcelable>getParcelable("DATA"));
        }

        TextView welcome = (TextView)v.findViewById(R.id.welcomeText);
        // The layout's text is used as a format pattern, with the first name as its single
        // argument.
        welcome.setText(String.format(welcome.getText().toString(), socialData.firstName));
        email = (EditText)v.findViewById(R.id.email);
        image = (ImageView)v.findViewById(R.id.image);
        // With a null or empty URL nothing is loaded, and the image keeps its layout content until
        // the user picks a photo.
        if(!TextUtils.isEmpty(socialData.imageUrl)) {
            Picasso.with(activity()).load(socialData.imageUrl).placeholder(R.drawable.circle_gray).transform(new CircleTransform()).into(image);
        }
        done = v.findViewById(R.id.signup);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeSignup();
            }
        });


        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the done button tracks the current email text.
                maybeToggleDoneBtn();
            }
        };

        email.addTextChangedListener(watcher);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is registered before the menu opens so that onCreateContextMenu fills
                // it from photo_picker; the keyboard is hidden first so it does not cover the
                // menu.
                registerForContextMenu(image);
                Utils.hideKeyboard(image);
                activity().openContextMenu(image);
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("DATA", Parcels.wrap(socialData));
    }

    // Open context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity().getMenuInflater().inflate(R.menu.photo_picker, menu);
    }

    // Handle clicks on context menu
    @Override public boolean onContextItemSelected(MenuItem item) {
        // Both picker items log the same tracker event; returning true marks the item as handled,
        // and other ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.item_gallery:
                Tracker.Get().visitorClickedPage("login", "tapPhotoUpload");
                choosePhotoHelper.choosePhoto();
                return true;
            case R.id.item_camera:
                Tracker.Get().visitorClickedPage("login", "tapPhotoUpload");
                choosePhotoHelper.takePhoto();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void maybeToggleDoneBtn() {
        // The only check is non-empty text containing '@': "a@" enables the button, "abc" disables
        // it.
        if(!TextUtils.isEmpty(email.getText()) && email.getText().toString().contains("@")) {
            // enable
            done.setAlpha(1.0f);
            done.setEnabled(true);
        } else {
            // disable
            done.setAlpha(0.5f);
            done.setEnabled(false);
        }
    }


    private void completeSignup() {
        // Each tap starts a new request with a fresh random UUID as the fourth argument.
        Tracker.Get().visitorClickedPage("signup2social", "tapDone");
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String firstname = socialData.firstName;
                final String lastname = socialData.lastName;
                // The dialog is indeterminate and cancelable; the continuation dismisses it before
                // handling any outcome.
                final ProgressDialog dialog = ProgressDialog.show(activity(), null, "Completing Signup", true, true);
                // The email sent comes from the edit field, not from socialData.emailAddress.
                KifiBackend.Get().SignUp().socialFinalize(firstname, lastname, email.getText().toString(), UUID.randomUUID().toString()).continueWith(new Continuation<SignUpAPI.EmailSignupState, Object>() {
                    @Override
                    public Object then(Task<SignUpAPI.EmailSignupState> task) throws Exception {
                        UiUtils.tryDialogDismiss(dialog);
                        // A task error gets the generic message; otherwise the returned
                        // EmailSignupState chooses which message is shown.
                        if(task.getError() == null) {
                            final SignUpAPI.EmailSignupState result = task.getResult();
                            switch (result) {
                                case OK:
                                    AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_check_white).message("Signup Complete").show(activity());
                                    // A photo picked on this screen takes priority over the social
                                    // image URL; with neither present, nothing is uploaded.
                                    if(userPickedImage != null) {
                                        KifiBackend.Get().Users().uploadImage(userPickedImage);
                                    } else if(!TextUtils.isEmpty(socialData.imageUrl)) {
                                        Task.callInBackground(new Callable<Object>() {
                                            @Override
                                            public Object call() throws Exception {
                                                try {
                                                    // Picasso's synchronous get() may not run on the
                                                    // main thread, so the fetch happens in a background
                                                    // task; failures are only logged.
                                                    Bitmap image = Picasso.with(activity()).load(socialData.imageUrl).get();
                                                    if(image != null) {
                                                        KifiBackend.Get().Users().uploadImage(image);
                                                    }
                                                } catch(Exception e) {
                                                    Timber.e(e, "Could not get user's image");
                                                }
                                                return null;
                                            }
                                        });
                                    }
                                    // Called right after the upload is started, without waiting
                                    // for it to finish.
                                    getCallbacks().onSignupComplete();
                                    break;
                                case USER_EXISTS:
                                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("User already exists, try logging in instead").show(activity());
                                    break;
                                case PASSWORD_TOO_SHORT:
                                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Password must be 6 or more characters").show(activity());
                                    break;
                                // Any other state gets the same generic message as a task error.
                                default:
                                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Something went wrong... please try again").show(activity());
                                    break;
                            }
                        } else {
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_toast_error_default).message("Something went wrong... please try again").show(activity());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera and gallery results to the helper, which calls onSuccess or onFailure.
        choosePhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Tracker.Get().visitorViewedPage("signup2social");
        // Throws ClassCastException if the host activity does not implement Callbacks.
        callbacks = ((Callbacks)activity).getSocialFinalizeUiCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Returns a no-op when detached, so a signup finishing after onDetach does not throw a
     * NullPointerException.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onSignupComplete() {

            }
        } : callbacks;
    }

    public static interface UiCallbacks {
        void onSignupComplete();
    }

    public static interface Callbacks {
        UiCallbacks getSocialFinalizeUiCallbacks();
    }

    /**
     * Fields are package-private so the Parcelable wrapper in this package can read and write them
     * directly.
     */
    @Parcel
    public static class SocialFinalizeData {
        String firstName;
        String lastName;
        String imageUrl;
        String emailAddress;
    }
}
