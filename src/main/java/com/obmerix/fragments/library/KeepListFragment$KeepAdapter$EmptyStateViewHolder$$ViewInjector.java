/*
 * Binds the empty-state row for ButterKnife: inject finds the required R.id.text view in the row
 * and stores it as a TextView, and reset sets that field back to null.
 */
package com.obmerix.fragments.library;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class KeepListFragment$KeepAdapter$EmptyStateViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, KeepListFragment.KeepAdapter.EmptyStateViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(KeepListFragment.KeepAdapter.EmptyStateViewHolder target) {
    target.text = null;
  }
}
