/*
 * Reacts to connectivity broadcasts and shows an error bar only when the device stays offline for
 * DISCONNECT_TIME milliseconds. The first disconnect records the time and posts a delayed
 * runnable, and reconnecting before it fires removes it. The timestamp, handler and runnable are
 * static, so every receiver instance shares them, and reset clears them all.
 */
package com.obmerix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.obmerix.extras.AnyBar;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    public static final long DISCONNECT_TIME = 5000;
    public static long lastDisconnectTime = 0;
    public static Handler handler;
    public static Runnable runnable;


    /**
     * Cancels any pending error bar and returns to the connected state, so the next disconnect
     * starts a fresh delay.
     */
    public static void reset() {
        if ( handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        lastDisconnectTime = 0;
        handler = null;
        runnable = null;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean connected = isOnline( context);

        // Only the first disconnect schedules the bar: while lastDisconnectTime is nonzero,
        // repeated offline broadcasts do nothing. Example: going offline at t and back online at
        // t+3000 removes the runnable and no bar shows; staying offline past t+5000 shows it.
        if ( !connected && lastDisconnectTime == 0) {
            lastDisconnectTime = System.currentTimeMillis();
            if ( handler == null ) {
                handler = new Handler();
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                        .message("No Internet Connection Detected")
                           .showWithService(context);
                }
            };
            handler.postDelayed(runnable, DISCONNECT_TIME);
        } else if ( connected && lastDisconnectTime > 0 ) {
            lastDisconnectTime = 0;
            if ( handler != null &&  runnable != null ) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
        }

    }

    /**
     * Online means an active network exists and reports itself as connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
