package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's state, held in memory: users, sessions, uploaded images, password reset
 * requests and the persona catalogue. Handlers read and change it under its own lock
 * (StubBackend runs every request synchronized on this object); tests read it through
 * StubBackend.state().
 */
public class StubState {

    public static class User {
        public final String id;
        public final String email;
        public String password;
        public String firstName;
        public String lastName;
        public String username;
        public String pictureName;
        /** Experiment flags sent with /m/1/user/me (the app checks "admin" and "explicit_social_posting"). */
        public final List<String> experiments = new ArrayList<>();
        /** Ids of the personas this user selected. */
        public final List<String> personas = new ArrayList<>();

        User(String id, String email, String password, String username) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.username = username;
        }
    }

    public static class Persona {
        public final String id;
        public final String displayName;
        public final String displayNamePlural;
        public final String iconPath;
        public final String activeIconPath;

        Persona(String id, String displayName, String displayNamePlural) {
            this.id = id;
            this.displayName = displayName;
            this.displayNamePlural = displayNamePlural;
            this.iconPath = "personas/" + id + ".png";
            this.activeIconPath = "personas/" + id + "_active.png";
        }
    }

    /** An image sent to /m/1/auth/upload-binary-image, waiting for email-finalize to use its token. */
    public static class Upload {
        public final String userId;
        public final byte[] bytes;

        Upload(String userId, byte[] bytes) {
            this.userId = userId;
            this.bytes = bytes;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, String> userIdsBySession = new HashMap<>();
    private final Map<String, Upload> uploadsByToken = new HashMap<>();
    /** Images in use as profile pictures, by picture name. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String> passwordResetRequests = new ArrayList<>();
    private final List<Persona> personaCatalogue = Collections.unmodifiableList(Arrays.asList(
            new Persona("developer", "Developer", "Developers"),
            new Persona("designer", "Designer", "Designers"),
            new Persona("student", "Student", "Students"),
            new Persona("foodie", "Foodie", "Foodies"),
            new Persona("traveler", "Traveler", "Travelers"),
            new Persona("parent", "Parent", "Parents"),
            new Persona("reader", "Reader", "Readers"),
            new Persona("investor", "Investor", "Investors")));

    //===================================================================
    // Users
    //===================================================================

    public synchronized List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    public synchronized User userById(String id) {
        return usersById.get(id);
    }

    /** Emails are matched without regard to case. */
    public synchronized User userByEmail(String email) {
        for (User user : usersById.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The username comes from the email's local part, made unique with a number. */
    synchronized User createUser(String email, String password) {
        String base = email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        String username = base;
        for (int i = 2; usernameTaken(username); i++) {
            username = base + i;
        }
        User user = new User(UUID.randomUUID().toString(), email, password, username);
        usersById.put(user.id, user);
        return user;
    }

    private boolean usernameTaken(String username) {
        for (User user : usersById.values()) {
            if (username.equals(user.username)) {
                return true;
            }
        }
        return false;
    }

    //===================================================================
    // Sessions
    //===================================================================

    /** Returns the new session id. */
    synchronized String createSession(String userId) {
        String sessionId = randomToken();
        userIdsBySession.put(sessionId, userId);
        return sessionId;
    }

    public synchronized User userForSession(String sessionId) {
        String userId = userIdsBySession.get(sessionId);
        return userId == null ? null : usersById.get(userId);
    }

    public synchronized List<String> sessionsOf(String userId) {
        List<String> sessions = new ArrayList<>();
        for (Map.Entry<String, String> entry : userIdsBySession.entrySet()) {
            if (entry.getValue().equals(userId)) {
                sessions.add(entry.getKey());
            }
        }
        return sessions;
    }

    //===================================================================
    // Images
    //===================================================================

    /** Returns the token email-finalize sends back. */
    synchronized String addUpload(String userId, byte[] bytes) {
        String token = randomToken();
        uploadsByToken.put(token, new Upload(userId, bytes));
        return token;
    }

    /** Removes and returns the upload, or null if the token is unknown. */
    synchronized Upload takeUpload(String token) {
        return uploadsByToken.remove(token);
    }

    synchronized void putPicture(String pictureName, byte[] bytes) {
        pictures.put(pictureName, bytes);
    }

    public synchronized byte[] picture(String pictureName) {
        return pictures.get(pictureName);
    }

    //===================================================================
    // Password resets
    //===================================================================

    synchronized void addPasswordResetRequest(String email) {
        passwordResetRequests.add(email);
    }

    /** The emails a reset was requested for, oldest first. */
    public synchronized List<String> passwordResetRequests() {
        return new ArrayList<>(passwordResetRequests);
    }

    //===================================================================
    // Personas
    //===================================================================

    public List<Persona> personaCatalogue() {
        return personaCatalogue;
    }

    //===================================================================
    // Social sign-in and feedback (SocialRoutes)
    //===================================================================

    public final SocialState social = new SocialState();

    /** Opens a session under an id handed out before its user existed (a social sign-up's). */
    synchronized void bindSession(String sessionId, String userId) {
        userIdsBySession.put(sessionId, userId);
    }

    //===================================================================
    // Content (libraries, keeps, connections, recommendation feedback): see ContentState
    //===================================================================

    private final ContentState content = new ContentState(this);

    public ContentState content() {
        return content;
    }

    //===================================================================
    // Devices, installations and analytics events (the main screen's start-up)
    //===================================================================

    /** A device registered for push (PushAPI.registerToken): its user, token, dev flag and signature. */
    public static class Device {
        public final String userId;
        public final String token;
        public final boolean dev;
        public final String signature;

        Device(String userId, String token, boolean dev, String signature) {
            this.userId = userId;
            this.token = token;
            this.dev = dev;
            this.signature = signature;
        }
    }

    private final List<Device> devices = new ArrayList<>();
    /** The app version last registered by each installation id. */
    private final Map<String, String> installations = new HashMap<>();
    /** The install referrers / attribution data posted to /m/1/android/store/params, as sent. */
    private final List<String> storeParams = new ArrayList<>();
    /** Analytics events (AnalyticsAPI), each {"event","properties"} plus "userId" when signed in. */
    private final List<JsonObject> events = new ArrayList<>();

    /** A device with the same user and signature is registered again, replacing the old entry. */
    synchronized void registerDevice(Device device) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).userId.equals(device.userId) && devices.get(i).signature.equals(device.signature)) {
                devices.remove(i);
            }
        }
        devices.add(device);
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(devices);
    }

    /** Returns the installation id: the given one if known, else a new one. */
    synchronized String registerVersion(String installation, String version) {
        String id = installation != null && installations.containsKey(installation) ? installation : randomToken();
        installations.put(id, version);
        return id;
    }

    public synchronized Map<String, String> installations() {
        return new HashMap<>(installations);
    }

    synchronized void addStoreParams(String params) {
        storeParams.add(params);
    }

    public synchronized List<String> storeParams() {
        return new ArrayList<>(storeParams);
    }

    synchronized void addEvent(JsonObject event) {
        events.add(event);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    //===================================================================
    // Messaging: threads, messages and notifications (MessagingRoutes)
    //===================================================================

    public final MessagingState messaging = new MessagingState(this);

    //===================================================================
    // Helpers
    //===================================================================

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
