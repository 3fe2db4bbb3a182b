/*
 * Binds the bottom-bar views of BottomBarViewCache and wires its three buttons to no-argument
 * click handlers. The clicked view p0 is dropped, unlike the action-button cache, whose handlers
 * receive it. The image and the progress wheel are cast to their field types. The wheel is looked
 * up under the keepBtnProgress id but stored in a field named progressBar.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class WebViewFragment$BottomBarViewCache$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.obmerix.fragments.WebViewFragment.BottomBarViewCache target, Object source) {
    View view;
    // Keep, send and share all follow the same pattern: look up, store, then attach a forwarding
    // listener.
    view = finder.findRequiredView(source, R.id.keepBtn, "field 'keepBtn' and method 'onClickedKeepBtn'");
    target.keepBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedKeepBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.keepBtnImage, "field 'keepBtnImage'");
    target.keepBtnImage = (ImageView)view;
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'onClickedSendBtn'");
    target.sendBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedSendBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onClickedShareBtn'");
    target.shareBtn = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedShareBtn();
        }
      });
    // A missing keepBtnProgress view makes findRequiredView fail with the 'progressBar' field
    // description.
    view = finder.findRequiredView(source, R.id.keepBtnProgress, "field 'progressBar'");
    target.progressBar = (ProgressWheel)view;
  }

  /**
   * Nulls the five view fields set by inject.
   */
  public static void reset(com.obmerix.fragments.WebViewFragment.BottomBarViewCache target) {
    target.keepBtn = null;
    target.keepBtnImage = null;
    target.sendBtn = null;
    target.shareBtn = null;
    target.progressBar = null;
  }
}
