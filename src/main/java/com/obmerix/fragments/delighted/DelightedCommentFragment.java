/*
 * Collects a free-text comment after a score has been given. onCreateView inflates the layout and
 * binds the title and the comment box, and setScore writes the score into the title. A submit
 * click sends the box's text to the host's UiCallbacks. The host activity must implement
 * Callbacks; getCallbacks falls back to a no-op while the fragment is detached.
 */
package com.obmerix.fragments.delighted;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiBaseFragment;

public class DelightedCommentFragment extends KifiBaseFragment {


  public interface Callbacks {
    UiCallbacks getDelightedCommentUiCallbacks();
  }

  public interface UiCallbacks {
    void onClickedSubmit(String comment);
  }

  public static DelightedCommentFragment newInstance() {
    DelightedCommentFragment fragment = new DelightedCommentFragment();
    return fragment;
  }

  @InjectView(R.id.title)
  TextView title;
  @InjectView(R.id.commentBox)
  EditText comment;

  UiCallbacks callbacks = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_delighted_comment, container, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  /**
   * Must be called after onCreateView, because title is set only by injection and is null before
   * that. The score fills the format argument of the delighted_comment_title string.
   */
  public void setScore(int score) {
    this.title.setText(String.format(getResources().getString(R.string.delighted_comment_title), score));
  }

  @OnClick(R.id.submit)
  public void onClickedSubmit(View view) {
    // The text is sent as typed, even when it is empty.
    getCallbacks().onClickedSubmit(comment.getText().toString());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that does not implement Callbacks causes a ClassCastException here.
    this.callbacks = ((Callbacks)activity).getDelightedCommentUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.callbacks = null;
  }


  private UiCallbacks getCallbacks() {
    return this.callbacks == null ? new UiCallbacks() {
      @Override
      public void onClickedSubmit(String comment) {
        // nop
      }
    } : this.callbacks;
  }
}
