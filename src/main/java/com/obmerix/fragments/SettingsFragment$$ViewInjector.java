/*
 * Binds the settings screen's widgets to SettingsFragment's fields and clears them again. inject
 * looks up each id in the source through the ButterKnife Finder, casts the found view to the
 * field's type and assigns it. reset nulls the same ten fields so the fragment stops holding
 * views.
 */
package com.obmerix.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.obmerix.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SettingsFragment target, Object source) {
    View view;
    // The description string lets a missing id be reported by field name, and a view whose type
    // does not match its field fails at the cast.
    view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
    target.contact = (TextView) view;
    view = finder.findRequiredView(source, R.id.reportIssue, "field 'reportIssue'");
    target.reportIssue = (TextView) view;
    view = finder.findRequiredView(source, R.id.terms, "field 'terms'");
    target.terms = (TextView) view;
    view = finder.findRequiredView(source, R.id.privacy, "field 'privacy'");
    target.privacy = (TextView) view;
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = (TextView) view;
    // The rate id fills the field rateUs; rateUs, personas and admin are typed as plain View, so
    // they need no cast.
    view = finder.findRequiredView(source, R.id.rate, "field 'rateUs'");
    target.rateUs = view;
    view = finder.findRequiredView(source, R.id.pushNotificationsToggle, "field 'pushToggle'");
    target.pushToggle = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.personas, "field 'personas'");
    target.personas = view;
    view = finder.findRequiredView(source, R.id.admin, "field 'admin'");
    target.admin = view;
    view = finder.findRequiredView(source, R.id.androidExperimentsToggle, "field 'androidExperimentsToggle'");
    target.androidExperimentsToggle = (ToggleButton) view;
  }

  /**
   * Must mirror inject: each field assigned there is set to null here.
   */
  public static void reset(SettingsFragment target) {
    target.contact = null;
    target.reportIssue = null;
    target.terms = null;
    target.privacy = null;
    target.version = null;
    target.rateUs = null;
    target.pushToggle = null;
    target.personas = null;
    target.admin = null;
    target.androidExperimentsToggle = null;
  }
}
