/*
 * Binds KeepBarView's annotated fields to views found by id, and routes clicks on three views to
 * the target's handler methods; reset clears those fields again. inject must run after the view
 * hierarchy exists, because every lookup is required, and each description string names the field
 * or method that lookup serves.
 */
package com.obmerix.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Class that carries out field, method, and click listener binding for views.  This is generated
 * by the Butter Knife annotation processor, and should not be modified.
 */
public class KeepBarView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.KeepBarView target, Object source) {
    View view;
    // Each found view is cast to the field's declared type before assignment, so a view of another
    // class fails here.
    view = finder.findRequiredView(source, R.id.keepBtn, "field 'keepBtn'");
    target.keepBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.followBtn, "field 'followBtn'");
    target.followBtn = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.followBtnText, "field 'followBtnText'");
    target.followBtnText = (TextView) view;
    view = finder.findRequiredView(source, R.id.followBtnCheck, "field 'followBtnCheck'");
    target.followBtnCheck = view;
    view = finder.findRequiredView(source, R.id.keepBtnProgress, "field 'progressBar'");
    target.progressBar = (ProgressWheel) view;
    // actionBtn is both stored in a field and wired to onKeepClicked, so one lookup serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.actionBtn, "field 'actionBtn' and method 'onKeepClicked'");
    target.actionBtn = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onKeepClicked();
        }
      });
    // sendBtn and shareBtn only get click handlers and no field keeps them, so reset has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.sendBtn, "method 'onSendClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSendClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.shareBtn, "method 'onShareClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onShareClicked();
        }
      });
  }

  /**
   * Nulls every injected field so the target stops holding its child views; click listeners set by
   * inject stay on the views.
   */
  public static void reset(com.obmerix.views.KeepBarView target) {
    target.keepBtn = null;
    target.followBtn = null;
    target.followBtnText = null;
    target.followBtnCheck = null;
    target.progressBar = null;
    target.actionBtn = null;
  }
}
