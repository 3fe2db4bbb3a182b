package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * The content the stub server keeps: libraries and their members (owner, collaborators,
 * followers), keeps, the connections between users, what users told about recommendations, and the
 * notifications content events raise. Recommendations are computed from it. The *Json methods
 * render the app's models (com.obmerix.models: UserModel, LibraryModel, KeepModel,
 * RecommendedUserModel). Reached through StubState.content(); handlers use it under StubState's
 * lock like the rest of the state.
 */
public class ContentState {

    /** Membership of a library (the app's LibraryAccess names); followers are READ_ONLY members. */
    public static final String OWNER = "owner";
    public static final String READ_WRITE = "read_write";
    public static final String READ_ONLY = "read_only";

    /** LibraryColor names and the hex values responses carry (LibraryModel.color is a HexColor). */
    private static final Map<String, String> COLORS = new HashMap<>();

    static {
        String[] colors = {"blue", "#447ab7", "sky_blue", "#5ab7e7", "green", "#4fc49e", "orange", "#f99457",
                "red", "#dd5c60", "magenta", "#c16c9e", "purple", "#9166ac", "gray", "#808080"};
        for (int i = 0; i < colors.length; i += 2) {
            COLORS.put(colors[i], colors[i + 1]);
        }
    }

    public static class Library {
        public final String id;
        public final String ownerId;
        /** system_main, system_secret or user_created. */
        public final String kind;
        public String name;
        public String slug;
        public String description;
        /** published, secret or discoverable. */
        public String visibility;
        /** A LibraryColor name. */
        public String color;
        /** Members by user id, in joining order, with their access (OWNER, READ_WRITE, READ_ONLY). */
        public final Map<String, String> members = new LinkedHashMap<>();

        Library(String id, String ownerId, String kind, String name, String slug, String visibility, String color) {
            this.id = id;
            this.ownerId = ownerId;
            this.kind = kind;
            this.name = name;
            this.slug = slug;
            this.visibility = visibility;
            this.color = color;
            members.put(ownerId, OWNER);
        }

        public List<String> membersWith(String access) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> member : members.entrySet()) {
                if (member.getValue().equals(access)) {
                    ids.add(member.getKey());
                }
            }
            return ids;
        }
    }

    public static class Keep {
        public final String id;
        public final String userId;
        public final String libraryId;
        public final String url;
        public String title;
        public String note;
        public String imageUrl;
        public final List<String> tags = new ArrayList<>();
        public final long createdAt;

        Keep(String id, String userId, String libraryId, String url, long createdAt) {
            this.id = id;
            this.userId = userId;
            this.libraryId = libraryId;
            this.url = url;
            this.createdAt = createdAt;
        }
    }

    /** What a user told about a recommended keep or library (FeedAPI's feedback builders); null = not said. */
    public static class Feedback {
        public final String userId;
        /** A keep id or a library id. */
        public final String itemId;
        public Boolean clicked;
        public Boolean trashed;
        public Boolean vote;
        public String comment;
        /** "kept" for a keep, "followed" for a library. */
        public Boolean acted;

        Feedback(String userId, String itemId) {
            this.userId = userId;
            this.itemId = itemId;
        }
    }

    private final StubState state;
    private final Map<String, Library> libraries = new LinkedHashMap<>();
    private final Map<String, Keep> keeps = new LinkedHashMap<>();
    private final Map<String, Set<String>> connections = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    /** Reported (flagged) URLs by the user who reported them. */
    private final Map<String, Set<String>> reports = new HashMap<>();
    private int nextId = 1;
    /** Every change gets a later time than the one before, so "newest" is well defined. */
    private long lastTime;

    ContentState(StubState state) {
        this.state = state;
    }

    //===================================================================
    // Libraries
    //===================================================================

    public Library library(String id) {
        return libraries.get(id);
    }

    /** The libraries the user is a member of: own (main, secret, then created), then the others. */
    public List<Library> librariesOf(String userId) {
        List<Library> own = new ArrayList<>();
        List<Library> others = new ArrayList<>();
        for (Library library : libraries.values()) {
            if (library.ownerId.equals(userId)) {
                own.add(library);
            } else if (library.members.containsKey(userId)) {
                others.add(library);
            }
        }
        if (own.isEmpty()) {
            // Every user has the two system libraries from the start.
            own.add(add(new Library(newId("lib"), userId, "system_main", "Main Library", "main", "discoverable", "gray")));
            own.add(add(new Library(newId("lib"), userId, "system_secret", "Secret Library", "secret", "secret", "gray")));
        }
        own.addAll(others);
        return own;
    }

    public boolean hasLibraryNamed(String ownerId, String name) {
        for (Library library : librariesOf(ownerId)) {
            if (library.ownerId.equals(ownerId) && library.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The slug comes from the name, made unique among the owner's libraries with a number. */
    Library createLibrary(String ownerId, String name, String description, String visibility, String color) {
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        String slug = base;
        for (int i = 2; slugTaken(ownerId, slug); i++) {
            slug = base + "-" + i;
        }
        librariesOf(ownerId);
        Library library = add(new Library(newId("lib"), ownerId, "user_created", name, slug, visibility, color == null ? "blue" : color));
        library.description = description;
        return library;
    }

    /** Adds the user as a follower; owners and members stay as they are. Returns false if nothing changed. */
    boolean follow(String userId, Library library) {
        if (library.members.containsKey(userId)) {
            return false;
        }
        library.members.put(userId, READ_ONLY);
        // Following accepts the user's invitations to the library.
        dropInvitations(userId, library);
        notify(library.ownerId, "library_followed", userId, library);
        return true;
    }

    private boolean slugTaken(String ownerId, String slug) {
        for (Library library : libraries.values()) {
            if (library.ownerId.equals(ownerId) && library.slug.equals(slug)) {
                return true;
            }
        }
        return false;
    }

    private Library add(Library library) {
        libraries.put(library.id, library);
        return library;
    }

    //===================================================================
    // Keeps
    //===================================================================

    public Keep keep(String id) {
        return keeps.get(id);
    }

    public List<Keep> keepsIn(String libraryId) {
        List<Keep> result = new ArrayList<>();
        for (Keep keep : keeps.values()) {
            if (keep.libraryId.equals(libraryId)) {
                result.add(keep);
            }
        }
        return result;
    }

    /** Keeps the URL into the library; keeping it there again replaces the title, note, image and tags. */
    Keep keep(String userId, String libraryId, String url, String title, String note, String imageUrl, List<String> tags) {
        Keep keep = null;
        for (Keep k : keepsIn(libraryId)) {
            if (k.url.equals(url)) {
                keep = k;
            }
        }
        if (keep == null) {
            keep = new Keep(newId("keep"), userId, libraryId, url, now());
            keeps.put(keep.id, keep);
        }
        keep.title = title;
        keep.note = note;
        keep.imageUrl = imageUrl;
        keep.tags.clear();
        keep.tags.addAll(tags);
        return keep;
    }

    private boolean hasKept(String userId, String url) {
        for (Keep keep : keeps.values()) {
            if (keep.userId.equals(userId) && keep.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    //===================================================================
    // Connections (friends)
    //===================================================================

    public Set<String> connectionsOf(String userId) {
        Set<String> ids = connections.get(userId);
        return ids == null ? new HashSet<String>() : new LinkedHashSet<>(ids);
    }

    //===================================================================
    // Feedback, reports and notifications
    //===================================================================

    Feedback feedback(String userId, String itemId) {
        Feedback f = new Feedback(userId, itemId);
        feedback.add(f);
        return f;
    }

    public List<Feedback> feedbackOf(String userId) {
        List<Feedback> result = new ArrayList<>();
        for (Feedback f : feedback) {
            if (f.userId.equals(userId)) {
                result.add(f);
            }
        }
        return result;
    }

    void report(String userId, String url) {
        reports.computeIfAbsent(userId, k -> new HashSet<>()).add(url);
    }

    public Set<String> reportsOf(String userId) {
        Set<String> urls = reports.get(userId);
        return urls == null ? new HashSet<String>() : new HashSet<>(urls);
    }

    public int unreadNotificationCount(String userId) {
        return state.messaging.unreadCount(userId);
    }

    /**
     * A system notification of a content event, as the app's NotificationModels read it: the actor
     * under "follower" (library_followed) or "friend", and the library where there is one.
     */
    private void notify(String userId, String fullCategory, String actorId, Library library) {
        StubState.User actor = state.userById(actorId);
        JsonObject extra = new JsonObject();
        extra.add(library != null ? "follower" : "friend", userJson(actor));
        if (library != null) {
            extra.add("library", libraryJson(library, userId));
        }
        String body = library != null ? "followed " + library.name : "friend_request".equals(fullCategory) ? "wants to connect" : "accepted your invitation";
        state.messaging.addSystemNotification(userId, fullCategory, actor.firstName + " " + actor.lastName, body, "/" + actor.username, extra);
    }

    //===================================================================
    // Recommendations
    //===================================================================

    /**
     * Pages kept by other users in libraries others may see (published or discoverable), that the
     * user has not kept, turned down ("don't show", trashed) or reported: one list per page, its
     * newest keep first. Best first: the more people kept it the better; a keep in a library the
     * user follows adds 2, and each keeper of a page the user asked "more like this" for adds 1.
     */
    public List<List<Keep>> recommendedKeeps(String userId) {
        Set<String> liked = new HashSet<>();
        for (Feedback f : feedbackOf(userId)) {
            Keep keep = keeps.get(f.itemId);
            if (keep != null && Boolean.TRUE.equals(f.vote)) {
                liked.add(keep.userId);
            }
        }
        List<List<Keep>> pages = pagesKeptByOthers(userId, l -> !"secret".equals(l.visibility));
        Map<List<Keep>, Integer> scores = new HashMap<>();
        for (List<Keep> page : pages) {
            int score = 0;
            for (String keeper : keepers(page)) {
                score += 1 + (liked.contains(keeper) ? 1 : 0);
            }
            for (Keep keep : page) {
                if (READ_ONLY.equals(libraries.get(keep.libraryId).members.get(userId))) {
                    score += 2;
                    break;
                }
            }
            scores.put(page, score);
        }
        pages.sort(Comparator.<List<Keep>>comparingInt(scores::get).reversed()
                .thenComparing(Comparator.<List<Keep>>comparingLong(p -> p.get(0).createdAt).reversed()));
        return pages;
    }

    /** The public feed: pages kept in published libraries of others, most keepers first, then newest. */
    public List<List<Keep>> popularKeeps(String userId) {
        List<List<Keep>> pages = pagesKeptByOthers(userId, l -> "published".equals(l.visibility));
        pages.sort(Comparator.<List<Keep>>comparingInt(p -> -keepers(p).size())
                .thenComparing(Comparator.<List<Keep>>comparingLong(p -> p.get(0).createdAt).reversed()));
        return pages;
    }

    /**
     * Published libraries of others with keeps, that the user is not a member of and has not turned
     * down or reported. Most followers first, then most keeps, then newest.
     */
    public List<Library> recommendedLibraries(String userId) {
        Set<String> excluded = turnedDown(userId);
        List<Library> result = new ArrayList<>();
        for (Library library : libraries.values()) {
            if ("user_created".equals(library.kind) && "published".equals(library.visibility)
                    && !library.members.containsKey(userId) && !excluded.contains(library.id)
                    && !reportsOf(userId).contains(fullUrl(library)) && !keepsIn(library.id).isEmpty()) {
                result.add(library);
            }
        }
        List<String> order = new ArrayList<>(libraries.keySet());
        result.sort(Comparator.<Library>comparingInt(l -> -l.membersWith(READ_ONLY).size())
                .thenComparingInt(l -> -keepsIn(l.id).size())
                .thenComparingInt(l -> -order.indexOf(l.id)));
        return result;
    }

    /**
     * People the user is not connected to who share content with them: each library both are
     * members of (owner, collaborator or follower) and each page both kept counts 1. Best first.
     */
    public List<StubState.User> recommendedUsers(String userId) {
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (Library library : libraries.values()) {
            if (library.members.containsKey(userId)) {
                for (String member : library.members.keySet()) {
                    scores.merge(member, 1, Integer::sum);
                }
            }
        }
        for (Keep mine : keeps.values()) {
            if (mine.userId.equals(userId)) {
                Set<String> keepers = new HashSet<>();
                for (Keep keep : keeps.values()) {
                    if (keep.url.equals(mine.url) && !"secret".equals(libraries.get(keep.libraryId).visibility)) {
                        keepers.add(keep.userId);
                    }
                }
                for (String keeper : keepers) {
                    scores.merge(keeper, 1, Integer::sum);
                }
            }
        }
        scores.remove(userId);
        scores.keySet().removeAll(connectionsOf(userId));
        List<String> ids = new ArrayList<>(scores.keySet());
        ids.sort(Comparator.comparingInt(id -> -scores.get(id)));
        List<StubState.User> users = new ArrayList<>();
        for (String id : ids) {
            users.add(state.userById(id));
        }
        return users;
    }

    /** Ids of the keeps and libraries the user said "don't show" for or trashed. */
    private Set<String> turnedDown(String userId) {
        Set<String> ids = new HashSet<>();
        for (Feedback f : feedbackOf(userId)) {
            if (Boolean.FALSE.equals(f.vote) || Boolean.TRUE.equals(f.trashed)) {
                ids.add(f.itemId);
            }
        }
        return ids;
    }

    private List<List<Keep>> pagesKeptByOthers(String userId, Predicate<Library> visible) {
        Set<String> excludedUrls = reportsOf(userId);
        for (String id : turnedDown(userId)) {
            if (keeps.containsKey(id)) {
                excludedUrls.add(keeps.get(id).url);
            }
        }
        Map<String, List<Keep>> byUrl = new LinkedHashMap<>();
        for (Keep keep : keeps.values()) {
            if (!keep.userId.equals(userId) && visible.test(libraries.get(keep.libraryId))
                    && !excludedUrls.contains(keep.url) && !hasKept(userId, keep.url)) {
                byUrl.computeIfAbsent(keep.url, k -> new ArrayList<>()).add(0, keep);
            }
        }
        return new ArrayList<>(byUrl.values());
    }

    private static Set<String> keepers(List<Keep> page) {
        Set<String> ids = new LinkedHashSet<>();
        for (Keep keep : page) {
            ids.add(keep.userId);
        }
        return ids;
    }

    //===================================================================
    // JSON, as the app's models read it
    //===================================================================

    /** UserModel. */
    public static JsonObject userJson(StubState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("firstName", user.firstName);
        json.addProperty("lastName", user.lastName);
        json.addProperty("username", user.username);
        json.addProperty("pictureName", user.pictureName);
        return json;
    }

    /** The path of the library on the web site (LibraryModel.url): /<owner's username>/<slug>. */
    public String url(Library library) {
        return "/" + state.userById(library.ownerId).username + "/" + library.slug;
    }

    /** What LibraryModel.getFullUrl() gives, e.g. for reports. */
    public String fullUrl(Library library) {
        return com.obmerix.constants.Constants.Urls.HOME + url(library);
    }

    /** LibraryModel as the viewer sees it; access is the viewer's membership, or none. */
    public JsonObject libraryJson(Library library, String viewerId) {
        JsonObject json = new JsonObject();
        List<Keep> libraryKeeps = keepsIn(library.id);
        json.addProperty("id", library.id);
        json.addProperty("name", library.name);
        json.addProperty("url", url(library));
        json.addProperty("description", library.description);
        json.addProperty("visibility", library.visibility);
        json.addProperty("kind", library.kind);
        String access = library.members.get(viewerId);
        json.addProperty("access", access == null ? "none" : access);
        json.addProperty("color", COLORS.get(library.color));
        json.add("owner", userJson(state.userById(library.ownerId)));
        json.add("followers", usersJson(library.membersWith(READ_ONLY)));
        json.add("collaborators", usersJson(library.membersWith(READ_WRITE)));
        json.addProperty("numFollowers", library.membersWith(READ_ONLY).size());
        json.addProperty("numCollaborators", library.membersWith(READ_WRITE).size());
        json.addProperty("numKeeps", libraryKeeps.size());
        json.addProperty("lastKept", libraryKeeps.isEmpty() ? 0 : libraryKeeps.get(libraryKeeps.size() - 1).createdAt);
        return json;
    }

    /**
     * KeepModel as the viewer sees it: keepers are the others who kept the page where others may
     * see it; keeps (BasicKeepModel) are the viewer's own keeps of the page.
     */
    public JsonObject keepJson(Keep keep, String viewerId) {
        Library library = libraries.get(keep.libraryId);
        JsonObject json = new JsonObject();
        json.addProperty("id", keep.id);
        json.addProperty("url", keep.url);
        json.addProperty("title", keep.title);
        json.addProperty("note", keep.note);
        json.addProperty("createdAt", date(keep.createdAt));
        json.addProperty("isPrivate", "secret".equals(library.visibility));
        json.addProperty("siteName", URI.create(keep.url).getHost());
        JsonArray tags = new JsonArray();
        for (String tag : keep.tags) {
            tags.add(tag);
        }
        json.add("hashtags", tags);
        JsonObject summary = new JsonObject();
        summary.addProperty("title", keep.title);
        // The app puts "http:" in front of it.
        summary.addProperty("imageUrl", keep.imageUrl == null ? null : keep.imageUrl.replaceFirst("^https?:", ""));
        json.add("summary", summary);
        Set<String> keepers = new LinkedHashSet<>();
        JsonArray mine = new JsonArray();
        for (Keep k : keeps.values()) {
            Library l = libraries.get(k.libraryId);
            if (!k.url.equals(keep.url)) {
                continue;
            }
            if (k.userId.equals(viewerId)) {
                JsonObject basic = new JsonObject();
                basic.addProperty("id", k.id);
                basic.addProperty("libraryId", l.id);
                basic.addProperty("mine", true);
                basic.addProperty("visibility", l.visibility);
                basic.addProperty("removable", true);
                mine.add(basic);
            } else if (!"secret".equals(l.visibility)) {
                keepers.add(k.userId);
            }
        }
        json.add("keepers", usersJson(keepers));
        json.addProperty("others", 0);
        json.add("keeps", mine);
        return json;
    }

    public JsonArray usersJson(Iterable<String> userIds) {
        JsonArray users = new JsonArray();
        for (String id : userIds) {
            users.add(userJson(state.userById(id)));
        }
        return users;
    }

    /** The app's wire format for date strings (extras.Utils.DateFormatter), in UTC. */
    public static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private String newId(String prefix) {
        return prefix + "-" + nextId++;
    }

    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    //===================================================================
    // People: connection requests, the libraries on a profile, biographies
    //===================================================================

    /** Pending connection requests: the asker's id -> the asked users' ids with the time asked. */
    private final Map<String, Map<String, Long>> requests = new HashMap<>();
    private final Map<String, String> biographies = new HashMap<>();

    /** When the one user asked the other to connect, or null when no such request is pending. */
    public Long requestTime(String fromId, String toId) {
        Map<String, Long> asked = requests.get(fromId);
        return asked == null ? null : asked.get(toId);
    }

    /** The users whose request to the user is pending, oldest first. */
    public List<String> requestsTo(String userId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> asked : requests.entrySet()) {
            if (asked.getValue().containsKey(userId)) {
                ids.add(asked.getKey());
            }
        }
        ids.sort(Comparator.comparingLong(id -> requestTime(id, userId)));
        return ids;
    }

    /**
     * Connects the two if the other asked the user; otherwise the user asks the other (a request
     * already pending keeps its time). Returns the code the app reads: "acceptedRequest",
     * "alreadyConnected" or "requestSent". The other is notified of a request or an acceptance.
     */
    public String askOrAccept(String userId, String otherId) {
        if (connectionsOf(userId).contains(otherId)) {
            return "alreadyConnected";
        }
        if (requestTime(otherId, userId) != null) {
            requests.get(otherId).remove(userId);
            connections.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(otherId);
            connections.computeIfAbsent(otherId, k -> new LinkedHashSet<>()).add(userId);
            notify(otherId, "friend_accepted", userId, null);
            return "acceptedRequest";
        }
        if (requests.computeIfAbsent(userId, k -> new HashMap<>()).putIfAbsent(otherId, now()) == null) {
            notify(otherId, "friend_request", userId, null);
        }
        return "requestSent";
    }

    /** Drops the pending request; false if there was none. */
    boolean ignoreRequest(String fromId, String toId) {
        Map<String, Long> asked = requests.get(fromId);
        return asked != null && asked.remove(toId) != null;
    }

    /** Ends the connection on both sides; false if there was none. */
    boolean disconnect(String userId, String otherId) {
        boolean removed = connections.containsKey(userId) && connections.get(userId).remove(otherId);
        if (connections.containsKey(otherId)) {
            connections.get(otherId).remove(userId);
        }
        return removed;
    }

    /** The libraries the owner owns that the viewer may see (secret ones only their members). */
    public List<Library> ownLibraries(String ownerId, String viewerId) {
        List<Library> result = new ArrayList<>();
        for (Library library : librariesOf(ownerId)) {
            if (library.ownerId.equals(ownerId) && mayView(library, viewerId)) {
                result.add(library);
            }
        }
        return result;
    }

    /** The libraries the user follows that the viewer may see. */
    public List<Library> followedLibraries(String userId, String viewerId) {
        List<Library> result = new ArrayList<>();
        for (Library library : librariesOf(userId)) {
            if (READ_ONLY.equals(library.members.get(userId)) && mayView(library, viewerId)) {
                result.add(library);
            }
        }
        return result;
    }

    static boolean mayView(Library library, String viewerId) {
        return !"secret".equals(library.visibility) || library.members.containsKey(viewerId);
    }

    public String biography(String userId) {
        return biographies.get(userId);
    }

    /** A blank biography removes it. */
    void setBiography(String userId, String biography) {
        if (biography == null || biography.trim().isEmpty()) {
            biographies.remove(userId);
        } else {
            biographies.put(userId, biography.trim());
        }
    }

    //===================================================================
    // Tags, the user's keeps, and pages on other hosts (keeping)
    //===================================================================

    /** A user's tag (the app's TagModel, "collection" on the wire); keeps carry tag names. */
    public static class Tag {
        public final String id;
        public final String userId;
        public final String name;

        Tag(String id, String userId, String name) {
            this.id = id;
            this.userId = userId;
            this.name = name;
        }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();
    /** Web pages on other hosts by URL (HTML), and images there by URL (PNG), which the app fetches itself. */
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** The user's tags, oldest first; a tag name one of their keeps carries is a tag of theirs too. */
    public List<Tag> tagsOf(String userId) {
        for (Keep keep : keepsOf(userId)) {
            for (String name : keep.tags) {
                if (tagNamed(userId, name) == null) {
                    createTag(userId, name);
                }
            }
        }
        List<Tag> result = new ArrayList<>();
        for (Tag tag : tags.values()) {
            if (tag.userId.equals(userId)) {
                result.add(tag);
            }
        }
        return result;
    }

    public Tag tag(String id) {
        return tags.get(id);
    }

    /** Tag names are told apart without regard to case. */
    public Tag tagNamed(String userId, String name) {
        for (Tag tag : tags.values()) {
            if (tag.userId.equals(userId) && tag.name.equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return null;
    }

    Tag createTag(String userId, String name) {
        Tag tag = new Tag(newId("tag"), userId, name);
        tags.put(tag.id, tag);
        return tag;
    }

    /** The user's keeps carrying the tag, newest first. */
    public List<Keep> keepsTagged(Tag tag) {
        List<Keep> result = new ArrayList<>();
        for (Keep keep : keepsOf(tag.userId)) {
            for (String name : keep.tags) {
                if (name.equalsIgnoreCase(tag.name)) {
                    result.add(keep);
                    break;
                }
            }
        }
        return result;
    }

    /** The keeps the user made, newest first. */
    public List<Keep> keepsOf(String userId) {
        List<Keep> result = new ArrayList<>();
        for (Keep keep : keeps.values()) {
            if (keep.userId.equals(userId)) {
                result.add(0, keep);
            }
        }
        return result;
    }

    void unkeep(Keep keep) {
        keeps.remove(keep.id);
    }

    /** Puts a page on the web, e.g. putPage("http://news.example/a", "<html><head><title>A</title>..."). */
    public void putPage(String url, String html) {
        pages.put(url, html);
    }

    /** Puts a PNG image of the given size on the web. */
    public void putImage(String url, int width, int height) throws java.io.IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        images.put(url, png.toByteArray());
    }

    String page(String url) {
        return pages.get(url);
    }

    byte[] image(String url) {
        return images.get(url);
    }

    //===================================================================
    // Search: everything, for the search host to match against
    //===================================================================

    /** Every keep, oldest first. */
    public List<Keep> keeps() {
        return new ArrayList<>(keeps.values());
    }

    /** Every library, oldest first. */
    public List<Library> libraries() {
        return new ArrayList<>(libraries.values());
    }

    //===================================================================
    // Library invitations, changing and deleting libraries (LibraryRoutes)
    //===================================================================

    /** An invitation to follow a library, to a user or to an email address. */
    public static class Invitation {
        public final String libraryId;
        /** The invitee's user id, or null when invited by email. */
        public final String userId;
        public final String email;

        Invitation(String libraryId, String userId, String email) {
            this.libraryId = libraryId;
            this.userId = userId;
            this.email = email;
        }

        boolean isFor(StubState.User user) {
            return user.id.equals(userId) || user.email.equalsIgnoreCase(email);
        }
    }

    private final List<Invitation> invitations = new ArrayList<>();

    /**
     * Records the invitation. An invitee who has an account hears of it: a user_library_invitation
     * notification whose url is the library's (/username/slug).
     */
    void invite(Library library, String inviterId, String userId, String email) {
        invitations.add(new Invitation(library.id, userId, email));
        if (userId != null) {
            StubState.User inviter = state.userById(inviterId);
            JsonObject extra = new JsonObject();
            extra.add("inviter", userJson(inviter));
            extra.add("library", libraryJson(library, userId));
            state.messaging.addSystemNotification(userId, "user_library_invitation", inviter.firstName + " " + inviter.lastName,
                    "invited you to follow " + library.name, url(library), extra);
        }
    }

    /** The libraries the user is invited to and not a member of, newest invitation first. */
    public List<Library> invitedTo(String userId) {
        StubState.User user = state.userById(userId);
        Set<Library> result = new LinkedHashSet<>();
        for (int i = invitations.size() - 1; i >= 0; i--) {
            Library library = libraries.get(invitations.get(i).libraryId);
            if (invitations.get(i).isFor(user) && !library.members.containsKey(userId)) {
                result.add(library);
            }
        }
        return new ArrayList<>(result);
    }

    /** Drops the user's invitations to the library (declined, or accepted by following it). */
    void dropInvitations(String userId, Library library) {
        StubState.User user = state.userById(userId);
        invitations.removeIf(i -> i.libraryId.equals(library.id) && i.isFor(user));
    }

    /** Whether another library of the owner has the name. */
    public boolean nameTaken(String ownerId, String name, String exceptLibraryId) {
        for (Library library : librariesOf(ownerId)) {
            if (library.ownerId.equals(ownerId) && !library.id.equals(exceptLibraryId) && library.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The library goes with its keeps and the invitations to it. */
    void delete(Library library) {
        libraries.remove(library.id);
        keeps.values().removeIf(k -> k.libraryId.equals(library.id));
        invitations.removeIf(i -> i.libraryId.equals(library.id));
    }
}
