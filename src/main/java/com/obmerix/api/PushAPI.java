/*
 * Registers this device's push token with the ELIZA service, along with a debug flag and a device
 * signature.
 */
package com.obmerix.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.network.KifiRequest;

import lib.core.Response;

/**
 * PushAPI
 * <p/>
 * Interface to syncing the push token with the Kifi server
 */
public class PushAPI extends KifiAPI {

    public Task<Void> registerToken(Context context, String token) {

        // dev is true when the app's debuggable flag bit is set.
        boolean dev = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Joins device, model and build fingerprint with dashes and cuts the result to its first
        // 64 characters, so a 90-character string keeps characters 0 to 63.
        String signature = String.format("%s-%s-%s", Build.DEVICE, Build.MODEL, Build.FINGERPRINT);
        if(signature.length() > 64) {
            signature = signature.substring(0, 64);
        }

        KifiRequest request = new KifiRequest(KifiAPI.ELIZA, "/m/1/eliza/devices/android")
                .setBodyParameter("token", token)
                .setBodyParameter("dev", dev)
                .setBodyParameter("signature", signature);

        Task<Response> task = request.execute();
        // Request errors are dropped here: the returned task always completes with null.
        return task.continueWith(new Continuation<Response, Void>() {
            @Override
            public Void then(Task<Response> task) throws Exception {
                return null;
            }
        });
    }
}
