/*
 * Binds each view field of a LibraryCardView to the child with the matching layout id and later
 * clears those fields again. inject looks up every id in the source through the finder, casts the
 * view to the field's type and stores it on the target. The follow button also gets a click
 * listener that forwards to onClickedFollowBtn. reset sets the same fifteen fields back to null,
 * so the card stops holding references to its views.
 */
package com.obmerix.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LibraryCardView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.LibraryCardView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that error; a view of the wrong class fails at the cast that follows.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.ownerName, "field 'ownerName'");
    target.ownerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.metadata, "field 'metadata'");
    target.metadata = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ownerImage, "field 'ownerImage'");
    target.ownerImage = (UserImageView) view;
    view = finder.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.topLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.bottomLayoutContent, "field 'bottomLayoutContent'");
    target.bottomLayoutContent = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.updateText, "field 'updateText'");
    target.updateText = (TextView) view;
    // The description names both the field and the handler because this view is also wired to a
    // click listener below.
    view = finder.findRequiredView(source, R.id.followBtn, "field 'followBtn' and method 'onClickedFollowBtn'");
    target.followBtn = (ViewGroup) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // target is final so the anonymous listener can capture it; the clicked view passed in
          // is ignored.
          target.onClickedFollowBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.followBtnCheck, "field 'followBtnCheck'");
    target.followBtnCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.followBtnText, "field 'followBtnText'");
    target.followBtnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.cardLayout, "field 'cardLayout'");
    // cardLayout, lockImage and overflow are declared as plain View, so no cast is needed.
    target.cardLayout = view;
    view = finder.findRequiredView(source, R.id.lockImage, "field 'lockImage'");
    target.lockImage = view;
    view = finder.findRequiredView(source, R.id.followers, "field 'followers'");
    target.followers = (UserGroupView) view;
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflow'");
    target.overflow = view;
  }

  public static void reset(com.obmerix.views.LibraryCardView target) {
    target.title = null;
    target.ownerName = null;
    target.metadata = null;
    target.image = null;
    target.ownerImage = null;
    target.topLayout = null;
    target.bottomLayoutContent = null;
    target.updateText = null;
    target.followBtn = null;
    target.followBtnCheck = null;
    target.followBtnText = null;
    target.cardLayout = null;
    target.lockImage = null;
    target.followers = null;
    target.overflow = null;
  }
}
