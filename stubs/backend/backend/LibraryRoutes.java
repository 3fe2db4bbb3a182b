package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * One library as LibraryFragment shows it (its keeps page by page), leaving it, invitations to it,
 * its members, changing and deleting it. Computed from ContentState; errors are {"error":code}
 * with LibraryAPI's codes. Following is FeedRoutes' join; a profile's lists are PeopleRoutes'.
 */
final class LibraryRoutes {

    /** Keeps sent with the library itself; LibraryFragment asks for the next ones by offset. */
    private static final int FIRST_PAGE_KEEPS = 20;

    private LibraryRoutes() {
    }

    /** A handler for /m/1/libraries/{id}/...: the signed-in user and a library they may see. */
    private interface LibraryHandler {
        Response handle(Request request, StubState.User user, ContentState.Library library) throws Exception;
    }

    static void register(final StubBackend backend) {
        final ContentState content = backend.state().content();

        // {"library":LibraryModel with its newest keeps,"membership":the viewer's access}, by id or
        // by the owner's username and the slug (as notifications and links name a library).
        LibraryHandler withKeeps = (request, user, library) -> {
            JsonObject json = content.libraryJson(library, user.id);
            json.add("keeps", keepsJson(content, library, user.id, 0, FIRST_PAGE_KEEPS));
            JsonObject pair = new JsonObject();
            pair.add("library", json);
            pair.add("membership", json.get("access"));
            return Response.json(200, pair);
        };
        libraryRoute(backend, "GET", "/m/1/libraries/{}", withKeeps);
        libraryRoute(backend, "GET", "/m/1/users/{}/libraries/{}", withKeeps);

        // ?count=&offset= -> {"keeps":[KeepModel]}, newest first.
        libraryRoute(backend, "GET", "/m/1/libraries/{}/keeps", (request, user, library) -> {
            JsonObject json = new JsonObject();
            json.add("keeps", keepsJson(content, library, user.id,
                    Integer.parseInt(request.queryParam("offset")), Integer.parseInt(request.queryParam("count"))));
            return Response.json(200, json);
        });

        // {} -> {"success":true}; the owner cannot leave.
        libraryRoute(backend, "POST", "/m/1/libraries/{}/leave", (request, user, library) -> {
            if (library.ownerId.equals(user.id)) {
                return Response.error(400, "cannot_leave_own_library");
            }
            library.members.remove(user.id);
            return success();
        });

        // {} -> {"success":true}: the user's invitations to the library are dropped.
        libraryRoute(backend, "POST", "/m/1/libraries/{}/decline", (request, user, library) -> {
            content.dropInvitations(user.id, library);
            return success();
        });

        // {"invites":[{"id","type":"user"|"email","access"}],"message"} -> [{"id","type"}] for each
        // invitation recorded (members are not invited).
        libraryRoute(backend, "POST", "/m/1/libraries/{}/invite", (request, user, library) -> {
            if (!"user_created".equals(library.kind)) {
                return Response.error(400, "cant_invite_to_system_generated_library");
            }
            if ("secret".equals(library.visibility) && !library.ownerId.equals(user.id)
                    && !ContentState.READ_WRITE.equals(library.members.get(user.id))) {
                return Response.error(403, "permission_denied");
            }
            JsonArray sent = new JsonArray();
            for (JsonElement element : request.jsonBody().getAsJsonArray("invites")) {
                JsonObject invite = element.getAsJsonObject();
                String id = string(invite, "id");
                boolean byEmail = "email".equals(string(invite, "type"));
                StubState.User invitee = byEmail ? backend.state().userByEmail(id) : backend.state().userById(id);
                if (id == null || (!byEmail && invitee == null) || (invitee != null && library.members.containsKey(invitee.id))) {
                    continue;
                }
                content.invite(library, user.id, invitee == null ? null : invitee.id, byEmail ? id : null);
                if (invitee != null) {
                    FeedRoutes.pushUnreadCount(backend, invitee.id);
                }
                sent.add(invite);
            }
            return Response.json(200, sent);
        });

        // ?offset=&limit= -> {"members":[UserModel + "membership"]}: everyone but the owner, in
        // the order they joined.
        libraryRoute(backend, "GET", "/m/1/libraries/{}/members", (request, user, library) -> {
            List<String> ids = new ArrayList<>(library.members.keySet());
            ids.remove(library.ownerId);
            JsonArray members = new JsonArray();
            for (String id : page(ids, Integer.parseInt(request.queryParam("offset")), Integer.parseInt(request.queryParam("limit")))) {
                JsonObject member = ContentState.userJson(backend.state().userById(id));
                member.addProperty("membership", library.members.get(id));
                members.add(member);
            }
            JsonObject json = new JsonObject();
            json.add("members", members);
            return Response.json(200, json);
        });

        // {"newName","newDescription","newVisibility","newColor"} -> the LibraryModel. Owners only.
        libraryRoute(backend, "POST", "/m/1/libraries/{}/modify", (request, user, library) -> {
            if (!library.ownerId.equals(user.id) || !"user_created".equals(library.kind)) {
                return Response.error(403, "permission_denied");
            }
            JsonObject body = request.jsonBody();
            String name = string(body, "newName");
            if (name == null || name.trim().isEmpty() || name.contains("/")) {
                return Response.error(400, "invalid_name");
            }
            if (content.nameTaken(user.id, name.trim(), library.id)) {
                return Response.error(400, "library_name_exists");
            }
            library.name = name.trim();
            library.description = string(body, "newDescription");
            if (string(body, "newVisibility") != null) {
                library.visibility = string(body, "newVisibility");
            }
            if (string(body, "newColor") != null) {
                library.color = string(body, "newColor");
            }
            return Response.json(200, content.libraryJson(library, user.id));
        });

        // {} -> {}: the owner deletes a library they made; the system libraries stay.
        libraryRoute(backend, "POST", "/m/1/libraries/{}/delete", (request, user, library) -> {
            if (!"user_created".equals(library.kind)) {
                return Response.error(400, "cant_delete_system_generated_library");
            }
            if (!library.ownerId.equals(user.id)) {
                return Response.error(403, "permission_denied");
            }
            content.delete(library);
            return Response.json(200, new JsonObject());
        });

        // InviteInfoModel: the texts and link the invite screen hands out for the library.
        libraryRoute(backend, "GET", "/m/1/libraries/{}/inviteInfo", (request, user, library) -> {
            String link = content.fullUrl(library);
            String text = String.format("Check out the library \"%s\": %s", library.name, link);
            JsonObject email = new JsonObject();
            email.addProperty("subject", String.format("Check out the library \"%s\"", library.name));
            email.addProperty("body", text);
            JsonObject fb = new JsonObject();
            fb.addProperty("name", library.name);
            fb.addProperty("link", link);
            fb.addProperty("caption", library.name);
            fb.addProperty("description", library.description);
            fb.addProperty("image", "");
            JsonObject json = new JsonObject();
            json.addProperty("sms", text);
            json.add("email", email);
            json.addProperty("twitter", text);
            json.add("fb", fb);
            json.addProperty("link", link);
            return Response.json(200, json);
        });
    }

    /**
     * Routes a path naming a library by its id, or by its owner's username and its slug, for the
     * signed-in user. A secret library is shown only to its members and the people invited to it;
     * to others it does not exist.
     */
    private static void libraryRoute(StubBackend backend, String method, String path, LibraryHandler handler) {
        backend.route(method, path, request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            ContentState content = backend.state().content();
            List<String> names = request.pathParams;
            ContentState.Library library = names.size() == 1 ? content.library(names.get(0))
                    : bySlug(backend.state(), URLDecoder.decode(names.get(0), "UTF-8"), URLDecoder.decode(names.get(1), "UTF-8"));
            if (library == null || (!ContentState.mayView(library, user.id) && !content.invitedTo(user.id).contains(library))) {
                return Response.error(404, "library_not_found");
            }
            return handler.handle(request, user, library);
        });
    }

    /** The library its owner with that username has under that slug, or null. */
    private static ContentState.Library bySlug(StubState state, String username, String slug) {
        for (StubState.User owner : state.users()) {
            if (owner.username.equals(username)) {
                for (ContentState.Library library : state.content().librariesOf(owner.id)) {
                    if (library.ownerId.equals(owner.id) && library.slug.equals(slug)) {
                        return library;
                    }
                }
            }
        }
        return null;
    }

    private static JsonArray keepsJson(ContentState content, ContentState.Library library, String viewerId, int offset, int count) {
        List<ContentState.Keep> keeps = content.keepsIn(library.id);
        Collections.reverse(keeps);
        JsonArray json = new JsonArray();
        for (ContentState.Keep keep : page(keeps, offset, count)) {
            json.add(content.keepJson(keep, viewerId));
        }
        return json;
    }

    private static <T> List<T> page(List<T> items, int offset, int count) {
        return items.subList(Math.min(offset, items.size()), Math.min(offset + count, items.size()));
    }

    private static Response success() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        return Response.json(200, json);
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
