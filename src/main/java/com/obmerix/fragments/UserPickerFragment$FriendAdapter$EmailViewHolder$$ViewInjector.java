/*
 * Looks up the email row holder's text and image views by id as optional views, so a row layout
 * lacking either leaves that field null instead of failing. reset clears both fields.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class UserPickerFragment$FriendAdapter$EmailViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserPickerFragment.FriendAdapter.EmailViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.text);
    target.text = (TextView) view;
    view = finder.findOptionalView(source, R.id.image);
    target.image = (ImageView) view;
  }

  public static void reset(UserPickerFragment.FriendAdapter.EmailViewHolder target) {
    target.text = null;
    target.image = null;
  }
}
