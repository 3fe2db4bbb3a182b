/*
 * A replacement of the app's server, for the tests and the start runner. It keeps real state in
 * memory (StubState) and computes every answer from it. One loopback HTTP/1.1 port serves the
 * paths of all three of the app's hosts (KifiAPI.API, SEARCH and ELIZA are all set to url());
 * a second port serves the websocket (see StubWebSocket).
 *
 * Sessions: a successful sign-up or log-in answers with the header
 *     Set-Cookie: SESSION=<32 hex digits>; Path=/
 * (this exact header case, always with an attribute: the app keeps the text up to the first ';'
 * and sends it back as "Cookie: SESSION=<id>; ", possibly several of them, oldest first).
 */
package backend;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubBackend {

    static final String SESSION_COOKIE = "SESSION";

    private final int port;
    private final StubState state = new StubState();
    private final Map<String, StubHttpServer.Handler> routes = new HashMap<>();
    /** Handlers of client websocket frames by command (element 0), run under the state lock. */
    private final Map<String, FrameHandler> frames = new HashMap<>();
    private StubHttpServer http;
    private StubWebSocket webSocket;

    /** Port 0 picks a free port. */
    public StubBackend(int port) {
        this.port = port;
        AccountRoutes.register(this);
        SocialRoutes.register(this);
        FeedRoutes.register(this);
        PeopleRoutes.register(this);
        MessagingRoutes.register(this);
        KeepRoutes.register(this);
        SearchRoutes.register(this);
        LibraryRoutes.register(this);
    }

    public void start() throws IOException, InterruptedException {
        http = new StubHttpServer(this::dispatch);
        http.start(port);
        webSocket = new StubWebSocket(this);
        webSocket.startAndWait();
    }

    public void stop() throws InterruptedException {
        if (webSocket != null) {
            webSocket.stop(1000);
            webSocket = null;
        }
        if (http != null) {
            http.stop();
            http = null;
        }
    }

    /** The base for KifiAPI.API, SEARCH and ELIZA, e.g. http://127.0.0.1:8089. */
    public String url() {
        return "http://127.0.0.1:" + http.port();
    }

    /**
     * The websocket base for KifiAPI.ELIZA_WS, e.g. ws://127.0.0.1:40123; the socket itself is at
     * path StubWebSocket.PATH (/m/1/eliza/ws, with the app's ?version=... query).
     */
    public String wsUrl() {
        return "ws://127.0.0.1:" + webSocket.getPort();
    }

    public StubState state() {
        return state;
    }

    /** Sends a frame (a JSON array, e.g. ["notification",{...}]) on every open socket of the user. */
    public void push(String userId, JsonArray frame) {
        webSocket.push(userId, frame.toString());
    }

    /** Whether the user has an open websocket. */
    public boolean online(String userId) {
        return webSocket.online(userId);
    }

    //===================================================================
    // Routing and sessions (for the route classes)
    //===================================================================

    /** Answers requests for other hosts (plain HTTP through the proxy setting) that no route takes. */
    StubHttpServer.Handler web;

    void route(String method, String path, StubHttpServer.Handler handler) {
        routes.put(method + " " + path, handler);
    }

    interface FrameHandler {
        void handle(String userId, JsonArray frame);
    }

    /** Handles the client's websocket frames whose element 0 is the command. */
    void frame(String command, FrameHandler handler) {
        frames.put(command, handler);
    }

    void dispatchFrame(String userId, JsonArray frame) {
        FrameHandler handler = frames.get(frame.get(0).getAsString());
        if (handler != null) {
            synchronized (state) {
                handler.handle(userId, frame);
            }
        }
    }

    private StubHttpServer.Response dispatch(StubHttpServer.Request request) throws Exception {
        String key = request.method + " " + request.path;
        StubHttpServer.Handler handler = routes.get(key);
        if (handler == null) {
            handler = templateRoute(request);
        }
        if (handler == null && web != null && !request.headers("Host").isEmpty() && !url().equals("http://" + request.headers("Host").get(0))) {
            handler = web;
        }
        if (handler == null) {
            return StubHttpServer.Response.error(404, "not_found");
        }
        synchronized (state) {
            return handler.handle(request);
        }
    }

    /**
     * A route whose path has "{}" segments (e.g. /m/1/libraries/{}/keeps) matches any one segment
     * there; the segments it matched go to request.pathParams, in order. Literal routes are tried
     * first (dispatch), so /m/1/libraries/add never reaches /m/1/libraries/{}; among templates the
     * one with the fewest "{}" wins.
     */
    private StubHttpServer.Handler templateRoute(StubHttpServer.Request request) {
        String[] segments = request.path.split("/", -1);
        StubHttpServer.Handler best = null;
        List<String> bestParams = null;
        for (Map.Entry<String, StubHttpServer.Handler> entry : routes.entrySet()) {
            String[] key = entry.getKey().split(" ", 2);
            String[] template = key[1].split("/", -1);
            if (!key[0].equals(request.method) || template.length != segments.length || !key[1].contains("{}")) {
                continue;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < template.length && params != null; i++) {
                if (template[i].equals("{}")) {
                    params.add(segments[i]);
                } else if (!template[i].equals(segments[i])) {
                    params = null;
                }
            }
            if (params != null && (bestParams == null || params.size() < bestParams.size())) {
                best = entry.getValue();
                bestParams = params;
            }
        }
        if (best != null) {
            request.pathParams.addAll(bestParams);
        }
        return best;
    }

    /** The user of the newest valid session cookie among the Cookie headers, or null. */
    StubState.User sessionUser(List<String> cookieHeaders) {
        StubState.User user = null;
        for (String sessionId : sessionIds(cookieHeaders)) {
            StubState.User u = state.userForSession(sessionId);
            if (u != null) {
                user = u;
            }
        }
        return user;
    }

    StubState.User sessionUser(StubHttpServer.Request request) {
        return sessionUser(request.headers("Cookie"));
    }

    /** Opens a session for the user and returns the Set-Cookie value. */
    String newSessionCookie(StubState.User user) {
        return SESSION_COOKIE + "=" + state.createSession(user.id) + "; Path=/";
    }

    static List<String> sessionIds(List<String> cookieHeaders) {
        List<String> ids = new ArrayList<>();
        for (String header : cookieHeaders) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                    ids.add(pair.substring(eq + 1).trim());
                }
            }
        }
        return ids;
    }

    //===================================================================
    // Command line
    //===================================================================

    /** Usage: StubBackend [port] (default 8089). Runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        backend.start();
        System.out.println("HTTP:      " + backend.url());
        System.out.println("WebSocket: " + backend.wsUrl() + StubWebSocket.PATH);
        Thread.currentThread().join();
    }
}
