/*
 * Shows the tag list fragment under a "Tags" title; Start opens it with the shared enter
 * transition, and back closes it with the matching exit transition.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.library.TagListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;

public class TagsActivity extends KifiActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle("Tags");

    // This guard keeps recreation from adding a second tag list on top of the one the fragment
    // manager restores.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().
          add(R.id.container, TagListFragment.newInstance(), "TAG_LIST").
          commit();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActivityTransitionHelper.defaultOut(this);
  }

  public static void Start(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, TagsActivity.class);
    activity.startActivity(intent);
    ActivityTransitionHelper.defaultIn(activity);
  }
}
