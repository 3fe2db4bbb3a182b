/*
 * Closing screen with a single done control. A tap calls onClickedDone on the UiCallbacks that
 * onAttach obtains from the host activity, which must implement Callbacks. onDetach drops that
 * reference, and getCallbacks then returns a no-op, so later taps do nothing.
 */
package com.obmerix.fragments.delighted;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiBaseFragment;

public class DelightedCompleteFragment extends KifiBaseFragment {

  public interface Callbacks {
    UiCallbacks getDelightedCompleteUiCallbacks();
  }

  public interface UiCallbacks {
    void onClickedDone();

  }

  public static DelightedCompleteFragment newInstance() {
    DelightedCompleteFragment fragment = new DelightedCompleteFragment();
    return fragment;
  }

  UiCallbacks callbacks = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_delighted_complete, container, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  @OnClick(R.id.done)
  public void onClickedDone(View view) {
    // The clicked view is not used; the host is told only that done was pressed.
    getCallbacks().onClickedDone();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.callbacks = ((Callbacks)activity).getDelightedCompleteUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.callbacks = null;
  }

  private UiCallbacks getCallbacks() {
    return this.callbacks == null ? new UiCallbacks() {
      @Override
      public void onClickedDone() {
        // nop
      }
    } : this.callbacks;
  }
}
