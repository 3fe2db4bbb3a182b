/*
 * Shows the inbox by hosting the notifications tab fragment, marks the notifications tutorial as
 * shown on each creation and reports a page view each time it resumes. Entry and exit go through
 * the shared transition helper, so Start and back navigation animate the same way.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.notifications.NotificationsTabFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.helpers.TutorialHelper;

public class NotificationsActivity extends KifiActionBarActivity {
  public static void Start(Activity activity) {
    Intent i = new Intent();
    i.setClass(activity, NotificationsActivity.class);
    activity.startActivity(i);
    ActivityTransitionHelper.defaultIn(activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Inbox");

    // Runs on every creation, including recreation after a configuration change, before the
    // fragment is added.
    new TutorialHelper(this).showed(TutorialHelper.TutorialKey.NOTIFICATIONS);

    // Skipped on recreation because the fragment manager re-attaches the existing list fragment.
    if (savedInstanceState == null) {
      getSupportFragmentManager().
          beginTransaction().
          add(R.id.container, NotificationsTabFragment.newInstance(), "NOTIFICATION_LIST").
          commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.Get().userViewedPage("notifications").send();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActivityTransitionHelper.defaultOut(this);
  }
}
