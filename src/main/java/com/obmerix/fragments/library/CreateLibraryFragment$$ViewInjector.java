/*
 * Looks up each view of a CreateLibraryFragment by id through the ButterKnife Finder, casts it
 * into the matching target field, and attaches listeners that forward text changes and clicks to
 * the fragment's handler methods. inject must run once the fragment's views exist, and reset drops
 * the field references when they go away. The privacy checkboxes and their container rows both
 * route to the same two privacy handlers. The library image and the choose-image button both route
 * to one image-search handler.
 */
package com.obmerix.fragments.library;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.ColorPickerView;

public class CreateLibraryFragment$$ViewInjector {
  /**
   * Binds in a fixed order, reusing one local view. The text passed to each findRequiredView names
   * the field or method that lookup serves.
   */
  public static void inject(ButterKnife.Finder finder, final com.obmerix.fragments.library.CreateLibraryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameHeader, "field 'libraryNameHeader'");
    target.libraryNameHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.libraryName, "field 'libraryName' and method 'onLibraryNameChanged'");
    target.libraryName = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onLibraryNameChanged(s);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.libraryDescription, "field 'libraryDescription'");
    target.libraryDescription = (EditText) view;
    // Clicking this checkbox forwards to onClickedPublic, which sets both boxes so exactly one
    // stays checked.
    view = finder.findRequiredView(source, R.id.publicLibraryBtn, "field 'publicLibraryCheckBox' and method 'onClickedPublic'");
    target.publicLibraryCheckBox = (CheckBox) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedPublic();
        }
      });
    view = finder.findRequiredView(source, R.id.privateLibraryBtn, "field 'privateLibraryCheckBox' and method 'onClickedPrivate'");
    target.privateLibraryCheckBox = (CheckBox) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedPrivate();
        }
      });
    view = finder.findRequiredView(source, R.id.privacySettings, "field 'privacyContainer'");
    target.privacyContainer = view;
    view = finder.findRequiredView(source, R.id.colorPicker, "field 'colorPicker'");
    target.colorPicker = (ColorPickerView) view;
    // The image itself and the choose-image button below both open the image search through the
    // same handler.
    view = finder.findRequiredView(source, R.id.libraryImage, "field 'libraryImage' and method 'onChooseImageBtnClicked'");
    target.libraryImage = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onChooseImageBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.chooseImageBtn, "field 'chooseImageBtn' and method 'onChooseImageBtnClicked'");
    target.chooseImageBtn = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onChooseImageBtnClicked();
        }
      });
    // The two container rows get no field, only a click listener, so tapping anywhere in a row
    // selects that privacy option.
    view = finder.findRequiredView(source, R.id.privateContainer, "method 'onClickedPrivate'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedPrivate();
        }
      });
    view = finder.findRequiredView(source, R.id.publicContainer, "method 'onClickedPublic'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickedPublic();
        }
      });
  }
  /**
   * Clears only the field references; the listeners attached in inject stay on the views.
   */
  public static void reset(com.obmerix.fragments.library.CreateLibraryFragment target) {
    target.libraryNameHeader = null;
    target.libraryName = null;
    target.libraryDescription = null;
    target.publicLibraryCheckBox = null;
    target.privateLibraryCheckBox = null;
    target.privacyContainer = null;
    target.colorPicker = null;
    target.libraryImage = null;
    target.chooseImageBtn = null;
  }
}
