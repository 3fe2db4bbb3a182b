/*
 * Binds a user slot's image and name views into the holder's fields, and findRequiredView requires
 * that both exist. reset nulls both fields so the holder no longer keeps references to those
 * views.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class FeedFragment$PeopleYouMayKnowViewHolder$UserHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FeedFragment.PeopleYouMayKnowViewHolder.UserHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.userImageView, "field 'userImage'");
    target.userImage = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = (TextView) view;
  }

  public static void reset(FeedFragment.PeopleYouMayKnowViewHolder.UserHolder target) {
    target.userImage = null;
    target.userName = null;
  }
}
