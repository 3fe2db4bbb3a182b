/*
 * Static helpers over a support FragmentManager's back stack. One queues pops for entries not
 * named tagList or keepList, and the other reports whether an entry with a given name is present.
 */
package com.obmerix.extras;

import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    public static void ClearBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            String tag = fragmentManager.getBackStackEntryAt(i).getName();
            if (!"tagList".equals(tag) &&
                    !"keepList".equals(tag)) {
                // popBackStack is asynchronous and pops the top entry, not entry i. The loop
                // queues one such pop for each entry whose name is not exempt, and the count it
                // reads does not drop while it runs.
                fragmentManager.popBackStack();
            }
        }
    }

    public static boolean IsFragmentOnBackStack(FragmentManager fragmentManager, String tag) {
        // A null tag returns false without scanning.
        if (tag != null) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                if (tag.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
