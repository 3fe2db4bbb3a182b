/*
 * Wires the footer view of a people-you-may-know card so that a click calls the holder's
 * onFooterClicked. findRequiredView requires that the footer exists. reset does nothing because no
 * field is bound.
 */
package com.obmerix.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class FeedFragment$PeopleYouMayKnowViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedFragment.PeopleYouMayKnowViewHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.footer, "method 'onFooterClicked'");
    view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
              View p0
          ) {
            target.onFooterClicked();
          }
        });
  }

  public static void reset(FeedFragment.PeopleYouMayKnowViewHolder target) {
  }
}
