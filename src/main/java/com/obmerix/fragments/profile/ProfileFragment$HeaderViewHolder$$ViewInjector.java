/*
 * Wires the profile header's views into a HeaderViewHolder and hooks taps to its methods. inject
 * fetches eighteen views by id and casts each to its field's type. For five of them (the profile
 * image, the tags wrapper and the three library tab buttons) it attaches a listener whose onClick
 * calls the matching holder method and ignores the clicked view. reset nulls all eighteen fields
 * and leaves the listeners on the views.
 */
package com.obmerix.fragments.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class ProfileFragment$HeaderViewHolder$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. The single local view is reassigned
   * for every lookup, so each setOnClickListener must run right after its own lookup and before
   * the next one.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.profile.ProfileFragment.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    // The description names both the field and the handler, so a missing image view is reported as
    // breaking both bindings at once.
    view = finder.findRequiredView(source, R.id.image, "field 'profileImage' and method 'onProfileImageClicked'");
    target.profileImage = (UserImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          // onProfileImageClicked acts only on the signed-in user's own profile and does nothing
          // otherwise.
          target.onProfileImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.infoText, "field 'infoText'");
    target.infoText = (TextView) view;
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.userInfo, "field 'userInfo'");
    target.userInfo = view;
    view = finder.findRequiredView(source, R.id.friendCount, "field 'friendCount'");
    target.friendCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.followerCount, "field 'followerCount'");
    target.followerCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tagCount, "field 'tagCount'");
    target.tagCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.friendWrapper, "field 'friendWrapper'");
    target.friendWrapper = view;
    // Taps on the whole tag count area reach onClickTags, which opens the tags screen.
    view = finder.findRequiredView(source, R.id.tagsWrapper, "field 'tagsWrapper' and method 'onClickTags'");
    target.tagsWrapper = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickTags();
        }
      });
    // The three tab buttons call methods that select pager positions 0, 1 and 2 through
    // ProfileFragment.selectTab.
    view = finder.findRequiredView(source, R.id.userLibrariesBtn, "field 'userLibrariesBtn' and method 'userLibrariesClick'");
    target.userLibrariesBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.userLibrariesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.followingLibrariesBtn, "field 'followingLibrariesBtn' and method 'followingLibrariesClick'");
    target.followingLibrariesBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.followingLibrariesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.invitedLibrariesBtn, "field 'invitedLibrariesBtn' and method 'invitedLibrariesClick'");
    target.invitedLibrariesBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.invitedLibrariesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tabHeader, "field 'tabHeader'");
    target.tabHeader = view;
    view = finder.findRequiredView(source, R.id.topheader, "field 'topHeader'");
    target.topHeader = view;
    view = finder.findRequiredView(source, R.id.headerShadow, "field 'shadowView'");
    target.shadowView = view;
    view = finder.findRequiredView(source, R.id.bioText, "field 'bioText'");
    target.bioText = (TextView) view;
    view = finder.findRequiredView(source, R.id.bioEditText, "field 'bioEditText'");
    target.bioEditText = (EditText) view;
  }

  /**
   * Nulls every field that inject set. The click listeners attached there remain on the views and
   * still reference the holder.
   */
  public static void reset(com.obmerix.fragments.profile.ProfileFragment.HeaderViewHolder target) {
    target.name = null;
    target.profileImage = null;
    target.infoText = null;
    target.divider = null;
    target.userInfo = null;
    target.friendCount = null;
    target.followerCount = null;
    target.tagCount = null;
    target.friendWrapper = null;
    target.tagsWrapper = null;
    target.userLibrariesBtn = null;
    target.followingLibrariesBtn = null;
    target.invitedLibrariesBtn = null;
    target.tabHeader = null;
    target.topHeader = null;
    target.shadowView = null;
    target.bioText = null;
    target.bioEditText = null;
  }
}
