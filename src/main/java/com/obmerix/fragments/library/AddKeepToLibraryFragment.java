/*
 * Screen for keeping a web page into a library: the user picks a preview image from a swipeable
 * pager, edits the title, tags and an optional note, may choose to cross-post, and then taps keep
 * to send it all to the backend. The KeepModel, LibraryModel and source tag come from the
 * arguments or from saved state. The host activity supplies, through Callbacks, the page title,
 * the images scraped so far and a completion hook. More images arrive later as ImageLoadedEvents,
 * with a null image marking the end, and each arrival updates the pager, its arrow buttons and the
 * "(n of m)" counter. Tags are edited in AddTagsActivity and come back through onActivityResult.
 */
package com.obmerix.fragments.library;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.AddTagsActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.KifiAPI;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.parceler.Parcels;

public class AddKeepToLibraryFragment extends KifiBaseFragment {

    @InjectView(R.id.pickImagePager) ViewPager pickerPager;
    @InjectView(R.id.pageLeft) View pageLeftView;
    @InjectView(R.id.pageRight) View pageRightView;
    @InjectView(R.id.keepBtn) View keepButton;
    @InjectView(R.id.title) EditText title;
    @InjectView(R.id.editTagsBtn) TextView editTagsBtn;
    @InjectView(R.id.tagsText) TextView tagsText;
    @InjectView(R.id.progressBar) ProgressWheel progressBar;
    @InjectView(R.id.pickerLoaderProgressBar) ProgressWheel pickerLoaderProgressBar;
    @InjectView(R.id.pickProgressText) TextView pickerProgressText;
    @InjectView(R.id.pickerProgressContainer) View pickerProgressContainer;
    @InjectView(R.id.emptyImageState) View emptyImageStateView;
    @InjectView(R.id.keepProgressBar) ProgressWheel keepProgressBar;
    @InjectView(R.id.twitterWrapper) View twitterWrapper;
    @InjectView(R.id.twitterCheck) CheckBox twitterCheck;
    @InjectView(R.id.facebookWrapper) View facebookWrapper;
    @InjectView(R.id.facebookCheck) CheckBox facebookCheck;
    @InjectView(R.id.note) EditText noteEditText;
    @InjectView(R.id.noteSection) View noteSection;

    /**
     * The keep being built; editing changes its title and hashtags in place.
     */
    KeepModel keep;
    LibraryModel library;

    /**
     * Where the keep started. An empty value becomes "unknown", and only "externalSheet" sends the
     * extra user_kept analytics event.
     */
    String source;

    /**
     * Becomes true once the image stream ends; this changes the counter rule in
     * updatePickerPosition from "at least one image" to "more than one image".
     */
    boolean loadComplete = false;
    /**
     * True only for libraries that are not secret and when social posting is enabled for the user.
     * It controls both whether the share rows appear and the posting flags sent with the keep.
     */
    boolean explicitPostingEnabled = false;
    /**
     * Held in a field so setUIEnabled can cancel a fade that is still running before it starts the
     * next one.
     */
    AnimatorSet animSet = new AnimatorSet();

    /**
     * Set in onAttach from the host activity and cleared in onDetach; code reads it through
     * getCallbacks.
     */
    UiCallbacks callbacks;

    /**
     * maybeGetWebPageImages returns the images collected so far, plus a flag that is true when
     * loading has already finished.
     */
    public static interface UiCallbacks {
        String maybeGetPageTitle();
        Pair<ArrayList<String>, Boolean> maybeGetWebPageImages();
        void onKeepComplete(final KeepModel keep);
    }

    public static interface Callbacks {
        public UiCallbacks getAddKeepToLibraryUiCallbacks();
    }

    /**
     * Parcels wraps the models so they can be stored in the arguments Bundle. The keys match the
     * ones read in onCreateView and written in onSaveInstanceState.
     */
    public static AddKeepToLibraryFragment newInstance(KeepModel keep, LibraryModel library, String source) {
        AddKeepToLibraryFragment frag = new AddKeepToLibraryFragment();
        Bundle args = new Bundle();
        args.putParcelable("LIBRARY", Parcels.wrap(library));
        args.putParcelable("KEEP", Parcels.wrap(keep));
        args.putString("SOURCE", source);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_keep_to_library;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come after inflation and before any field below is used. The pager starts
        // with an empty adapter so addImage can always append to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, view);
        setEditTexts(title);
        pickerPager.setAdapter(new PickerPagerAdapter(new ArrayList<String>()));

        // On first creation the values come from the arguments. On restore they come from the
        // saved Bundle, which also refills the title, the tag summary and the images; the restored
        // image list is treated as complete.
        if (savedInstanceState == null) {
            Bundle extras = getArguments();
            library = (LibraryModel)Parcels.unwrap(extras.getParcelable("LIBRARY"));
            keep = (KeepModel)Parcels.unwrap(extras.getParcelable("KEEP"));
            source = extras.getString("SOURCE");
        } else {
            library = (LibraryModel)Parcels.unwrap(savedInstanceState.getParcelable("LIBRARY"));
            keep = (KeepModel)Parcels.unwrap(savedInstanceState.getParcelable("KEEP"));
            source = savedInstanceState.getString("SOURCE");

            String titleStr = savedInstanceState.getString("TITLE");
            title.setText(titleStr);

            String t = savedInstanceState.getString("TAGS_TEXT");
            tagsText.setText(t);

            ArrayList<String> images = savedInstanceState.getStringArrayList("IMAGES");
            PickerPagerAdapter adapter = (PickerPagerAdapter)pickerPager.getAdapter();
            for(String url : images)
                addImage(url);
            setLoadComplete();
        }
        // The note section is shown only when the keep-notes setting is on.
        noteSection.setVisibility(MeModel.keepNotesEnabled(context())?View.VISIBLE:View.GONE);

        if (TextUtils.isEmpty(source))
            source = "unknown";


        pickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) {}
            @Override public void onPageSelected(int i) {
                updatePickerPosition(i);
            }
            @Override public void onPageScrollStateChanged(int i) {}
        });

        pageRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right and left arrows are hidden at the ends of the pager by
                // updatePickerPosition.
                pickerPager.setCurrentItem(pickerPager.getCurrentItem() + 1);
            }
        });
        pageLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerPager.setCurrentItem(pickerPager.getCurrentItem() - 1);
            }
        });


        // Images the host has already collected are added first. A true second value means no more
        // ImageLoadedEvents are expected, so loading is marked complete right away.
        Pair<ArrayList<String>, Boolean> maybeImages = getCallbacks().maybeGetWebPageImages();
        PickerPagerAdapter adapter = (PickerPagerAdapter)pickerPager.getAdapter();
        for(String img : maybeImages.first) {
            addImage(img);
        }
        if(maybeImages.second)
            setLoadComplete();

        // A keep with no title takes the page title from the host. refreshView copies it into the
        // field only if the field is still empty, so a restored edit is kept.
        if(TextUtils.isEmpty(keep.title)) {
            keep.title = getCallbacks().maybeGetPageTitle();
            refreshView();
        }

        // Sets the arrows and counter for the first page even if no image has arrived yet.
        updatePickerPosition(0);

        // Facebook/Twitter posting options
        MeModel.Get(activity());
        // Secret libraries never offer cross-posting.
        explicitPostingEnabled = library.visibility != LibraryModel.Visibility.SECRET && MeModel.explicitSocialPostingEnabled(activity());
        if (explicitPostingEnabled) {
            twitterWrapper.setVisibility(View.VISIBLE);
            facebookWrapper.setVisibility(View.VISIBLE);
            // Tapping anywhere on a share row toggles its checkbox through performClick.
            twitterWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    twitterCheck.performClick();
                }
            });
            facebookWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)   {
                    facebookCheck.performClick();
                }
            });
        } else {
            twitterWrapper.setVisibility(View.GONE);
            facebookWrapper.setVisibility(View.GONE);
        }

        refreshView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view each time the fragment resumes.
        Tracker.Get().userViewedPage("add_keep_to_library").send();
    }

    /**
     * Hides both spinners. If no image was found at all, it swaps the pager for the empty-state
     * view. Running updatePickerPosition again lets the counter disappear: for example, with one
     * image, "(1 of 1)" shows while loading and is hidden once loadComplete is true.
     */
    private void setLoadComplete() {
        pickerLoaderProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loadComplete = true;
        if(pickerPager.getAdapter().getCount() == 0) {
            emptyImageStateView.setVisibility(View.VISIBLE);
            pickerPager.setVisibility(View.GONE);
        }
        updatePickerPosition(pickerPager.getCurrentItem());
    }

    /**
     * The adapter ignores duplicate URLs. The first image hides the main spinner, and the arrows
     * and counter are refreshed for the current page.
     */
    private void addImage(String url) {
        PickerPagerAdapter adapter = (PickerPagerAdapter)pickerPager.getAdapter();
        adapter.add(url);
        progressBar.setVisibility(View.GONE);
        updatePickerPosition(pickerPager.getCurrentItem());
    }

    /**
     * Worked example: two hashtags give "2 Tags Added" and one gives "1 Tag Added". With none or
     * null, editTagsBtn becomes INVISIBLE, which keeps its space in the layout, and the summary is
     * cleared.
     */
    private void refreshView() {
        if(!TextUtils.isEmpty(keep.title) && TextUtils.isEmpty(title.getText().toString()))
            title.setText(keep.title);
        if(null != keep.hashtags && keep.hashtags.size() > 0) {
            editTagsBtn.setVisibility(View.VISIBLE);
            String t = "1 Tag Added";
            if(keep.hashtags.size() > 1)
                t = keep.hashtags.size() + " Tags Added";
            tagsText.setText(t);
        } else {
            editTagsBtn.setVisibility(View.INVISIBLE);
            tagsText.setText(null);
        }
    }

    public void setTags(ArrayList<String> tags) {
        keep.hashtags = tags;
        refreshView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; if it does not, this cast throws a
        // ClassCastException.
        callbacks = ((AddKeepToLibraryFragment.Callbacks)activity).getAddKeepToLibraryUiCallbacks();
        setEditTexts(title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setEditTexts();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live title text and tag summary as well as the models. It also saves the
        // adapter's own image list, so a restore can rebuild the pager without waiting for events.
        super.onSaveInstanceState(outState);
        outState.putParcelable("LIBRARY", Parcels.wrap(library));
        outState.putParcelable("KEEP", Parcels.wrap(keep));
        outState.putString("TITLE", title.getText().toString());
        outState.putString("SOURCE", source);
        outState.putString("TAGS_TEXT", tagsText.getText().toString());

        outState.putStringArrayList("IMAGES", ((PickerPagerAdapter)pickerPager.getAdapter()).imageURIs);
    }

    /**
     * Carries one scraped image URL; a null image means loading has ended.
     */
    public static class ImageLoadedEvent {
        public String image;
        public ImageLoadedEvent(String image) {
            this.image = image;
        }
    }

    @Subscribe
    public void onRecievedWebPageImage(AddKeepToLibraryFragment.ImageLoadedEvent event) {
        if(null != event.image)
            addImage(event.image);
        else
            setLoadComplete();
    }

    /**
     * For libraries other than the main one, this moves the library's id to the front of a
     * comma-separated recent list of at most three ids and drops any earlier copy of it. For
     * example, a stored "b,a,c,d" with lid "a" becomes "a,b,c". The host is notified afterwards in
     * every case.
     */
    private void onKeepComplete(KeepModel keep) {
        if (!library.isTypeMain()) {
            String existingLibs = UserStorage.get(context()).getString("RECENT_LIBRARIES");
            String libs = "";
            String lid = library.getId();
            if (null != existingLibs) {
                String[] rLibs = existingLibs.split(",");
                for (int i = 0, added = 0; added < 2 && i < rLibs.length; ++i) {
                    if (!lid.equals(rLibs[i])) {
                        ++added;
                        libs += "," + rLibs[i];
                    }
                }
            }
            libs = lid + libs;
            UserStorage.get(context()).putString("RECENT_LIBRARIES", libs);
        }
        getCallbacks().onKeepComplete(keep);
    }

    /**
     * Fades the keep button, title, pager and tag text to half opacity and disables them, or
     * restores them. The previous AnimatorSet is cancelled first so a quick disable-then-enable
     * does not leave an old fade running.
     */
    public void setUIEnabled(boolean enabled) {
        float alpha = 1.f;
        if (!enabled) {
            alpha = 0.5f;
        }
        animSet.cancel();
        animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(keepButton, "alpha", alpha),
                ObjectAnimator.ofFloat(title, "alpha", alpha),
                ObjectAnimator.ofFloat(pickerPager, "alpha", alpha),
                ObjectAnimator.ofFloat(tagsText, "alpha", alpha));
        keepButton.setEnabled(enabled);
        title.setEnabled(enabled);
        pickerPager.setEnabled(enabled);
        tagsText.setEnabled(enabled);
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Shows the spinner and disables the UI before sending the request. The note is sent only when
     * the notes feature is on and the text is not empty.
     */
    @OnClick(R.id.keepBtn) public void onClickedKeepBtn() {
        keepProgressBar.setVisibility(View.VISIBLE);
        setUIEnabled(false);
        if("externalSheet".equals(source)) {
            Tracker.Get().event("user_kept").addProperty("action", "keptPage").addProperty("subsource", source).send();
        }
        String noteText = noteEditText.getText().toString();
        if(!MeModel.keepNotesEnabled(activity()) || TextUtils.isEmpty(noteText))
            noteText = null;
        // The image sent is the page the pager currently shows, or null if there is none. Each
        // social flag is true only when posting was offered and its box is checked.
        KifiBackend.Get().Libraries().addKeep(library.getId(), title.getText().toString(), keep.url, keep.hashtags, ((PickerPagerAdapter)pickerPager.getAdapter()).getCurrentImageUrl(), noteText, explicitPostingEnabled && facebookCheck.isChecked(), explicitPostingEnabled && twitterCheck.isChecked())
                .continueWith(new Continuation<KeepModel, Object>() {
                    @Override
                    public Object then(Task<KeepModel> task) throws Exception {
                        keepProgressBar.setVisibility(View.GONE);
                        if(null == task.getError()) {
                            onKeepComplete(task.getResult());
                        } else {
                            setUIEnabled(true);
                            String message = "Unable to keep, try again.";
                            if(task.getError() instanceof KifiAPI.APIError)
                                message = ((KifiAPI.APIError) task.getError()).getErrorMessage(message);
                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                .message(message)
                                .actionText("VIEW")
                                .showWithService(activity());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Both the tags button and the tag summary lead here.
     */
    @OnClick({R.id.editTagsBtn, R.id.tagsText}) public void onClickedAddTagsBtn() {
        addTags(keep);
    }

    /**
     * The left arrow is hidden on the first page or when there are no images. The right arrow is
     * hidden on the last page; with zero images, count-1 is -1, so it is hidden for any position.
     * For example, at position 1 of 3 images both arrows show and the text reads "(2 of 3)".
     */
    private void updatePickerPosition(int pos) {
        if(pos == 0 || pickerPager.getAdapter().getCount() == 0) {
            pageLeftView.setVisibility(View.GONE);
        } else {
            pageLeftView.setVisibility(View.VISIBLE);
        }
        if(pos >= pickerPager.getAdapter().getCount() - 1) {
            pageRightView.setVisibility(View.GONE);
        } else {
            pageRightView.setVisibility(View.VISIBLE);
        }
        int cnt = pickerPager.getAdapter().getCount();
        if((!loadComplete && cnt > 0 || loadComplete && cnt > 1)) {
            pickerProgressText.setText(String.format("(%d of %d)", pos + 1, cnt));
            pickerProgressContainer.setVisibility(View.VISIBLE);
        } else {
            pickerProgressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 4002 links the result back to onActivityResult. The keep is passed whole, along
     * with its url and id as separate extras.
     */
    public void addTags(KeepModel keep) {
        if(isValid()) {
            Intent i = new Intent();
            i.putExtra("com.obmerix.KEEP_MODEL", Parcels.wrap(keep));
            i.putExtra("url", keep.url);
            i.putExtra("com.obmerix.ID", keep.id);
            i.setClass(activity(), AddTagsActivity.class);
            startActivityForResult(i, 4002);
            ActivityTransitionHelper.defaultIn(activity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the hashtags from the returned keep are used; the title and any other edits made
        // here are left as they are.
        if(requestCode == 4002 && resultCode == Activity.RESULT_OK && data.hasExtra("com.obmerix.KEEP_MODEL")) {
            KeepModel keep = (KeepModel)Parcels.unwrap(data.getParcelableExtra("com.obmerix.KEEP_MODEL"));
            setTags(keep.hashtags);
        }
    }

    /**
     * An inner class so it can reach the fragment's pager, spinner and inflater. imageURIs is the
     * same list object that onSaveInstanceState stores.
     */
    public class PickerPagerAdapter extends PagerAdapter {
        ArrayList<String> imageURIs;

        public PickerPagerAdapter(ArrayList<String> imgs) {
            imageURIs = imgs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater().inflate(R.layout.view_image_picker_item, container, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.image);
            String uri = imageURIs.get(position);
            Picasso.with(activity().getApplicationContext()).load(uri).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            container.addView(view);
            imageView.setTag(uri);
            // Prefetch the next image so paging feels instant
            if(position + 1 < getCount()) {
                String nextUri = imageURIs.get(position+1);
                Picasso.with(activity().getApplicationContext()).load(nextUri).fetch();
            }
            return view;
        }

        public void add(String imgStr) {
            // The contains check keeps one page per distinct URL. notifyDataSetChanged lets the
            // pager pick up the new count.
            if(!imageURIs.contains(imgStr)) {
                imageURIs.add(imgStr);
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageURIs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so page views are matched by identity.
            return view == o;
        }

        public String getCurrentImageUrl() {
            int cur = pickerPager.getCurrentItem();
            // The bounds check returns null when the pager is empty, where the current item is 0
            // and the size is 0.
            return (cur < imageURIs.size()) ? imageURIs.get(pickerPager.getCurrentItem()) : null;
        }
    }

    /**
     * While the fragment is detached, this falls back to a do-nothing implementation whose getters
     * return null.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onKeepComplete(KeepModel keep) {
            }

            @Override
            public Pair<ArrayList<String>, Boolean> maybeGetWebPageImages() {
                return null;
            }

            @Override
            public String maybeGetPageTitle() {
                return null;
            }
        } : callbacks;
    }
}
