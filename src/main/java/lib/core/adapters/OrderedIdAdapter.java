package lib.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;

import timber.log.Timber;

/**
 * The new object goes in front of the first existing item it compares greater than. With ints and
 * natural order, adding 6 to [9, 5, 2] gives [9, 6, 5, 2], so the list runs in descending
 * comparator order.
 */
public abstract class OrderedIdAdapter<T, U extends RecyclerView.ViewHolder> extends IdAdapter<T, U> {

    Comparator<T> comparator = null;

    public OrderedIdAdapter(Context context) {
        super(context);

        // This is called from the constructor, before subclass fields are initialised, so
        // getComparator must not depend on them.
        comparator = getComparator();
        if (comparator == null) {
            Timber.e("OrderedIdAdapter has a null comparator!");
        }
    }

    protected abstract String getObjectId(T object);

    protected abstract Comparator<T> getComparator();

    /**
     * Position-based adds are ignored so the order can only be set through add(T).
     */
    @Override
    @Deprecated
    public void add(int pos, T object) {

    }

    @Override
    public void add(T object) {

        T obj = objectForId(getObjectId(object));

        if (obj != null) {
            // We already have an object with this id, get its position and replace with object
            int pos = getPosition(obj);
            // IdAdapter.add replaces the object at the old position, even if its sort key has
            // changed.
            super.add(pos, object);
        }
        else {

            ArrayList<T> items = getAllItems();
            int c;

            if (items.size() == 0) {
                super.add(0, object);
            }
            else {

                // Index at which to insert the object, -1 if none was found
                int positionToAdd = -1;

                // TODO: Make this a binary search?
                for (int i=0;i<items.size();i++) {
                    c = comparator.compare(object, items.get(i));
                    if (c > 0) {
                        positionToAdd = i;
                        break;
                    }
                }

                if (positionToAdd > -1){
                    super.add(positionToAdd, object);
                }
                else {
                    // No item compares lower than this one, add it at the end
                    super.add(items.size(), object);
                }
            }
        }
    }
}
