/*
 * Decides whether each one-time tutorial may be shown and records when it has been, keeping one
 * boolean per key in tutorial storage under the enum constant's name. The seen-users check runs
 * once in the constructor, so a user listed there is blocked from every tutorial for this helper's
 * lifetime. Callers check canShow, display the tutorial, then call showed.
 */
package com.obmerix.helpers;

import android.content.Context;

import com.obmerix.models.MeModel;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.TutorialStorage;
import com.obmerix.views.tutorial.TutorialView;

import java.util.Set;

public class TutorialHelper {
	public static enum TutorialKey {
		RECS_SWIPE_TO_DISCOVER,
		RECS_TAP_TO_EXPLORE,
		LIBRARIES_FOLLOW,
		LIBRARIES_FOLLOWED,
		LIBRARIES_FOLLOWED_DONE,
		KEEP_IT,
		KEPT_IT,
		FRIENDS_INVITE,
		WEBVIEW_SHARE,
		NOTIFICATIONS,
		SEARCH
	}

	private static final boolean ON = true;

	private TutorialStorage storage;
	private boolean userHasSeenTutorials = false;

	public TutorialHelper(Context c) {
		storage = TutorialStorage.get(c);
		// users in this set have already seen the tutorials and are shown none of them
		Set<String> users = AppStorage.get(c).getSet(AppStorage.USERS_WHO_HAVE_SEEN_TUTORIAL);
		MeModel meModel = MeModel.Get(c);
		if (meModel != null) {
			// Stays false when there is no current user, so tutorials remain eligible.
			userHasSeenTutorials = users.contains(meModel.getId());
		}
	}

	public boolean canShow(TutorialKey key) {
		// never show a tutorial while another one is being displayed
		if (userHasSeenTutorials) return false;
		if (TutorialView.isShowingTutorial) return false;
		return !storage.getBoolean(key.name(), false);
	}

	public boolean hasShown(TutorialKey key) {
		return storage.getBoolean(key.name(), false);
	}

	public void showed(TutorialKey key) {
		storage.putBoolean(key.name(), true);
	}
}
