/*
 * Base for fragments that list users in a recycler view, each row showing a name, avatar and
 * connection status. onCreateView installs a UserAdapter whose rows are UserViewHolders, then
 * loads stored friends into friendIds. Holders read friendIds and invitedIds to choose each row's
 * icon and text. Tapping invite adds the user to invitedIds, redraws that row and sends the invite
 * to the backend. Subclasses return true from hasSearchBox to show the search box.
 */
package com.obmerix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.views.UserImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;

public abstract class UserListFragment extends KifiSearchRecyclerViewFragment {
	@InjectView(R.id.getMore) protected View getMore;
	@InjectView(R.id.getMoreText) protected TextView getMoreText;

	/**
	 * These id sets only grow in this class: friends are added in setFriends and invites on tap.
	 */
	protected Set<String> friendIds = new HashSet<String>();
	protected Set<String> invitedIds = new HashSet<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_list;
	}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
  }

	@Override
	public View onCreateView(LayoutInflater inflater,
													 ViewGroup container,
													 Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		setListAdapter(new UserAdapter(activity()));

		getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		refresh(false);

		// A null list from storage leaves friendIds unchanged, since setFriends skips it.
		ArrayList<UserModel> friends = UserStorage.get(activity()).getArrayList("FRIENDS", UserModel.class);
		setFriends(friends);

		// mSearchBox belongs to the parent fragment and stays hidden unless a subclass overrides
		// hasSearchBox.
		mSearchBox.setVisibility(!hasSearchBox()? View.GONE : View.VISIBLE);

		return view;
	}


	protected void setFriends(ArrayList<UserModel> friends) {
		if (friends != null) {
			for (UserModel friend: friends) {
				friendIds.add(friend.getId());
			}
		}
	}

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

	protected boolean hasSearchBox() {
		return false;
	}

	@ComponentLayoutId(R.layout.row_connection)
	class UserViewHolder extends ComponentAdapter.ViewHolder<UserModel> {
		@InjectView(R.id.name) TextView name;
		@InjectView(R.id.subText) TextView subText;
		@InjectView(R.id.icon) UserImageView image;
		@InjectView(R.id.friendIcon) View friendIcon;
		@InjectView(R.id.inviteFriendIcon) ImageView inviteFriendIcon;
		@InjectView(R.id.requestFriendIcon) ImageView requestFriendIcon;
		@InjectView(R.id.sent) ImageView sent;

		public UserViewHolder(View view) {
			super(view);
			ButterKnife.inject(this, view);
		}

		@Override
		public void onBind(final UserModel member, final int position) {
			name.setText(member.getFullName());
			image.setUser(member);

			// Holders are reused, so the listener, clickability and background left by an earlier
			// row are cleared before this member's state is applied.
			friendIcon.setOnClickListener(null);
			friendIcon.setClickable(false);
			friendIcon.setFocusable(false);
			friendIcon.setBackground(null);

			// Friend status is checked first, so a user in both sets shows as a connection.
			if (friendIds.contains(member.getId())) {
				requestFriendIcon.setImageResource(R.drawable.ic_friendrow_friend);
				subText.setText("Your Kifi connection");
			} else if (invitedIds.contains(member.getId())) {
				requestFriendIcon.setImageResource(R.drawable.ic_friendrow_invited);
				subText.setText("Connection request sent");
			} else {
				// Only users who are neither friends nor invited get a highlighted, tappable
				// invite icon.
				friendIcon.setBackground(context().getResources().getDrawable(R.drawable.selector_row));
				requestFriendIcon.setImageResource(R.drawable.ic_friendrow_invite);
				subText.setText("");
				friendIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is added before notifyItemChanged so the rebind at this position
						// takes the invited branch and drops the invite button; position is the
						// value captured at bind time.
						invitedIds.add(member.getId());
						getAdapter().notifyItemChanged(position);
						KifiBackend.Get().Friends().invite(member.getId());
						AnyBar.forStyle(AnyBar.Style.FULL)
								.icon(R.drawable.ic_send_white)
								.message("Invite Sent").show(activity());
					}
				});
			}

			// A tap anywhere on the row is forwarded to the avatar view's own click handling.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					image.performClick();
				}
			});
		}
	}

	class UserAdapter extends FilterableIdAdapter<Model, RecyclerView.ViewHolder> {
		public UserAdapter(Context context) {
			super(context);
			registerViewHolder(UserListFragment.this, UserViewHolder.class);
		}

		/**
		 * Items are keyed by their model id for the filterable adapter.
		 */
		@Override protected String getObjectId(Model object) {
			return object.getId();
		}
	}
}
