/*
 * Adds text filtering on top of IdAdapter. An Android Filter runs performFiltering off the UI
 * thread against the full object list while holding mLock, keeping objects whose lowercased
 * toString contains the lowercased query. publishResults then stores the matches in
 * mFilteredObjects. While that list is non-null, getItemCount and getItem read from it instead of
 * the full list, and an empty query resets it to null so the full list shows again. Mutators take
 * mLock so they don't interleave with filtering, and add(int, T) and remove(T) also patch the
 * filtered list in place.
 */
package lib.core.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FilterableIdAdapter<T, U extends RecyclerView.ViewHolder> extends IdAdapter<T, U> {
    
    private final Object mLock = new Object();
    private List<T> mFilteredObjects = null;
    private FilterableIdAdapterFilter mFilter = new FilterableIdAdapterFilter();

    public FilterableIdAdapter(Context context) {
        super(context);
    }

    protected boolean isFilterOn() {
        return true;
    }

    /**
     * The constraint arrives already lowercased from performFiltering, so only the object side is
     * lowercased here: an object printing "Apple Pie" matches "pie" because "apple pie" contains
     * it.
     */
    protected boolean filterObject(T myObject, String constraint) {
        // If no filtering, always return true
        if (!isFilterOn()) {
            return true;
        }

        boolean result = false;
        if (myObject.toString() != null) {
            String valueText = myObject.toString().toLowerCase();
            result = valueText.contains(constraint);
        }

        return result;
    }


    @Override
    public int getItemCount() {
        // A null filtered list means no filter is active; an empty non-null list means a filter
        // matched nothing, giving a count of 0.
        return mFilteredObjects == null ? super.getItemCount() : mFilteredObjects.size();
    }

    @Override
    public T getItem(int position) {
        // An empty filtered list returns null rather than indexing into it.
        return mFilteredObjects == null ? super.getItem(position) : mFilteredObjects.size() > 0 ? mFilteredObjects.get(position) : null;
    }

    public void clear() {
        synchronized (mLock) {
            super.clear();
            // Dropping the filtered list makes the count fall back to the now empty full list.
            mFilteredObjects = null;
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void removeFrom(int position) {
        synchronized (mLock) {
            super.removeFrom(position);
        }
    }

    public void add(int pos, T object) {
        synchronized (mLock) {
            // The previous holder of this id is captured before super.add swaps it out, so its
            // slot in the filtered list can be reused.
            T old = objectForId(getObjectId(object));
            super.add(pos, object);
            // The identity check confirms the superclass actually stored this object; an empty id
            // is only logged there, and then nothing here changes.
            if (mFilteredObjects != null && objectForId(getObjectId(object)) == object) {
                // If the previous version was not in the filtered list, the new object is appended
                // at the filtered list's end.
                int index = mFilteredObjects.indexOf(old);
                if (index >= 0) {
                    mFilteredObjects.set(index, object);
                } else {
                    mFilteredObjects.add(object);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void add(T object) {
        synchronized (mLock) {
            super.add(object);
        }
    }

    public void addAll(Collection<T> objects) {
        synchronized (mLock) {
            super.addAll(objects);
        }
    }

    public void remove(T object) {
        synchronized (mLock) {
            super.remove(object);
            // A refresh is sent only when the object was actually present in the filtered list.
            if (mFilteredObjects != null && mFilteredObjects.remove(object)) {
                notifyDataSetChanged();
            }
        }
    }

    public T remove(int position) {
        synchronized (mLock) {
            return super.remove(position);
        }
    }

    /**
     * Called on the filtering thread while mLock is held, with null when the query was empty.
     */
    protected void onPostFilter(@Nullable List<T> objects) {}

    /**
     * Called on the publishing side after notifyDataSetChanged, so the adapter already reflects
     * the new results.
     */
    protected void onFilterComplete() {}

    @Override
    protected abstract String getObjectId(T object);

    private class FilterableIdAdapterFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Initiate our results object
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            synchronized (mLock) {
                List<T> objects = getObjects();
                // A null or empty query clears the filter instead of matching everything.
                if (TextUtils.isEmpty(prefix)) {

                    // No filter implemented we return all the list
                    onPostFilter(null);
                    // Null values tell publishResults to drop the filtered list and show the full
                    // one.
                    results.values = null;
                    results.count = 0;

                } else {
                    // We perform filtering operation
                    String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<T> newValues = new ArrayList<T>();

                    for (T object : objects) {
                        if (filterObject(object, prefixString)) {
                            newValues.add(object);
                        }
                    }

                    onPostFilter(newValues);

                    results.values = newValues;
                    results.count = newValues.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            if (results.values != null) {
                // Unchecked cast; values can only be the ArrayList built in performFiltering.
                mFilteredObjects = (List<T>) results.values;
            } else {
                mFilteredObjects = null;
            }
            // This assignment and refresh happen outside mLock.
            notifyDataSetChanged();
            onFilterComplete();
        }
    }
}
