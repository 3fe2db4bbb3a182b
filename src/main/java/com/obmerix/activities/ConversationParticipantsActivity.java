package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.UserListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.MeModel;
import com.obmerix.models.UserModel;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Lists the other participants of a conversation, with the usual connection state and invite
 * action of a user list.
 */
public class ConversationParticipantsActivity extends KifiActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Participants");

        if (savedInstanceState == null) {
            ArrayList<UserModel> participants = Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.PARTICIPANTS"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ParticipantsFragment.newInstance(participants), "PARTICIPANTS")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    public static void Start(Activity activity, ArrayList<UserModel> participants) {
        Intent intent = new Intent(activity, ConversationParticipantsActivity.class);
        intent.putExtra("com.obmerix.PARTICIPANTS", Parcels.wrap(participants));
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }

    /**
     * A UserListFragment over a fixed list of users, leaving out the signed-in user.
     */
    public static class ParticipantsFragment extends UserListFragment {
        private ArrayList<UserModel> participants;

        public static ParticipantsFragment newInstance(ArrayList<UserModel> participants) {
            ParticipantsFragment fragment = new ParticipantsFragment();
            Bundle args = new Bundle();
            args.putParcelable("PARTICIPANTS", Parcels.wrap(participants));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Read before super, whose first refresh fills the list.
            participants = Parcels.unwrap(getArguments().getParcelable("PARTICIPANTS"));
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onRefresh() {
            getAdapter().clear();
            for (UserModel participant : participants) {
                if (!MeModel.isMe(context(), participant)) {
                    getAdapter().add(participant);
                }
            }
            endRefresh();
        }
    }
}
