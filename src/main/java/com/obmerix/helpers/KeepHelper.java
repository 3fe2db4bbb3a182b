/*
 * Records a keep the server has just confirmed by adding it to the client-side keep's list of
 * related keeps, with one entry per library that holds it.
 */
package com.obmerix.helpers;

import android.content.Context;

import com.obmerix.models.BasicKeepModel;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.storage.UserStorage;

public class KeepHelper {
    public static void handleKeepIntoLibrary(Context context, KeepModel oldKeepClient, KeepModel newKeepServer, LibraryModel libraryModel) {
        UserStorage userStorage = UserStorage.get(context);
        String mainPublicLibraryId = userStorage.getString("MAIN_PUBLIC_LIBRARY_ID", "");
        String mainPrivateLibraryId = userStorage.getString("MAIN_PRIVATE_LIBRARY_ID", "");
        // The new entry is marked as the user's own and takes the library's id and visibility.
        BasicKeepModel localKeep = BasicKeepModel.fromKeepAndLibrary(newKeepServer, libraryModel, true);
        if (libraryModel.isTypeMain()) {
            // Walks backwards so remove(i) never skips an element; entries for either main library
            // are dropped.
            for (int i = oldKeepClient.relatedKeeps.size() - 1; i >= 0; i--) {
                if (mainPublicLibraryId.equals(oldKeepClient.relatedKeeps.get(i).libraryId)) {
                    oldKeepClient.relatedKeeps.remove(i);
                } else if (mainPrivateLibraryId.equals(oldKeepClient.relatedKeeps.get(i).libraryId)) {
                    oldKeepClient.relatedKeeps.remove(i);
                }
            }
        }
        // Added for every library type, with no duplicate check.
        oldKeepClient.relatedKeeps.add(localKeep);
    }
}
