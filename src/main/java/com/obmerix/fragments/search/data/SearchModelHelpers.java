/*
 * Picks the drawable shown beside a library search result from whether the viewer owns the
 * library, whether it is one of the viewer's two main libraries, and its visibility, returning 0
 * when no icon applies.
 */
package com.obmerix.fragments.search.data;

import com.obmerix.R;
import com.obmerix.api.search.LibrarySearchResultModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.UserModel;

public class SearchModelHelpers {
  public static int GetLibrarySearchResultIconResource(LibrarySearchResultModel lib, String myMainPublicLibraryId,
                                                       String myMainSecretLibraryId, UserModel me) {
    // Stays 0 unless a branch below picks a drawable; for example, a published library owned by
    // someone else returns 0. A null me sends every library down the not-mine branch.
    int icon = 0;
    if (me != null && lib.owner.getId().equals(me.getId())) {
      if (lib.getId().equals(myMainPublicLibraryId)) {
        icon = R.drawable.ic_library_star;
      } else if (lib.getId().equals(myMainSecretLibraryId)) {
        icon = R.drawable.ic_mini_library_lock;
      } else if (lib.visibility == LibraryModel.Visibility.SECRET) {
        icon = R.drawable.ic_mini_library_lock;
      }
    } else {
      if (lib.visibility == LibraryModel.Visibility.SECRET) {
        icon = R.drawable.ic_mini_library_lock;
      } else if (lib.visibility == LibraryModel.Visibility.PUBLISHED) {

      }
    }
    return icon;

  }
}
