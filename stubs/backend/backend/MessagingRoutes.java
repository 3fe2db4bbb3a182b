package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.MessagingState.Message;
import backend.MessagingState.SystemNotification;
import backend.MessagingState.Thread;
import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * The messaging host (KifiAPI.ELIZA): threads and messages, the inbox's message and system
 * notifications, the unread count, and the websocket commands for read, unread and mute marks.
 * A new message reaches every participant's open sockets as ["message", threadId, message] and
 * ["notification", row]. Also the user's contacts (/m/1/user/friendsDetails), taken here to be the
 * users they share a thread with, and the least of a profile for the kifi://<username> link.
 */
final class MessagingRoutes {

    private MessagingRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();
        final MessagingState messaging = state.messaging;
        messaging.delivery = message -> deliver(backend, message);

        // {"title","text","url","recipients":[userId | {"kind":"email","email"}],"source"}
        // -> {"threadInfo":ThreadModel,"messages":[MessageModel]}.
        backend.route("POST", "/m/1/eliza/messages", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            List<String> userIds = new ArrayList<>();
            List<String> emails = new ArrayList<>();
            for (JsonElement recipient : body.getAsJsonArray("recipients")) {
                if (recipient.isJsonObject()) {
                    emails.add(recipient.getAsJsonObject().get("email").getAsString());
                } else if (state.userById(recipient.getAsString()) != null) {
                    userIds.add(recipient.getAsString());
                } else {
                    return Response.error(400, "no_such_user");
                }
            }
            String url = string(body, "url");
            String text = string(body, "text");
            if (url == null || url.isEmpty() || text == null || text.trim().isEmpty() || userIds.size() + emails.size() == 0) {
                return Response.error(400, "bad_request");
            }
            Thread thread = messaging.startThread(user.id, url, string(body, "title"), text, userIds, emails);
            JsonObject json = new JsonObject();
            json.add("threadInfo", thread(state, thread, user.id, Collections.<Message>emptyList()));
            JsonArray messages = new JsonArray();
            messages.add(message(state, thread.newest()));
            json.add("messages", messages);
            return Response.json(200, json);
        });

        // {"title","text","url"} -> MessageModel: a reply in a thread the user is in.
        backend.route("POST", "/m/1/eliza/messages/{}", request -> {
            StubState.User user = backend.sessionUser(request);
            Thread thread = messaging.thread(segment(request, 4));
            if (user == null || thread == null || !thread.participants.contains(user.id)) {
                return Response.error(403, "not_a_participant");
            }
            String text = string(request.jsonBody(), "text");
            if (text == null || text.trim().isEmpty()) {
                return Response.error(400, "bad_request");
            }
            Message message = messaging.addMessage(thread, user.id, text, Collections.<String>emptyList());
            return Response.json(200, message(state, message));
        });

        // ThreadModel with its newest 20 messages (the app knows only the thread's id).
        backend.route("GET", "/m/1/eliza/thread/{}", request -> {
            StubState.User user = backend.sessionUser(request);
            Thread thread = messaging.thread(segment(request, 4));
            if (user == null || thread == null || !thread.participants.contains(user.id)) {
                return Response.error(404, "no_such_thread");
            }
            return Response.json(200, thread(state, thread, user.id, page(thread, null, 20)));
        });

        // ?pageSize=&fromMessageId= -> ThreadModel with up to pageSize messages, newest first,
        // from fromMessageId (included, so a page is never empty) back; the newest without it.
        backend.route("GET", "/m/2/eliza/thread/{}", request -> {
            StubState.User user = backend.sessionUser(request);
            Thread thread = messaging.thread(segment(request, 4));
            if (user == null || thread == null || !thread.participants.contains(user.id)) {
                return Response.error(404, "no_such_thread");
            }
            String pageSize = query(request, "pageSize");
            List<Message> page = page(thread, query(request, "fromMessageId"), pageSize == null ? 20 : Integer.parseInt(pageSize));
            return Response.json(200, thread(state, thread, user.id, page));
        });

        // ?users=<id,id>&emailContacts=<encoded "a@b,c@d">, empty text/plain body: adds them with
        // a message that names them, and tells every participant's socket the new list.
        backend.route("POST", "/m/1/eliza/thread/{}/addParticipantsToThread", request -> {
            StubState.User user = backend.sessionUser(request);
            Thread thread = messaging.thread(segment(request, 4));
            if (user == null || thread == null || !thread.participants.contains(user.id)) {
                return Response.error(403, "not_a_participant");
            }
            List<String> userIds = list(query(request, "users"));
            for (String id : userIds) {
                if (state.userById(id) == null) {
                    return Response.error(400, "no_such_user");
                }
            }
            List<String> added = messaging.join(thread, userIds, list(query(request, "emailContacts")));
            if (!added.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String id : added) {
                    names.add(name(state.userById(id)));
                }
                messaging.addMessage(thread, user.id, name(user) + " added " + String.join(", ", names), added);
                JsonArray frame = frame("thread_participants", thread.id);
                frame.add(participants(state, thread));
                for (String participant : thread.participants) {
                    backend.push(participant, frame);
                }
            }
            return Response.json(200, new JsonObject());
        });

        // ?n=&before=<time of the last row shown> -> [kind, [rows newest first], unread count].
        backend.route("GET", "/m/2/eliza/notifications/messages", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray rows = new JsonArray();
            int unread = 0;
            for (Thread thread : messaging.threadsOf(user.id)) {
                rows.add(notification(state, thread, user.id));
                unread += thread.unreadBy.contains(user.id) ? 1 : 0;
            }
            return Response.json(200, notificationPage(request, "message", rows, unread));
        });

        backend.route("GET", "/m/2/eliza/notifications/system", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonArray rows = new JsonArray();
            int unread = 0;
            for (SystemNotification notification : messaging.systemNotificationsOf(user.id)) {
                rows.add(notification(notification));
                unread += notification.unread ? 1 : 0;
            }
            return Response.json(200, notificationPage(request, "system", rows, unread));
        });

        // ?kind=message|system, body {}: marks all of that kind read.
        backend.route("POST", "/m/1/eliza/notifications/markAsRead", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            String kind = query(request, "kind");
            if (!"system".equals(kind)) {
                for (Thread thread : messaging.threadsOf(user.id)) {
                    thread.unreadBy.remove(user.id);
                }
            }
            if (!"message".equals(kind)) {
                for (SystemNotification notification : messaging.systemNotificationsOf(user.id)) {
                    notification.unread = false;
                }
            }
            return Response.json(200, new JsonObject());
        });

        backend.frame("get_unread_notifications_count", (userId, frame) -> pushCount(backend, userId));

        // ["set_message_read", id]: a message id marks its thread read, a system row's id that row.
        backend.frame("set_message_read", (userId, frame) -> mark(backend, userId, frame.get(1).getAsString(), false));
        backend.frame("set_message_unread", (userId, frame) -> mark(backend, userId, frame.get(1).getAsString(), true));

        backend.frame("mute_thread", (userId, frame) -> {
            Thread thread = messaging.thread(frame.get(1).getAsString());
            if (thread != null && thread.participants.contains(userId)) {
                thread.mutedBy.add(userId);
                pushCount(backend, userId);
            }
        });
        backend.frame("unmute_thread", (userId, frame) -> {
            Thread thread = messaging.thread(frame.get(1).getAsString());
            if (thread != null) {
                thread.mutedBy.remove(userId);
                pushCount(backend, userId);
            }
        });
    }

    /** Sends the message, and each participant's updated inbox row, to their open sockets. */
    private static void deliver(StubBackend backend, Message message) {
        StubState state = backend.state();
        for (String participant : message.thread.participants) {
            JsonObject json = message(state, message);
            json.addProperty("createdAt", ContentState.date(message.time));
            JsonArray frame = frame("message", message.thread.id);
            frame.add(json);
            backend.push(participant, frame);
            frame = frame("notification");
            frame.add(notification(state, message.thread, participant));
            backend.push(participant, frame);
        }
    }

    /**
     * Sets a read or unread mark and echoes it to the user's sockets as
     * ["message_read"|"message_unread", url, threadId, time, messageId].
     */
    private static void mark(StubBackend backend, String userId, String id, boolean unread) {
        MessagingState messaging = backend.state().messaging;
        Message message = messaging.message(id);
        SystemNotification notification = messaging.systemNotification(id);
        if (message != null && message.thread.participants.contains(userId)) {
            if (unread) {
                message.thread.unreadBy.add(userId);
            } else {
                message.thread.unreadBy.remove(userId);
            }
            JsonArray frame = frame(unread ? "message_unread" : "message_read", message.thread.url, message.thread.id, ContentState.date(message.time), message.id);
            backend.push(userId, frame);
        } else if (notification != null && notification.userId.equals(userId)) {
            notification.unread = unread;
            pushCount(backend, userId);
        }
    }

    private static void pushCount(StubBackend backend, String userId) {
        JsonArray frame = frame("unread_notifications_count");
        frame.add(backend.state().messaging.unreadCount(userId));
        backend.push(userId, frame);
    }

    /** The newest `size` messages from fromMessageId (or the newest) back, newest first. */
    private static List<Message> page(Thread thread, String fromMessageId, int size) {
        int end = thread.messages.size();
        for (int i = 0; fromMessageId != null && i < thread.messages.size(); i++) {
            if (thread.messages.get(i).id.equals(fromMessageId)) {
                end = i + 1;
            }
        }
        List<Message> page = new ArrayList<>(thread.messages.subList(Math.max(0, end - size), end));
        Collections.reverse(page);
        return page;
    }

    /** Rows (newest first) older than ?before=, at most ?n= of them. */
    private static JsonArray notificationPage(Request request, String kind, JsonArray rows, int unread) throws UnsupportedEncodingException {
        String before = query(request, "before");
        String n = query(request, "n");
        JsonArray page = new JsonArray();
        for (JsonElement row : rows) {
            String time = row.getAsJsonObject().get("time").getAsString();
            if ((before == null || time.compareTo(before) < 0) && (n == null || page.size() < Integer.parseInt(n))) {
                page.add(row);
            }
        }
        JsonArray json = new JsonArray();
        json.add(kind);
        json.add(page);
        json.add(unread);
        return json;
    }

    //===================================================================
    // JSON of the app's models
    //===================================================================

    private static JsonArray participants(StubState state, Thread thread) {
        JsonArray json = new JsonArray();
        for (String id : thread.participants) {
            json.add(ContentState.userJson(state.userById(id)));
        }
        return json;
    }

    /** MessageModel: time in epoch ms; "added" holds the ids of the users the message added. */
    private static JsonObject message(StubState state, Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("text", message.text);
        json.addProperty("userId", message.userId);
        json.add("user", ContentState.userJson(state.userById(message.userId)));
        json.addProperty("time", message.time);
        JsonArray added = new JsonArray();
        for (String id : message.added) {
            added.add(id);
        }
        json.add("added", added);
        return json;
    }

    /** ThreadModel as the viewer sees it, with the given messages. */
    static JsonObject thread(StubState state, Thread thread, String viewerId, List<Message> messages) {
        JsonObject json = new JsonObject();
        json.addProperty("id", thread.id);
        json.addProperty("nUrl", thread.url);
        json.addProperty("uri", thread.url);
        json.add("participants", participants(state, thread));
        json.addProperty("muted", thread.mutedBy.contains(viewerId));
        json.addProperty("messageCount", thread.messages.size());
        json.addProperty("lastAuthor", thread.newest().userId);
        json.addProperty("createdAt", ContentState.date(thread.messages.get(0).time));
        json.addProperty("lastCommentedAt", ContentState.date(thread.newest().time));
        JsonArray list = new JsonArray();
        for (Message message : messages) {
            list.add(message(state, message));
        }
        json.add("messages", list);
        return json;
    }

    /** A message row: keyed by thread; its id is the newest message's (what "mark read" sends). */
    private static JsonObject notification(StubState state, Thread thread, String viewerId) {
        Message newest = thread.newest();
        JsonObject json = new JsonObject();
        json.addProperty("id", newest.id);
        json.addProperty("thread", thread.id);
        json.addProperty("category", "message");
        json.addProperty("time", ContentState.date(newest.time));
        json.addProperty("unread", thread.unreadBy.contains(viewerId));
        json.addProperty("url", thread.url);
        json.addProperty("title", thread.title);
        json.add("participants", participants(state, thread));
        json.add("author", ContentState.userJson(state.userById(newest.userId)));
        json.addProperty("text", newest.text);
        json.addProperty("muted", thread.mutedBy.contains(viewerId));
        json.addProperty("messages", thread.messages.size());
        List<String> authors = new ArrayList<>();
        for (Message message : thread.messages) {
            if (!authors.contains(message.userId)) {
                authors.add(message.userId);
            }
        }
        json.addProperty("authors", authors.size());
        return json;
    }

    /** A system row: category "triggered" with its fullCategory and extra. */
    private static JsonObject notification(SystemNotification notification) {
        JsonObject json = new JsonObject();
        json.addProperty("id", notification.id);
        json.addProperty("thread", notification.id);
        json.addProperty("category", "triggered");
        json.addProperty("fullCategory", notification.fullCategory);
        json.addProperty("time", ContentState.date(notification.time));
        json.addProperty("unread", notification.unread);
        json.addProperty("title", notification.title);
        json.addProperty("bodyHtml", notification.body);
        json.addProperty("url", notification.url);
        if (notification.extra != null) {
            json.add("extra", notification.extra);
        }
        return json;
    }

    //===================================================================
    // Helpers
    //===================================================================

    private static JsonArray frame(String... strings) {
        JsonArray frame = new JsonArray();
        for (String string : strings) {
            frame.add(string);
        }
        return frame;
    }

    private static String name(StubState.User user) {
        return user.firstName == null ? user.username : user.lastName == null ? user.firstName : user.firstName + " " + user.lastName;
    }

    /** The path's segment at the 0-based index: in /m/1/eliza/thread/<id> the id is at 4. */
    private static String segment(Request request, int index) {
        return request.path.split("/")[index + 1];
    }

    /** The decoded query parameter, or null. */
    private static String query(Request request, String name) throws UnsupportedEncodingException {
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** A comma-separated list; empty for null or "". */
    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
