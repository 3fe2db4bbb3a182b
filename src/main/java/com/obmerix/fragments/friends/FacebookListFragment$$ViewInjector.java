/*
 * Connects FacebookListFragment's four injected fields to views found by id in a source, and
 * clears them in reset. findRequiredView fails with the quoted field description when an id is
 * missing. connectDescription is cast to TextView and facebookShadowedBtn to LoginButton, so the
 * layout must provide views of those types.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.obmerix.R;

public class FacebookListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FacebookListFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.connectBtn, "field 'connectBtn'");
        target.connectBtn = view;
        view = finder.findRequiredView(source, R.id.connectDescription, "field 'connectDescription'");
        target.connectDescription = (TextView) view;
        view = finder.findRequiredView(source, R.id.inviteBtn, "field 'inviteBtn'");
        target.inviteBtn = view;
        view = finder.findRequiredView(source, R.id.facebookShadowedBtn, "field 'facebookShadowedBtn'");
        target.facebookShadowedBtn = (LoginButton) view;
    }

    /**
     * Each injected field is nulled here, matching the four assigned in inject.
     */
    public static void reset(FacebookListFragment target) {
        target.connectBtn = null;
        target.connectDescription = null;
        target.inviteBtn = null;
        target.facebookShadowedBtn = null;
    }
}
