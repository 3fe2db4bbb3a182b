/*
 * Shows the settings screen. It inflates the layout and binds widgets through ButterKnife, then
 * wires each row to an analytics event plus an action: an email chooser, a browser page, the
 * market listing or the interests screen. Two toggles persist their state in UserStorage. The
 * admin section and its experiments toggle are shown only when the current MeModel has the admin
 * experiment.
 */
package com.obmerix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.activities.WhoAreYouActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.MeModel;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.IntentUtils;

public class SettingsFragment extends KifiBaseFragment {
	@InjectView(R.id.contact)
	TextView contact;

	@InjectView(R.id.reportIssue)
	TextView reportIssue;

	@InjectView(R.id.terms)
	TextView terms;

	@InjectView(R.id.privacy)
	TextView privacy;

	@InjectView(R.id.version)
	TextView version;

	@InjectView(R.id.rate)
	View rateUs;

	@InjectView(R.id.pushNotificationsToggle)
	ToggleButton pushToggle;

	@InjectView(R.id.personas)
	View personas;

	@InjectView(R.id.admin)
	View admin;

	@InjectView(R.id.androidExperimentsToggle)
	ToggleButton androidExperimentsToggle;

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Uses the activity's inflater rather than the one passed in; attachToRoot is false so the
		// fragment manager adds the view itself.
		final View rootView = activity().getLayoutInflater().inflate(R.layout.fragment_settings, container, false);
		// Must run before the listeners below, since it fills every field they use.
		ButterKnife.inject(this, rootView);

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedContactUs").send();
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null));
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});

		terms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedTerms").send();
				openInBrowser("http://company.example/terms");
			}
		});

		privacy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedPrivacy").send();
				openInBrowser("http://company.example/privacy");
			}
		});

		rateUs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedRateUs").send();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.obmerix"));
				// startActivity throws when no app handles the market URI; the error bar is shown
				// instead of letting the click crash.
				try {
					startActivity(i);
				} catch (Exception e) {
					AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
							.icon(R.drawable.ic_toast_error_default)
							.message("Not able to launch market")
							.show(activity());
				}
			}
		});

		personas.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedUpdateInterests").send();
				WhoAreYouActivity.Start(activity());
			}
		});

		reportIssue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.Get().userClickedPage("settings", "clickedReportIssue").send();
				IntentUtils.sendIssueReportEmail(activity());
			}
		});

		// Push defaults to on: if the key is absent, true is written back so later reads find a
		// stored value.
		final UserStorage userStorage = UserStorage.get(activity());
		boolean on = true;
		if (userStorage.has("com.obmerix.PUSH_NOTIFICATIONS_ON")) {
			on = userStorage.getBoolean("com.obmerix.PUSH_NOTIFICATIONS_ON");
		} else {
			userStorage.putBoolean("com.obmerix.PUSH_NOTIFICATIONS_ON", on);
		}
		// The stored state is set before the listener is attached, so restoring it writes nothing
		// back.
		pushToggle.setChecked(on);
		pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				userStorage.putBoolean("com.obmerix.PUSH_NOTIFICATIONS_ON", isChecked);
			}
		});

		MeModel me = MeModel.Get(activity());
		// A null MeModel hides the admin section, the same as a user without the admin experiment.
		if (me != null && me.hasExperiment("admin")) {
			admin.setVisibility(View.VISIBLE);
			// Unlike the push key, this one is read with a default of true and stored only once
			// the toggle changes.
			boolean androidExperimentsOn = UserStorage.get(activity()).getBoolean("ANDROID_EXPERIMENTS_ON", true);
			androidExperimentsToggle.setChecked(androidExperimentsOn);
			androidExperimentsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					userStorage.putBoolean("ANDROID_EXPERIMENTS_ON", isChecked);
				}
			});
		} else {
			admin.setVisibility(View.GONE);
		}

		// The layout's version text serves as a format string, filled with the version name and
		// the number 150.
		version.setText(String.format(version.getText().toString(), "2.3.0", Integer.valueOf(150)));

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        Tracker.Get().userViewedPage("settings").send();
	}

	/**
	 * Opens the url through the activity with an ACTION_VIEW intent; the terms and privacy rows
	 * use it.
	 */
	private void openInBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		Intent gSearchIntent = new Intent(Intent.ACTION_VIEW, uri);
		activity().startActivity(gSearchIntent);
	}
}
