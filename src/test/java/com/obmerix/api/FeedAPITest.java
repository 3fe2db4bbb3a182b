/*
 * Checks what the server recommends and the calls that change it. setUp has one user publish a
 * library of six keeps, and each test then signs up another user whose requests see that content.
 * names and firstPage turn recommendations into their toString values so whole orders can be
 * compared. Paging passes a response's uctx and lctx into the next getTop call. Feedback, reports
 * and library calls go through KifiBackend's API objects, and each is awaited through content.
 */
package com.obmerix.api;

import com.obmerix.ContentFixture;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.RecommendedItemModel;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the server recommends, as the app asks for it: paging to the end of the private feed, the
 * public feed after it, feedback and reports, and the library calls the content comes from.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAPITest {

    private AppDriver app;
    private ContentFixture content;
    private LibraryModel reading;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        content.signUp("bob@example.org", "Bob");
        reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);
        // Articles 1 to 6 are kept in order, so Article 6 is the newest.
        for (int i = 1; i <= 6; i++) {
            content.keep(reading, "Article " + i, "http://news.example/a" + i);
        }
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static List<String> names(List<RecommendedItemModel> items) {
        List<String> names = new ArrayList<>();
        for (RecommendedItemModel item : items) {
            names.add(item.toString());
        }
        return names;
    }

    private List<String> firstPage() {
        return names(content.await(KifiBackend.Get().Feed().getTop(null, null)).recos);
    }

    @Test
    public void topPagesToAnEmptyPageAndThePublicFeedFollows() {
        content.signUp("ada@example.org", "Ada");
        FeedAPI feed = KifiBackend.Get().Feed();
        FeedAPI.TopRecosResponseModel first = content.await(feed.getTop(null, null));
        // The first page has five items, newest keeps first, with the library itself recommended
        // among them.
        assertEquals(Arrays.asList("Article 6", "Article 5", "Reading list", "Article 4", "Article 3"), names(first.recos));
        // Passing both contexts gets the next page: the two remaining articles. A third call then
        // returns an empty page.
        FeedAPI.TopRecosResponseModel second = content.await(feed.getTop(first.uctx, first.lctx));
        assertEquals(Arrays.asList("Article 2", "Article 1"), names(second.recos));
        assertTrue(content.await(feed.getTop(second.uctx, second.lctx)).recos.isEmpty());

        // The public feed is a separate call and here returns six items.
        assertEquals(6, content.await(feed.getPublic()).size());
    }

    @Test
    public void feedbackAndReportsChangeWhatIsRecommended() {
        content.signUp("cyd@example.org", "Cyd");
        content.keep(content.library("Cyd's picks", LibraryModel.Visibility.PUBLISHED), "Cyd's find", "http://finds.example/");
        content.signUp("ada@example.org", "Ada");
        List<RecommendedItemModel> recos = content.await(KifiBackend.Get().Feed().getTop(null, null)).recos;
        // Before any feedback, the third user's newer keep ranks first.
        assertEquals(Arrays.asList("Cyd's find", "Article 6", "Reading list", "Article 5", "Article 4"), names(recos));

        // More like Article 6: Bob's keeps now come before Cyd's newer one.
        content.await(KifiBackend.Get().Feed().keepFeedback(recos.get(1).getId()).vote(true).execute());
        assertEquals("Article 6", firstPage().get(0));
        // Down-voting Article 6, down-voting the reading library and flagging the other user's URL
        // leave none of the three on the next page, and the other user's library appears instead.
        content.await(KifiBackend.Get().Feed().keepFeedback(recos.get(1).getId()).vote(false).execute());
        content.await(KifiBackend.Get().Feed().libraryFeedback(reading.getId()).vote(false).execute());
        content.await(KifiBackend.Get().Utils().flagAsOffensive("http://finds.example/"));
        assertEquals(Arrays.asList("Article 5", "Article 4", "Cyd's picks", "Article 3", "Article 2"), firstPage());

        // What Ada keeps herself is not recommended to her.
        content.keep(content.library("Mine", LibraryModel.Visibility.PUBLISHED), "Article 5", "http://news.example/a5");
        assertEquals("Article 4", firstPage().get(0));
    }

    @Test
    public void libraryCallsRefuseWhatTheServerDoesNotAllow() {
        // The setup user already owns a library with this name, so creating another fails with a
        // message.
        Task<LibraryModel> twice = KifiBackend.Get().Libraries().createLibrary("Reading list", "", LibraryModel.Visibility.PUBLISHED, null);
        assertTrue(app.idleUntil(twice::isCompleted));
        assertEquals("You already have a library with that name.", ((KifiAPI.APIError) twice.getError()).getErrorMessage());
        LibraryModel secret = content.library("Diary", LibraryModel.Visibility.SECRET);

        content.signUp("ada@example.org", "Ada");
        // The library belongs to another user, so adding a keep to it is refused.
        Task<?> keep = KifiBackend.Get().Libraries().addKeep(reading.getId(), "Mine now", "http://mine.example/", new ArrayList<String>(), null);
        assertTrue(app.idleUntil(keep::isCompleted));
        assertEquals("You do not have permission to do this.", ((KifiAPI.APIError) keep.getError()).getErrorMessage());
        Task<LibraryModel> join = KifiBackend.Get().Libraries().follow(secret.getId());
        assertTrue(app.idleUntil(join::isCompleted));
        // This error is read as a plain exception message, which contains the server's code.
        assertTrue(join.getError().getMessage().contains("cant_join_nonpublished_library"));
    }
}
