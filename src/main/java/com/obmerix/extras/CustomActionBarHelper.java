/*
 * Wraps a custom action-bar view and a list of child view ids. Callers can show, hide or look up a
 * child by id, or hide every registered id at once. A static slot holds one shared helper: the
 * two-argument form of Web builds and stores it, and the no-argument form returns it, which is
 * null until the first store.
 */
package com.obmerix.extras;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomActionBarHelper {

    private View _customView;
    private ArrayList<Integer> _ids;

    public CustomActionBarHelper(View customView, Integer... ids) {
        _customView = customView;
        _ids = new ArrayList<Integer>(Arrays.asList(ids));
    }

    public void hideAll() {
        for (int id : _ids) {
            hide(id);
        }
    }

    public View show(int id) {
        View v = _customView.findViewById(id);
        // The id must exist under the custom view. Otherwise findViewById returns null and this
        // call throws.
        v.setVisibility(View.VISIBLE);
        return v;
    }

    public View hide(int id) {
        View v = _customView.findViewById(id);
        // GONE, unlike INVISIBLE, frees the child's layout space.
        v.setVisibility(View.GONE);
        return v;
    }

    public View find(int id) {
        return _customView.findViewById(id);
    }

    public View root() {
        return _customView;
    }

    private static CustomActionBarHelper _webHelper;

    public static CustomActionBarHelper Web() {
        return _webHelper;
    }

    public static void Web(View v, Integer... ids) {
        _webHelper = new CustomActionBarHelper(v, ids);
    }

}
