/*
 * Binds the picker fragment's views after first running the parent fragment's bindings. It looks
 * up the input wrapper and text field as required views and routes taps on the send button to
 * onClickedSend. reset clears the parent bindings, then nulls the two view fields.
 */
package com.obmerix.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment$$ViewInjector;

public class UserPickerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserPickerFragment target, Object source) {
    // Parent bindings run first so the inherited fields are set before this fragment's own.
    KifiRecyclerViewFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.inputWrapper, "field 'inputWrapper'");
    target.inputWrapper = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    target.input = (EditText) view;
    // The send button is looked up only to attach the listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.sendBtn, "method 'onClickedSend'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onClickedSend();
      }
    });
  }

  public static void reset(UserPickerFragment target) {
    KifiRecyclerViewFragment$$ViewInjector.reset(target);
    target.inputWrapper = null;
    target.input = null;
  }
}
