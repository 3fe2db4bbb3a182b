/*
 * Runs the search screen: the action-bar field drives a quick-results fragment as the user types,
 * and the activity acts on the fragment's requests by opening pages, libraries, a web search or
 * the full results screen. onCreate has to bind the action bar holder before the listeners use its
 * views, and has to attach or recover the fragment before any text arrives. The fragment calls
 * back through getQuickSearchResultCallbacks, whose handlers take the holder's live field text as
 * the query.
 */
package com.obmerix.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.WebActivity;
import com.obmerix.api.search.LibrarySearchResultModel;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.fragments.search.QuickSearchResultFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.helpers.TutorialHelper;
import com.obmerix.models.search.AllSearchResultsModel;
import com.obmerix.network.KifiBackend;

public class SearchActivity extends KifiActionBarActivity implements QuickSearchResultFragment.Callbacks {

    /**
     * Holds the search field, cancel and back views bound from the toolbar's custom view in
     * onCreate, and is null until then.
     */
    ActionBarViewHolder actionBarViewHolder;

    QuickSearchResultFragment quickSearchResultFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        KifiBackend.Get().Search().buildSearchQuery("").execute();
        (new TutorialHelper(this)).showed(TutorialHelper.TutorialKey.SEARCH);

        actionBarViewHolder = new ActionBarViewHolder();
        // The holder's views are looked up in the toolbar's custom view, not in the activity
        // content.
        ButterKnife.inject(actionBarViewHolder, getToolBar().getCustomView());
        setEditTexts(actionBarViewHolder.searchBar);

        // After recreation the fragment manager restores the tagged fragment, so it is reused here
        // and a second results fragment is not stacked in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SEARCH");
        if (fragment == null) {
            quickSearchResultFragment = QuickSearchResultFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, quickSearchResultFragment, "SEARCH").commit();
        } else {
            quickSearchResultFragment = (QuickSearchResultFragment) fragment;
        }

        actionBarViewHolder.searchBar.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Cancel shows only while there is text. Every change, including clearing, goes to the
            // fragment, but only once it is attached.
            @Override public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    actionBarViewHolder.cancel.setVisibility(View.GONE);
                } else {
                    actionBarViewHolder.cancel.setVisibility(View.VISIBLE);
                }

                if (quickSearchResultFragment != null && quickSearchResultFragment.isAdded()) {
                    quickSearchResultFragment.search(editable.toString());
                }
            }
        });

        actionBarViewHolder.searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Enter opens the full results screen for the current text with no
                // counts, because no results model is at hand here.
                if (((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == KeyEvent.KEYCODE_ENDCALL)) {
                    if (quickSearchResultFragment.isAdded()) {
                        showFullSearchResults(actionBarViewHolder.searchBar.getText().toString(), null);
                    }
                }
                return false;
            }
        });
    }

    @Override protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_search;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    class ActionBarViewHolder
    {
        @InjectView(R.id.searchBar) EditText searchBar;
        @InjectView(R.id.cancel) View cancel;
        @InjectView(R.id.back) View back;

        @OnClick(R.id.back) public void onBackClicked() {
            SearchActivity.this.onBackPressed();
        }

        @OnClick(R.id.cancel) public void onCancelClicked() {
            // Clearing the field fires the text watcher, which hides cancel and forwards the
            // emptied query to the fragment.
            searchBar.setText("");
        }
    }


    /**
     * Puts the query in the intent. When a results model is given, it also adds the hit counts of
     * its libraries, keeps and users; with null, only QUERY is set. For example, 3 library hits,
     * 10 keep hits and 0 user hits give LIBRARY_COUNT 3, KEEP_COUNT 10 and USER_COUNT 0.
     */
    void showFullSearchResults(String query, AllSearchResultsModel searchResults) {
        Intent intent = new Intent(SearchActivity.this, AllSearchResultsActivity.class);
        intent.putExtra("QUERY", query);
        if (searchResults != null) {
            intent.putExtra("LIBRARY_COUNT", searchResults.libraries.hits.size());
            intent.putExtra("KEEP_COUNT", searchResults.uris.hits.size());
            intent.putExtra("USER_COUNT", searchResults.users.hits.size());
        }
        startActivity(intent);
        ActivityTransitionHelper.defaultIn(SearchActivity.this);
    }

    @Override public QuickSearchResultFragment.UiCallbacks getQuickSearchResultCallbacks() {
        return new QuickSearchResultFragment.UiCallbacks() {
            @Override public void showKeep(String url) {
                // Hides the keyboard tied to the search field before the page opens.
                Utils.hideKeyboard(actionBarViewHolder.searchBar);
                WebActivity.Start(SearchActivity.this, url);
            }

            @Override public void showLibrary(LibrarySearchResultModel librarySearchResultModel) {
                LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData(librarySearchResultModel.toLibrary());
                LibraryActivity.Start(SearchActivity.this, libraryData);
            }

            @Override public void showGoogleSearch(String query) {
                // Uri.encode escapes the query for the URL, so "cats and dogs" is sent as
                // cats%20and%20dogs.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(query)));
                startActivity(browserIntent);
            }

            @Override public void onRemove() {
                onBackPressed();
            }

            @Override public void showMoreSearchResults(AllSearchResultsModel searchResults) {
                // Reads the live field text, not the query the fragment searched, so the two match
                // only if the text has not changed since.
                showFullSearchResults(actionBarViewHolder.searchBar.getText().toString(), searchResults);
            }
        };
    }

    /**
     * Starts this screen from any activity with an explicit intent, then applies the helper's
     * entry transition to the caller.
     */
    public static void Start(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
