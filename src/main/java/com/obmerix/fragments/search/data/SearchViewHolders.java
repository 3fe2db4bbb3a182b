/*
 * Holds the RecyclerView view holders for the search result rows. Each holder calls
 * ButterKnife.inject in its constructor, so its annotated fields point at views in its row. The
 * two user holders also take a SearchUserViewCallbacks that says, for each user id, whether the
 * user is the viewer, a friend or already invited. UserViewHolder asks those questions on every
 * bind, so the callback's current state decides the friend icon, and it is told when an invite is
 * sent.
 */
package com.obmerix.fragments.search.data;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.search.SearchResultsFragment;
import com.obmerix.models.search.SearchUserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.views.UserImageView;

import java.util.ArrayList;

import lib.core.adapters.ComponentAdapter;

public class SearchViewHolders {
  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title) public TextView title;

    public HeaderViewHolder(View view) {
      super(view);
      // Runs right after super(view). Until it does, the annotated field is null.
      ButterKnife.inject(this, view);
    }
  }

  public static class ShowMoreResultsViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title) public TextView text;

    public ShowMoreResultsViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }

  public static class ShowMoreKifiResultsViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title) public TextView title;

    public ShowMoreKifiResultsViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }


  public static class KeepSearchResultViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.text) public TextView text;
    @InjectView(R.id.image) @Optional public ImageView image;
    @InjectView(R.id.whoKept) @Optional public TextView whoKept;
    @InjectView(R.id.siteName) @Optional public TextView siteName;


    public KeepSearchResultViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }


  public static class LibrarySearchResultViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.owner) public TextView owner;
    @InjectView(R.id.libraryIcon) public ImageView libraryIcon;
    @InjectView(R.id.ownerImage) public UserImageView ownerImage;
    @InjectView(R.id.name) public TextView name;
    @InjectView(R.id.metadata) public TextView metadata;

    public LibrarySearchResultViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }


  public static class GoogleQueryItemViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.text) public TextView text;

    public GoogleQueryItemViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }

  public static class UserViewHolder extends ComponentAdapter.ViewHolder<SearchUserModel> {
    @InjectView(R.id.name) TextView name;
    @InjectView(R.id.image) UserImageView image;
    @InjectView(R.id.friendState) ImageView friendState;
    SearchUserViewCallbacks cb;

    public UserViewHolder(SearchUserViewCallbacks cb, View view) {
      super(view);
      ButterKnife.inject(this, view);
      // A null cb is replaced by a no-op callback, so cb is never null. With it, every user counts
      // as neither self, friend nor invited, onBind shows the invite icon on every row, and
      // tapping it still sends the invite to the backend.
      if (cb == null) {
        this.cb = new SearchUserViewCallbacks() {
          @Override
          public boolean userIsMe(String userId) {
            return false;
          }

          @Override
          public boolean userIsFriend(String userId) {
            return false;
          }

          @Override
          public boolean haveInvitedUser(String userId) {
            return false;
          }

          @Override
          public void didInviteUser(String userId) {

          }
        };
      } else {
        this.cb = cb;
      }
      // A tap anywhere on the row is forwarded to the image view, so the row reacts as a tap on
      // the user image would.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          image.performClick();
        }
      });
    }

    @Override
    public void onBind(final SearchUserModel item, int position) {
      name.setText(item.name);
      image.setUser(item);

      // Holders are reused for other users. Clearing first keeps an invite listener from an
      // earlier bind off rows that now show self, friend or invited.
      friendState.setOnClickListener(null);
      // The order decides the icon: self hides it (INVISIBLE keeps its space), friend wins over
      // invited, and only the remaining case gets a click handler.
      if (cb.userIsMe(item.getId())) {
        friendState.setVisibility(View.INVISIBLE);
      } else {
        friendState.setVisibility(View.VISIBLE);
        if (cb.userIsFriend(item.getId())) {
          friendState.setImageResource(R.drawable.ic_friendrow_friend);
        } else if (cb.haveInvitedUser(item.getId())) {
          friendState.setImageResource(R.drawable.ic_friendrow_invited);
        } else {
          friendState.setImageResource(R.drawable.ic_friendrow_invite);
          friendState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The callback hears of the invite before the request is sent. The icon changes only
              // on the next bind, when haveInvitedUser is asked again.
              cb.didInviteUser(item.getId());
              KifiBackend.Get().Friends().invite(item.getId());
              // The cast needs the row's context to be an Activity; any other context throws
              // ClassCastException here.
              AnyBar.forStyle(AnyBar.Style.FULL).message("Invite sent").icon(R.drawable.ic_send_white).show((Activity)itemView.getContext());
            }
          });

        }
      }
    }
  }

  /**
   * Queried on every bind of a user row, so its answers should reflect current state.
   * didInviteUser is called when the invite icon is tapped, just before the invite request.
   */
  public interface SearchUserViewCallbacks {
    public boolean userIsMe(String userId);
    public boolean userIsFriend(String userId);
    public boolean haveInvitedUser(String userId);
    public void didInviteUser(String userId);
  }


  public static class UserGroupViewHolder extends ComponentAdapter.ViewHolder<SearchResultsFragment.SearchUserGroupModel> {

    /**
     * One of four user slots inside a group row. It keeps its root view so the group holder can
     * show or hide the slot.
     */
    public static class UserHolder {
      @InjectView(R.id.userImageView)   UserImageView userImage;
      @InjectView(R.id.userName) TextView userName;
      @InjectView(R.id.userInfo) TextView userInfo;
      View view;

      UserHolder(View view) {
        this.view = view;
        ButterKnife.inject(this, view);
        // As in UserViewHolder, a tap on the slot is forwarded to its image view.
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            userImage.performClick();
          }
        });
      }

      public void onBind(SearchUserModel user) {
        userImage.setUser(user);
        // Only the first space becomes a line break, so a three-part name "A B C" shows as "A"
        // above "B C".
        userName.setText(user.name.replaceFirst(" ", "\n"));

        String info = "";
        // i counts the count lines added so far; with the check below, at most three lines are
        // shown.
        int i = 0;
        if (user.libraryCount > 0) {
          i++;
          if (user.libraryCount == 1) {
            // Counts are formatted through Utils.getNumberFormat(). A count of exactly 1 takes the
            // singular word, and a count of zero adds no line. Every line, the last included, ends
            // in a newline.
            info += String.format("%s library\n", Utils.getNumberFormat().format(user.libraryCount));
          } else {
            info += String.format("%s libraries\n", Utils.getNumberFormat().format(user.libraryCount));
          }
        }
        if (user.libraryMembershipCount > 0) {
          i++;
          if (user.libraryMembershipCount == 1) {
            info += String.format("%s follower\n", Utils.getNumberFormat().format(user.libraryMembershipCount));
          } else {
            info += String.format("%s followers\n", Utils.getNumberFormat().format(user.libraryMembershipCount));
          }
        }
        if (user.mutialFriendCount > 0) {
          i++;
          if (user.mutialFriendCount == 1) {
            info += String.format("%s mutual friend\n", Utils.getNumberFormat().format(user.mutialFriendCount));
          } else {
            info += String.format("%s mutual friends\n", Utils.getNumberFormat().format(user.mutialFriendCount));
          }
        }
        // Keeps fill in only when fewer than three lines exist. With libraryCount 2,
        // libraryMembershipCount 0, mutialFriendCount 1 and keepCount 5, i is 2, so the library,
        // mutual friend and keep lines appear in that order. Had all three earlier counts been
        // positive, the keep line would be left out.
        if (i < 3) {
          if (user.keepCount > 0) {
            i++;
            if (user.keepCount == 1) {
              info += String.format("%s keep\n", Utils.getNumberFormat().format(user.keepCount));
            } else {
              info += String.format("%s keeps\n", Utils.getNumberFormat().format(user.keepCount));
            }
          }
        }
        userInfo.setText(info);
      }
    }

    /**
     * Sized at four, matching the user1 to user4 slots looked up in the constructor.
     */
    UserHolder[] holders;
    SearchUserViewCallbacks cb;
    public UserGroupViewHolder(SearchUserViewCallbacks cb, View view) {
      super(view);
      holders = new UserHolder[4];
      ButterKnife.inject(this, view);
      // Same no-op fallback as UserViewHolder when cb is null.
      if (cb == null) {
        this.cb = new SearchUserViewCallbacks() {
          @Override
          public boolean userIsMe(String userId) {
            return false;
          }

          @Override
          public boolean userIsFriend(String userId) {
            return false;
          }

          @Override
          public boolean haveInvitedUser(String userId) {
            return false;
          }

          @Override
          public void didInviteUser(String userId) {

          }
        };
      } else {
        this.cb = cb;
      }
      // Each slot id must exist in the row layout. findViewById returns null for a missing id, and
      // UserHolder's constructor then fails on that null view.
      holders[0]=new UserHolder(itemView.findViewById(R.id.user1));
      holders[1]=new UserHolder(itemView.findViewById(R.id.user2));
      holders[2]=new UserHolder(itemView.findViewById(R.id.user3));
      holders[3]=new UserHolder(itemView.findViewById(R.id.user4));
    }

    @Override
    public void onBind(final SearchResultsFragment.SearchUserGroupModel item, int position) {
      ArrayList<SearchUserModel> users = item.users;
      // Users fill the slots in order, and users past the fourth are not shown. Slots past the
      // list size become INVISIBLE, keeping their space, so two users show slots 0 and 1 and hide
      // 2 and 3.
      for (int i = 0; i < holders.length; i++) {
        if (i < users.size()) {
          // Visibility is set on every bind because a recycled row may have hidden this slot
          // before.
          holders[i].view.setVisibility(View.VISIBLE);
          holders[i].onBind(users.get(i));
        } else {
          holders[i].view.setVisibility(View.INVISIBLE);
        }
      }
    }
  }
}
