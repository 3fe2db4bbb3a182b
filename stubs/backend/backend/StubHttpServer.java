/*
 * Runs a minimal HTTP/1.1 server for the stub backend: an accept thread hands each loopback
 * connection to a daemon pool thread. That thread reads the request line and headers, reads the
 * body, calls the single Handler and writes the Response, then loops on the same socket until the
 * client asks to close. stop closes the listener and every socket still tracked in openSockets.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on a loopback socket. It exists because the app looks up "Set-Cookie"
 * case-sensitively and the JDK's server rewrites response header names ("Set-cookie"); here
 * headers go out exactly as given. Requests may carry an absolute URI (plain-HTTP requests sent
 * through the JVM's proxy setting): they are routed on their path. CONNECT (HTTPS tunnels) gets 403.
 * Bodies are read by Content-Length; connections are kept alive unless the client says otherwise.
 */
final class StubHttpServer {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        final String method;
        /** The raw (still encoded) path, without the query. */
        final String path;
        /** The raw query string, or null. */
        final String query;
        /** Header values by lower-case name. */
        final Map<String, List<String>> headers;
        final byte[] body;
        /** The segments a route's "{}" placeholders matched (see StubBackend), in order. */
        final List<String> pathParams = new ArrayList<>();

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        List<String> headers(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
            return values == null ? Collections.<String>emptyList() : values;
        }

        JsonObject jsonBody() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The decoded value of a query parameter, or null. */
        String queryParam(String name) {
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals(name)) {
                        try {
                            return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
            return null;
        }
    }

    static final class Response {
        final int status;
        /** Name and value pairs, written in this order and case. */
        final List<String[]> headers = new ArrayList<>();
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.add(new String[] {"Content-Type", contentType});
        }

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The error body the app reads: {"error":code}. */
        static Response error(int status, String code) {
            JsonObject json = new JsonObject();
            json.addProperty("error", code);
            return json(status, json);
        }

        Response header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }
    }

    private final Handler handler;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> openSockets = new HashSet<>();
    private ServerSocket serverSocket;

    StubHttpServer(Handler handler) {
        this.handler = handler;
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptThread = new Thread(this::acceptLoop, "stub-http-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (openSockets) {
            for (Socket socket : openSockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            openSockets.clear();
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (openSockets) {
                openSockets.add(socket);
            }
            pool.execute(() -> serve(socket));
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    return;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                Map<String, List<String>> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
                    }
                }
                if (parts.length != 3) {
                    write(out, Response.error(400, "bad_request"), true);
                    return;
                }
                String method = parts[0];
                if ("CONNECT".equals(method)) {
                    write(out, Response.error(403, "tunnels_refused"), true);
                    return;
                }
                byte[] body = readBody(in, headers);

                String target = parts[1];
                String path;
                String query;
                String lower = target.toLowerCase(Locale.ROOT);
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    URI uri = URI.create(target);
                    path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                    query = uri.getRawQuery();
                } else {
                    int q = target.indexOf('?');
                    path = q < 0 ? target : target.substring(0, q);
                    query = q < 0 ? null : target.substring(q + 1);
                }

                Response response;
                try {
                    response = handler.handle(new Request(method, path, query, headers, body));
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.error(500, String.valueOf(e));
                }

                List<String> connection = headers.get("connection");
                boolean close = "HTTP/1.0".equals(parts[2])
                        || (connection != null && "close".equalsIgnoreCase(connection.get(0)));
                write(out, response, close);
                if (close) {
                    return;
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            synchronized (openSockets) {
                openSockets.remove(socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, List<String>> headers) throws IOException {
        List<String> length = headers.get("content-length");
        // A request without Content-Length gets an empty body, and a Transfer-Encoding: chunked
        // body is not decoded here, unlike a standard HTTP/1.1 server.
        int n = length == null ? 0 : Integer.parseInt(length.get(0));
        byte[] body = new byte[n];
        int read = 0;
        while (read < n) {
            int r = in.read(body, read, n - read);
            if (r < 0) {
                throw new IOException("body cut short");
            }
            read += r;
        }
        return body;
    }

    /** Reads up to LF and drops the CR; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1.name());
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static void write(OutputStream out, Response response, boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        for (String[] header : response.headers) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        if (close) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            // Statuses without a case get a generic reason phrase, unlike the standard names: for
            // example, 201 is sent as "201 Status" and 502 as "502 Server Error".
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }
}
