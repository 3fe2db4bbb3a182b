/*
 * Binds the userImage field of a UserImageView to its view by id, failing if that view is missing,
 * and sets the field back to null on reset.
 */
package com.obmerix.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class UserImageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserImageView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = (ImageView) view;
  }

  public static void reset(UserImageView target) {
    target.userImage = null;
  }
}
