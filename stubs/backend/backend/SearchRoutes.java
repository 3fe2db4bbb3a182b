package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import backend.ContentState.Keep;
import backend.ContentState.Library;
import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * Search (the search host's /m/2/search and Google's query suggestions) and the in-app browser's
 * page calls (page details and the threads about the page; the keep's full info is KeepRoutes'),
 * computed from ContentState and MessagingState. A user sees a library, and the keeps in it, when
 * they are a member of it or it is not secret (ContentState.mayView).
 */
final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();
        final ContentState content = state.content();

        // AllSearchResultsModel. Each word of q must begin a word of the item (the app always asks
        // for prefix search); an empty q matches nothing. Each kind answers maxX hits from
        // the offset its context names, and the offset after them as the next context. f=m keeps
        // to the pages the viewer kept, the libraries they belong to and their connections.
        backend.route("GET", "/m/2/search", request -> {
            StubState.User viewer = backend.sessionUser(request);
            if (viewer == null) {
                return Response.error(403, "not_authenticated");
            }
            String q = request.queryParam("q");
            boolean mine = "m".equals(request.queryParam("f"));

            // Pages, one per URL, newest keep first; keepers are everyone with a keep the viewer sees.
            List<Keep> newestFirst = content.keeps();
            Collections.reverse(newestFirst);
            Map<String, List<Keep>> pages = new LinkedHashMap<>();
            for (Keep keep : newestFirst) {
                if (ContentState.mayView(content.library(keep.libraryId), viewer.id)) {
                    pages.computeIfAbsent(keep.url, k -> new ArrayList<>()).add(keep);
                }
            }
            List<JsonObject> uris = new ArrayList<>();
            for (List<Keep> page : pages.values()) {
                Set<String> keepers = new LinkedHashSet<>();
                for (Keep keep : page) {
                    keepers.add(keep.userId);
                }
                if ((!mine || keepers.contains(viewer.id)) && matches(q, page.get(0).title + " " + page.get(0).url)) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("title", page.get(0).title);
                    hit.addProperty("url", page.get(0).url);
                    hit.add("summary", content.keepJson(page.get(0), viewer.id).get("summary"));
                    hit.add("keepers", strings(keepers));
                    hit.addProperty("keepersTotal", keepers.size());
                    uris.add(hit);
                }
            }

            List<JsonObject> libraries = new ArrayList<>();
            for (Library library : content.libraries()) {
                boolean member = library.members.containsKey(viewer.id);
                if ((mine ? member : ContentState.mayView(library, viewer.id))
                        && matches(q, library.name + " " + Objects.toString(library.description, ""))) {
                    JsonObject hit = content.libraryJson(library, viewer.id);
                    hit.addProperty("memberCount", library.members.size());
                    hit.addProperty("keepCount", content.keepsIn(library.id).size());
                    libraries.add(hit);
                }
            }

            Set<String> connections = content.connectionsOf(viewer.id);
            List<JsonObject> users = new ArrayList<>();
            for (StubState.User user : state.users()) {
                String name = Objects.toString(user.firstName, "") + " " + Objects.toString(user.lastName, "");
                if ((!mine || connections.contains(user.id)) && matches(q, name + " " + user.username)) {
                    users.add(userHit(content, user, viewer.id, name.trim()));
                }
            }

            JsonObject json = new JsonObject();
            json.add("uris", page(uris, request, "maxUris", "uriContext"));
            json.add("libraries", page(libraries, request, "maxLibraries", "libraryContext"));
            json.add("users", page(users, request, "maxUsers", "userContext"));
            json.addProperty("query", q);
            return Response.json(200, json);
        });

        // Google's suggest API, reached through the JVM's proxy setting: [q, [suggestion...]]. The
        // suggestions are the titles of pages kept where others may see them, from each word that
        // begins with q on, lower-cased and without repeats.
        backend.route("GET", "/complete/search", request -> {
            String q = request.queryParam("q");
            String lower = q.toLowerCase(Locale.ROOT);
            Set<String> suggestions = new LinkedHashSet<>();
            for (Keep keep : content.keeps()) {
                String title = Objects.toString(keep.title, "").toLowerCase(Locale.ROOT);
                if (!lower.isEmpty() && !"secret".equals(content.library(keep.libraryId).visibility)) {
                    for (int i = title.indexOf(lower); i >= 0; i = title.indexOf(lower, i + 1)) {
                        if (i == 0 || !Character.isLetterOrDigit(title.charAt(i - 1))) {
                            suggestions.add(title.substring(i));
                        }
                    }
                }
            }
            JsonArray json = new JsonArray();
            json.add(q);
            json.add(strings(suggestions));
            return Response.json(200, json);
        });

        // PageDetailsModel for {"url"}: the viewer's keep of the page (keepId, kept public or
        // private), the others who kept it where others may see, and the keeps of it the viewer sees.
        backend.route("POST", "/m/1/page/details", request -> {
            StubState.User viewer = backend.sessionUser(request);
            if (viewer == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonElement url = request.jsonBody().get("url");
            JsonObject json = new JsonObject();
            Set<String> keepers = new LinkedHashSet<>();
            int count = 0;
            for (Keep keep : content.keeps()) {
                Library library = content.library(keep.libraryId);
                if (url != null && keep.url.equals(url.getAsString()) && ContentState.mayView(library, viewer.id)) {
                    count++;
                    if (keep.userId.equals(viewer.id)) {
                        json.addProperty("keepId", keep.id);
                        json.addProperty("kept", "secret".equals(library.visibility) ? "private" : "public");
                    } else if (!"secret".equals(library.visibility)) {
                        keepers.add(keep.userId);
                    }
                }
            }
            json.add("normalized", url);
            json.add("keepers", content.usersJson(keepers));
            json.addProperty("keeps", count);
            return Response.json(200, json);
        });

        // ELIZA: [ThreadModel] of the viewer's threads about ?url=, the newest message first.
        backend.route("GET", "/m/1/eliza/getThreadsByUrl", request -> {
            StubState.User viewer = backend.sessionUser(request);
            if (viewer == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray json = new JsonArray();
            for (MessagingState.Thread thread : state.messaging.threadsOf(viewer.id)) {
                if (request.queryParam("url").equals(thread.url)) {
                    json.add(MessagingRoutes.thread(state, thread, viewer.id, thread.messages));
                }
            }
            return Response.json(200, json);
        });
    }

    private static boolean matches(String query, String text) {
        List<String> terms = words(query);
        List<String> words = words(text);
        for (String term : terms) {
            boolean found = false;
            for (String word : words) {
                found |= word.startsWith(term);
            }
            if (!found) {
                return false;
            }
        }
        return !terms.isEmpty();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : Objects.toString(text, "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** {"hits","context"}: max hits from the offset the context names, then the offset after them. */
    private static JsonObject page(List<JsonObject> hits, Request request, String maxParam, String contextParam) {
        String context = request.queryParam(contextParam);
        int from = context == null ? 0 : Integer.parseInt(context);
        int to = Math.min(hits.size(), from + Integer.parseInt(request.queryParam(maxParam)));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(hits.get(i));
        }
        JsonObject json = new JsonObject();
        json.add("hits", page);
        json.addProperty("context", String.valueOf(Math.max(from, to)));
        return json;
    }

    /** SearchUserModel: the counts are of what the viewer may see. */
    private static JsonObject userHit(ContentState content, StubState.User user, String viewerId, String name) {
        int libraries = 0;
        int memberships = 0;
        for (Library library : content.libraries()) {
            if (ContentState.mayView(library, viewerId) && library.members.containsKey(user.id)) {
                if (library.ownerId.equals(user.id)) {
                    libraries++;
                } else {
                    memberships++;
                }
            }
        }
        int keeps = 0;
        for (Keep keep : content.keeps()) {
            if (keep.userId.equals(user.id) && ContentState.mayView(content.library(keep.libraryId), viewerId)) {
                keeps++;
            }
        }
        Set<String> mutual = content.connectionsOf(user.id);
        mutual.retainAll(content.connectionsOf(viewerId));
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", name);
        json.addProperty("username", user.username);
        json.addProperty("pictureName", user.pictureName);
        json.addProperty("isFriend", content.connectionsOf(viewerId).contains(user.id));
        json.addProperty("libraryCount", libraries);
        json.addProperty("libraryMembershipCount", memberships);
        json.addProperty("keepCount", keeps);
        json.addProperty("mutialFriendCount", mutual.size());
        return json;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
