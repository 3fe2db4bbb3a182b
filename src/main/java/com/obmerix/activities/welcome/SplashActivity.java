package com.obmerix.activities.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmerix.activities.MainActivity;
import com.obmerix.extras.Migrater;
import com.obmerix.models.MeModel;
import com.obmerix.storage.AppStorage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Launcher with no UI. It migrates old stores, then sends a logged-in user with a stored profile
 * to the main screen and everyone else to the welcome screen, passing the launch intent on, and
 * finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, because an old store may be what marks the user as logged in.
        Migrater.performMigrations(this);

        Intent receivedIntent = getIntent();
        // A page shared from another app becomes the extras IntentHandler keeps a page from.
        Matcher url = Pattern.compile("https?://\\S+").matcher(String.valueOf(receivedIntent.getStringExtra(Intent.EXTRA_TEXT)));
        if (Intent.ACTION_SEND.equals(receivedIntent.getAction()) && url.find()) {
            receivedIntent.putExtra("com.obmerix.ADD_TO_LIBRARY", true).putExtra("url", url.group());
        }
        MeModel me = MeModel.Get(this);
        if (AppStorage.get(this).getBoolean(AppStorage.LOGGED_IN) && me != null) {
            // MainActivity hands the forwarded extras (e.g. FULL_PUSH_DATA) to IntentHandler.
            MainActivity.Start(this, me, receivedIntent);
        } else {
            // WelcomeActivity passes its own intent's extras and data on to login or signup.
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            if (receivedIntent.getExtras() != null) {
                intent.putExtras(receivedIntent.getExtras());
            }
            if (receivedIntent.getData() != null) {
                intent.setData(receivedIntent.getData());
            }
            startActivity(intent);
        }
        finish();
    }
}
