/*
 * Binds the views of an AddKeepToLibraryFragment layout into that fragment's fields, hooks up
 * three click handlers, and later clears the same fields. inject looks up each id in the source
 * view through the ButterKnife Finder, casts the view to the field's declared type and stores it.
 * reset sets the same nineteen fields back to null, so nothing holds a view after teardown. The
 * fragment calls inject straight after inflating its layout, so every field is filled before any
 * other code reads it.
 */
package com.obmerix.fragments.library;

import android.view.View;

import butterknife.ButterKnife;

import com.obmerix.R;

public class AddKeepToLibraryFragment$$ViewInjector {
  /**
   * findRequiredView reports a failure that names the field when an id is missing from source, so
   * every id listed here must exist in the layout. The quoted text exists only for that message.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.AddKeepToLibraryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pickImagePager, "field 'pickerPager'");
    target.pickerPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.pageLeft, "field 'pageLeftView'");
    target.pageLeftView = view;
    view = finder.findRequiredView(source, R.id.pageRight, "field 'pageRightView'");
    target.pageRightView = view;
    // The keep button fills keepButton and also sends its clicks to onClickedKeepBtn.
    view = finder.findRequiredView(source, R.id.keepBtn, "field 'keepButton' and method 'onClickedKeepBtn'");
    target.keepButton = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onClickedKeepBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (android.widget.EditText) view;
    // Both the tags button and the tag summary text call onClickedAddTagsBtn, so tapping either
    // one opens the tag editor.
    view = finder.findRequiredView(source, R.id.editTagsBtn, "field 'editTagsBtn' and method 'onClickedAddTagsBtn'");
    target.editTagsBtn = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onClickedAddTagsBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.tagsText, "field 'tagsText' and method 'onClickedAddTagsBtn'");
    target.tagsText = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onClickedAddTagsBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // Each cast assumes the layout's element type, so a mismatch shows up here as a
    // ClassCastException.
    target.progressBar = (com.pnikosis.materialishprogress.ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.pickerLoaderProgressBar, "field 'pickerLoaderProgressBar'");
    target.pickerLoaderProgressBar = (com.pnikosis.materialishprogress.ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.pickProgressText, "field 'pickerProgressText'");
    target.pickerProgressText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pickerProgressContainer, "field 'pickerProgressContainer'");
    target.pickerProgressContainer = view;
    view = finder.findRequiredView(source, R.id.emptyImageState, "field 'emptyImageStateView'");
    target.emptyImageStateView = view;
    view = finder.findRequiredView(source, R.id.keepProgressBar, "field 'keepProgressBar'");
    target.keepProgressBar = (com.pnikosis.materialishprogress.ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.twitterWrapper, "field 'twitterWrapper'");
    target.twitterWrapper = view;
    view = finder.findRequiredView(source, R.id.twitterCheck, "field 'twitterCheck'");
    target.twitterCheck = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.facebookWrapper, "field 'facebookWrapper'");
    target.facebookWrapper = view;
    view = finder.findRequiredView(source, R.id.facebookCheck, "field 'facebookCheck'");
    target.facebookCheck = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.note, "field 'noteEditText'");
    target.noteEditText = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.noteSection, "field 'noteSection'");
    target.noteSection = view;
  }

  /**
   * Clears every field that inject assigned, in the same order.
   */
  public static void reset(com.obmerix.fragments.library.AddKeepToLibraryFragment target) {
    target.pickerPager = null;
    target.pageLeftView = null;
    target.pageRightView = null;
    target.keepButton = null;
    target.title = null;
    target.editTagsBtn = null;
    target.tagsText = null;
    target.progressBar = null;
    target.pickerLoaderProgressBar = null;
    target.pickerProgressText = null;
    target.pickerProgressContainer = null;
    target.emptyImageStateView = null;
    target.keepProgressBar = null;
    target.twitterWrapper = null;
    target.twitterCheck = null;
    target.facebookWrapper = null;
    target.facebookCheck = null;
    target.noteEditText = null;
    target.noteSection = null;
  }
}
