/*
 * Displays one library as a card. newInstance stores the library as a Parcels-wrapped argument,
 * and onCreateView inflates the preview layout, binds the card view through ButterKnife and fills
 * it from that argument.
 */
package com.obmerix.fragments.library;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.LibraryModel;
import com.obmerix.views.LibraryCardView;

import org.parceler.Parcels;

public class LibraryCardPreviewFragment extends KifiBaseFragment {

    @InjectView(R.id.libraryCard)
    LibraryCardView libraryCard;

    public static LibraryCardPreviewFragment newInstance(LibraryModel library) {
        LibraryCardPreviewFragment fragment = new LibraryCardPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("LIBRARY", Parcels.wrap(library));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_card_preview, container, false);
        // Binding must happen before libraryCard is used below, or the field would still be null.
        ButterKnife.inject(this, view);

        // Only the arguments are read, never saved state, so the card always shows the library
        // passed to newInstance.
        LibraryModel library = Parcels.unwrap(getArguments().getParcelable("LIBRARY"));
        libraryCard.update(library, true);
        return view;
    }
}
