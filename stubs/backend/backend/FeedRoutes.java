/*
 * Serves the main-screen HTTP routes of a stub backend by registering one handler per method and
 * path on a StubBackend, with each handler reading from or writing to the shared StubState and its
 * ContentState. Most handlers first resolve the session user and answer 403 "not_authenticated"
 * without one. Version registration, store params and analytics events run without that check, and
 * events take the user id only when a session exists. The top-recommendations page is paged by
 * comma-joined lists of the keep and library ids already served, passed in uctx and lctx and
 * returned grown. Joining a library pushes the owner's new unread count to that owner's sockets
 * through pushUnreadCount.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * The main screen: the content the feed is made of (libraries, keeps, follows, as LibraryAPI
 * sends them), the feed of recommendations computed from it (ContentState) with the feedback on
 * it, and the calls the main screen makes at start-up (device, version, store params, networks,
 * friends, the unread count, analytics events).
 */
final class FeedRoutes {

    /** Keeps and libraries per page of /m/3/recos/top; the library goes after the second keep. */
    private static final int PAGE_KEEPS = 4;
    private static final int PAGE_LIBRARIES = 1;
    private static final int PUBLIC_FEED_SIZE = 10;

    private FeedRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();
        final ContentState content = state.content();

        //-------------------------------------------------------------------
        // Libraries and keeps
        //-------------------------------------------------------------------

        // {"libraries":[the user's own and member libraries],"invited":[]}.
        backend.route("GET", "/m/1/libraries", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray libraries = new JsonArray();
            for (ContentState.Library library : content.librariesOf(user.id)) {
                libraries.add(content.libraryJson(library, user.id));
            }
            JsonObject json = new JsonObject();
            json.add("libraries", libraries);
            json.add("invited", new JsonArray());
            return Response.json(200, json);
        });

        // {"name","description","visibility","color"} -> the new LibraryModel.
        backend.route("POST", "/m/1/libraries/add", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            String name = string(body, "name");
            String visibility = string(body, "visibility");
            if (name == null || name.trim().isEmpty() || name.contains("/")) {
                return Response.error(400, "invalid_name");
            }
            if (content.hasLibraryNamed(user.id, name.trim())) {
                return Response.error(400, "library_name_exists");
            }
            ContentState.Library library = content.createLibrary(user.id, name.trim(), string(body, "description"),
                    "secret".equals(visibility) ? "secret" : "published", string(body, "color"));
            return Response.json(200, content.libraryJson(library, user.id));
        });

        // {"title","url","hashtags","imageUrl","note","fPost","tweet"} -> {"keep":KeepModel}.
        // Owners and collaborators may keep into a library.
        backend.route("POST", "/m/1/libraries/{}/keeps", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            ContentState.Library library = content.library(request.pathParams.get(0));
            if (library == null) {
                return Response.error(404, "library_not_found");
            }
            String access = library.members.get(user.id);
            if (!ContentState.OWNER.equals(access) && !ContentState.READ_WRITE.equals(access)) {
                return Response.error(403, "permission_denied");
            }
            JsonObject body = request.jsonBody();
            String url = string(body, "url");
            if (url == null || !url.matches("(?i)https?://[^/\\s]+\\S*")) {
                return Response.error(400, "invalid_url");
            }
            List<String> tags = new ArrayList<>();
            if (body.has("hashtags") && body.get("hashtags").isJsonArray()) {
                for (JsonElement tag : body.getAsJsonArray("hashtags")) {
                    tags.add(tag.getAsString());
                }
            }
            ContentState.Keep keep = content.keep(user.id, library.id, url, string(body, "title"),
                    string(body, "note"), string(body, "imageUrl"), tags);
            JsonObject json = new JsonObject();
            json.add("keep", content.keepJson(keep, user.id));
            return Response.json(200, json);
        });

        // Raw body {} -> the LibraryModel. The owner hears of it (the unread count on the socket).
        backend.route("POST", "/m/1/libraries/{}/join", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            ContentState.Library library = content.library(request.pathParams.get(0));
            if (library == null) {
                return Response.error(404, "library_not_found");
            }
            if (!"user_created".equals(library.kind)) {
                return Response.error(400, "cant_join_system_generated_library");
            }
            if ("secret".equals(library.visibility) && !library.members.containsKey(user.id)
                    && !content.invitedTo(user.id).contains(library)) {
                return Response.error(403, "cant_join_nonpublished_library");
            }
            if (content.follow(user.id, library)) {
                pushUnreadCount(backend, library.ownerId);
            }
            return Response.json(200, content.libraryJson(library, user.id));
        });

        //-------------------------------------------------------------------
        // The feed and the feedback on it
        //-------------------------------------------------------------------

        // {"recos":[...],"uctx","lctx"}: the next page of keeps and libraries recommended to the
        // user. uctx and lctx list the keep and library ids served so far (absent: from the top);
        // an empty recos ends the private feed.
        backend.route("GET", "/m/3/recos/top", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            Set<String> servedKeeps = ids(request.queryParam("uctx"));
            Set<String> servedLibraries = ids(request.queryParam("lctx"));
            List<JsonObject> keeps = new ArrayList<>();
            for (List<ContentState.Keep> page : content.recommendedKeeps(user.id)) {
                if (keeps.size() < PAGE_KEEPS && servedKeeps.add(page.get(0).id)) {
                    keeps.add(keepReco(content, page.get(0), user.id));
                }
            }
            List<JsonObject> libraries = new ArrayList<>();
            for (ContentState.Library library : content.recommendedLibraries(user.id)) {
                if (libraries.size() < PAGE_LIBRARIES && servedLibraries.add(library.id)) {
                    libraries.add(libraryReco(content, library, user.id));
                }
            }
            JsonArray recos = new JsonArray();
            for (JsonObject keep : keeps) {
                recos.add(keep);
                if (recos.size() == 2) {
                    libraries.forEach(recos::add);
                }
            }
            if (keeps.size() < 2) {
                libraries.forEach(recos::add);
            }
            JsonObject json = new JsonObject();
            json.add("recos", recos);
            json.addProperty("uctx", String.join(",", servedKeeps));
            json.addProperty("lctx", String.join(",", servedLibraries));
            return Response.json(200, json);
        });

        // A JSON array of the pages most kept in published libraries (the same for every call).
        backend.route("GET", "/m/1/recos/public", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray recos = new JsonArray();
            for (List<ContentState.Keep> page : content.popularKeeps(user.id)) {
                if (recos.size() < PUBLIC_FEED_SIZE) {
                    recos.add(keepReco(content, page.get(0), user.id));
                }
            }
            return Response.json(200, recos);
        });

        // ?id=<keep id> {"clicked","trashed","vote","comment","kept"}.
        backend.route("POST", "/m/1/recos/feedback", request -> feedback(backend, request, "kept"));
        // ?id=<library id> {"clicked","trashed","vote","comment","followed"}.
        backend.route("POST", "/m/1/libraries/recos/feedback", request -> feedback(backend, request, "followed"));

        // {"reason":"offensive","url"}: the reporter is not shown the page (or library) again.
        backend.route("POST", "/m/1/content/flagUrl", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String url = string(request.jsonBody(), "url");
            if (url == null) {
                return Response.error(400, "bad_form");
            }
            content.report(user.id, url);
            return Response.json(200, new JsonObject());
        });

        // ?offset=&limit= -> {"users":[UserModel + "mutualFriends":[UserModel]]}.
        backend.route("GET", "/m/1/user/friends/recommended", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            int offset = Integer.parseInt(request.queryParam("offset"));
            int limit = Integer.parseInt(request.queryParam("limit"));
            List<StubState.User> recommended = content.recommendedUsers(user.id);
            JsonArray users = new JsonArray();
            for (StubState.User other : recommended.subList(Math.min(offset, recommended.size()), Math.min(offset + limit, recommended.size()))) {
                JsonObject json = ContentState.userJson(other);
                Set<String> mutual = content.connectionsOf(user.id);
                mutual.retainAll(content.connectionsOf(other.id));
                json.add("mutualFriends", content.usersJson(mutual));
                users.add(json);
            }
            JsonObject json = new JsonObject();
            json.add("users", users);
            return Response.json(200, json);
        });

        //-------------------------------------------------------------------
        // Start-up of the main screen
        //-------------------------------------------------------------------

        // ELIZA {"token","dev","signature"}: registers the device for push.
        backend.route("POST", "/m/1/eliza/devices/android", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            state.registerDevice(new StubState.Device(user.id, string(body, "token"),
                    body.has("dev") && body.get("dev").getAsBoolean(), string(body, "signature")));
            return Response.json(200, new JsonObject());
        });

        // {"version","installation"} -> {"newInstallation","installation"}.
        backend.route("POST", "/m/1/android/version/register", request -> {
            JsonObject body = request.jsonBody();
            String installation = string(body, "installation");
            String id = state.registerVersion(installation, string(body, "version"));
            JsonObject json = new JsonObject();
            json.addProperty("newInstallation", !id.equals(installation));
            json.addProperty("installation", id);
            return Response.json(200, json);
        });

        // ?<install referrer or attribution data, verbatim>, empty body.
        backend.route("POST", "/m/1/android/store/params", request -> {
            state.addStoreParams(request.query);
            return Response.json(200, new JsonObject());
        });

        // [NetworkModel]: the site's own profile, "fortytwo".
        backend.route("GET", "/m/1/user/networks", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject network = new JsonObject();
            network.addProperty("network", "fortytwo");
            network.addProperty("profileUrl", com.obmerix.constants.Constants.Urls.HOME + "/" + user.username);
            JsonArray networks = new JsonArray();
            networks.add(network);
            return Response.json(200, networks);
        });

        // {"friends":[UserModel]}: the user's connections.
        backend.route("GET", "/m/1/user/friendsDetails", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.add("friends", content.usersJson(content.connectionsOf(user.id)));
            return Response.json(200, json);
        });

        // ELIZA: the bare number of unread notifications.
        backend.route("GET", "/m/1/eliza/messages/unreadNotificationsCount", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            return Response.json(200, new JsonPrimitive(content.unreadNotificationCount(user.id)));
        });

        // [{"event","properties"}...] as raw bytes; visitors' events come without a session.
        backend.route("POST", "/m/1/events", request -> {
            StubState.User user = backend.sessionUser(request);
            for (JsonElement element : JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject();
                if (user != null) {
                    event.addProperty("userId", user.id);
                }
                state.addEvent(event);
            }
            return Response.json(200, new JsonObject());
        });
    }

    /** Sends ["unread_notifications_count", n] to the user's open sockets. */
    static void pushUnreadCount(StubBackend backend, String userId) {
        JsonArray frame = new JsonArray();
        frame.add("unread_notifications_count");
        frame.add(backend.state().content().unreadNotificationCount(userId));
        backend.push(userId, frame);
    }

    private static Response feedback(StubBackend backend, Request request, String actedName) {
        StubState.User user = backend.sessionUser(request);
        if (user == null) {
            return Response.error(403, "not_authenticated");
        }
        String id = request.queryParam("id");
        ContentState content = backend.state().content();
        if (id == null || (content.keep(id) == null && content.library(id) == null)) {
            return Response.error(404, "not_found");
        }
        JsonObject body = request.jsonBody();
        ContentState.Feedback feedback = content.feedback(user.id, id);
        feedback.clicked = bool(body, "clicked");
        feedback.trashed = bool(body, "trashed");
        feedback.vote = bool(body, "vote");
        feedback.comment = string(body, "comment");
        feedback.acted = bool(body, actedName);
        return Response.json(200, new JsonObject());
    }

    /** RecommendedKeepModel: {"kind":"keep","itemInfo":KeepModel}. */
    private static JsonObject keepReco(ContentState content, ContentState.Keep keep, String userId) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "keep");
        json.add("itemInfo", content.keepJson(keep, userId));
        return json;
    }

    /** RecommendedLibraryModel: {"kind":"library","itemInfo":LibraryModel}. */
    private static JsonObject libraryReco(ContentState content, ContentState.Library library, String userId) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "library");
        json.add("itemInfo", content.libraryJson(library, userId));
        return json;
    }

    private static Set<String> ids(String context) {
        return context == null || context.isEmpty() ? new LinkedHashSet<String>() : new LinkedHashSet<>(Arrays.asList(context.split(",")));
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Boolean bool(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsBoolean();
    }
}
