/*
 * Looks up owner, libraryIcon, ownerImage, name and metadata as required views of a library result
 * row and casts each to its field type. A missing id fails with a message naming the field, and
 * reset nulls all five.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class SearchViewHolders$LibrarySearchResultViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.LibrarySearchResultViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.owner, "field 'owner'");
    target.owner = (TextView) view;
    view = finder.findRequiredView(source, R.id.libraryIcon, "field 'libraryIcon'");
    target.libraryIcon = (ImageView) view;
    // The cast needs R.id.ownerImage to be a UserImageView in the layout; otherwise injection
    // throws ClassCastException.
    view = finder.findRequiredView(source, R.id.ownerImage, "field 'ownerImage'");
    target.ownerImage = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.metadata, "field 'metadata'");
    target.metadata = (TextView) view;
  }

  public static void reset(SearchViewHolders.LibrarySearchResultViewHolder target) {
    target.owner = null;
    target.libraryIcon = null;
    target.ownerImage = null;
    target.name = null;
    target.metadata = null;
  }
}
