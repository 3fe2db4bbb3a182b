/*
 * Connects the seven view fields of ConnectionListFragment.FriendRequestViewHolder to views found
 * by id in a source, and clears them again. inject looks each id up with findRequiredView, so a
 * layout without one of these ids fails at once with the quoted field description instead of
 * leaving a field null. reset is the counterpart that nulls every field.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.views.UserImageView;

public class ConnectionListFragment$FriendRequestViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ConnectionListFragment.FriendRequestViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) view;
        // The image field is looked up by the icon id, which matches the @InjectView(R.id.icon)
        // annotation on the holder.
        view = finder.findRequiredView(source, R.id.icon, "field 'image'");
        target.image = (UserImageView) view;
        view = finder.findRequiredView(source, R.id.accept, "field 'accept'");
        target.accept = view;
        view = finder.findRequiredView(source, R.id.ignore, "field 'ignore'");
        target.ignore = view;
        view = finder.findRequiredView(source, R.id.normalLayout, "field 'normalLayout'");
        target.normalLayout = view;
        view = finder.findRequiredView(source, R.id.acceptedLayout, "field 'acceptedLayout'");
        target.acceptedLayout = view;
        view = finder.findRequiredView(source, R.id.ignoredLayout, "field 'ignoredLayout'");
        target.ignoredLayout = view;
    }

    /**
     * All seven fields are nulled, so the holder no longer holds references to the row's views.
     */
    public static void reset(ConnectionListFragment.FriendRequestViewHolder target) {
        target.name = null;
        target.image = null;
        target.accept = null;
        target.ignore = null;
        target.normalLayout = null;
        target.acceptedLayout = null;
        target.ignoredLayout = null;
    }
}
