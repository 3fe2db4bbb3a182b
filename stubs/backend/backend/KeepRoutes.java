package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * Keeping: the libraries a URL can be kept into and where it is kept already, removing a keep,
 * the user's tags and the keeps under one, tagging a keep, a keep's full info, and the pages on
 * other hosts the keep screen reads for a title and images (plain HTTP through the proxy setting;
 * StubBackend hands them here when no route takes the path). Keeping itself is FeedRoutes'.
 */
final class KeepRoutes {

    private KeepRoutes() {
    }

    static void register(final StubBackend backend) {
        final ContentState content = backend.state().content();

        // {"url"} -> {"libraries":[the libraries the user may keep into],"alreadyKept":[{"libraryId","keep"}]}.
        backend.route("POST", "/m/1/libraries", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String url = string(request.jsonBody(), "url");
            JsonArray libraries = new JsonArray();
            JsonArray alreadyKept = new JsonArray();
            for (ContentState.Library library : content.librariesOf(user.id)) {
                if (!writable(library, user)) {
                    continue;
                }
                libraries.add(content.libraryJson(library, user.id));
                for (ContentState.Keep keep : content.keepsIn(library.id)) {
                    if (keep.url.equals(url)) {
                        JsonObject kept = new JsonObject();
                        kept.addProperty("libraryId", library.id);
                        kept.add("keep", content.keepJson(keep, user.id));
                        alreadyKept.add(kept);
                    }
                }
            }
            JsonObject json = new JsonObject();
            json.add("libraries", libraries);
            json.add("alreadyKept", alreadyKept);
            return Response.json(200, json);
        });

        // Removes the keep from the library; owners and collaborators may.
        backend.route("DELETE", "/m/1/libraries/{}/keeps/{}", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            ContentState.Library library = content.library(request.pathParams.get(0));
            ContentState.Keep keep = content.keep(request.pathParams.get(1));
            if (library == null || keep == null || !keep.libraryId.equals(library.id)) {
                return Response.error(404, "keep_not_found");
            }
            if (!writable(library, user)) {
                return Response.error(403, "permission_denied");
            }
            content.unkeep(keep);
            return Response.json(200, new JsonObject());
        });

        // The keep (KeepModel) as the user sees it; keeps in secret libraries only for their members.
        backend.route("GET", "/site/keeps/{}", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            ContentState.Keep keep = content.keep(request.pathParams.get(0));
            if (keep == null || ("secret".equals(content.library(keep.libraryId).visibility)
                    && !content.library(keep.libraryId).members.containsKey(user.id))) {
                return Response.error(404, "keep_not_found");
            }
            return Response.json(200, content.keepJson(keep, user.id));
        });

        // {"collections":[TagModel {id,name,keeps}]}, oldest first.
        backend.route("GET", "/m/1/collections/all", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray collections = new JsonArray();
            for (ContentState.Tag tag : content.tagsOf(user.id)) {
                collections.add(tagJson(content, tag));
            }
            JsonObject json = new JsonObject();
            json.add("collections", collections);
            return Response.json(200, json);
        });

        // {"name"} -> the TagModel; a name the user has already (in any case) gives that tag.
        backend.route("POST", "/m/1/collections/create", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String name = string(request.jsonBody(), "name");
            if (name == null || name.trim().isEmpty()) {
                return Response.error(400, "invalid_name");
            }
            ContentState.Tag tag = content.tagNamed(user.id, name.trim());
            if (tag == null) {
                tag = content.createTag(user.id, name.trim());
            }
            return Response.json(200, tagJson(content, tag));
        });

        // {"url"}: puts the tag on / takes it off the user's keeps of the URL.
        backend.route("POST", "/m/1/tags/{}/addToKeep", request -> tagKeeps(backend, request, true));
        backend.route("POST", "/m/1/tags/{}/removeFromKeep", request -> tagKeeps(backend, request, false));

        // {"keeps":[KeepModel]}: count of the user's keeps, newest first, after the keep "before",
        // only those carrying the tag "collection" when it is given.
        backend.route("GET", "/m/1/keeps/all", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String tagId = request.queryParam("collection");
            ContentState.Tag tag = tagId == null ? null : content.tag(tagId);
            if (tagId != null && (tag == null || !tag.userId.equals(user.id))) {
                return Response.error(404, "tag_not_found");
            }
            List<ContentState.Keep> keeps = tag == null ? content.keepsOf(user.id) : content.keepsTagged(tag);
            String before = request.queryParam("before");
            int from = 0;
            for (int i = 0; before != null && i < keeps.size(); i++) {
                if (keeps.get(i).id.equals(before)) {
                    from = i + 1;
                }
            }
            String count = request.queryParam("count");
            int to = Math.min(keeps.size(), from + (count == null ? 20 : Integer.parseInt(count)));
            JsonArray page = new JsonArray();
            for (ContentState.Keep keep : keeps.subList(Math.min(from, to), to)) {
                page.add(content.keepJson(keep, user.id));
            }
            JsonObject json = new JsonObject();
            json.add("keeps", page);
            return Response.json(200, json);
        });

        // Pages and images on other hosts, from the state; anything else there is not found.
        backend.web = request -> {
            String url = "http://" + request.headers("Host").get(0) + request.path + (request.query == null ? "" : "?" + request.query);
            String page = content.page(url);
            if (page != null) {
                return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            byte[] image = content.image(url);
            return image != null ? new Response(200, "image/png", image) : Response.error(404, "not_found");
        };
    }

    private static Response tagKeeps(StubBackend backend, Request request, boolean add) {
        StubState.User user = backend.sessionUser(request);
        if (user == null) {
            return Response.error(403, "not_authenticated");
        }
        ContentState content = backend.state().content();
        ContentState.Tag tag = content.tag(request.pathParams.get(0));
        if (tag == null || !tag.userId.equals(user.id)) {
            return Response.error(404, "tag_not_found");
        }
        String url = string(request.jsonBody(), "url");
        List<ContentState.Keep> keeps = new ArrayList<>();
        for (ContentState.Keep keep : content.keepsOf(user.id)) {
            if (keep.url.equals(url)) {
                keeps.add(keep);
            }
        }
        if (keeps.isEmpty()) {
            return Response.error(404, "keep_not_found");
        }
        for (ContentState.Keep keep : keeps) {
            keep.tags.removeIf(tag.name::equalsIgnoreCase);
            if (add) {
                keep.tags.add(tag.name);
            }
        }
        return Response.json(200, new JsonObject());
    }

    private static boolean writable(ContentState.Library library, StubState.User user) {
        String access = library.members.get(user.id);
        return ContentState.OWNER.equals(access) || ContentState.READ_WRITE.equals(access);
    }

    private static JsonObject tagJson(ContentState content, ContentState.Tag tag) {
        JsonObject json = new JsonObject();
        json.addProperty("id", tag.id);
        json.addProperty("name", tag.name);
        json.addProperty("keeps", content.keepsTagged(tag).size());
        return json;
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
