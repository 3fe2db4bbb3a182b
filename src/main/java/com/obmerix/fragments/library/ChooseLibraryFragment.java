/*
 * Shows the libraries a URL can be kept into, grouped as main library, secret library, a create
 * row, up to three most recently kept, and the rest by name. onCreateView reads the arguments,
 * installs LibraryAdapter and calls refresh. onRefresh either shows the user's own cached
 * libraries at once and then fetches from the backend, or fetches directly, and each result goes
 * through refreshLibraries, which rebuilds the adapter's items. Row clicks go to the UiCallbacks
 * taken from the hosting activity in onAttach. The url, me and useCachedLibraries fields are
 * shared between loading and binding.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.LibraryAPI;
import com.obmerix.api.LibraryAPI.WriteableLibrariesResponse;
import com.obmerix.events.KeepEvents;
import com.obmerix.extras.MiniLibraryCardCreator;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryKeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.LibraryModel.Kind;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.StringUtils.StringUtils;
import com.obmerix.views.UserImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;

public class ChooseLibraryFragment extends KifiSearchRecyclerViewFragment {

  // Instance Variables
  private String url;
  /**
   * Applies only to the first load: onRefresh sets it back to false, and a restored fragment never
   * reads it from its arguments.
   */
  private boolean useCachedLibraries = false;
  /**
   * Set in onAttach and nulled in onDetach; callers go through getCallbacks, which supplies no-op
   * handlers while this is null.
   */
  private UiCallbacks callbacks;
  /**
   * Read from user storage in onCreateView; its id selects the cached libraries to show and
   * decides whether a row shows the owner's image.
   */
  private MeModel me;

  // Views
  @InjectView(R.id.searchBoxLayout) View searchBoxLayout;

  public ChooseLibraryFragment() {
  }

  /**
   * The "URL" and "USE_CACHED_LIBRARIES" keys must match the ones onCreateView reads back.
   */
  public static ChooseLibraryFragment newInstance(String url, boolean useCachedLibraries) {
    ChooseLibraryFragment fragment = new ChooseLibraryFragment();
    Bundle args = new Bundle();
    args.putString("URL", url);
    args.putBoolean("USE_CACHED_LIBRARIES", useCachedLibraries);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker.Get().userViewedPage("choose_library").send();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_choose_library;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // A new empty MeModel is used when no "ME" entry is stored.
    me = UserStorage.get(context()).get("ME", MeModel.class, new MeModel());

    // On a fresh start both values come from the arguments; on restore only the URL is read, so
    // useCachedLibraries keeps its default of false and loading goes straight to the backend.
    if (savedInstanceState == null) {
      url = getArguments().getString("URL");
      useCachedLibraries = getArguments().getBoolean("USE_CACHED_LIBRARIES");
    } else {
      url = savedInstanceState.getString("URL");
    }

    setListAdapter(new LibraryAdapter(activity().getApplicationContext()));

    getRecyclerView().addItemDecoration(new DividerItemDecoration(activity().getApplicationContext(), 1));

    refresh();

    // Any touch on the list drops search focus and hides the keyboard; returning false leaves the
    // touch unconsumed, so scrolling and row clicks still work.
    getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        unfocusSearchBox();
        return false;
      }
    });

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("URL", url);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast requires the hosting activity to implement Callbacks; otherwise attaching throws a
    // ClassCastException.
    callbacks = ((Callbacks) activity).getChooseLibraryUiCallbacks();
  }

  @Override public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  /**
   * Linear scan that returns the first keep whose library id matches, or null when the library
   * holds no keep of this URL.
   */
  public KeepModel getKeepForLibrary(LibraryModel library, ModelCollection<LibraryKeepModel> libraryKeeps) {
    for (LibraryKeepModel libraryKeepModel : libraryKeeps) {
      if (library.getId().equals(libraryKeepModel.getLibraryId())) {
        return libraryKeepModel.getKeepModel();
      }
    }

    return null;
  }

  /**
   * Sorts in place: SYSTEM_MAIN first, SYSTEM_SECRET second, every other kind by name. For
   * example, [Travel, secret, main] becomes [main, secret, Travel]. refreshLibraries depends on
   * this order to find the two system libraries at the front.
   */
  private void sortLibraries(ModelCollection<LibraryModel> libraries) {
    Collections.sort(libraries, new Comparator<LibraryModel>() {
      @Override
      public int compare(LibraryModel lhs, LibraryModel rhs) {
        LibraryModel.Kind lhsType = lhs.kind;
        LibraryModel.Kind rhsType = rhs.kind;
        int comp;

        if (lhsType == Kind.SYSTEM_MAIN) {
          comp = -1;
        } else if (lhsType == Kind.SYSTEM_SECRET) {
          comp = rhsType == Kind.SYSTEM_MAIN ? 1 : -1;
        } else if (rhsType == Kind.SYSTEM_MAIN || rhsType == Kind.SYSTEM_SECRET) {
          comp = 1;
        } else {
          comp = lhs.getName().compareTo(rhs.getName());
        }

        return comp;
      }
    });
  }

  private void unfocusSearchBox() {
    getSearchBox().clearFocus();
    com.obmerix.extras.Utils.hideKeyboard(getSearchBox());
  }

  @Override
  protected void onRefresh() {
    // Cached path: keeps only cached libraries owned by the current user, shows them immediately
    // with no keeps, then falls through to a network load.
    if (useCachedLibraries) {
      ModelCollection<LibraryModel> libraries = new ModelCollection<LibraryModel>(LibraryModel.class);

      String myId = me.getId();

      for (LibraryModel libraryModel : KifiBackend.Get().Libraries().getCachedLibraries()) {
        if (libraryModel.owner.getId().equals(myId)) {
          libraries.add(libraryModel);
        }
      }

      // With no owned cached libraries nothing is shown yet and the list waits for the backend
      // result.
      if (libraries.size() > 0) {
        sortLibraries(libraries);
        refreshLibraries(libraries, new ModelCollection<LibraryKeepModel>(LibraryKeepModel.class));
        endRefresh();
      }

      // The flag must be cleared before the recursive call, or onRefresh would keep taking this
      // branch forever.
      useCachedLibraries = false;
      // With no item animator, the later swap from the cached list to the backend list is not
      // animated.
      getRecyclerView().setItemAnimator(null);
      onRefresh();
    } else {
      // Network path: onSuccess runs only when the request succeeded and sorts the libraries in
      // place; continueWith runs on the UI thread for success and failure alike.
      KifiBackend.Get()
          .Libraries()
          .getWriteableLibrariesForUrl(url)
          .onSuccess(new Continuation<LibraryAPI.WriteableLibrariesResponse, LibraryAPI.WriteableLibrariesResponse>() {
            @Override
            public LibraryAPI.WriteableLibrariesResponse then(Task<LibraryAPI.WriteableLibrariesResponse> task) throws Exception {
              WriteableLibrariesResponse res = task.getResult();
              sortLibraries(res.libraries);
              return task.getResult();
            }
          })
          .continueWith(new Continuation<LibraryAPI.WriteableLibrariesResponse, ArrayList<Model>>() {
            @Override
            public ArrayList<Model> then(Task<WriteableLibrariesResponse> task) throws Exception {
              // The refresh indicator is ended before the error check, so it stops even when the
              // request failed.
              endRefresh();
              if (task.getError() != null) {
                // Rethrowing puts the failure on the task continueWith returns; that task is not
                // kept here, and the list keeps whatever it showed before.
                throw task.getError();
              }

              ModelCollection<LibraryModel> libraries = task.getResult().libraries;
              ModelCollection<LibraryKeepModel> libraryKeeps = task.getResult().libraryKeeps;

              refreshLibraries(libraries, libraryKeeps);

              return null;
            }
          }, Task.UI_THREAD_EXECUTOR);
    }
  }

  /**
   * Rebuilds the adapter items from a list sorted by sortLibraries, removing entries from that
   * collection as it goes. With main, secret and six others, the items become main, secret, create
   * row, "MOST RECENT" with three libraries, and "OTHER LIBRARIES" with the remaining three in
   * name order.
   */
  private void refreshLibraries(ModelCollection<LibraryModel> libraries, ModelCollection<LibraryKeepModel> libraryKeeps) {
    // Counted before any removal, so the search box threshold below includes the system libraries.
    int totalLibraries = libraries.size();

    getAdapter().clear();

    if (libraries.size() > 0 && libraries.get(0).kind == Kind.SYSTEM_MAIN) {
      LibraryModel mainLibrary = libraries.remove(0);
      getAdapter().add(new LibraryModelWrapper(mainLibrary, getKeepForLibrary(mainLibrary, libraryKeeps)));
    }

    if (libraries.size() > 0 && libraries.get(0).kind == Kind.SYSTEM_SECRET) {
      LibraryModel privateLibrary = libraries.remove(0);
      getAdapter().add(new LibraryModelWrapper(privateLibrary, getKeepForLibrary(privateLibrary, libraryKeeps)));
    }

    // The create row always follows the system libraries, even when no library was returned.
    getAdapter().add(new CreateLibraryModel());

    // Build most recent category.
    ArrayList<LibraryModelWrapper> recentLibraries = new ArrayList<LibraryModelWrapper>();
    // Sorting a copy by last keep time leaves the name order of the libraries list intact for the
    // "OTHER LIBRARIES" section.
    ArrayList<LibraryModel> librariesCopy = new ArrayList<LibraryModel>(libraries);
    Collections.sort(librariesCopy, new Comparator<LibraryModel>() {
      @Override
      public int compare(LibraryModel lhs, LibraryModel rhs) {
        // Descending order: the most recently kept library comes first.
        return new Long(rhs.lastKept).compareTo(lhs.lastKept);
      }
    });

    // Takes at most three libraries. With only two non-system libraries, both go to "MOST RECENT"
    // and the "OTHER LIBRARIES" header is never added.
    int count = 0;
    for (int i = 0; i < librariesCopy.size(); i++) {
      // show top 3
      count++;
      if (count > 3) {
        break;
      }

      LibraryModel recentModel = librariesCopy.get(i);
      // Removed from the main list so each library appears in only one section.
      libraries.remove(recentModel);
      recentLibraries.add(new LibraryModelWrapper(recentModel, getKeepForLibrary(recentModel, libraryKeeps)));
    }

    if (recentLibraries.size() > 0) {
      getAdapter().add(new HeaderModel("MOST RECENT"));
      getAdapter().addAll(recentLibraries);
    }

    if (libraries.size() > 0) {
      getAdapter().add(new HeaderModel("OTHER LIBRARIES"));
      for (LibraryModel m : libraries) {
        getAdapter().add(new LibraryModelWrapper(m, getKeepForLibrary(m, libraryKeeps)));
      }
    }

    // For example, main, secret and five others make 7 libraries and show the search box; six or
    // fewer hide it.
    if (totalLibraries >= 7) {
      searchBoxLayout.setVisibility(View.VISIBLE);
    } else {
      searchBoxLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Appends a single library row, for example one created after this list was built, without
   * rebuilding the sections.
   */
  public void addLibrary(LibraryModel library, KeepModel keepModel) {
    getAdapter().add(new LibraryModelWrapper(library, keepModel));
  }

  public void createLibraryClicked() {
    // The create callback fires only while isValid() holds.
    if (isValid()) {
      getCallbacks().onCreateLibraryClicked();
    }
  }

  /**
   * Announces the removal on the event bus; the backend call and local updates are done separately
   * by the unkeep click handler.
   */
  public void removeKeep(KeepModel keep) {
    Utils.Bus().post(new KeepEvents.UnkeptFromKeeper(keep));
  }

  /**
   * While detached, clicks reach a set of no-op handlers instead of a null reference.
   */
  private UiCallbacks getCallbacks() {
    return callbacks == null ? new UiCallbacks() {
      @Override public void onLibraryClicked(LibraryModel library) {
        // do nothing
      }

      @Override public void onKeptInLibraryClicked(LibraryModel library, KeepModel keep) {
        // do nothing
      }

      @Override public void onCreateLibraryClicked() {
        // do nothing
      }
    } : callbacks;
  }

  /**
   * The hosting activity must implement this; onAttach casts to it to get the UiCallbacks.
   */
  public interface Callbacks {
    UiCallbacks getChooseLibraryUiCallbacks();
  }

  /**
   * onKeptInLibraryClicked is used for rows whose library already holds a keep of the URL;
   * onLibraryClicked is used for all other rows.
   */
  public interface UiCallbacks {
    void onLibraryClicked(LibraryModel library);

    void onKeptInLibraryClicked(LibraryModel library, KeepModel keep);

    void onCreateLibraryClicked();
  }

  /**
   * Holds three kinds of item: library wrappers, the create row and section headers. Each kind
   * maps to its own view type and holder.
   */
  class LibraryAdapter extends FilterableIdAdapter<Model, RecyclerView.ViewHolder> {
    /**
     * These values link getItemViewType to onCreateViewHolder; both must use the same constants.
     */
    int TYPE_LIBRARY = 0;
    int TYPE_HEADER = 1;
    int TYPE_CREATE_LIBRARY = 2;

    MiniLibraryCardCreator miniLibraryCardCreator;

    public LibraryAdapter(Context context) {
      super(context);

      miniLibraryCardCreator = new MiniLibraryCardCreator(context);
    }

    /**
     * Ids stay distinct across kinds: library rows use the library id, the create row a fixed id,
     * and headers an id built from their text.
     */
    @Override protected String getObjectId(Model object) {
      return object.getId();
    }

    @Override
    public int getItemViewType(int position) {
      // Anything that is not a library wrapper or the create row is treated as a header.
      Model model = getItem(position);
      int type;
      if (model instanceof ChooseLibraryFragment.LibraryModelWrapper) {
        type = TYPE_LIBRARY;
      } else if (model instanceof ChooseLibraryFragment.CreateLibraryModel) {
        type = TYPE_CREATE_LIBRARY;
      } else {
        type = TYPE_HEADER;
      }

      return type;
    }

    /**
     * An empty constraint keeps every item, including headers and the create row. A non-empty one
     * keeps only library rows whose lowercased name passes StringUtils.filter, so the sections
     * disappear while searching.
     */
    @Override protected boolean filterObject(Model model, String constraint) {
      if (TextUtils.isEmpty(constraint)) {
        return true;
      } else if (model instanceof LibraryModelWrapper) {
        LibraryModelWrapper libraryModelWrapper = (LibraryModelWrapper) model;

        return StringUtils.filter(libraryModelWrapper.libraryModel.getName().toLowerCase(), constraint.toLowerCase());
      } else {
        return false;
      }
    }

    /**
     * Each item is cast to LibraryModelWrapper, which relies on a non-empty constraint having left
     * only library rows.
     */
    @Override protected void onPostFilter(@Nullable List<Model> objects) {
      // sort the filtered results alphabetically by library name
      if (objects != null) {
        Collections.sort(objects, new Comparator<Model>() {
          @Override public int compare(Model lhs, Model rhs) {
            return ((LibraryModelWrapper) lhs).getLibraryModel().getName().compareTo(((LibraryModelWrapper) rhs).getLibraryModel().getName());
          }
        });
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = (LayoutInflater) activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      RecyclerView.ViewHolder holder;

      if (viewType == TYPE_LIBRARY) {
        View view = layoutInflater.inflate(R.layout.row_library_search_result, parent, false);
        holder = new ChooseLibraryFragment.LibraryWrapperViewHolder(view);
      } else if (viewType == TYPE_CREATE_LIBRARY) {
        View view = layoutInflater.inflate(R.layout.row_create_library, parent, false);
        CreateLibraryViewHolder createHolder = new CreateLibraryViewHolder(view);
        holder = createHolder;
        // The create row's icon is tinted once when the holder is made; binding never changes it.
        miniLibraryCardCreator.setDrawable(createHolder.libraryIcon, getResources().getColor(R.color.light_gray_2));
      } else {
        View view = layoutInflater.inflate(R.layout.header_quick_search, parent, false);
        holder = new ChooseLibraryFragment.HeaderViewHolder(view);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Model model = getItem(position);

      if (model instanceof LibraryModelWrapper) {
        final LibraryModelWrapper wrapper = (LibraryModelWrapper) model;
        final LibraryModel library = wrapper.getLibraryModel();
        final KeepModel keepModel = wrapper.getAssociatedKeep();
        LibraryWrapperViewHolder vh = (LibraryWrapperViewHolder) holder;

        // The listener is set on every bind because holders are recycled; it captures this row's
        // library and keep as they were at bind time.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            unfocusSearchBox();

            if (keepModel != null) {
              getCallbacks().onKeptInLibraryClicked(library, keepModel);
            } else {
              getCallbacks().onLibraryClicked(library);
            }
          }
        });

        if (keepModel != null) {
          // Unkeep posts the bus event and sends the backend delete without waiting for its
          // result. It then lowers the local keep count and clears the wrapper's keep, so later
          // binds hide this button and route clicks to onLibraryClicked.
          vh.unkeepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              unfocusSearchBox();
              removeKeep(keepModel);

              KifiBackend.Get().Libraries().deleteKeep(library.getId(), keepModel.getId());
              library.numKeeps--;
              wrapper.associatedKeep = null;

              // Adds the same wrapper again; its id is still the library id.
              getAdapter().add(wrapper);
            }
          });
          vh.unkeepBtn.setVisibility(View.VISIBLE);
        } else {
          vh.unkeepBtn.setVisibility(View.GONE);
        }

        vh.owner.setText(library.owner.getFullName());
        vh.name.setText(library.getName());
        vh.metadata.setText(Utils.getKeepAndFollowerString(library.numKeeps, library.numFollowers));

        int res = library.getLibraryIconResource();
        // A value of 0 means the library has no icon resource, so any image left from a recycled
        // row is cleared.
        if (res != 0) {
          vh.libraryIcon.setImageResource(res);
        } else {
          vh.libraryIcon.setImageDrawable(null);
        }

        miniLibraryCardCreator.setDrawable(vh.libraryIcon, library.getColor().getColor());

        String myId = me.getId();
        // The owner's image appears only for libraries owned by someone else, and is hidden
        // whenever the current user's id is null.
        if (myId != null && !library.owner.getId().equals(myId)) {
          vh.ownerImage.setVisibility(View.VISIBLE);
          vh.ownerImage.setUser(library.owner);
        } else {
          vh.ownerImage.setVisibility(View.GONE);
        }
      } else if (model instanceof CreateLibraryModel) {
        CreateLibraryViewHolder vh = (CreateLibraryViewHolder) holder;

        vh.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            unfocusSearchBox();
            createLibraryClicked();
          }
        });
      } else if (model instanceof HeaderModel) {
        HeaderModel headerModel = (HeaderModel) model;
        HeaderViewHolder vh = (HeaderViewHolder) holder;

        vh.title.setText(headerModel.text);
      }
    }
  }

  /**
   * Its six views are bound in the constructor through ButterKnife.inject.
   */
  class LibraryWrapperViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.owner) public TextView owner;
    @InjectView(R.id.libraryIcon) public ImageView libraryIcon;
    @InjectView(R.id.ownerImage) public UserImageView ownerImage;
    @InjectView(R.id.name) public TextView name;
    @InjectView(R.id.metadata) public TextView metadata;
    @InjectView(R.id.unkeepBtn) public TextView unkeepBtn;

    public LibraryWrapperViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }

  class CreateLibraryViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.libraryIcon) public ImageView libraryIcon;

    public CreateLibraryViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title) public TextView title;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }

  /**
   * Pairs a library with its keep of this URL, or with null when there is none. The id delegates
   * to the library, so the adapter identifies the row by library.
   */
  static class LibraryModelWrapper extends Model {
    private KeepModel associatedKeep;
    private LibraryModel libraryModel;

    LibraryModelWrapper(LibraryModel library, KeepModel associatedKeep) {
      this.libraryModel = library;
      this.associatedKeep = associatedKeep;
    }

    public KeepModel getAssociatedKeep() {
      return associatedKeep;
    }

    public LibraryModel getLibraryModel() {
      return libraryModel;
    }

    @Override public String getId() {
      return libraryModel.getId();
    }

    @Override public String toString() {
      return libraryModel.toString();
    }
  }

  /**
   * The fixed id keeps the single create row distinct from library ids.
   */
  class CreateLibraryModel extends Model {
    @Override public String getId() {
      return "__CREATE_LIBRARY";
    }
  }

  /**
   * The id is built from the title, so two headers with the same text share an id.
   */
  class HeaderModel extends Model {
    String text;

    public HeaderModel(String text) {
      this.text = text;
    }

    @Override public String getId() {
      return "__HEADER:" + text;
    }
  }
}
