/*
 * Fills the three views of one user slot in a user group row. userImage, userName and userInfo are
 * all required, so a slot layout missing any of them fails injection. reset nulls all three so the
 * slot drops the views.
 */
package com.obmerix.fragments.search.data;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class SearchViewHolders$UserGroupViewHolder$UserHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchViewHolders.UserGroupViewHolder.UserHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userImageView, "field 'userImage'");
    target.userImage = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.userInfo, "field 'userInfo'");
    target.userInfo = (TextView) view;
  }

  public static void reset(SearchViewHolders.UserGroupViewHolder.UserHolder target) {
    target.userImage = null;
    target.userName = null;
    target.userInfo = null;
  }
}
