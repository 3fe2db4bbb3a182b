// Stand-in for the Twitter kit's sign-in button, which no registry serves. Sign-in is not rebuilt:
// a click signs nobody in and reports a failure through the callback set on the button.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.failure(new TwitterException("Twitter sign-in is not available in this build"));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * The button never starts a sign-in activity, so no result belongs to it and every result
     * passed on by the fragment is left to the fragment's other handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
