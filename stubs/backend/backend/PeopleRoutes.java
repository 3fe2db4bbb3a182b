package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import backend.StubHttpServer.Response;

/**
 * People: profiles and the library lists on them, editing one's own name and biography,
 * connections and connection requests (ContentState), the search of users and the texts for
 * inviting people to the app.
 */
final class PeopleRoutes {

    private PeopleRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();
        final ContentState content = state.content();

        // ProfileModel of the user named in the path (Uri.encode'd), as the signed-in user sees it.
        backend.route("GET", "/m/1/user/{}/profile", request -> {
            StubState.User viewer = backend.sessionUser(request);
            if (viewer == null) {
                return Response.error(403, "not_authenticated");
            }
            StubState.User user = userNamed(state, request.pathParams.get(0));
            if (user == null) {
                return Response.error(404, "user_not_found");
            }
            List<ContentState.Library> own = content.ownLibraries(user.id, viewer.id);
            int keeps = 0;
            Set<String> followers = new HashSet<>();
            for (ContentState.Library library : own) {
                keeps += content.keepsIn(library.id).size();
                followers.addAll(library.membersWith(ContentState.READ_ONLY));
            }
            JsonObject json = ContentState.userJson(user);
            json.addProperty("biography", content.biography(user.id));
            json.addProperty("isFriend", content.connectionsOf(viewer.id).contains(user.id));
            json.addProperty("friendRequestSentAt", content.requestTime(viewer.id, user.id));
            json.addProperty("friendRequestReceivedAt", content.requestTime(user.id, viewer.id));
            json.addProperty("numConnections", content.connectionsOf(user.id).size());
            json.addProperty("numLibraries", own.size());
            json.addProperty("numFollowers", followers.size());
            json.addProperty("numKeeps", keeps);
            return Response.json(200, json);
        });

        // ?page=&size=&filter=all|own|following|invited -> {"own","following","invited"}: that page
        // of each list the filter names, the others empty. Invitations are shown to oneself only.
        backend.route("GET", "/m/1/user/{}/libraries", request -> {
            StubState.User viewer = backend.sessionUser(request);
            if (viewer == null) {
                return Response.error(403, "not_authenticated");
            }
            StubState.User user = userNamed(state, request.pathParams.get(0));
            if (user == null) {
                return Response.error(404, "user_not_found");
            }
            int page = Integer.parseInt(request.queryParam("page"));
            int size = Integer.parseInt(request.queryParam("size"));
            String filter = request.queryParam("filter");
            JsonObject json = new JsonObject();
            json.add("own", page(content, filter, "own", content.ownLibraries(user.id, viewer.id), page, size, viewer.id));
            json.add("following", page(content, filter, "following", content.followedLibraries(user.id, viewer.id), page, size, viewer.id));
            json.add("invited", new JsonArray());
            return Response.json(200, json);
        });

        // {"firstName","lastName"}: a name needs a first name.
        backend.route("POST", "/m/1/user/me/name", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            String firstName = string(body, "firstName");
            if (firstName == null || firstName.trim().isEmpty()) {
                return Response.error(400, "invalid_name");
            }
            user.firstName = firstName.trim();
            String lastName = string(body, "lastName");
            user.lastName = lastName == null ? "" : lastName.trim();
            return Response.json(200, new JsonObject());
        });

        // {"biography"}: an empty one removes it.
        backend.route("POST", "/m/1/user/me/biography", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            content.setBiography(user.id, string(request.jsonBody(), "biography"));
            return Response.json(200, new JsonObject());
        });

        // [UserModel]: who asked the user to connect, oldest first.
        backend.route("GET", "/m/1/user/incomingFriendRequests", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            return Response.json(200, content.usersJson(content.requestsTo(user.id)));
        });

        // {}: accepts the other user's request if there is one, else asks them to connect.
        backend.route("POST", "/m/1/user/{}/friend", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            StubState.User other = state.userById(request.pathParams.get(0));
            if (other == null || other == user) {
                return Response.error(404, "user_not_found");
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", content.askOrAccept(user.id, other.id));
            return Response.json(200, json);
        });

        // {}: drops the other user's request to the user.
        backend.route("POST", "/m/1/user/{}/ignoreRequest", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", content.ignoreRequest(request.pathParams.get(0), user.id) ? "friend_request_ignored" : "no_request");
            return Response.json(200, json);
        });

        // {} -> {"removed":bool}: ends the connection on both sides.
        backend.route("POST", "/m/1/user/{}/unfriend", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.addProperty("removed", content.disconnect(user.id, request.pathParams.get(0)));
            return Response.json(200, json);
        });

        // SEARCH ?query=&pageNum=<1-based>&pageSize= -> [{"user":UserModel,"status":""|"friend"}]:
        // the others whose name or username contains every word of the query.
        backend.route("GET", "/m/1/search/users/page", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String[] words = request.queryParam("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<StubState.User> found = new ArrayList<>();
            for (StubState.User other : state.users()) {
                String text = (other.firstName + " " + other.lastName + " " + other.username).toLowerCase(Locale.ROOT);
                boolean matches = other != user;
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    found.add(other);
                }
            }
            int size = Integer.parseInt(request.queryParam("pageSize"));
            int from = Math.max(Integer.parseInt(request.queryParam("pageNum")) - 1, 0) * size;
            JsonArray hits = new JsonArray();
            for (StubState.User other : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                JsonObject hit = new JsonObject();
                hit.add("user", ContentState.userJson(other));
                hit.addProperty("status", content.connectionsOf(user.id).contains(other.id) ? "friend" : "");
                hits.add(hit);
            }
            return Response.json(200, hits);
        });

        // InviteInfoModel: the texts for inviting people to the app, with the user's own link.
        backend.route("GET", "/m/1/inviteInfo", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String link = com.obmerix.constants.Constants.Urls.HOME + "/i/" + user.id;
            String name = user.firstName == null ? user.username : user.firstName;
            JsonObject email = new JsonObject();
            email.addProperty("subject", name + " invites you to Shelfmark");
            email.addProperty("body", "Connect with " + name + " on Shelfmark to discover the things you should know: " + link);
            JsonObject fb = new JsonObject();
            fb.addProperty("name", "Come join " + name + " on Shelfmark");
            fb.addProperty("link", link);
            fb.addProperty("caption", "Shelfmark - The Social Network for Knowledge");
            fb.addProperty("description", "Connect with " + name + " on Shelfmark to discover the things you should know");
            fb.addProperty("image", com.obmerix.constants.Constants.Urls.HOME + "/assets/logo.png");
            JsonObject json = new JsonObject();
            json.addProperty("sms", "Come join " + name + " on Shelfmark: " + link);
            json.add("email", email);
            json.addProperty("twitter", "Discover the things you should know with " + name + " on Shelfmark: " + link);
            json.add("fb", fb);
            json.addProperty("facebook", "Come join " + name + " on Shelfmark: " + link);
            json.addProperty("link", link);
            return Response.json(200, json);
        });
    }

    /** The user with the (URL-encoded) username, or null. */
    private static StubState.User userNamed(StubState state, String encoded) throws Exception {
        String username = URLDecoder.decode(encoded, "UTF-8");
        for (StubState.User user : state.users()) {
            if (username.equals(user.username)) {
                return user;
            }
        }
        return null;
    }

    /** The page of the list when the filter asks for it ("all" asks for every list), else []. */
    private static JsonArray page(ContentState content, String filter, String list, List<ContentState.Library> libraries,
                                  int page, int size, String viewerId) {
        JsonArray json = new JsonArray();
        if ("all".equals(filter) || list.equals(filter)) {
            int from = Math.min(page * size, libraries.size());
            for (ContentState.Library library : libraries.subList(from, Math.min(from + size, libraries.size()))) {
                json.add(content.libraryJson(library, viewerId));
            }
        }
        return json;
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
