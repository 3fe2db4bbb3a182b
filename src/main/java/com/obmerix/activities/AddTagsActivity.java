package com.obmerix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.library.AddTagsFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.KeepModel;
import com.obmerix.models.TagModel;
import com.obmerix.network.KifiBackend;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Tags the keep for a URL. Started for result 4002 with "url", and optionally
 * "com.obmerix.KEEP_MODEL" and "com.obmerix.ID". Each tag toggle is sent to the backend at once,
 * and leaving returns RESULT_OK with the keep, whose hashtags hold the chosen tags.
 */
public class AddTagsActivity extends KifiActionBarActivity implements AddTagsFragment.Callbacks {
    private KeepModel keep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the keep, with the tags chosen so far, comes from saved state.
        Bundle data = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String url = data.getString("url");
        String id = data.getString("com.obmerix.ID");
        keep = Parcels.unwrap(data.getParcelable("com.obmerix.KEEP_MODEL"));
        // Started from a TAG_AND_KEEP intent, only the url is known.
        if (keep == null) {
            keep = new KeepModel();
            keep.url = url;
            keep.id = id;
        }

        setTitle("Tags");

        if (savedInstanceState == null) {
            // A copy, so the fragment's own list and the keep's hashtags change independently.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AddTagsFragment.newInstance(id, url, new ArrayList<String>(keep.hashtags)), "ADD_TAGS")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.obmerix.KEEP_MODEL", Parcels.wrap(keep));
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("com.obmerix.KEEP_MODEL", Parcels.wrap(keep));
        setResult(RESULT_OK, result);
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public AddTagsFragment.UiCallbacks getTagAndKeepUiCallbacks() {
        return new AddTagsFragment.UiCallbacks() {
            @Override
            public void addTag(TagModel tag) {
                // The fragment also reports tags that are already on the keep after each refresh;
                // those are not sent again.
                if (!keep.hashtags.contains(tag.name)) {
                    keep.hashtags.add(tag.name);
                    KifiBackend.Get().Tags().add(keep.url, tag.getId());
                }
            }

            @Override
            public void removeTag(TagModel tag) {
                keep.hashtags.remove(tag.name);
                KifiBackend.Get().Tags().remove(keep.url, tag.getId());
            }

            @Override
            public void onClickedBack() {
                AddTagsActivity.this.onBackPressed();
            }
        };
    }
}
