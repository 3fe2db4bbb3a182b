/*
 * Binds the library screen's views and click handlers onto a LibraryFragment, and clears them
 * again. inject first lets the parent fragment's injector bind its own fields. It then looks up
 * each view by resource ID in the given source and stores it in the matching field. Four controls
 * only get click listeners that forward to fragment methods. reset follows the same parent-first
 * order and nulls every field that inject set, so the fragment stops holding a torn-down view
 * tree.
 */
package com.obmerix.fragments.library;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class LibraryFragment$$ViewInjector {
  /**
   * The finder decides how views are searched and source is the root it searches in. target is
   * final because the anonymous click listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.LibraryFragment target, Object source) {
    // The parent injector runs first, so fields declared in the superclass are bound before this
    // class's own; reset keeps the same order.
    com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws instead of returning null when the ID is absent from source, and the
    // quoted text names the field in that error. Each lookup reuses the one view variable.
    view = finder.findRequiredView(source, R.id.fullDescription, "field 'fullDescription'");
    target.fullDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.descriptionOverlay, "field 'descriptionOverlay'");
    target.descriptionOverlay = view;
    view = finder.findRequiredView(source, R.id.overlayTitle, "field 'overlayTitle'");
    target.overlayTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.overlayAuther, "field 'overlayAuther'");
    target.overlayAuther = (TextView) view;
    view = finder.findRequiredView(source, R.id.closeOverlayBtn, "field 'closeOverlayBtn'");
    target.closeOverlayBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.topHeading, "field 'topHeading'");
    target.topHeading = view;
    view = finder.findRequiredView(source, R.id.topBar, "field 'topBar'");
    target.topBar = view;
    view = finder.findRequiredView(source, R.id.libraryImage, "field 'libraryImage'");
    // The cast throws ClassCastException if the layout declares a different view type under this
    // ID.
    target.libraryImage = (com.obmerix.extras.KifiPicassoImageView) view;
    view = finder.findRequiredView(source, R.id.libraryColorOverlay, "field 'libraryColorOverlay'");
    target.libraryColorOverlay = view;
    view = finder.findRequiredView(source, R.id.followerImageContainer, "field 'followerImageContainer'");
    target.followerImageContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = (com.obmerix.views.KeepBarView) view;
    view = finder.findRequiredView(source, R.id.libraryGradient, "field 'libraryGradient'");
    target.libraryGradient = view;
    view = finder.findRequiredView(source, R.id.topTitle, "field 'topTitle'");
    target.topTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.topOwnerName, "field 'topOwnerName'");
    target.topOwnerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.extraFollowerCount, "field 'extraFollowerCount'");
    target.extraFollowerCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.topActionContainer, "field 'topActionContainer'");
    target.topActionContainer = view;
    view = finder.findRequiredView(source, R.id.topBarShadow, "field 'topBarShadow'");
    target.topBarShadow = view;
    view = finder.findRequiredView(source, R.id.topActionMenu, "field 'topActionMenu'");
    target.topActionMenu = view;
    // Controls bound only for clicks get no field. The listener keeps a reference to target for as
    // long as the view holds the listener.
    view = finder.findRequiredView(source, R.id.ignoreBtn, "method 'onClickedIgnore'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickedIgnore(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.acceptBtn, "method 'onClickedAccept'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickedAccept(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onClickedTopBar'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickedTopBar(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.topActionShare, "method 'onTopActionShare'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          // onTopActionShare takes no arguments, so the clicked view is dropped here.
          target.onTopActionShare();
        }
      });
  }

  /**
   * Only fields are cleared; the click listeners set by inject stay on their views.
   */
  public static void reset(com.obmerix.fragments.library.LibraryFragment target) {
    com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.fullDescription = null;
    target.descriptionOverlay = null;
    target.overlayTitle = null;
    target.overlayAuther = null;
    target.closeOverlayBtn = null;
    target.topHeading = null;
    target.topBar = null;
    target.libraryImage = null;
    target.libraryColorOverlay = null;
    target.followerImageContainer = null;
    target.bottomBar = null;
    target.libraryGradient = null;
    target.topTitle = null;
    target.topOwnerName = null;
    target.extraFollowerCount = null;
    target.topActionContainer = null;
    target.topBarShadow = null;
    target.topActionMenu = null;
  }
}
