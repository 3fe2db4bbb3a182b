/*
 * Holds a RecyclerView adapter's rows in an ArrayList and pairs each list change with the matching
 * RecyclerView notification, leaving view creation and binding to subclasses.
 */
package lib.core.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ArrayListAdapter<T, U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<U> {
    /**
     * Package-visible; changes made through it directly, or through getObjects or getAllItems,
     * skip the notifications.
     */
    ArrayList<T> mObjects = new ArrayList<T>();

    private Context mContext;

    public ArrayListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void clear() {
        // The size is taken before clearing, since the notification needs the count of rows that
        // were present.
        int size = mObjects.size();
        mObjects.clear();
        notifyItemRangeRemoved(0, size);
    }

    protected List<T> getObjects() {
        return mObjects;
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    public int getPosition(Object object) {
        // Matches by equals and gives -1 when absent.
        return mObjects.indexOf(object);
    }

    public void add(int pos, T object) {

        mObjects.add(pos, object);
        notifyItemInserted(pos);
    }

    public void add(T object) {
        add(mObjects.size(), object);
    }

    public void addAll(@Nullable Collection<T> objects) {
        if (objects != null) {
            int start = mObjects.size();
            // Each element goes through add, so there is one insert notification per row rather
            // than one range notification.
            for (T object : objects) {
                add(object);
            }
        }
    }

    public void remove(T object) {
        int position = getPosition(object);
        // indexOf and remove(Object) both find the first equal element, so the notified position
        // is the one removed.
        if (position >= 0 && mObjects.remove(object))
            notifyItemRemoved(position);
    }

    public T remove(int position) {
        T removed = null;

        // Out-of-range positions return null and notify nothing.
        if (position < mObjects.size() && position >= 0) {
            removed = mObjects.remove(position);
            notifyItemRemoved(position);
        }
        return removed;
    }

    public void removeFrom(int position) {
        if (position < mObjects.size()) {
            int count = mObjects.size() - position;
            // Walks from the end so earlier indices stay valid while rows go; for example, size 5
            // and position 2 removes 4, 3, then 2.
            for (int i = mObjects.size() - 1; i >= position; --i) {
                remove(i);
            }
        }
    }

    /**
     * @return Possibly null object
     */
    public T getItem(int position) {
        return (position >= 0 && position < mObjects.size()) ? mObjects.get(position) : null;
    }

    public ArrayList<T> getAllItems() {
        return mObjects;
    }

    public int getCount() {
        return getItemCount();
    }

    public void sort(Comparator<T> comparator) {
        Collections.sort(mObjects, comparator);
        // A full refresh, since sorting can move every row.
        notifyDataSetChanged();
    }

    public void sort() {
        sort(new Comparator<T>() {
            @Override
            public int compare(T object1, T object2) {
                // Case-insensitive order of toString, so "apple" sorts before "Banana".
                return object1.toString().toLowerCase().compareTo(object2.toString().toLowerCase());
            }
        });
    }
}
