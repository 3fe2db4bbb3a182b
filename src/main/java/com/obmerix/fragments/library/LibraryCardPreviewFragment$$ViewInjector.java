/*
 * Binds LibraryCardPreviewFragment's libraryCard field to the required R.id.libraryCard view, and
 * reset clears it again.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.LibraryCardView;

public class LibraryCardPreviewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LibraryCardPreviewFragment target, Object source) {
    View view;
    // If the view is missing, the lookup reports the quoted field name.
    view = finder.findRequiredView(source, R.id.libraryCard, "field 'libraryCard'");
    target.libraryCard = (LibraryCardView) view;
  }

  public static void reset(LibraryCardPreviewFragment target) {
    target.libraryCard = null;
  }
}
