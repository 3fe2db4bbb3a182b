/*
 * Lists the user's tags in a RecyclerView. onCreateView builds an IdAdapter keyed by tag id,
 * installs it with a divider decoration and calls refresh. onRefresh loads all tags from the
 * backend and, on the UI thread, replaces the adapter contents and ends the refresh. A
 * TagEvents.Update triggers the same reload. Each row shows the tag name and its formatted keep
 * count, and a tap opens that tag's keeps.
 */
package com.obmerix.fragments.library;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.activities.KeepsFromTagsActivity;
import com.obmerix.events.TagEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.models.TagModel;
import com.obmerix.network.KifiBackend;
import com.squareup.otto.Subscribe;

import lib.core.ModelCollection;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.IdAdapter;
import lib.core.views.DividerItemDecoration;

/**
 * The user's tags, each with its keep count, in the server's order. Tapping a tag opens its keeps.
 */
public class TagListFragment extends KifiRecyclerViewFragment {

    public static TagListFragment newInstance() {
        TagListFragment fragment = new TagListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TagListFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tagslist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        IdAdapter<TagModel, RecyclerView.ViewHolder> adapter = new IdAdapter<TagModel, RecyclerView.ViewHolder>(activity()) {
            @Override
            protected String getObjectId(TagModel tag) {
                return tag.getId();
            }
        };
        // TagViewHolder is an inner class, so it needs this fragment as its enclosing instance.
        adapter.registerViewHolder(this, TagViewHolder.class);

        // onRefresh fills getAdapter(), so the adapter is installed before refresh() runs.
        setListAdapter(adapter);
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        refresh();
        return rootView;
    }

    @Override
    protected void onRefresh() {
        // The continuation runs on the UI thread executor, so the adapter and views are touched
        // only from the main thread.
        KifiBackend.Get().Tags().getAll().continueWith(new Continuation<ModelCollection<TagModel>, Object>() {
            @Override
            public Object then(Task<ModelCollection<TagModel>> task) throws Exception {
                // When isValid() is false the result is dropped and endRefresh is not called.
                if (!isValid()) {
                    return null;
                }

                // On failure the tags already shown stay.
                if (task.getError() == null) {
                    // Clearing before addAll replaces the whole list, so tags the server no longer
                    // returns disappear.
                    getAdapter().clear();
                    getAdapter().addAll(task.getResult());
                    getAdapter().notifyDataSetChanged();
                }

                // Reached on success and on failure, so the refresh state always ends once the
                // fragment is valid.
                endRefresh();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A tag changed elsewhere (for example keeps removed under it), so the list and its counts are
     * reloaded.
     */
    @Subscribe
    public void onTagUpdated(TagEvents.Update event) {
        refresh();
    }

    @ComponentLayoutId(R.layout.row_tag_list)
    public class TagViewHolder extends ComponentAdapter.ViewHolder<TagModel> {
        TextView name;
        TextView count;

        public TagViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            count = (TextView) view.findViewById(R.id.count);
        }

        @Override
        public void onBind(final TagModel tag, int position) {
            name.setText(tag.name);
            // Uses the US integer format, so 1234 keeps shows as "1,234".
            count.setText(Utils.getNumberFormat().format(tag.keeps));

            // The listener is set again on every bind because holders are reused; it captures the
            // tag bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeepsFromTagsActivity.Start(activity(), tag);
                }
            });
        }
    }
}
