/*
 * Binds a profile library list's main-libraries card holder. inject stores the two keep-count text
 * views on the holder and wires the create, main and private buttons to the holder's click
 * methods. reset clears only the two text fields.
 */
package com.obmerix.fragments.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ProfileLibraryListFragment$MainLibrariesViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileLibraryListFragment.MainLibrariesViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLibraryInfo, "field 'mainLibraryInfo'");
    target.mainLibraryInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.privateLibraryInfo, "field 'privateLibraryInfo'");
    target.privateLibraryInfo = (TextView) view;
    // Each button is looked up once and its listener forwards the click, ignoring the clicked
    // view, so the holder's handlers take no arguments.
    view = finder.findRequiredView(source, R.id.createLibraryBtn, "method 'onCreateLibraryBtnClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCreateLibraryBtnClicked();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.mainLibraryBtn, "method 'onPublicLibraryBtnClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onPublicLibraryBtnClicked();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.privateLibraryBtn, "method 'onPrivateLibraryBtnClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onPrivateLibraryBtnClicked();
        }
      }
    );
  }

  /**
   * The three click listeners stay on their views; only the stored text fields are dropped here.
   */
  public static void reset(ProfileLibraryListFragment.MainLibrariesViewHolder target) {
    target.mainLibraryInfo = null;
    target.privateLibraryInfo = null;
  }
}
