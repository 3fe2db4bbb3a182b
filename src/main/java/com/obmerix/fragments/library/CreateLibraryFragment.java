/*
 * Fragment that either creates a library or edits one passed in under the "LIBRARY" key; a null
 * library field means create mode. onCreateView injects the views, restores the library from saved
 * state or arguments, and refreshView fills the form. The toolbar done button runs
 * OnClickedCreateLibrary, which asks KifiBackend to modify or create the library, then
 * onModifyOrCreateLibraryCompleted uploads any chosen image before notifying the host's
 * UiCallbacks and posting LibraryEvents.Created. An image URL arrives through a LibraryImageChosen
 * event, and a preview button shows a LibraryCardPreviewFragment built from the current form.
 * disableView and enableView swap the toolbar's done icon for a progress view while requests run.
 */
package com.obmerix.fragments.library;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.KifiAPI;
import com.obmerix.events.LibraryEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.HexColor;
import com.obmerix.extras.LibraryColor;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.ColorPickerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.parceler.Parcels;

public class CreateLibraryFragment extends KifiBaseFragment implements PopupMenu.OnMenuItemClickListener {
    /**
     * Null in create mode. It is set from arguments or saved state, or replaced by the server
     * result after a create.
     */
    private LibraryModel library;
    /**
     * URL from the last LibraryImageChosen event. When null or empty, saving skips the image
     * download and upload.
     */
    private String libraryImageUrl = null;

    AnimatorSet animSet = new AnimatorSet();

    @InjectView(R.id.nameHeader) TextView libraryNameHeader;
    @InjectView(R.id.libraryName) EditText libraryName;

    @OnTextChanged(R.id.libraryName) public void onLibraryNameChanged(CharSequence text) {
    }

    @InjectView(R.id.libraryDescription) EditText libraryDescription;

    /**
     * A CheckBox toggles itself before its click listener runs. So tapping an already checked
     * public box unchecks it, and this method checks it again, keeping exactly one option
     * selected.
     */
    @OnClick({R.id.publicContainer, R.id.publicLibraryBtn}) public void onClickedPublic() {
        publicLibraryCheckBox.setChecked(true);
        privateLibraryCheckBox.setChecked(false);
    }

    @InjectView(R.id.publicLibraryBtn) CheckBox publicLibraryCheckBox;

    /**
     * Mirror of onClickedPublic: private checked, public unchecked.
     */
    @OnClick({R.id.privateContainer, R.id.privateLibraryBtn}) public void onClickedPrivate() {
        publicLibraryCheckBox.setChecked(false);
        privateLibraryCheckBox.setChecked(true);
    }

    @InjectView(R.id.privateLibraryBtn) CheckBox privateLibraryCheckBox;
    @InjectView(R.id.privacySettings) View privacyContainer;

    @InjectView(R.id.colorPicker) ColorPickerView colorPicker;
    /**
     * Adds the search fragment over the R.id.overlay container and puts it on the back stack, so
     * pressing back removes it with the fade-out animation.
     */
    @OnClick({R.id.libraryImage, R.id.chooseImageBtn}) public void onChooseImageBtnClicked() {
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.none, R.anim.none, R.anim.fade_out)
                .add(R.id.overlay, LibraryImageSearchFragment.newInstance(), "LIBRARY_IMAGE_SEARCH")
                .addToBackStack("LIBRARY_IMAGE_SEARCH").commit();
    }

    @InjectView(R.id.libraryImage) ImageView libraryImage;
    @InjectView(R.id.chooseImageBtn) View chooseImageBtn;

    /**
     * Supplied by the host activity in onAttach and nulled in onDetach; read it through
     * getCallbacks.
     */
    private UiCallbacks callbacks;


    public CreateLibraryFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_library;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must come before setEditTexts and refreshView, which read the injected fields.
        ButterKnife.inject(this, view);
        setEditTexts(libraryName, libraryDescription);

        // Saved state takes priority over arguments, so after recreation the fragment uses the
        // library saved in onSaveInstanceState, including one just created here. A saved bundle
        // without "LIBRARY" means create mode.
        Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;

        if (bundle.containsKey("LIBRARY")) {
            library = Parcels.unwrap(bundle.getParcelable("LIBRARY"));
        } else {
            this.library = null;
        }

        // The toolbar's custom view holds the done, previewBtn, doneImg and doneProgress views
        // used throughout this class.
        View doneButton = getToolBar().getCustomView();
        refreshView();

        // An existing library image replaces the choose-image button.
        if (library != null && library.image != null){
            Picasso.with(activity()).load(library.image.getUrl()).into(libraryImage);
            chooseImageBtn.setVisibility(View.GONE);
        }

        doneButton.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickedCreateLibrary();
            }
        });

        // The preview button toggles. While it is selected, a second tap goes back only if the
        // preview fragment is found by its tag. onBackPressed clears the selection so the next tap
        // opens the preview again.
        if (MeModel.libraryImageChooserEnabled(activity())) {
            view.findViewById(R.id.libraryImageContainer).setVisibility(View.VISIBLE);
            doneButton.findViewById(R.id.previewBtn).setVisibility(View.VISIBLE);
            doneButton.findViewById(R.id.previewBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        if (getFragmentManager().findFragmentByTag("LIBRARY_CARD_PREVIEW") != null) {
                            activity().onBackPressed();
                        }
                    } else {
                        onPreviewBtnClicked();
                        v.setSelected(true);
                    }
                }
            });
        } else {
            doneButton.findViewById(R.id.previewBtn).setVisibility(View.GONE);
            view.findViewById(R.id.libraryImageContainer).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Dims the form and shows progress, but only while the fragment has a view.
     */
    private void disableView () {
        if (getView() != null) {
            getView().setAlpha(0.5f);
            getToolBar().getCustomView().findViewById(R.id.doneImg).setVisibility(View.GONE);
            getToolBar().getCustomView().findViewById(R.id.doneProgress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores full opacity only when a view exists, yet always swaps the toolbar back from
     * progress to the done icon.
     */
    private void enableView () {
        if (getView() != null) {
            getView().setAlpha(1.0f);
        }

        getToolBar().getCustomView().findViewById(R.id.doneImg).setVisibility(View.VISIBLE);
        getToolBar().getCustomView().findViewById(R.id.doneProgress).setVisibility(View.GONE);
    }

    /**
     * Fills the form from the library field. Create mode gets blank text, a random color and
     * public visibility. Edit mode copies name, description, color and visibility and installs the
     * menu with the delete item. It also runs after a failed image upload, when library already
     * holds the saved values.
     */
    private void refreshView () {
        View doneButton = getToolBar().getCustomView();

        if (library == null) {
            libraryName.setText("");
            libraryDescription.setText("");
            libraryNameHeader.setText("NAME YOUR LIBRARY");

            colorPicker.setRandomColor();
            onClickedPublic();
        } else {
            libraryName.setText(library.getName());
            libraryDescription.setText(library.description);
            libraryNameHeader.setText("TITLE");

            colorPicker.selectColor(library.getColor().getColor());

            // Only SECRET shows as private; any other visibility shows as public.
            if (library.visibility == LibraryModel.Visibility.SECRET) {
                onClickedPrivate();
            } else {
                onClickedPublic();
            }
            setMenuOptions(R.menu.new_edit_library, this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clears the preview toggle before the base class handles back, so the button's state
        // matches the preview being popped.
        View preview = getToolBar().getCustomView().findViewById(R.id.previewBtn);
        if (preview.isSelected()) {
            preview.setSelected(false);
        }
        return super.onBackPressed();
    }

    /**
     * Builds a separate LibraryModel from the current form and the chosen image URL, with fixed
     * counts of 128 keeps and 256 followers. The library field is never touched.
     */
    public void onPreviewBtnClicked() {
        LibraryModel library = new LibraryModel();
        library.setName(libraryName.getText().toString());
        library.description = libraryDescription.getText().toString();
        library.image = new LibraryModel.LibraryImage();
        library.image.setUrl(libraryImageUrl);
        library.lastKept = System.currentTimeMillis();
        library.numKeeps = 128;
        library.setColor(new HexColor(colorPicker.getColor()));
        library.owner = MeModel.Get(activity());
        library.numFollowers = 256;
        library.followers = UserStorage.get(context()).getArrayList("FRIENDS", UserModel.class);
        // Followers come from the stored "FRIENDS" list. With more than five, the entry at index 2
        // is dropped, so seven friends become six.
        if (library.followers.size() > 5) {
            library.followers.remove(2);
        }

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.none, R.anim.none, R.anim.slide_out_to_bottom)
                .add(R.id.overlay, LibraryCardPreviewFragment.newInstance(library), "LIBRARY_CARD_PREVIEW")
                .addToBackStack("LIBRARY_CARD_PREVIEW").commit();
    }

    /**
     * Otto delivers this event. The image is shown with rounded corners, the choose button is
     * hidden, and the URL is kept for upload on the next save.
     */
    @Subscribe
    public void onLibraryImageChosen(LibraryEvents.LibraryImageChosen event) {
        Picasso.with(context()).load(event.url).transform(new RoundedTransformation(Utils.convertPixels2Dip(context(), 8), 0)).into(libraryImage);
        chooseImageBtn.setVisibility(View.GONE);
        libraryImageUrl = event.url;
    }

    /**
     * Reports a different page name for create and edit mode on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (library == null) {
            Tracker.Get().userViewedPage("create_library").send();
        } else {
            Tracker.Get().userViewedPage("edit_library").send();
        }
    }

    /**
     * Acts only in edit mode and only after the user confirms. On success the host's
     * onDeleteLibrary runs and the UI stays disabled. On failure the UI is re-enabled and an error
     * bar is shown.
     */
    public void onClickedDeleteLibrary() {
        if (library != null) {
            String title = "Are you sure?";
            String message = "Deleting your library will delete all keeps in the library and remove all of its followers.";

            Utils.ShowYesNoDialog(activity(), title, message, new Utils.YesNoDialogListener() {
                @Override
                public void onYes() {
                    setUIEnabled(false);
                    // The continuation runs on Task.UI_THREAD_EXECUTOR because it updates views.
                    KifiBackend.Get().Libraries().deleteLibrary(library.getId()).continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(final Task<Void> task) throws Exception {
                            if (task.getError() == null) {
                                getCallbacks().onDeleteLibrary(library);
                            } else {
                                setUIEnabled(true);

                                String message = "Failed to delete library. Please try again.";

                                // An APIError can supply its own message; the default text is
                                // passed in for it to fall back on.
                                if (task.getError() instanceof KifiAPI.APIError) {
                                    message = ((KifiAPI.APIError) task.getError()).getErrorMessage(message);
                                }

                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_library_white).message(message).show(activity());
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

    public void setUIEnabled(boolean enabled) {
        if (enabled) {
            enableView();
        } else {
            disableView();
        }
    }

    /**
     * Visibility is PUBLISHED when the public box is checked and SECRET otherwise. The picker
     * color goes through LibraryColor.fromValue. Any failure re-enables the form and shows the API
     * message or a default.
     */
    public void OnClickedCreateLibrary() {
        //disable UI here
        disableView();

        //if library is null, we'll create it, otherwise modify it
        if (library != null) {
            disableView();
            KifiBackend.Get().Libraries().modifyLibrary(library.getId(),
                    libraryName.getText().toString(),
                    libraryDescription.getText().toString(),
                    publicLibraryCheckBox.isChecked() ? LibraryModel.Visibility.PUBLISHED : LibraryModel.Visibility.SECRET,
                    LibraryColor.fromValue(colorPicker.getColor()))
                    .continueWith(new Continuation<LibraryModel, Object>() {
                        @Override
                        public Object then(final Task<LibraryModel> task) throws Exception {
                            if (task.getError() != null) {
                                enableView();

                                String message = "Failed to modify library. Please try again.";

                                if (task.getError() instanceof KifiAPI.APIError) {
                                    message = ((KifiAPI.APIError) task.getError()).getErrorMessage(message);
                                }

                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_library_white).message(message).show(activity());

                            } else {
                                // Copies the server's fields into the existing library object
                                // rather than replacing it, so fields the response is not copied
                                // from, such as the id, are kept. A null description from the
                                // server falls back to the typed text.
                                LibraryModel modifiedLibrary = task.getResult();

                                if (modifiedLibrary.description == null) {
                                    library.description = libraryDescription.getText().toString();
                                } else {
                                    library.description = modifiedLibrary.description;
                                }

                                library.shortDescription = modifiedLibrary.shortDescription;
                                library.setName(modifiedLibrary.getName());
                                library.visibility = modifiedLibrary.visibility;
                                library.setColor(modifiedLibrary.getColor());

                                onModifyOrCreateLibraryCompleted();
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            KifiBackend.Get().Libraries().createLibrary(libraryName.getText().toString(),
                    libraryDescription.getText().toString(),
                    publicLibraryCheckBox.isChecked() ? LibraryModel.Visibility.PUBLISHED : LibraryModel.Visibility.SECRET,
                    LibraryColor.fromValue(colorPicker.getColor()))
                    .continueWith(new Continuation<LibraryModel, Object>() {
                        @Override
                        public Object then(final Task<LibraryModel> task) throws Exception {
                            if (task.getError() != null) {
                                setUIEnabled(true);

                                String message = "Failed to create library. Please try again.";

                                if (task.getError() instanceof KifiAPI.APIError) {
                                    message = ((KifiAPI.APIError) task.getError()).getErrorMessage(message);
                                }

                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).icon(R.drawable.ic_library_white).message(message).show(activity());
                            } else {
                                // The server result becomes the library, so a later save from this
                                // fragment modifies it instead of creating another.
                                library = task.getResult();

                                KifiBackend.Get().Libraries().cacheLibrary(library);
                                onModifyOrCreateLibraryCompleted();
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Finishes a save. With no chosen image the host is told at once, and LibraryEvents.Created is
     * posted. With an image, it is downloaded and uploaded first.
     */
    private void onModifyOrCreateLibraryCompleted() {
        // TextUtils.isEmpty treats both null and "" as no image chosen.
        if (TextUtils.isEmpty(libraryImageUrl)) {
            getCallbacks().onCreateLibrary(library);
            Utils.Bus().post(new LibraryEvents.Created(library));
            enableView();
        } else {
            // Picasso's get() blocks, so the download runs in the background. onSuccessTask skips
            // the upload when the download fails and passes that error on to the UI-thread
            // continueWith.
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return Picasso.with(activity()).load(libraryImageUrl).get();
                }
            }).onSuccessTask(new Continuation<Bitmap, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Bitmap> task) throws Exception {
                    // Only an error counts as failure below; a false Boolean result from the
                    // upload is still treated as success.
                    return KifiBackend.Get().Libraries().uploadImageForLibrary(library.getId(), task.getResult());
                }
            }).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    if (task.getError() == null) {
                        getCallbacks().onCreateLibrary(library);
                        Utils.Bus().post(new LibraryEvents.Created(library));
                    } else {
                        // On failure the library is already saved but the host is not told.
                        // refreshView refills the form from the saved library, and the user can
                        // press done again.
                        refreshView();
                        AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                .message("Failed to upload image. Please try again.")
                                .show(activity());
                    }

                    enableView();

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Saves the library only when one exists, so a restore without it falls back to create mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (library != null) {
            outState.putParcelable("LIBRARY", Parcels.wrap(library));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        callbacks = ((Callbacks) activity).getCreateLibraryUiCallbacks();

        // On the first attach the injected fields are still null, because injection happens in
        // onCreateView, which repeats this call.
        setEditTexts(libraryName, libraryDescription);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;

        setEditTexts();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.item_delete:
                handled = true;

                onClickedDeleteLibrary();

                break;
            default:
                handled = false;

                break;
        }


        return handled;
    }

    /**
     * Pager adapter over a list of image URLs. It keeps the list passed in, so add and clear
     * change the caller's list too.
     */
    public class LibraryImageAdapter extends PagerAdapter {
        ArrayList<String> imageUrls;

        public LibraryImageAdapter(ArrayList<String> images){
            imageUrls = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated from the fragment's inflater and attached to the container,
            // which destroyItem later removes it from.
            View pickerItemView = inflater().inflate(R.layout.view_image_picker_item, container, false);
            ImageView imageView = (ImageView)pickerItemView.findViewById(R.id.image);

            String uri = imageUrls.get(position);
            Picasso.with(activity().getApplicationContext()).load(uri).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });

            container.addView(pickerItemView);
            // Tags the view with its URL once loading has started.
            imageView.setTag(uri);

            // prefetch the next image
            if (position + 1 < getCount()){
                String nextUri = imageUrls.get(position + 1);
                Picasso.with(activity().getApplicationContext()).load(nextUri).fetch();
            }

            return pickerItemView;
        }

        /**
         * Skips URLs already present, so each URL appears once; a real addition triggers
         * notifyDataSetChanged.
         */
        public void add(String imageUri){
            if (!imageUrls.contains(imageUri)) {
                imageUrls.add(imageUri);
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the correct match.
            return view == object;
        }

        public void clear(){
            imageUrls.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * While detached, returns a do-nothing implementation, so a request that finishes after
     * onDetach does not dereference null.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onCreateLibrary(LibraryModel library) {

            }

            @Override
            public void onDeleteLibrary(LibraryModel library) {

            }
        } : callbacks;
    }

    public static CreateLibraryFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Always sets an arguments bundle, even an empty one, so onCreateView's getArguments is not
     * null. A null library means create mode.
     */
    public static CreateLibraryFragment newInstance(LibraryModel library) {
        CreateLibraryFragment fragment = new CreateLibraryFragment();
        Bundle args = new Bundle();
        if (library != null) {
            args.putParcelable("LIBRARY", Parcels.wrap(library));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateLibrary is called after both a create and a modify.
     */
    public interface UiCallbacks {
        void onCreateLibrary(LibraryModel library);

        void onDeleteLibrary(LibraryModel library);
    }

    public interface Callbacks {
        UiCallbacks getCreateLibraryUiCallbacks();
    }
}
