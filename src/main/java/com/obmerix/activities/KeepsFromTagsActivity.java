/*
 * Shows the keeps under one tag in a KeepListFragment and reports changes back to the caller
 * through the activity result. Removing a keep lowers the tag's keep count and returns the updated
 * tag, while sharing returns the keep with a send flag and closes the screen. When a result comes
 * back for request code 4009 carrying a thread, it opens a chat for that thread, framed as a page
 * chat about the first keep in the list.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obmerix.R;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.fragments.library.KeepListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.TagModel;
import com.obmerix.models.ThreadModel;

import org.parceler.Parcels;

public class KeepsFromTagsActivity extends KifiActionBarActivity implements KeepListFragment.Callbacks {
    /**
     * Replaced in onCreate by the tag from the intent.
     */
    private TagModel tag = new TagModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is read from the intent on every creation, including after recreation; it is not
        // written to saved state.
        tag = Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.TAG_MODEL"));
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Checking the tag first means a restored list is reused instead of a second one being
        // added.
        if (fragmentManager.findFragmentByTag("KEEP_LIST_FROM_TAGS") == null) {
            KeepListFragment fragment = KeepListFragment.newInstance(tag);
            fragmentManager.beginTransaction().add(R.id.container, fragment, "KEEP_LIST_FROM_TAGS").commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4009) {
            if (data != null) {
                ThreadModel thread = Parcels.unwrap(data.getParcelableExtra("com.obmerix.THREAD"));
                if (thread != null) {
                    // The chat starts as a plain thread chat; it becomes a PAGE chat only when the
                    // list fragment is found.
                    ChatFragment.ChatInfo info = new ChatFragment.ChatInfo(thread.getId());
                    KeepListFragment keepListFragment = (KeepListFragment) getSupportFragmentManager().findFragmentByTag("KEEP_LIST_FROM_TAGS");
                    if (keepListFragment != null) {
                        info.type = ChatFragment.ChatInfo.Type.PAGE;
                        info.page = new ChatFragment.PageModel();
                        // The page fields come from the first keep in the list; with an empty list
                        // the page is left as a new PageModel with unset fields.
                        KeepModel keepModel = keepListFragment.getFirstItem(KeepModel.class);
                        if (keepModel != null) {
                            info.page.url = keepModel.url;
                            info.page.title = keepModel.title;
                            info.page.imageUrl = keepModel.summary.getImageUrl();
                        }
                    }
                    ChatActivity.Start(this, info);
                }
            }
        }
    }

    @Override
    public KeepListFragment.UiCallbacks getKeepUiCallbacks() {
        return new KeepListFragment.UiCallbacks() {
            @Override
            public void editKeep(KeepModel keep) {
                AddKeepToLibraryActivity.Start(KeepsFromTagsActivity.this, keep, "tags", false);
            }

            @Override
            public void removeKeep(KeepModel keep) {
                // Each removal lowers the count and resets the result with the whole tag, so the
                // caller gets the final count: a tag with 5 keeps and two removals returns 3.
                tag.keeps--;
                Intent i = new Intent();
                i.putExtra("com.obmerix.TAG_MODEL", Parcels.wrap(tag));
                setResult(RESULT_OK, i);
            }

            @Override
            public void shareKeep(KeepModel keep) {
                // This result replaces any earlier removal result, so after a removal and then a
                // share the caller gets only the send flag and the keep, with no tag model.
                Intent i = new Intent();
                i.putExtra("com.obmerix.SHOULD_SEND", true);
                i.putExtra("com.obmerix.KEEP_MODEL", Parcels.wrap(keep));
                setResult(RESULT_OK, i);
                KeepsFromTagsActivity.this.finish();
            }

            @Override
            public void goToKeep(KeepModel keep) {
                WebActivity.Start(KeepsFromTagsActivity.this, keep.url);
            }

            @Override
            public void onClickedBack() {
                KeepsFromTagsActivity.this.onBackPressed();
            }

            @Override
            public void goToFeed() {

            }
        };
    }

    public static void Start(Activity activity, TagModel tag) {
        Intent intent = new Intent(activity, KeepsFromTagsActivity.class);
        intent.putExtra("com.obmerix.TAG_MODEL", Parcels.wrap(tag));
        // Started for result with request code 4003, so the removal and share results above reach
        // the caller's onActivityResult.
        activity.startActivityForResult(intent, 4003);
        ActivityTransitionHelper.defaultIn(activity);
    }

}
