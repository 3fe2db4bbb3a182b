/*
 * Keeps a map from each object's string id to the object alongside the list held by
 * ComponentAdapter. Adding an object whose id is already present replaces the existing one at its
 * current position instead of adding a duplicate. Removal and clear keep the map in step with the
 * list. updateId re-keys an entry without touching the list. Subclasses supply the id through
 * getObjectId.
 */
package lib.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class IdAdapter<T, U extends RecyclerView.ViewHolder> extends ComponentAdapter<T, U> {

    protected Map<String, T> mIdToObjectMap = new HashMap<>();

    public IdAdapter(Context context) {
        super(context);
    }

    protected abstract String getObjectId(T object);

    @Override
    public void add(int pos, T object) {
        String id = getObjectId(object);
        // An object with a null or empty id is never stored; the call only logs.
        if (!TextUtils.isEmpty(id)) {
            // Example: with list [A(id "1"), B(id "2")], add(0, B2 with id "2") ignores pos, puts
            // B2 at position 1 to give [A, B2], and notifies a change at 1.
            if (mIdToObjectMap.containsKey(id)) {
                // Already an object with this id, find its existing position and replace it there in the list
                T curObject = mIdToObjectMap.get(id);
                int position = getPosition(curObject);
                mObjects.remove(curObject);
                mObjects.add(position, object);
                mIdToObjectMap.put(id, object);
                notifyItemChanged(position);

            }
            else {
                mIdToObjectMap.put(id, object);
                super.add(pos, object);
            }
        }
        else {
            // TODO: Throw an exception here?
            Log.e("this", "error");
        }
    }

    public T objectForId(String id) {
        return mIdToObjectMap.get(id);
    }

    @Override
    public void remove(T object) {
        super.remove(object);
        mIdToObjectMap.remove(getObjectId(object));
    }

    @Override
    public T remove(int position) {
        T object = super.remove(position);
        mIdToObjectMap.remove(getObjectId(object));
        return object;
    }

    @Override
    public void clear() {
        super.clear();
        mIdToObjectMap.clear();
    }

    /**
     * Returns null and changes nothing when oldId is not mapped; if newId was already mapped, that
     * entry is overwritten.
     */
    public T updateId(String oldId, String newId) {
        T obj = null;
        if (mIdToObjectMap.containsKey(oldId)) {
            obj = mIdToObjectMap.remove(oldId);
            mIdToObjectMap.put(newId, obj);
        }
        return obj;
    }
}
