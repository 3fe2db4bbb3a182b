/*
 * Wires the comment screen: inject stores the comment box and the title in the fragment and
 * attaches a listener to the submit view that forwards clicks to onClickedSubmit. reset clears
 * only the two fields and leaves the listener on the view.
 */
package com.obmerix.fragments.delighted;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class DelightedCommentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DelightedCommentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commentBox, "field 'comment'");
    target.comment = (EditText) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    // The submit view is not stored in any field; it is looked up only to attach the click
    // listener.
    view = finder.findRequiredView(source, R.id.submit, "method 'onClickedSubmit'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
          target.onClickedSubmit(view);
        }
      });
  }

  public static void reset(DelightedCommentFragment target) {
    target.comment = null;
    target.title = null;
  }
}
