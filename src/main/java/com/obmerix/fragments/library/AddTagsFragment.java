/*
 * A fragment that lists the user's tags with a search box, marks each tag as added to a keep or
 * available, and lets a row tap toggle that state. Tapping the header row creates a new tag from
 * the search text when no tag has exactly that name. onCreateView reads the url, id and
 * currentTags, installs TagsAdapter, shows any tags cached in UserStorage and then calls
 * refresh(). onRefresh fetches all tags and the keep's info in parallel and merges the keep's
 * hashtags into currentTags, then refreshTags re-marks and sorts the adapter. Every toggle is
 * reported to the host activity through UiCallbacks.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.models.KeepModel;
import com.obmerix.models.TagModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.StringUtils.StringUtils;
import com.obmerix.utils.UiUtils;

import java.util.ArrayList;
import java.util.Comparator;

import lib.core.ModelCollection;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;

public class AddTagsFragment extends KifiSearchRecyclerViewFragment {

    UiCallbacks callbacks;

    //State
    private String url;

    private ProgressDialog dialog;
    private TextView headerView = null;
    /**
     * Exact tag names attached to the keep; refreshTags uses them to decide which tags count as
     * added. Tag toggles, createTag and the keep-info fetch change this list, and it is saved
     * across recreation.
     */
    private ArrayList<String> currentTags;

    /**
     * Written only by createTag, with the tag the backend returned on success.
     */
    private TagModel queuedTagToAdd = null;
    private String id = null;

    /**
     * Replaced only by a successful getAll. Once allTagsLoaded is true it stays true, so a later
     * refresh whose fetch fails reuses the tags from the last successful load.
     */
    private ModelCollection<TagModel> allTags = new ModelCollection<>(TagModel.class);
    private boolean allTagsLoaded = false;

    /**
     * The keys "URL", "ID" and "CURRENT_TAGS" must match those read in onCreateView and written in
     * onSaveInstanceState.
     */
    public static AddTagsFragment newInstance(String id, String url, ArrayList<String> currentTags) {
        AddTagsFragment frag = new AddTagsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("ID", id);
        bundle.putStringArrayList("CURRENT_TAGS", currentTags);
        frag.setArguments(bundle);
        return frag;
    }

    public AddTagsFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tag_and_keep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, rootView);

        // Saved state wins over the arguments. A missing list becomes an empty one, so later add,
        // remove and contains calls never run on null.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("URL");
            id = savedInstanceState.getString("ID");
            currentTags = savedInstanceState.getStringArrayList("CURRENT_TAGS");
            if (currentTags == null) {
                currentTags = new ArrayList<String>();
            }
        } else {
            Bundle bundle = getArguments();
            url = bundle.getString("URL");
            id = bundle.getString("ID");
            currentTags = bundle.getStringArrayList("CURRENT_TAGS");
            if (currentTags == null) {
                currentTags = new ArrayList<String>();
            }
        }

        // headerView must be looked up before TagsAdapter is built, because the adapter's
        // constructor attaches the create-tag click listener to it. The header stays hidden until
        // a filter pass finds no exact match.
        headerView = (TextView) rootView.findViewById(R.id.header);
        headerView.setVisibility(View.GONE);

        setListAdapter(new TagsAdapter(activity()));

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // Cached tags appear at once, before the network answers. refreshTags calls addTag for
        // each cached tag whose name is in currentTags, so the host can receive the same tag again
        // when the network pass runs.
        ArrayList<TagModel> tags = UserStorage.get(activity()).getArrayList("TAGS", TagModel.class);
        if (tags.size() > 0) {
            refreshTags(tags);
        }

        refresh();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", url);
        outState.putString("ID", id);
        outState.putStringArrayList("CURRENT_TAGS", currentTags);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement Callbacks, or this cast throws ClassCastException.
        callbacks = ((Callbacks) activity).getTagAndKeepUiCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    public interface UiCallbacks {
        public void addTag(TagModel tag);

        public void removeTag(TagModel tag);

        public void onClickedBack();
    }

    public interface Callbacks {
        public UiCallbacks getTagAndKeepUiCallbacks();
    }

    /**
     * The new tag's name is the raw search box text. dialog is created in the TagsAdapter
     * constructor, so this needs the adapter to exist; the header is only clickable after that. On
     * success the tag is marked added, so sorting moves it to the top group; it is recorded in
     * currentTags, reported to the host, and the search box is cleared. On failure the dialog is
     * only dismissed. The continuation runs on the UI thread because it touches views and the
     * adapter.
     */
    private void createTag() {
        dialog.setMessage("Creating tag...");
        dialog.show();
        Task<TagModel> createTask = KifiBackend.Get().Tags().create(getSearchBox().getText().toString());
        createTask.continueWith(new Continuation<TagModel, Object>() {
            @Override
            public Object then(Task<TagModel> task) throws Exception {
                if (task.getError() == null) {
                    queuedTagToAdd = task.getResult();
                    queuedTagToAdd.modelType = TagModel.TYPE_TAGFROMKEEP_ADDED;

                    UiUtils.tryDialogDismiss(dialog);

                    currentTags.add(queuedTagToAdd.name);
                    getAdapter().add(queuedTagToAdd);
                    getAdapter().sort();
                    getAdapter().notifyDataSetChanged();

                    getCallbacks().addTag(queuedTagToAdd);


                    getSearchBox().setText("");
                } else {
                    UiUtils.tryDialogDismiss(dialog);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    class TagsAdapter extends FilterableIdAdapter<TagModel, RecyclerView.ViewHolder> {

        public TagsAdapter(Context context) {
            super(context);
            // The progress dialog shared with createTag is built here, so it exists only once an
            // adapter has been created.
            dialog = new ProgressDialog(activity());
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createTag();
                }
            });
        }

        @Override
        protected String getObjectId(TagModel object) {
            return object.getId();
        }

        @Override
        public int getItemViewType(int position) {
            // The tag's type picks the row layout: 1 selects the selected layout, and any other
            // value gets the default one.
            return getItem(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            switch (i) {
                case 1:
                    return new Holder(activity(), viewGroup, R.layout.row_tag_add_selected);
                default:
                    return new Holder(activity(), viewGroup, R.layout.row_tag_add_default);
            }
        }

        @Override
        protected void onFilterComplete() {
            super.onFilterComplete();
            // Checks for an exact, case-sensitive name match among the adapter's items after each
            // filter pass. For example, the search "Work" with only a tag "work" present finds no
            // match, so the header reads Add "Work" as a new tag. An empty search always hides the
            // header.
            boolean found = false;
            String searchStr = getSearchBox().getText().toString();

            ArrayList<TagModel> tags = getAllItems();
            for (TagModel tag : tags) {
                if (tag.name.equals(searchStr)) {
                    found = true;
                    break;
                }
            }

            if (!TextUtils.isEmpty(searchStr) && !found) {
                headerView.setText("Add \"" + searchStr + "\" as a new tag");
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean filterObject(TagModel object, String filter) {
            // Lowercasing both sides makes the match case-insensitive, unlike the exact check in
            // onFilterComplete.
            return StringUtils.filter(object.toString().toLowerCase(), filter.toLowerCase());
        }

        @Override
        public void sort() {
            sort(comparator);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof Holder) {
                TagModel tag = getItem(i);
                ((Holder) holder).onBind(tag, i);
            }
        }

        /**
         * Added tags sort before available ones, and within each group tags sort by lowercased
         * toString. For example, an added "zeta" against an available "alpha" returns -1, so zeta
         * comes first. Two available tags "Beta" and "alpha" compare as "beta" against "alpha" and
         * return a positive value. The initial 1 is always overwritten.
         */
        Comparator<TagModel> comparator = new Comparator<TagModel>() {
            @Override
            public int compare(TagModel lhs, TagModel rhs) {
                boolean lAdded = lhs.modelType == TagModel.TYPE_TAGFROMKEEP_ADDED;
                boolean rAdded = rhs.modelType == TagModel.TYPE_TAGFROMKEEP_ADDED;
                int result = 1;
                if (lAdded && !rAdded) result = -1;
                else if (rAdded && !lAdded) result = 1;
                else {
                    result = lhs.toString().toLowerCase().compareTo(rhs.toString().toLowerCase());
                }
                return result;
            }
        };

        class Holder extends RecyclerView.ViewHolder {

            @InjectView(R.id.name)
            TextView name;

            public Holder(Context context, ViewGroup parent, int layoutID) {
                super(LayoutInflater.from(context).inflate(layoutID, parent, false));
                ButterKnife.inject(this, itemView);
            }

            public void onBind(final TagModel tag, final int position) {
                name.setText(tag.name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Makes any tag you pick show up in top
                        getSearchBox().setText("");
                        // Clearing the search and refiltering with null first puts the whole list
                        // back, so the toggled tag is re-added and sorted into the full list
                        // rather than a filtered view. The toggle runs in the listener, only after
                        // that filter pass completes.
                        getFilter().filter(null, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int i) {
                                // The tag is taken out before its type is flipped, then added back
                                // and sorted, so it moves between the added and available groups.
                                remove(tag);
                                switch (tag.modelType) {
                                    case TagModel.TYPE_TAGFROMKEEP_ADDED: {
                                        remove(tag);
                                        tag.modelType = TagModel.TYPE_TAGFROMKEEP_AVAILABLE;
                                        add(tag);
                                        sort();
                                        // List.remove(Object) removes only the first equal name,
                                        // and does nothing if the name is absent.
                                        currentTags.remove(tag.name);
                                        getCallbacks().removeTag(tag);
                                        break;
                                    }
                                    case TagModel.TYPE_TAGFROMKEEP_AVAILABLE: {
                                        remove(tag);
                                        tag.modelType = TagModel.TYPE_TAGFROMKEEP_ADDED;
                                        add(tag);
                                        sort();
                                        currentTags.add(tag.name);
                                        getCallbacks().addTag(tag);
                                        break;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Changes the passed models in place: a tag whose name is in currentTags becomes added and is
     * reported through addTag, and every other tag becomes available. The adapter's contents are
     * then replaced and sorted. For example, with currentTags ["a"] and tags b and a, tag a is
     * added and reported, b is available, and the result is ordered a then b. oldTagNames refers
     * to the same list as currentTags; it is not a copy.
     */
    public void refreshTags(ArrayList<TagModel> tmpTags) {
        ArrayList<String> oldTagNames = currentTags;
        for (int i = 0; i < tmpTags.size(); i++) {
            boolean found = false;
            for (String tagName : oldTagNames) {
                if (tagName.equals(tmpTags.get(i).name)) {
                    getCallbacks().addTag(tmpTags.get(i));
                    tmpTags.get(i).modelType = TagModel.TYPE_TAGFROMKEEP_ADDED;
                    found = true;
                    break;
                }
            }
            if (!found) {
                tmpTags.get(i).modelType = TagModel.TYPE_TAGFROMKEEP_AVAILABLE;
            }
        }
        getAdapter().clear();
        getAdapter().addAll(tmpTags);
        getAdapter().sort();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Both requests run in parallel. Each continuation handles its own error, so the whenAll
        // step still runs after a failed request, using allTags from the last successful load.
        Task<ModelCollection<TagModel>> tmpTask = KifiBackend.Get().Tags().getAll();

        // This continuation does not state an executor, while the whenAll continuation below reads
        // allTags on the UI thread.
        final Task<Object> getAllTask = tmpTask.continueWith(new Continuation<ModelCollection<TagModel>, Object>() {
            @Override
            public Object then(Task<ModelCollection<TagModel>> task) throws Exception {
                if (task.getError() == null) {
                    allTags = task.getResult();
                    allTagsLoaded = true;
                }
                return null;
            }
        });

        Task<KeepModel> getInfoTask = KifiBackend.Get().Keeps().getInfo(id);
        final Task<Object> infoTask = getInfoTask.continueWith(new Continuation<KeepModel, Object>() {
            @Override
            public Object then(Task<KeepModel> task) throws Exception {
                // A failed info fetch leaves currentTags as it was.
                if (task.getError() == null) {
                    if (currentTags == null)
                        currentTags = new ArrayList<String>();
                    // Fetched hashtags not already in currentTags are appended, not replacing it.
                    for (String hashtag : task.getResult().hashtags) {
                        if (!currentTags.contains(hashtag)) {
                            currentTags.add(hashtag);
                        }
                    }
                }
                return null;
            }
        });

        // Puts both wrapped tasks into one list for whenAll.
        ArrayList<Task<?>> tasks = new ArrayList<Task<?>>() {
            {
                add(getAllTask);
                add(infoTask);
            }
        };

        // Both continuations above catch their own errors, so this task fails only if one of them
        // throws. In that case refreshTags and the cache write are skipped, but endRefresh still
        // runs.
        Task.whenAll(tasks).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (task.getError() == null && allTagsLoaded) {
                    refreshTags(allTags);
                    // Stores the fresh list for the next onCreateView to show right away.
                    UserStorage.get(activity()).putArrayList("TAGS", allTags);
                }
                endRefresh();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onPostRefresh() {
        super.onPostRefresh();
        // Shows the empty-state message when the adapter holds no tags after a refresh.
        if (getAdapter().getCount() == 0) {
            AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                    .icon(R.drawable.ic_tag_white)
                    .message("You don't have any tags yet, try adding some!")
                    .show(activity());
        }
    }

    /**
     * Async continuations can finish after onDetach, so a detached fragment gets a no-op
     * implementation instead of null. A new instance is built on each detached call.
     */
    private UiCallbacks getCallbacks() {
        return callbacks != null ? callbacks : new UiCallbacks() {
            @Override
            public void addTag(TagModel tag) {
            }

            @Override
            public void removeTag(TagModel tag) {
            }

            @Override
            public void onClickedBack() {
            }
        };
    }
}
