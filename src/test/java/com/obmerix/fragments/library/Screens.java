package com.obmerix.fragments.library;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmerix.R;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.models.LibraryModel;
import com.obmerix.views.LibraryCardView;

import java.time.Duration;
import java.util.function.Predicate;

import backend.AppDriver;
import lib.core.adapters.ArrayListAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the library cards and lists a person sees, and opening their profile from the main screen. */
final class Screens {

    private Screens() {
    }

    /** Taps "Me" on the main screen and waits out the profile's opening animation. */
    static Activity openProfile(AppDriver app) {
        app.current().findViewById(R.id.profileItem).performClick();
        Activity profile = app.settle();
        assertEquals(ProfileActivity.class, profile.getClass());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return profile;
    }

    /** Scrolls the list holding the library to its card and taps it. */
    static Activity openCard(AppDriver app, Activity screen, String title) {
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class, l -> position(l, title) >= 0);
        list.scrollToPosition(position(list, title));
        assertTrue(app.idleUntil(() -> card(screen, title) != null));
        card(screen, title).performClick();
        return app.settle();
    }

    static LibraryCardView card(Activity screen, String title) {
        return find(screen.getWindow().getDecorView(), LibraryCardView.class, card -> card.title.getText().toString().equals(title));
    }

    /** The position of the library in the list's adapter, or -1. */
    static int position(RecyclerView list, String name) {
        ArrayListAdapter adapter = (ArrayListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof LibraryModel && name.equals(((LibraryModel) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The first shown view of the type that passes the test, depth first. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && view.isShown() && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
