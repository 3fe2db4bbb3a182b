package com.obmerix.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.R;
import com.obmerix.events.UserEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.MeModel;
import com.obmerix.models.ProfileModel;
import com.obmerix.network.KifiBackend;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Edits the signed-in user's name and biography. SAVE in the action bar sends both to the server
 * and closes the screen; the profile screen reloads them when it resumes.
 */
public class EditProfileFragment extends KifiBaseFragment {

    private EditText firstName;
    private EditText lastName;
    private EditText biography;

    /**
     * The "PROFILE" key must match the read in onCreateView.
     */
    public static EditProfileFragment newInstance(ProfileModel profile) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("PROFILE", Parcels.wrap(profile));
        fragment.setArguments(args);
        return fragment;
    }

    public EditProfileFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle("Edit Profile");

        firstName = (EditText) view.findViewById(R.id.firstName);
        lastName = (EditText) view.findViewById(R.id.lastName);
        biography = (EditText) view.findViewById(R.id.biography);

        // The host passes null when the profile had not loaded yet; the fields then start empty.
        ProfileModel profile = Parcels.unwrap(getArguments().getParcelable("PROFILE"));
        if (profile == null) {
            profile = new ProfileModel();
        }

        // After recreation the EditTexts restore the typed text themselves.
        if (savedInstanceState == null) {
            firstName.setText(profile.firstName);
            lastName.setText(profile.lastName);
            biography.setText(profile.biography);
        }

        setEditTexts(firstName, lastName, biography);

        setActionBarAction("SAVE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setEditTexts();
    }

    /**
     * Sends the name and the biography together; the screen closes once both have succeeded.
     */
    private void save() {
        Utils.hideKeyboard(firstName);

        final String first = firstName.getText().toString().trim();
        final String last = lastName.getText().toString().trim();
        final String bio = biography.getText().toString().trim();

        ArrayList<Task<?>> tasks = new ArrayList<Task<?>>();
        tasks.add(KifiBackend.Get().Profile().updateName(first, last));
        tasks.add(KifiBackend.Get().Profile().updateBiography(bio));

        Task.whenAll(tasks).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (!isValid()) {
                    return null;
                }

                if (task.getError() != null) {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                            .message("Could not save your profile, please try again.")
                            .show(activity());
                    return null;
                }

                // The stored signed-in user carries the name too; listeners of UpdateMe redraw
                // the owner names they show.
                MeModel me = MeModel.Get(context());
                if (me != null) {
                    me.firstName = first;
                    me.lastName = last;
                    MeModel.Update(context(), me);
                    Utils.Bus().post(new UserEvents.UpdateMe(me));
                }

                activity().onBackPressed();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
