/*
 * Binds the tutorial overlay's child views from an inflated layout into the TutorialView fields,
 * and later clears them. inject looks up each view by id through the given Finder. It casts where
 * a field is narrower than View and wires the message container's click to the target's handler.
 * reset nulls every field that inject sets.
 */
package com.obmerix.views.tutorial;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class TutorialView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obmerix.views.tutorial.TutorialView target, Object source) {
    View view;
    // Required lookup: the description string is what the Finder reports if this id is absent from
    // the source.
    view = finder.findRequiredView(source, R.id.messageContainer, "field 'messageContainer' and method 'onMessagecontainerClicked'");
    target.messageContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMessagecontainerClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.messageText, "field 'messageText'");
    target.messageText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    // The last three lookups are optional, so these fields stay null when the layout lacks the
    // ids.
    view = finder.findOptionalView(source, R.id.container);
    target.container = view;
    view = finder.findOptionalView(source, R.id.upArrow);
    target.upArrow = view;
    view = finder.findOptionalView(source, R.id.downArrow);
    target.downArrow = view;
  }

  public static void reset(com.obmerix.views.tutorial.TutorialView target) {
    target.messageContainer = null;
    target.messageText = null;
    target.background = null;
    target.container = null;
    target.upArrow = null;
    target.downArrow = null;
  }
}
