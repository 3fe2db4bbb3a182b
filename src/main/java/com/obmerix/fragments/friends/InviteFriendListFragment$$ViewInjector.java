/*
 * Binds this fragment's view fields to its inflated layout. inject first lets the search-list
 * superclass bind its own views. It then looks up two view stubs, the description text and the
 * Facebook invite button by id and stores them in the fragment. Clicks on the refresh button are
 * routed to onClickedRefreshConnections. reset lets the superclass clear its fields and then nulls
 * these four.
 */
package com.obmerix.fragments.friends;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment$$ViewInjector;

public class InviteFriendListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendListFragment target, Object source) {
    KifiSearchRecyclerViewFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is absent, so each id here
    // must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.stubLinkedinConnectBtn, "field 'stubLinkedinConnectBtn'");
    target.stubLinkedinConnectBtn = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.stubGmailConnectBtn, "field 'stubGmailConnectBtn'");
    target.stubGmailConnectBtn = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.connectDescription, "field 'connectDescription'");
    target.connectDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.facebookInviteFriendsBtn, "field 'facebookInviteFriendsBtn'");
    target.facebookInviteFriendsBtn = view;
    view = finder.findRequiredView(source, R.id.refreshBtn, "method 'onClickedRefreshConnections'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickedRefreshConnections(p0);
        }
      });
  }

  public static void reset(InviteFriendListFragment target) {
    KifiSearchRecyclerViewFragment$$ViewInjector.reset(target);

    target.stubLinkedinConnectBtn = null;
    target.stubGmailConnectBtn = null;
    target.connectDescription = null;
    target.facebookInviteFriendsBtn = null;
  }
}
