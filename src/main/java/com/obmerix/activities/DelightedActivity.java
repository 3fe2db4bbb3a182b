/*
 * Runs a three-step feedback flow inside a ViewFlipper: a survey score, then an optional comment,
 * then a completion screen, each step calling back into the activity through its fragment's
 * UiCallbacks. The score submission returns an answer id, which is kept in answerId and sent again
 * with the comment along with the stored score, so the score must be submitted before the comment.
 * The first step advances only once the server answers; the comment step advances at once.
 * Pressing back while no answer id has arrived tells the server the survey was ignored.
 */
package com.obmerix.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ViewFlipper;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.delighted.DelightedCommentFragment;
import com.obmerix.fragments.delighted.DelightedCompleteFragment;
import com.obmerix.fragments.delighted.DelightedSurveyFragment;
import com.obmerix.network.KifiBackend;

public class DelightedActivity extends KifiActionBarActivity implements DelightedSurveyFragment.Callbacks, DelightedCommentFragment.Callbacks,
        DelightedCompleteFragment.Callbacks {

    @InjectView(R.id.viewFlipper)
    ViewFlipper viewFlipper;

    /**
     * Starts null; the score submission's answer sets it, so the comment updates that answer.
     */
    private String answerId = null;
    /**
     * Kept from the survey step so the comment submission can send the same score again.
     */
    private int score = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delighted;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);

        // Each showNext slides the next step in from the right while the current one leaves to the
        // left.
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);

        setTitle("Feedback");
    }

    /**
     * Leaving before a score is recorded dismisses the survey on the server.
     */
    @Override
    public void onBackPressed() {
        if (answerId == null) {
            KifiBackend.Get().Delighted().ignore();
        }
        super.onBackPressed();
    }

    @Override
    public DelightedSurveyFragment.UiCallbacks getDelightedSurveyUiCallbacks() {
        return new DelightedSurveyFragment.UiCallbacks() {
            @Override
            public void onClickedSubmit(int score) {
                // An indeterminate dialog the user can cancel; the continuation below dismisses it
                // when the request finishes.
                final ProgressDialog dialog = ProgressDialog.show(DelightedActivity.this, "", "Submitting!", true, true);
                DelightedActivity.this.score = score;
                // On the first submit answerId is still null; the continuation then stores the id
                // the server returns for later calls.
                KifiBackend.Get().Delighted().submit(score, null, answerId).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> textTask) throws Exception {
                        answerId = textTask.getResult();
                        // The continuation is given no executor, so the dismissal and the flip to
                        // the comment step are posted to the UI thread.
                        DelightedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                viewFlipper.showNext();
                            }
                        });
                        return null;
                    }
                });
                // The comment fragment, found by its "COMMENT" tag, gets the score straight away,
                // before the submission above has finished.
                DelightedCommentFragment commentFragment = (DelightedCommentFragment) getSupportFragmentManager().findFragmentByTag("COMMENT");
                commentFragment.setScore(score);
            }
        };
    }

    @Override
    public DelightedCompleteFragment.UiCallbacks getDelightedCompleteUiCallbacks() {
        return new DelightedCompleteFragment.UiCallbacks() {
            @Override
            public void onClickedDone() {
                // Done finishes directly, so onBackPressed and its ignore call are not reached.
                DelightedActivity.this.finish();
            }
        };
    }

    @Override
    public DelightedCommentFragment.UiCallbacks getDelightedCommentUiCallbacks() {
        return new DelightedCommentFragment.UiCallbacks() {
            @Override
            public void onClickedSubmit(String comment) {
                // Sends the stored score again with the comment and the answer id from the score
                // submission; the task's result is not used.
                KifiBackend.Get().Delighted().submit(score, comment, answerId).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> textTask) throws Exception {
                        return null;
                    }
                });
                // Moves to the completion step without waiting for the request.
                viewFlipper.showNext();
            }
        };
    }
}
