/*
 * Shows a dialog-style screen with one button whose label and target Intent come from the
 * arguments. Pressing the button pops the back stack and starts the Intent, showing an error bar
 * if that fails. The background and close button act as Back, while taps on the dialog body are
 * ignored.
 */
package com.obmerix.fragments.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiBaseFragment;

import timber.log.Timber;

public class InviteLinkDialogFragment extends KifiBaseFragment {

    @InjectView(R.id.goToBtn) TextView goToBtn;
    private Intent launchIntent;
    private String btnText;

    /**
     * Both values go into the arguments Bundle, which the fragment system restores after
     * recreation; onCreateView reads them back from there.
     */
    public static InviteLinkDialogFragment newInstance(String btnText, Intent launchIntent) {
        InviteLinkDialogFragment frag = new InviteLinkDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("LAUNCH_INTENT", launchIntent);
        args.putString("BTN_TEXT", btnText);
        frag.setArguments(args);
        return frag;
    }

    @OnClick(R.id.dialogBg)
    public void onClickedDialogBg() {
        // swallow it
    }

    @OnClick({R.id.bg, R.id.closeBtn})
    public void onClickedBack() {
        activity().onBackPressed();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_invite_link, container, false);
        ButterKnife.inject(this, v);

        // Arguments are read only while launchIntent is unset, which is true on every fresh
        // instance, including one recreated by the system.
        if (launchIntent == null) {
            Bundle args = getArguments();
            launchIntent = args.getParcelable("LAUNCH_INTENT");
            btnText =args.getString("BTN_TEXT");
        }

        goToBtn.setText(btnText);
        goToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops first, then launches; any exception, such as no installed app handling the
                // Intent, is logged and shown in an error bar instead of crashing.
                getFragmentManager().popBackStack();
                try {
                    activity().startActivity(launchIntent);
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to find an app to handle this action").show(activity());
                }
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
