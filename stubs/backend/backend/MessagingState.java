package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The messaging server's state: threads about a page between users (and invited email addresses
 * that have no account), their messages, each participant's unread and mute marks, and system
 * notifications. Every change takes the StubState lock, which the routes already hold.
 */
public class MessagingState {

    public static class Thread {
        public final String id = UUID.randomUUID().toString();
        public final String url;
        public final String title;
        /** User ids, in the order they joined. */
        public final List<String> participants = new ArrayList<>();
        /** Invited addresses that belong to no account. */
        public final List<String> emails = new ArrayList<>();
        /** Oldest first. */
        public final List<Message> messages = new ArrayList<>();
        public final Set<String> unreadBy = new HashSet<>();
        public final Set<String> mutedBy = new HashSet<>();

        Thread(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public Message newest() {
            return messages.get(messages.size() - 1);
        }
    }

    public static class Message {
        public final String id = UUID.randomUUID().toString();
        public final Thread thread;
        public final String userId;
        public final String text;
        /** Epoch ms, distinct across the server (the app orders and pages by it). */
        public final long time;
        /** Ids of the users this message added to the thread; empty for a plain message. */
        public final List<String> added;

        Message(Thread thread, String userId, String text, long time, List<String> added) {
            this.thread = thread;
            this.userId = userId;
            this.text = text;
            this.time = time;
            this.added = added;
        }
    }

    /** A row of a user's system tab, e.g. fullCategory "friend_request" with extra {"friend":...}. */
    public static class SystemNotification {
        public final String id = UUID.randomUUID().toString();
        public final String userId;
        public final long time;
        public final String fullCategory;
        public final String title;
        public final String body;
        /** A site path: /<username> or /<username>/<library slug>. */
        public final String url;
        public final JsonObject extra;
        public boolean unread = true;

        SystemNotification(String userId, long time, String fullCategory, String title, String body, String url, JsonObject extra) {
            this.userId = userId;
            this.time = time;
            this.fullCategory = fullCategory;
            this.title = title;
            this.body = body;
            this.url = url;
            this.extra = extra;
        }
    }

    private final StubState state;
    private final Map<String, Thread> threads = new LinkedHashMap<>();
    private final List<SystemNotification> systemNotifications = new ArrayList<>();
    private long lastTime;
    /** Sends each new message to the participants' sockets (set by MessagingRoutes). */
    Consumer<Message> delivery = message -> { };

    MessagingState(StubState state) {
        this.state = state;
    }

    /**
     * Starts a thread with the first message. An email that belongs to an account adds that user;
     * others stay invited addresses.
     */
    public Thread startThread(String userId, String url, String title, String text, List<String> userIds, List<String> emails) {
        synchronized (state) {
            Thread thread = new Thread(url, title);
            thread.participants.add(userId);
            join(thread, userIds, emails);
            threads.put(thread.id, thread);
            addMessage(thread, userId, text, Collections.<String>emptyList());
            return thread;
        }
    }

    /** Adds the users and addresses not yet in the thread; returns the ids of the users added. */
    List<String> join(Thread thread, List<String> userIds, List<String> emails) {
        Set<String> added = new LinkedHashSet<>(userIds);
        for (String email : emails) {
            StubState.User user = state.userByEmail(email);
            if (user != null) {
                added.add(user.id);
            } else if (!thread.emails.contains(email)) {
                thread.emails.add(email);
            }
        }
        added.removeAll(thread.participants);
        thread.participants.addAll(added);
        return new ArrayList<>(added);
    }

    /**
     * The sender has read the thread; every other participant has it unread, and gets it on their
     * open sockets.
     */
    public Message addMessage(Thread thread, String userId, String text, List<String> added) {
        synchronized (state) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            Message message = new Message(thread, userId, text, lastTime, added);
            thread.messages.add(message);
            thread.unreadBy.addAll(thread.participants);
            thread.unreadBy.remove(userId);
            delivery.accept(message);
            return message;
        }
    }

    public SystemNotification addSystemNotification(String userId, String fullCategory, String title, String body, String url, JsonObject extra) {
        synchronized (state) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            SystemNotification notification = new SystemNotification(userId, lastTime, fullCategory, title, body, url, extra);
            systemNotifications.add(notification);
            return notification;
        }
    }

    public Thread thread(String id) {
        synchronized (state) {
            return threads.get(id);
        }
    }

    /** The user's threads, the one with the newest message first. */
    public List<Thread> threadsOf(String userId) {
        synchronized (state) {
            List<Thread> list = new ArrayList<>();
            for (Thread thread : threads.values()) {
                if (thread.participants.contains(userId)) {
                    list.add(thread);
                }
            }
            list.sort((a, b) -> Long.compare(b.newest().time, a.newest().time));
            return list;
        }
    }

    /** Newest first. */
    public List<SystemNotification> systemNotificationsOf(String userId) {
        synchronized (state) {
            List<SystemNotification> list = new ArrayList<>();
            for (SystemNotification notification : systemNotifications) {
                if (notification.userId.equals(userId)) {
                    list.add(0, notification);
                }
            }
            return list;
        }
    }

    Message message(String id) {
        for (Thread thread : threads.values()) {
            for (Message message : thread.messages) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
        }
        return null;
    }

    SystemNotification systemNotification(String id) {
        for (SystemNotification notification : systemNotifications) {
            if (notification.id.equals(id)) {
                return notification;
            }
        }
        return null;
    }

    /** Unread threads the user has not muted, plus unread system notifications. */
    public int unreadCount(String userId) {
        synchronized (state) {
            int count = 0;
            for (Thread thread : threadsOf(userId)) {
                if (thread.unreadBy.contains(userId) && !thread.mutedBy.contains(userId)) {
                    count++;
                }
            }
            for (SystemNotification notification : systemNotificationsOf(userId)) {
                if (notification.unread) {
                    count++;
                }
            }
            return count;
        }
    }
}
