/*
 * Looks up the friend row holder's name, text and image views as optional views and casts the
 * image to UserImageView. A row layout missing one of these ids leaves that field null. reset
 * nulls all three fields.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class UserPickerFragment$FriendAdapter$FriendViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserPickerFragment.FriendAdapter.FriendViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.name);
    target.name = (TextView) view;
    view = finder.findOptionalView(source, R.id.text);
    target.text = (TextView) view;
    view = finder.findOptionalView(source, R.id.image);
    target.image = (UserImageView) view;
  }

  public static void reset(UserPickerFragment.FriendAdapter.FriendViewHolder target) {
    target.name = null;
    target.text = null;
    target.image = null;
  }
}
