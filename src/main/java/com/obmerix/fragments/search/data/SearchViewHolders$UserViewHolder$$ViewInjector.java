/*
 * Binds UserViewHolder's name, image and friendState fields from their required ids, casting image
 * to UserImageView and friendState to ImageView. reset nulls all three. The fields are
 * package-private, so this class must share their package.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class SearchViewHolders$UserViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.UserViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.friendState, "field 'friendState'");
    target.friendState = (ImageView) view;
  }

  public static void reset(SearchViewHolders.UserViewHolder target) {
    target.name = null;
    target.image = null;
    target.friendState = null;
  }
}
