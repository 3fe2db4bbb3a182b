/*
 * Base fragment that keeps the host activity handed to onAttach and forwards toolbar, subtitle,
 * menu, action and edit-text requests to it only when the host is a KifiActionBarActivity;
 * otherwise those calls do nothing or return null. It registers itself on three event buses from
 * Utils in onResume and unregisters in onPause, so subscriber methods in subclasses receive events
 * only while the fragment is resumed. onCreateView inflates whatever layout getLayoutId names,
 * which subclasses supply.
 */
package com.obmerix.fragments.kifi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.Utils;
import com.squareup.otto.Bus;

import java.util.concurrent.atomic.AtomicBoolean;

public class KifiBaseFragment extends Fragment {

    /**
     * Becomes true once onActivityCreated has run; nothing shown here resets it.
     */
    AtomicBoolean _activityCreated = new AtomicBoolean(false);
    /**
     * Null until onAttach runs, so every helper that calls activity() needs the fragment to be
     * attached first.
     */
    private Activity _activity;

    public KifiBaseFragment() {
        // The instance survives configuration changes, so onAttach runs again with the new
        // activity and replaces the stored reference.
        setRetainInstance(true);
    }

    protected FragmentActivity activity() {
        return (FragmentActivity)_activity;
    }

    protected Context context() {
        // The application context outlives the activity, so it can be held by longer-lived
        // objects.
        return activity().getApplicationContext();
    }

    protected LayoutInflater inflater() {
        return activity().getLayoutInflater();
    }

    /**
     * Null when the host is not a KifiActionBarActivity, so callers must check the result.
     */
    public KifiActionBarActivity.AB getToolBar() {
        if (activity() instanceof KifiActionBarActivity) {
            return ((KifiActionBarActivity)activity()).getToolBar();
        }

        return null;
    }

    public void setActionBarAction(CharSequence title, View.OnClickListener listener) {
        if (activity() instanceof KifiActionBarActivity) {
            ((KifiActionBarActivity)activity()).setActionBarAction(title, listener);
        }
    }

    public void setMenuOptions(int menu, PopupMenu.OnMenuItemClickListener listener) {
        if (activity() instanceof KifiActionBarActivity) {
            ((KifiActionBarActivity)activity()).setMenuOptions(menu, listener);
        }
    }

    public void setEditTexts(EditText ... editTexts) {
        if (activity() instanceof KifiActionBarActivity) {
            ((KifiActionBarActivity)activity()).setEditTexts(editTexts);
        }
    }

    public void setTitle(CharSequence title) {
        // Unlike the subtitle, the title goes to any activity type.
        activity().setTitle(title);
    }

    public void setSubtitle(CharSequence title) {

        if (activity() instanceof KifiActionBarActivity) {
            ((KifiActionBarActivity)activity()).setSubtitle(title);
        }
    }

    @Nullable
    public Menu getMenu() {

        if (activity() instanceof KifiActionBarActivity) {
            return ((KifiActionBarActivity)activity()).getMenu();
        }

        return null;
    }

    protected Bus bus() {
        return Utils.Bus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The matching unregister calls in onPause keep each bus's registrations balanced across
        // resume and pause cycles.
        Utils.Bus().register(this);
        Utils.webSocketBus().register(this);
        Utils.unbufferedBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Utils.Bus().unregister(this);
        Utils.unbufferedBus().unregister(this);
        Utils.webSocketBus().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _activityCreated.set(true);
    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The passed inflater is ignored in favour of the activity's, and attachToRoot is false
        // because the fragment manager adds the view itself; the base getLayoutId of 0 is not a
        // usable layout, so subclasses must override it.
        return activity().getLayoutInflater().inflate(getLayoutId(), container, false);
    }

    public boolean onBackPressed() {
        // False means this fragment did not consume the back press; subclasses return true when
        // they handle it.
        return false;
    }

    protected boolean isValid() {
        // Checks the fragment is added, has a host and still has its view, so late callbacks can
        // bail out before touching views.
        return isAdded() && activity() != null && getView() != null;
    }
}
