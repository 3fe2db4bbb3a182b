/*
 * Shows paged search results for one query as a single list of keeps, libraries or users, chosen
 * by the search type. The query, type and filter come from the arguments on first creation and
 * from saved state after that. onCreateView reads them, builds the adapter and starts the first
 * load, and scroll-triggered loads go through onRefresh, which runs the request for the current
 * type. Each request sends the server's paging context from the last reply and appends the hits to
 * the adapter on the UI thread, while a generation counter bumped by setFilter makes replies from
 * older requests be dropped.
 */
package com.obmerix.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.search.LibrarySearchResultModel;
import com.obmerix.api.search.SearchAPI;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CenterCropResizeTransformation;
import com.obmerix.extras.MiniLibraryCardCreator;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.fragments.search.data.SearchModelHelpers;
import com.obmerix.fragments.search.data.SearchModels;
import com.obmerix.fragments.search.data.SearchViewHolders;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.AllSearchResultsModel;
import com.obmerix.models.search.SearchUserModel;
import com.obmerix.models.search.URISearchResultModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.IdAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.CoreSingleScrollLinearRecyclerView;
import lib.core.views.DividerItemDecoration;
import lib.core.views.listeners.InfiniteScrollListener;

import timber.log.Timber;

public class SearchResultsFragment extends KifiRecyclerViewFragment implements SearchViewHolders.SearchUserViewCallbacks {

	/**
	 * Page size asked of each request; each load fetches one more page of at most this many hits.
	 */
	static final private int FETCH_RESULTS_COUNT = 20;
	
	/**
	 * Picks which request onRefresh runs and how the list is set up: only USERS turns on
	 * single-scroll and leaves out the dividers.
	 */
	public enum SearchType {
		KEEPS, LIBRARIES, USERS
	}
	
	/**
	 * The host activity must implement this, since onAttach casts the activity to it and any other
	 * activity fails there with a ClassCastException.
	 */
	public interface Callbacks {
		public UiCallbacks getSearchResultsCallbacks();
	}
	
	/**
	 * Actions the host performs for clicks on results; while detached, getCallbacks swaps in a
	 * version that does nothing.
	 */
	public interface UiCallbacks {
		public void showGoogleSearch(String query);
		public void onClickedLibraryResult(LibrarySearchResultModel result);
		public void onClickedKeepResult(String url);
	}
	
	@InjectView(R.id.searchFor) TextView searchFor;
	@InjectView(R.id.noResults) TextView noResults;
	
	private String query;
	/**
	 * Overwritten in onCreateView from the arguments or the saved state, so this default only
	 * holds before then.
	 */
	private SearchType searchType = SearchType.LIBRARIES;
	private SearchAPI.SearchBuilder.Filter filter;
	/**
	 * Paging token from the last reply for the current type; null asks for the first page, and
	 * setFilter resets it so a new filter starts from the top.
	 */
	private String currentSearchContext = null;
	/**
	 * Bumped on every filter change so responses to requests made under an earlier filter are ignored.
	 */
	private int searchGeneration = 0;
	/**
	 * Each success callback overwrites this before reading its paging context and hits from it.
	 */
	private AllSearchResultsModel results;
	private UiCallbacks callbacks;
	/**
	 * Keep result whose row was last long-pressed; onContextItemSelected flags and removes this
	 * one.
	 */
	private SearchModels.KeepSearchResultModel selectedKeepSearchResult; 
	/**
	 * Spinner row appended by the scroll listener; onPostRefresh removes it from the adapter when
	 * a refresh ends.
	 */
	private RefreshViewHolder.RefreshRowModel refreshRow = null;
	/**
	 * Filled once from local storage in onCreateView and used to answer userIsFriend for user
	 * rows.
	 */
	private Set<String> friendIds = new HashSet<String>();
	/**
	 * Held in memory only: onSaveInstanceState does not store it.
	 */
	private Set<String> invitedIds = new HashSet<String>();
	
	public SearchResultsFragment() {
		// The instance is not retained across configuration changes, so query, type and filter
		// carry over only through onSaveInstanceState.
		super.setRetainInstance(false);
	}
	
	/**
	 * Stores the choices as enum names, which onCreateView turns back into enums with valueOf.
	 * searchType and filter must not be null, because name() is called on both here.
	 */
	public static SearchResultsFragment newInstance(String query, SearchType searchType, SearchAPI.SearchBuilder.Filter filter) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		
		Bundle args = new Bundle();
		args.putString("QUERY", query);
		args.putString("SEARCH_TYPE", searchType.name());
		args.putString("FILTER", filter.name());

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_results_full;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ButterKnife.inject(this, view);
		// Arguments give the first state; after recreation the saved bundle is used instead, which
		// keeps a filter set later through setFilter rather than the one the fragment was created
		// with.
		if (savedInstanceState == null) {
			final Bundle args = getArguments();
			query = args.getString("QUERY");
			searchType = SearchType.valueOf(args.getString("SEARCH_TYPE"));
			filter = SearchAPI.SearchBuilder.Filter.valueOf(args.getString("FILTER"));
		} else {
			query = savedInstanceState.getString("QUERY");
			searchType = SearchType.valueOf(savedInstanceState.getString("SEARCH_TYPE"));
			filter = SearchAPI.SearchBuilder.Filter.valueOf(savedInstanceState.getString("FILTER"));
		}
		((CoreSingleScrollLinearRecyclerView)getRecyclerView()).setSingleScroll((searchType == SearchType.USERS));
		setListAdapter(new SearchResultAdapter(activity().getApplicationContext()));
		if (searchType != SearchType.USERS) {
			getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		}
		
		((android.support.v7.widget.SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
		getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
			@Override
			public void onLoadMore() {
				if (searchType == SearchType.LIBRARIES) {
					doLibrarySearch();
				}
				else if (searchType == SearchType.KEEPS) {
					doUriSearch();
				}
				else if (searchType == SearchType.USERS) {
					doUserSearch();
				}
			}
		});
		
		// Treats each view's layout text as a format pattern and fills the query into its first
		// string slot. For example, a pattern "Results for %s" with query "tea" gives "Results for
		// tea"; a text with no specifier is left as it is.
		noResults.setText(String.format(noResults.getText().toString(), query));
		searchFor.setText(String.format(searchFor.getText().toString(), query));
		
		// currentSearchContext is still null at this point, so this load asks for the first page.
		refresh();
		
		// Each time the list scrolls to its end, this adds a spinner row and then fetches the next
		// page through onRefresh, using the stored paging context.
		getRecyclerView().setInfiniteScrollListener(new InfiniteScrollListener() {
			@Override
			public void onLoadMore() {
				refreshRow = new RefreshViewHolder.RefreshRowModel();
				getAdapter().add(refreshRow);
				onRefresh();
			}
		});
		// If nothing is stored under this key, the set stays empty and no user shows as a friend.
		ArrayList<UserModel> friends = UserStorage.get(activity()).getArrayList("FRIENDS", UserModel.class);
		if (friends != null) {
			for (UserModel u : friends) {
				friendIds.add(u.getId());
			}
		}
		
		return view;
	}
	
	@Override
	public boolean userIsFriend(String id) {
		return friendIds.contains(id);
	}
	
	@Override
	public boolean haveInvitedUser(String id) {
		return invitedIds.contains(id);
	}
	
	/**
	 * Rebinds every row so user views pick up the new invited state through haveInvitedUser.
	 */
	@Override
	public void didInviteUser(String id) {
		invitedIds.add(id);
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Returns false, rather than failing, when the fragment is not valid or no current user is
	 * stored.
	 */
	@Override
	public boolean userIsMe(String id) {
		boolean isMe = false;
		if (isValid()) {
			MeModel me = MeModel.Get(activity());
			if (me != null && me.getId().equals(id)) {
				isMe = true;
			}
		}
		return isMe;
	}
	
	/**
	 * Does nothing when the filter is unchanged. Otherwise it resets the paging context and bumps
	 * searchGeneration even when the view is gone, so any reply still in flight is dropped; only
	 * with a live view does it clear the rows and reload.
	 */
	public void setFilter(SearchAPI.SearchBuilder.Filter filter) {
		if (this.filter != filter) {
			this.filter = filter;
			this.currentSearchContext = null;
			searchGeneration++;
			if (isValid()) {
				currentSearchContext = null;
				if (getAdapter() != null) {
					getAdapter().clear();
				}
				// Setting the listener again restarts the list's page count, so the new pages load too.
				getRecyclerView().setInfiniteScrollListener(getRecyclerView().getInfiniteScrollListener());
				refresh();
			}
		}
	}
	
	/**
	 * Asks for a Google search on the same query; while detached this does nothing, because
	 * getCallbacks then returns empty handlers.
	 */
	@OnClick(R.id.googleResults) public void onClickedGoogleResults() {
		getCallbacks().showGoogleSearch(query);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Uses the same keys as the arguments, so onCreateView reads either bundle in the same
		// way.
		outState.putString("QUERY", query);
		outState.putString("SEARCH_TYPE", searchType.name());
		outState.putString("FILTER", filter.name());
	}
	
	/**
	 * The continuation runs only when the task succeeds, on the UI thread. A failed request
	 * skips it and is handled by searchFailureHandler.
	 */
	private Task<Void> doUriSearch() {
		// Captures the generation at the time of the request; both callbacks compare it with the
		// field to tell whether setFilter ran in the meantime.
		final int generation = searchGeneration;
		return KifiBackend.Get()
				.Search()
				.buildSearchQuery(query)
				.uris(FETCH_RESULTS_COUNT, currentSearchContext)
				.filter(filter)
				.execute()
				.onSuccess(new Continuation<AllSearchResultsModel, Void>() {
					@Override
					public Void then(Task<AllSearchResultsModel> task) throws Exception {
						if (generation != searchGeneration) {
							return null;
						}
						results = task.getResult();
						// Keeps the server's paging context so the next load continues after these
						// hits.
						currentSearchContext = results.uris.context;
						ArrayList<URISearchResultModel> hits = results.uris.hits;
						if (hits.size() > 0) {
							for (URISearchResultModel hit : hits) {
								// Hits with an empty or null title are skipped, so a page may add
								// fewer rows than FETCH_RESULTS_COUNT, or none at all.
								if (!TextUtils.isEmpty(hit.title)) {
									SearchModels.KeepSearchResultModel item = new SearchModels.KeepSearchResultModel(hit.title, hit.url, hit.summary.getImageUrl(), Utils.CreateKeepersText(activity(), hit.getFriendKeepCount(activity()), 0));
									getAdapter().add(item);
								}
							}
						}
						// Ends the refresh whether or not any rows were added, which lets
						// onPostRefresh drop the spinner row.
						endRefresh();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR)
				.continueWith(searchFailureHandler(generation), Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Follows the same flow as doUriSearch, but the library hits go into the adapter as they are,
	 * because each one is itself a list model.
	 */
	private Task<Void> doLibrarySearch() {
		final int generation = searchGeneration;
		return KifiBackend.Get()
				.Search()
				.buildSearchQuery(query)
				.libraries(FETCH_RESULTS_COUNT, currentSearchContext)
				.filter(filter)
				.execute()
				.onSuccess(new Continuation<AllSearchResultsModel, Void>() {
					@Override
					public Void then(Task<AllSearchResultsModel> task) throws Exception {
						if (generation != searchGeneration) {
							return null;
						}
						results = task.getResult();
						currentSearchContext = results.libraries.context;
						ArrayList<LibrarySearchResultModel> hits = results.libraries.hits;
						getAdapter().addAll(hits);
						endRefresh();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR)
				.continueWith(searchFailureHandler(generation), Task.UI_THREAD_EXECUTOR);
	}
	
	/**
	 * Follows the same flow as doUriSearch, but packs the users into group rows of up to four.
	 */
	private Task<Void> doUserSearch() {
		final int generation = searchGeneration;
		return KifiBackend.Get()
				.Search()
				.buildSearchQuery(query)
				.users(FETCH_RESULTS_COUNT, currentSearchContext)
				.filter(filter)
				.execute()
				.onSuccess(new Continuation<AllSearchResultsModel, Void>() {
					@Override
					public Void then(Task<AllSearchResultsModel> task) throws Exception {
						if (generation != searchGeneration) {
							return null;
						}
						results = task.getResult();
						currentSearchContext = results.users.context;
						ArrayList<SearchUserModel> hits = results.users.hits;
						// let's add as a group of 4
						ArrayList<SearchUserModel> users = new ArrayList<SearchUserModel>();
						// With 10 hits, this adds groups of 4 and 4, and the last 2 are added
						// below the loop. With 0 hits, no row is added.
						for (SearchUserModel user : hits) {
							users.add(user);
							if (users.size() == 4) {
								getAdapter().add(new SearchUserGroupModel(users));
								// A new list is made instead of clearing the old one, because the
								// group just added keeps a reference to the old list.
								users = new ArrayList<SearchUserModel>();
							}
						}
						if (users.size() > 0) {
							getAdapter().add(new SearchUserGroupModel(users));
						}
						endRefresh();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR)
				.continueWith(searchFailureHandler(generation), Task.UI_THREAD_EXECUTOR);
	}
	
	/**
	 * Runs after every search chain, whether it succeeded or not. It acts only on a fault from the
	 * current generation: it logs the error, ends the refresh and, if the fragment is still valid,
	 * shows a message. Successful runs and faults from an older filter pass through with no
	 * effect.
	 */
	private Continuation<Void, Void> searchFailureHandler(final int generation) {
		return new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				if (task.isFaulted() && generation == searchGeneration) {
					Timber.e(task.getError(), "search request failed");
					endRefresh();
					if (isValid()) {
						AnyBar.forStyle(AnyBar.Style.FULL).message("Search failed. Please try again.").show(activity());
					}
				}
				return null;
			}
		};
	}

	/**
	 * Once a refresh ends, removes the spinner row if one has ever been added.
	 */
	@Override
	protected void onPostRefresh() {
		super.onPostRefresh();
		if (refreshRow != null) {
			getAdapter().remove(refreshRow);
		}
	}
	
	@Override
	protected void onRefresh() {
		if (searchType == SearchType.KEEPS) {
			doUriSearch();
		}
		else if (searchType == SearchType.LIBRARIES) {
			doLibrarySearch();
		}
		else if (searchType == SearchType.USERS) {
			doUserSearch();
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = ((Callbacks)activity).getSearchResultsCallbacks();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so clicks after this go to the empty handlers from getCallbacks
		// instead of the departed activity.
		callbacks = null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity().getMenuInflater().inflate(R.menu.search_results, menu);
	}
	
	/**
	 * Only the flag item is handled here: it reports the URL of the last long-pressed keep, thanks
	 * the user and removes that row from the list. Every other item goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.item_flag_as_offensive:
			KifiBackend.Get().Utils().flagAsOffensive(selectedKeepSearchResult.url);
			AnyBar.forStyle(AnyBar.Style.FULL).message("Thank you. Your report will be reviewed shortly.").show(activity());
			getAdapter().remove(selectedKeepSearchResult); // When the user flags a result, we hide it.
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tracker.Get().userViewedPage("search_results").send();
	}
	
	/**
	 * Never returns null. While detached, it hands back handlers that do nothing, so click paths
	 * need no null checks.
	 */
	private UiCallbacks getCallbacks() {
		return callbacks == null ? new UiCallbacks() {
			@Override
			public void showGoogleSearch(String query) {
				
			}
			
			@Override
			public void onClickedLibraryResult(LibrarySearchResultModel libraryResult) {
				
			}
			
			@Override
			public void onClickedKeepResult(String url) {
				
			}
		} : callbacks;
	}

	/**
	 * Holds up to four users shown together as one row. Each group gets a random UUID as its id,
	 * so the adapter can tell two groups apart even when they hold the same users.
	 */
	public static class SearchUserGroupModel extends Model {
		String id = UUID.randomUUID().toString();

		public ArrayList<SearchUserModel> users;

		SearchUserGroupModel(ArrayList<SearchUserModel> users) {
			this.users = users;
		}

		@Override
		public String getId() {
			return id;
		}
	}
	
	/**
	 * Maps each model class to a view type and a layout. The user's main public and secret library
	 * ids and the stored current user are read once, when the adapter is built, and are used to
	 * pick library icons.
	 */
	public class SearchResultAdapter extends IdAdapter<Model, RecyclerView.ViewHolder> {

		int TYPE_HEADER = 0;
		int TYPE_KEEP_RESULT = 1;
		int TYPE_LIBRARY_RESULT = 2;
		int TYPE_GOOGLE_RESULT = 3;
		int TYPE_USER_RESULT = 5;
		int TYPE_USER_GROUP = 6;
		
		MiniLibraryCardCreator miniLibraryCardCreator;
		String myMainPublicLibraryId = null;
		String myMainSecretLibraryId = null;
		MeModel me;
		
		public SearchResultAdapter(Context context) {
			super(context);
			miniLibraryCardCreator = new MiniLibraryCardCreator(context);
			// If no cached library has one of these kinds, its id stays null; if several do, the
			// last one found is used.
			ModelCollection<LibraryModel> libraries = KifiBackend.Get().Libraries().getCachedLibraries();
			for (LibraryModel lib : libraries) {
				if (lib.kind == LibraryModel.Kind.SYSTEM_MAIN) {
					myMainPublicLibraryId = lib.getId();
				} 
				else if (lib.kind == LibraryModel.Kind.SYSTEM_SECRET) {
					myMainSecretLibraryId = lib.getId();
				}
			}
			me = UserStorage.get(context).get("ME", MeModel.class);
		}
		
		@Override
		protected String getObjectId(Model object) {
			return object.getId();
		}
		
		@Override
		public int getItemViewType(int position) {
			Model model = getItem(position);
			// A model that matches none of these classes falls back to its own getType, which is
			// how the refresh row's type reaches onCreateViewHolder.
			return model instanceof SearchModels.HeaderModel ? TYPE_HEADER :
					model instanceof SearchModels.KeepSearchResultModel ? TYPE_KEEP_RESULT :
					model instanceof SearchModels.GoogleQueryItemModel ? TYPE_GOOGLE_RESULT :
					model instanceof LibrarySearchResultModel ? TYPE_LIBRARY_RESULT : 
					model instanceof SearchUserModel ? TYPE_USER_RESULT :
					model instanceof SearchUserGroupModel ? TYPE_USER_GROUP :
					model.getType();
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = (LayoutInflater) activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RecyclerView.ViewHolder viewHolder = null;
			if (viewType == TYPE_HEADER) {
				View view = layoutInflater.inflate(R.layout.header_quick_search, parent, false);
				viewHolder = new SearchViewHolders.HeaderViewHolder(view);
			} else if (viewType == TYPE_KEEP_RESULT) {
				View view = layoutInflater.inflate(R.layout.row_search_result, parent, false);
				viewHolder = new SearchViewHolders.KeepSearchResultViewHolder(view);
			} else if (viewType == TYPE_GOOGLE_RESULT) {
				View view = layoutInflater.inflate(R.layout.row_google_search_result, parent, false);
				viewHolder = new SearchViewHolders.GoogleQueryItemViewHolder(view);
			} else if (viewType == TYPE_LIBRARY_RESULT) {
				View view = layoutInflater.inflate(R.layout.row_library_search_result, parent, false);
				viewHolder = new SearchViewHolders.LibrarySearchResultViewHolder(view);
			} else if (viewType == TYPE_USER_RESULT) {
				View view = layoutInflater.inflate(R.layout.row_friend, parent, false);
				viewHolder = new SearchViewHolders.UserViewHolder(SearchResultsFragment.this, view);
			} else if (viewType == RefreshViewHolder.RefreshRowModel.TYPE) {
				View view = LayoutInflater.from(activity()).inflate(R.layout.row_refresh, parent, false);
				viewHolder = new RefreshViewHolder(view);
			} else if (viewType == TYPE_USER_GROUP) {
				// Each user group is made as tall as the list itself, so one group fills the
				// visible area at a time.
				View view = layoutInflater.inflate(R.layout.view_user_search_result, parent, false);
				// force this to be the same height as the recycler view
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = getRecyclerView().getHeight();
				view.setLayoutParams(lp);
				viewHolder = new SearchViewHolders.UserGroupViewHolder(SearchResultsFragment.this, view);
			}
			return viewHolder;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			int viewType = getItemViewType(position);
			if (viewType == TYPE_HEADER) {
				SearchViewHolders.HeaderViewHolder vh = (SearchViewHolders.HeaderViewHolder)viewHolder;
				SearchModels.HeaderModel header = (SearchModels.HeaderModel)getItem(position);
				vh.title.setText(header.title);
			} else if (viewType == TYPE_KEEP_RESULT) {
				SearchViewHolders.KeepSearchResultViewHolder vh = (SearchViewHolders.KeepSearchResultViewHolder)viewHolder;
				final SearchModels.KeepSearchResultModel result = (SearchModels.KeepSearchResultModel)getItem(position);
				// calculate host from url for site name
				URL url = null;
				try {
					url = new URL(result.url);
				} catch (MalformedURLException me) {
					Timber.d(me, "url conversion failed");
				}
				if (url != null) {
					vh.siteName.setText(url.getHost());
				} else {
					vh.siteName.setText("");
				}
				vh.text.setText(result.text);
				vh.whoKept.setText(result.whoKept);
				// Sizes are given in dp and converted to pixels, so on any screen density the
				// thumbnail is 60 by 72 dp with 8 dp corners. Picasso crops the image to that size
				// before rounding it.
				int cornerRadius = Utils.convertDip2Pixels(getContext(), 8);
				int width = Utils.convertDip2Pixels(getContext(), 60);
				int height = Utils.convertDip2Pixels(getContext(), 72);
				Picasso.with(getContext())
						.load(result.imageUrl)
						.placeholder(R.drawable.round_rect_light_grey)
						.transform(new CenterCropResizeTransformation(width, height))
						.transform(new RoundedTransformation(cornerRadius, 0))
						.into(vh.image);

				// Listeners are set again on every bind, because a recycled row would otherwise
				// keep the handlers for its previous result.
				vh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCallbacks().onClickedKeepResult(result.url);
					}
				});
				vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Records this row's result, then registers the view for a context menu
						// only long enough to open it, so ordinary clicks never bring up a menu.
						// onContextItemSelected later acts on the recorded result.
						selectedKeepSearchResult = result;
						registerForContextMenu(view);
						activity().openContextMenu(view);
						unregisterForContextMenu(view);
						return true;
					}
				});
			} else if (viewType == TYPE_LIBRARY_RESULT) {
				SearchViewHolders.LibrarySearchResultViewHolder vh = (SearchViewHolders.LibrarySearchResultViewHolder)viewHolder;
				final LibrarySearchResultModel result = (LibrarySearchResultModel)getItem(position);
				vh.name.setText(result.name);
				// The second count passed is memberCount minus one; for example, a library with 5
				// members passes 4.
				vh.metadata.setText(Utils.getKeepAndFollowerString(result.keepCount, result.memberCount - 1));
				int res = SearchModelHelpers.GetLibrarySearchResultIconResource(result, myMainPublicLibraryId, myMainSecretLibraryId, me);
				// Zero means no icon resource applies, so any icon left over from a recycled row
				// is cleared.
				if (res != 0) {
					vh.libraryIcon.setImageResource(res);
				} else {
					vh.libraryIcon.setImageDrawable(null);
				}
				miniLibraryCardCreator.setDrawable(vh.libraryIcon, result.getColor().getColor());
				vh.ownerImage.setUser(result.owner);
				vh.owner.setText(result.owner.getFullName());
				vh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCallbacks().onClickedLibraryResult(result);
					}
				}); 
			} else if (viewType == TYPE_USER_RESULT) {
				SearchViewHolders.UserViewHolder vh = (SearchViewHolders.UserViewHolder)viewHolder;
				vh.onBind((SearchUserModel)getItem(position), position);
			} else if (viewType == TYPE_USER_GROUP) {
				SearchViewHolders.UserGroupViewHolder vh = (SearchViewHolders.UserGroupViewHolder)viewHolder;
				vh.onBind((SearchUserGroupModel)getItem(position), position);
			}
		}
	}
	
}
