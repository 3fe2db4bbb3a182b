/*
 * Shows search results for one query as three swipeable pages, each a SearchResultsFragment for
 * libraries, keeps or users. A toolbar menu switches all three between the ALL and ME filters. On
 * first creation the query, filter, search type and quick-search counts come from the intent; on
 * recreation the query, filter and search type come from the saved bundle, and the three fragments
 * are recovered through the FragmentManager. The pager adapter builds any missing fragment and
 * records whichever instance the pager really shows, so filter changes reach the live fragments.
 * Result clicks open a web page, a library screen or a browser search.
 */
package com.obmerix.activities.search;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.WebActivity;
import com.obmerix.api.search.LibrarySearchResultModel;
import com.obmerix.api.search.SearchAPI;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.CustomTypefaceSpan;
import com.obmerix.fragments.library.LibraryFragment;
import com.obmerix.fragments.search.SearchResultsFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class AllSearchResultsActivity extends KifiActionBarActivity implements SearchResultsFragment.Callbacks {
    /**
     * Page indexes; they must match the order the adapter uses in getItem and instantiateItem and
     * the order of its titles array.
     */
    private static final int
            POSITION_LIBRARIES = 0,
            POSITION_KEEPS = 1,
            POSITION_USERS = 2;
    /**
     * These views are filled by the generated injector during ButterKnife.inject, before anything
     * below touches them.
     */
    @InjectView(R.id.viewPager) ViewPager viewPager;
    @InjectView(R.id.indicator)  UnderlinePageIndicator titleIndicator;
    @InjectView(R.id.libraries) TextView librariesTabHeader;
    @InjectView(R.id.keeps) TextView keepsTabHeader;
    @InjectView(R.id.users) TextView usersTabHeader;

    String query;
    SearchAPI.SearchBuilder.Filter filter = SearchAPI.SearchBuilder.Filter.ALL;
    SearchResultsFragment.SearchType searchType = SearchResultsFragment.SearchType.LIBRARIES;
    /**
     * Each field is shared by onCreate, the adapter, updateFilter and onSaveInstanceState, and
     * always points at that page's current instance.
     */
    SearchResultsFragment librariesSearchResultsFragment;
    SearchResultsFragment keepsSearchResultsFragment;
    SearchResultsFragment usersSearchResultsFragment;
    TextView filterText;

    /**
     * Filled only from the intent; setUpViewPager uses them once to choose the opening page.
     */
    int
            quickSearchLibraryCount = 0,
            quickSearchKeepCount = 0,
            quickSearchUserCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            query = intent.getStringExtra("QUERY");
            // The filter and search type arrive as enum names; valueOf throws
            // IllegalArgumentException for a name that matches no constant.
            if (intent.hasExtra("FILTER"))
                filter = SearchAPI.SearchBuilder.Filter.valueOf(intent.getStringExtra("FILTER"));
            if (intent.hasExtra("SEARCH_TYPE"))
                searchType = SearchResultsFragment.SearchType.valueOf(intent.getStringExtra("SEARCH_TYPE"));

            // Missing count extras default to 0.
            quickSearchKeepCount = intent.getIntExtra("KEEP_COUNT", 0);
            quickSearchLibraryCount = intent.getIntExtra("LIBRARY_COUNT", 0);
            quickSearchUserCount = intent.getIntExtra("USER_COUNT", 0);

        } else {
            query = savedInstanceState.getString("QUERY");
            if (savedInstanceState.containsKey("FILTER"))
                filter = SearchAPI.SearchBuilder.Filter.valueOf(savedInstanceState.getString("FILTER"));

            if (savedInstanceState.containsKey("SEARCH_TYPE"))
                searchType = SearchResultsFragment.SearchType.valueOf(savedInstanceState.getString("SEARCH_TYPE"));
        }

        // On first creation all three fragments are built up front with the current filter; on
        // recreation they are fetched by the keys onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            librariesSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.LIBRARIES, filter);
            keepsSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.KEEPS, filter);
            usersSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.USERS, filter);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            librariesSearchResultsFragment = (SearchResultsFragment)fm.getFragment(savedInstanceState, "libraries");
            keepsSearchResultsFragment = (SearchResultsFragment)fm.getFragment(savedInstanceState, "keeps");
            usersSearchResultsFragment = (SearchResultsFragment)fm.getFragment(savedInstanceState, "users");
        }

        // filterText must be found before setUpViewPager, because switching pages there calls
        // updateFilter, which writes to filterText.
        filterText = (TextView)getToolBar().getCustomView().findViewById(R.id.filterText);
        setUpViewPager();
        setUpActionBar();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_results_all;
    }
    @Override
    protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_search_all;
    }

    private void setUpActionBar() {
        View back = getToolBar().getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle();
        final View btn = getToolBar().getCustomView().findViewById(R.id.filter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(AllSearchResultsActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        if (item.getItemId() == R.id.item_all) {
                            updateFilter(SearchAPI.SearchBuilder.Filter.ALL);
                            result = true;
                        } else if (item.getItemId() == R.id.item_mine) {
                            updateFilter(SearchAPI.SearchBuilder.Filter.ME);
                            result = true;
                        }
                        return result;
                    }
                });

                inflater.inflate(R.menu.filter_search, popup.getMenu());
                popup.show();
            }
        });
    }

    private void setTitle() {
        // For query "cats" the title is "Results for cats"; "Results for " is 12 characters, so
        // the bold-italic span covers characters 12 to 16, exactly the query.
        SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("Results for %s", query));
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-BoldItalic.ttf")), "Results for ".length(), "Results for ".length()+query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(ssb);
    }

    private void setUpViewPager() {
        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // all of them receive filter updates.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        titleIndicator.setViewPager(viewPager);
        // Keeps is the default page. Only when no keeps were found does it fall back to libraries
        // if any exist, then to users; with keep 0, library 0 and user 5 the pager opens on users,
        // and with all three at 0 it stays on keeps.
        int pagePosition = POSITION_KEEPS;
        if (quickSearchKeepCount == 0) {
            if (quickSearchLibraryCount > 0)
                pagePosition = POSITION_LIBRARIES;
            else if (quickSearchUserCount > 0) {
                pagePosition = POSITION_USERS;
            }
        }
        // Registered on the indicator, which is attached to the pager and passes its page changes
        // on.
        titleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected tab's header is shown fully opaque and the other two at 0.6.
                if (position == POSITION_LIBRARIES) {
                    librariesTabHeader.setAlpha(1.0f);
                    keepsTabHeader.setAlpha(0.6f);
                    usersTabHeader.setAlpha(0.6f);
                } else if (position == POSITION_KEEPS) {
                    librariesTabHeader.setAlpha(0.6f);
                    keepsTabHeader.setAlpha(1.0f);
                    usersTabHeader.setAlpha(0.6f);
                } else if (position == POSITION_USERS) {
                    librariesTabHeader.setAlpha(0.6f);
                    keepsTabHeader.setAlpha(0.6f);
                    usersTabHeader.setAlpha(1.0f);
                }
                // Every page switch reapplies the current filter to all fragments and refreshes
                // the filter label.
                updateFilter(filter);
            }
        });
        // Set after the listener is installed, so moving away from page 0 also updates the header
        // alphas and the filter.
        viewPager.setCurrentItem(pagePosition);
        // With fading off, the underline stays visible instead of fading out after a page change.
        titleIndicator.setFades(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    private void updateFilter(SearchAPI.SearchBuilder.Filter newFilter) {
        // The new filter is recorded before it is pushed out, so pages built later by getItem
        // receive it too.
        if (filter != newFilter)
            filter = newFilter;

        // A fragment field may still be null, so each one is checked before its filter is set.
        if (librariesSearchResultsFragment != null) librariesSearchResultsFragment.setFilter(newFilter);
        if (usersSearchResultsFragment != null)     usersSearchResultsFragment.setFilter(newFilter);
        if (keepsSearchResultsFragment != null)     keepsSearchResultsFragment.setFilter(newFilter);
        filterText.setText(newFilter.getFullName());
    }

    @OnClick(R.id.libraries) public void onClickedLibraries() {
        viewPager.setCurrentItem(POSITION_LIBRARIES);
    }

    @OnClick(R.id.users) public void onClickedUsers() {
        viewPager.setCurrentItem(POSITION_USERS);
    }
    @OnClick(R.id.keeps) public void onClickedKeeps() {
        viewPager.setCurrentItem(POSITION_KEEPS);
    }

    /**
     * Names of the enums are saved so onCreate can rebuild them with valueOf; the fragments are
     * stored under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("QUERY", query);

        outState.putString("FILTER", filter.name());
        outState.putString("SEARCH_TYPE", searchType.name());
        FragmentManager fm = getSupportFragmentManager();
        fm.putFragment(outState, "libraries", librariesSearchResultsFragment);
        fm.putFragment(outState, "keeps", keepsSearchResultsFragment);
        fm.putFragment(outState, "users", usersSearchResultsFragment);
    }

    /**
     * A new callbacks object is built on every call; each result action opens another screen with
     * the default in transition, except keep results, which go through WebActivity.Start.
     */
    @Override public SearchResultsFragment.UiCallbacks getSearchResultsCallbacks() {
        return new SearchResultsFragment.UiCallbacks() {

            @Override public void onClickedKeepResult(String url) {
                WebActivity.Start(AllSearchResultsActivity.this, url);
            }

            @Override public void onClickedLibraryResult(LibrarySearchResultModel librarySearchResultModel) {
                LibraryFragment.LibraryData libraryData = new LibraryFragment.LibraryData(librarySearchResultModel.toLibrary());
                // A library reached from search results is opened as not invited.
                libraryData.invited = false;
                LibraryActivity.Start(AllSearchResultsActivity.this, libraryData);
                ActivityTransitionHelper.defaultIn(AllSearchResultsActivity.this);
            }

            @Override public void showGoogleSearch(String query) {
                // Uri.encode escapes the query, so spaces and symbols survive as a single q
                // parameter in the search URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q="+Uri.encode(query)));
                AllSearchResultsActivity.this.startActivity(browserIntent);
                ActivityTransitionHelper.defaultIn(AllSearchResultsActivity.this);
            }
        };
    }

    /**
     * Serves the three result fragments held in the activity's fields instead of always creating
     * new ones, with titles indexed by page position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private final String titles[] = {"Libaries", "Keeps", "Users"};

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Reuses the activity's fragment for the position, creating it only if the field is null,
         * and applies the current filter before handing it to the pager.
         */
        @Override
        public Fragment getItem(int position) {
            SearchResultsFragment f;

            if (position == POSITION_LIBRARIES) {
                if (librariesSearchResultsFragment == null)
                    librariesSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.LIBRARIES, filter);
                f = librariesSearchResultsFragment;
            } else if (position == POSITION_KEEPS) {
                if (keepsSearchResultsFragment == null)
                    keepsSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.KEEPS, filter);
                f = keepsSearchResultsFragment;
            } else {
                if (usersSearchResultsFragment == null)
                usersSearchResultsFragment = SearchResultsFragment.newInstance(query, SearchResultsFragment.SearchType.USERS, filter);
                f = usersSearchResultsFragment;
            }

            f.setFilter(filter);
            return f;
        }

        @Override
        public int getIconResId(int index) {
            // No icons are used; the indicator only draws an underline.
            return 0;
        }

        @Override
        public int getCount() {
            // Fixed at three, one page per position constant.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager restored instead of the one
            // getItem made, so the field is overwritten to track the instance actually on screen.
            Object ret = super.instantiateItem(container, position);
            if (position == POSITION_LIBRARIES)
                librariesSearchResultsFragment = (SearchResultsFragment)ret;
            else if (position == POSITION_KEEPS)
                keepsSearchResultsFragment = (SearchResultsFragment)ret;
            else
                usersSearchResultsFragment = (SearchResultsFragment)ret;
            return ret;

        }
    }
}
