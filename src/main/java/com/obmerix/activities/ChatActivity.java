package com.obmerix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.chat.ChatFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.ThreadModel;

import org.parceler.Parcels;

/**
 * Hosts ChatFragment for one conversation. While it is shown, push notifications for this thread
 * are suppressed by answering PushReceiver's ordered check broadcast.
 */
public class ChatActivity extends KifiActionBarActivity implements ChatFragment.Callbacks {
    private String threadId;

    private final BroadcastReceiver notificationCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (threadId != null && threadId.equals(intent.getStringExtra("com.obmerix.THREAD_ID"))) {
                Bundle results = getResultExtras(true);
                results.putBoolean("com.obmerix.SHOULD_SHOW_NOTIFICATION", false);
                setResultExtras(results);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatFragment.ChatInfo chatInfo = Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.CHAT_INFO"));
        threadId = chatInfo.threadId;

        // The tag lookup keeps a recreated activity from adding a second chat over the restored one.
        if (getSupportFragmentManager().findFragmentByTag("CHAT") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ChatFragment.newInstance(chatInfo), "CHAT")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationCheckReceiver, new IntentFilter("com.obmerix.SHOULD_SHOW_NOTIFICATION_CHECK"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(notificationCheckReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public ChatFragment.UiCallbacks getChatUiCallbacks() {
        return new ChatFragment.UiCallbacks() {
            @Override
            public void onThreadUpdated(ThreadModel thread) {
                threadId = thread.getId();
            }

            @Override
            public void muteThread(ThreadModel thread, boolean muted) {
                // The menu disables muting until the thread has loaded.
                if (thread == null) {
                    return;
                }
                thread.muted = muted;
                if (muted) {
                    Utils.webSocketBus().post(new WebSocketEvents.SetMuteThread(thread.getId()));
                } else {
                    Utils.webSocketBus().post(new WebSocketEvents.SetUnmuteThread(thread.getId()));
                }
            }
        };
    }

    public static void Start(Activity activity, ChatFragment.ChatInfo chatInfo) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("com.obmerix.CHAT_INFO", Parcels.wrap(chatInfo));
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
