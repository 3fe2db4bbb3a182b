package com.obmerix.fragments.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.events.LibraryEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiBaseFragment;

/**
 * Overlay over the create-library form for choosing the library image by its URL. The choice is
 * posted as LibraryEvents.LibraryImageChosen, and the overlay then pops itself off the back
 * stack. Back closes it without a choice.
 */
public class LibraryImageSearchFragment extends KifiBaseFragment {

    private EditText imageUrl;

    public static LibraryImageSearchFragment newInstance() {
        LibraryImageSearchFragment fragment = new LibraryImageSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LibraryImageSearchFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library_image_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        imageUrl = (EditText) view.findViewById(R.id.imageUrl);
        view.findViewById(R.id.chooseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedChoose();
            }
        });

        return view;
    }

    /**
     * An empty field chooses nothing and leaves the overlay open.
     */
    private void onClickedChoose() {
        String url = imageUrl.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Utils.hideKeyboard(imageUrl);
        Utils.Bus().post(new LibraryEvents.LibraryImageChosen(url));
        // Added with addToBackStack by CreateLibraryFragment, so popping removes it.
        getFragmentManager().popBackStack();
    }
}
