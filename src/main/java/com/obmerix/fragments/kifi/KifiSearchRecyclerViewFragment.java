package com.obmerix.fragments.kifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;

import com.obmerix.R;

import lib.core.adapters.FilterableIdAdapter;

/**
 * KifiRecyclerViewFragment with a search box over the list. Every edit of the box goes to
 * afterTextChanged, which by default filters the list adapter; subclasses that search elsewhere
 * override it.
 */
public class KifiSearchRecyclerViewFragment extends KifiRecyclerViewFragment {

    @InjectView(R.id.searchBox)
    protected EditText mSearchBox;

    public KifiSearchRecyclerViewFragment() {
    }

    public EditText getSearchBox() {
        return mSearchBox;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent injects the views, so mSearchBox is set once this returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                KifiSearchRecyclerViewFragment.this.afterTextChanged(editable);
            }
        });

        return v;
    }

    /**
     * Default: filters the list by the box text. The adapter must be a FilterableIdAdapter; an
     * empty text clears the filter.
     */
    protected void afterTextChanged(Editable editable) {
        // The text is copied because the filter reads it later on its worker thread.
        ((FilterableIdAdapter) getAdapter()).getFilter().filter(editable.toString());
    }
}
