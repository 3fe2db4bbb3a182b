/*
 * Binds the library header row's views onto a HeaderViewHolder and wires its four click actions.
 * Each view is fetched by resource ID from source and the lookup throws if the ID is absent. The
 * follow, share and send buttons are stored in fields and also get listeners, while the edit
 * button only gets a listener. HeaderViewHolder's constructor passes itself to ButterKnife.inject,
 * which dispatches to this inject. reset nulls each field that inject assigned and leaves
 * listeners in place.
 */
package com.obmerix.fragments.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LibraryFragment$HeaderViewHolder$$ViewInjector {
  /**
   * No parent injector is called. source is the row view that the holder's constructor hands to
   * ButterKnife.inject.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.LibraryFragment.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.twitterAttrBtn, "field 'twitterAttrBtn'");
    target.twitterAttrBtn = view;
    // The header layout ID feeds the field headerView, so field names here need not match IDs.
    view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = view;
    view = finder.findRequiredView(source, R.id.headerContents, "field 'headerContents'");
    target.headerContents = view;
    view = finder.findRequiredView(source, R.id.libraryColorBar, "field 'libraryColorBar'");
    target.libraryColorBar = view;
    view = finder.findRequiredView(source, R.id.userImageHeader, "field 'userImageHeader'");
    target.userImageHeader = view;
    view = finder.findRequiredView(source, R.id.libraryTitle, "field 'libraryTitle'");
    target.libraryTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.libraryInfo, "field 'libraryInfo'");
    target.libraryInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.ownerImage, "field 'ownerImage'");
    target.ownerImage = (com.obmerix.views.UserImageView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) view;
    view = finder.findRequiredView(source, R.id.descriptionHeader, "field 'descriptionHeader'");
    target.descriptionHeader = view;
    view = finder.findRequiredView(source, R.id.headerShadow, "field 'headerShadow'");
    target.headerShadow = view;
    // A single lookup serves both the field and the click binding, so followBtn and its listener
    // always refer to the same view.
    view = finder.findRequiredView(source, R.id.followBtn, "field 'followBtn' and method 'onClickedFollow'");
    target.followBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickedFollow(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.followBtnWrapper, "field 'followBtnWrapper'");
    target.followBtnWrapper = view;
    view = finder.findRequiredView(source, R.id.followBtnText, "field 'followBtnText'");
    target.followBtnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.followBtnCheck, "field 'followBtnCheck'");
    target.followBtnCheck = (ImageView) view;
    // onShareBtnClicked and onSendBtnClicked take no view, so each listener ignores its argument.
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareBtnClicked'");
    target.shareBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onShareBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'onSendBtnClicked'");
    target.sendBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onSendBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.editBtnWrapper, "field 'editBtnWrapper'");
    target.editBtnWrapper = view;
    // This bottomBar belongs to the header holder and is typed as a plain View, while the fragment
    // binds its own bottomBar field as a KeepBarView.
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = view;
    view = finder.findRequiredView(source, R.id.descriptionDivider, "field 'descriptionDivider'");
    target.descriptionDivider = view;
    view = finder.findRequiredView(source, R.id.privateBadge, "field 'privateBadge'");
    target.privateBadge = view;
    view = finder.findRequiredView(source, R.id.readMore, "field 'readMore'");
    target.readMore = (TextView) view;
    // The edit button is only clicked, never stored; its visibility is driven through
    // editBtnWrapper instead.
    view = finder.findRequiredView(source, R.id.editBtn, "method 'onEditBtnClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onEditBtnClicked();
        }
      });
  }

  /**
   * Mirrors inject field for field; listeners attached in inject are not removed.
   */
  public static void reset(com.obmerix.fragments.library.LibraryFragment.HeaderViewHolder target) {
    target.twitterAttrBtn = null;
    target.headerView = null;
    target.headerContents = null;
    target.libraryColorBar = null;
    target.userImageHeader = null;
    target.libraryTitle = null;
    target.libraryInfo = null;
    target.ownerImage = null;
    target.description = null;
    target.descriptionHeader = null;
    target.headerShadow = null;
    target.followBtn = null;
    target.followBtnWrapper = null;
    target.followBtnText = null;
    target.followBtnCheck = null;
    target.shareBtn = null;
    target.sendBtn = null;
    target.editBtnWrapper = null;
    target.bottomBar = null;
    target.descriptionDivider = null;
    target.privateBadge = null;
    target.readMore = null;
  }
}
