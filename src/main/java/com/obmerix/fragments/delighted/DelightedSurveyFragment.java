/*
 * Shows ten vote buttons and reports the chosen score on submit. onCreateView looks up the buttons
 * vote_1 to vote_10 by resource name. Each button's listener, when that button becomes checked,
 * unchecks the previously checked one and records its score. Submit passes currentScore to the
 * host's UiCallbacks, which follow the same attach and detach pattern as the other screens.
 */
package com.obmerix.fragments.delighted;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiBaseFragment;

import java.util.ArrayList;

public class DelightedSurveyFragment extends KifiBaseFragment {

  public interface Callbacks {
    UiCallbacks getDelightedSurveyUiCallbacks();
  }

  public interface UiCallbacks {
    void onClickedSubmit(int score);
  }

  public static DelightedSurveyFragment newInstance() {
    DelightedSurveyFragment fragment = new DelightedSurveyFragment();
    return fragment;
  }

  private UiCallbacks callbacks = null;

  ArrayList<RadioButton> voteBtns = new ArrayList<RadioButton>();

  RadioButton currentChecked = null;
  /**
   * Stays 0 until a button is checked, so submitting without a vote sends 0.
   */
  int currentScore = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_delighted_survey, container, false);
    ButterKnife.inject(this, rootView);
    // The view can be recreated on the same fragment instance; clearing the list and
    // currentChecked stops them from carrying buttons over from the old view.
    voteBtns.clear();
    currentChecked = null;

    for (int i = 1; i <= 10; i++) {
      // getIdentifier returns 0 when no such id exists. findViewById then gives null, and setting
      // the listener throws, so the layout must define all ten ids.
      int id = getResources().getIdentifier(String.format("vote_%d", i), "id", activity().getPackageName());
      final RadioButton voteBtn = (RadioButton) rootView.findViewById(id);
      // A final copy of i for the listener, so the button for vote_7 records 7.
      final int score = i;
      voteBtns.add(voteBtn);
      voteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          if (checked) {
            // Unchecking the previous checked button
            if (currentChecked != null) {
              // Unchecking the previous button fires its own listener with checked false, and that
              // call changes nothing.
              currentChecked.setChecked(false);
            }
            currentChecked = voteBtn;
            currentScore = score;
          }
        }
      });
    }

    return rootView;
  }

  @OnClick(R.id.submit)
  public void onClickedSubmit(View view) {
    // Sends the score of the last button that was checked.
    getCallbacks().onClickedSubmit(currentScore);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.callbacks = ((Callbacks)activity).getDelightedSurveyUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.callbacks = null;
  }


  private UiCallbacks getCallbacks() {
    return this.callbacks == null ? new UiCallbacks() {
      @Override
      public void onClickedSubmit(int score) {
        // nop
      }
    } : this.callbacks;
  }
}
