/*
 * Binds the six views that WebViewFragment declares from a view source into that fragment's
 * fields, and clears them again. inject looks up each id with findRequiredView, which fails with
 * the quoted field description when the view is missing. It casts to the field's type where that
 * type is narrower than View. reset nulls the same six fields.
 */
package com.obmerix.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.extras.ObservableWebView;

public class WebViewFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.obmerix.fragments.WebViewFragment target, Object source) {
    View view;
    // Each lookup reuses the local view variable, so every assignment must happen before the next
    // lookup overwrites it.
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = (ObservableWebView)view;
    view = finder.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.bottomBar = view;
    view = finder.findRequiredView(source, R.id.actionButtons, "field 'actionButtons'");
    target.actionButtons = view;
    view = finder.findRequiredView(source, R.id.darkenOverlay, "field 'darkenOverlay'");
    target.darkenOverlay = view;
    view = finder.findRequiredView(source, R.id.unsupportedDataTypeContainer, "field 'unsupportedDataTypeContainer'");
    target.unsupportedDataTypeContainer = (ViewGroup)view;
    view = finder.findRequiredView(source, R.id.openInBrowser, "field 'openInBrowser'");
    target.openInBrowser = view;
  }

  /**
   * Nulls exactly the fields that inject assigned, and no others.
   */
  public static void reset(com.obmerix.fragments.WebViewFragment target) {
    target.webView = null;
    target.bottomBar = null;
    target.actionButtons = null;
    target.darkenOverlay = null;
    target.unsupportedDataTypeContainer = null;
    target.openInBrowser = null;
  }
}
