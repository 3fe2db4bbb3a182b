/*
 * Binds a connection row's name, secondary text, avatar image and image wrapper from the row view
 * into the holder, casting each to the type the holder declares; reset nulls the same four fields.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class InviteFriendListFragment$ConnectionAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendListFragment.ConnectionAdapter.ViewHolder target, Object source) {

    View view;
    // A missing id fails here with the quoted field name rather than leaving a null field for
    // onBindViewHolder to hit later.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.imageWrapper, "field 'imageWrapper'");
    target.imageWrapper = (ViewGroup) view;
  }

  public static void reset(InviteFriendListFragment.ConnectionAdapter.ViewHolder target) {

    target.name = null;
    target.subText = null;
    target.image = null;
    target.imageWrapper = null;
  }
}
