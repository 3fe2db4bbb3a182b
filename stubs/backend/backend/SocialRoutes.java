package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obmerix.constants.LinkedIn;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * Social sign-in and sign-up (Facebook and LinkedIn access tokens, Twitter OAuth 1 tokens),
 * social-finalize, social linking, LinkedIn's OAuth 2 code exchange (served here because the app's
 * LinkedIn.HOST points at this server) and the feedback survey. A sign-in service is not rebuilt:
 * a token stands for the social account it was issued for, and a LinkedIn code for the member who
 * granted it. State: StubState.social.
 */
final class SocialRoutes {

    private static final int MIN_PASSWORD_LENGTH = 7;

    private SocialRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();
        final SocialState social = state.social;

        for (final String network : new String[] {"facebook", "linkedin"}) {
            // {"accessToken"} -> {} and the user's session cookie, or 404 user_not_found.
            backend.route("POST", "/m/1/auth/accessTokenLogin/" + network, request ->
                    logIn(backend, network + "/" + string(request.jsonBody(), "accessToken"), null, new JsonObject()));

            // {"accessToken"} -> {"code":"user_logged_in"} for a joined account, otherwise
            // {"code":"continue_signup"} with a session that social-finalize turns into a user.
            backend.route("POST", "/m/1/auth/accessTokenSignup/" + network, request ->
                    signUp(backend, network + "/" + string(request.jsonBody(), "accessToken"), null));

            // {"accessToken"}: joins the account to the signed-in user; {"code":"link_already_exists"}
            // when it is joined already.
            backend.route("POST", "/m/1/social-link/" + network, request -> {
                StubState.User user = backend.sessionUser(request);
                if (user == null) {
                    return Response.error(403, "not_authenticated");
                }
                String identity = network + "/" + string(request.jsonBody(), "accessToken");
                if (social.userIdOf(identity) != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("code", "link_already_exists");
                    return Response.json(400, json);
                }
                social.link(identity, null, user.id);
                return Response.json(200, new JsonObject());
            });
        }

        // {"token","secret"}: Twitter's OAuth 1 pair; the secret must match the one it joined with.
        backend.route("POST", "/m/1/auth/oauth1TokenLogin/twitter", request -> {
            JsonObject body = request.jsonBody();
            return logIn(backend, "twitter/" + string(body, "token"), string(body, "secret"), new JsonObject());
        });
        backend.route("POST", "/m/1/auth/oauth1TokenSignup/twitter", request -> {
            JsonObject body = request.jsonBody();
            return signUp(backend, "twitter/" + string(body, "token"), string(body, "secret"));
        });

        // {"firstName","lastName","email","password"} on a pending sign-up's session: creates the
        // user, joins the social account and opens that session for the user -> {"success":true}.
        backend.route("POST", "/m/1/auth/social-finalize", request -> {
            String sessionId = social.pendingSession(StubBackend.sessionIds(request.headers("Cookie")));
            if (sessionId == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            String firstName = string(body, "firstName");
            String lastName = string(body, "lastName");
            String email = string(body, "email");
            String password = string(body, "password");
            if (isEmpty(firstName) || isEmpty(lastName) || isEmpty(email) || password == null) {
                return Response.error(400, "error.required");
            }
            if (state.userByEmail(email) != null) {
                return Response.error(403, "user_exists_failed_auth");
            }
            if (password.length() < MIN_PASSWORD_LENGTH) {
                return Response.error(400, "password_too_short");
            }
            String[] identity = social.finishPendingSession(sessionId);
            StubState.User user = state.createUser(email, password);
            user.firstName = firstName;
            user.lastName = lastName;
            social.link(identity[0], identity[1], user.id);
            state.bindSession(sessionId, user.id);
            JsonObject json = new JsonObject();
            json.addProperty("success", true);
            return Response.json(200, json);
        });

        // LinkedIn's token endpoint, POSTed with the code in the query and no body.
        backend.route("POST", "/uas/oauth2/accessToken", request -> {
            Map<String, String> query = query(request);
            String code = query.get("code");
            if (!"authorization_code".equals(query.get("grant_type")) || isEmpty(code)
                    || !LinkedIn.CLIENT_ID.equals(query.get("client_id"))
                    || !LinkedIn.CLIENT_SECRET.equals(query.get("client_secret"))
                    || !LinkedIn.REDIRECT_URI.equals(query.get("redirect_uri"))) {
                return Response.error(400, "invalid_request");
            }
            JsonObject json = new JsonObject();
            json.addProperty("access_token", "li-" + code);
            json.addProperty("expires_in", 5184000);
            return Response.json(200, json);
        });

        // {"show_delighted_question"}: see SocialState.surveyDue.
        backend.route("GET", "/m/1/user/prefs", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.addProperty("show_delighted_question", social.surveyDue(user.id, System.currentTimeMillis()));
            return Response.json(200, json);
        });

        // {"score":0..10,"comment","answerId"}: a known answerId updates that answer -> {"answerId"}.
        backend.route("POST", "/m/1/user/delighted/answer", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            int score = body.get("score").getAsInt();
            if (score < 0 || score > 10) {
                return Response.error(400, "invalid_score");
            }
            SocialState.Answer answer = social.answer(string(body, "answerId"), user.id);
            answer.score = score;
            if (string(body, "comment") != null) {
                answer.comment = string(body, "comment");
            }
            JsonObject json = new JsonObject();
            json.addProperty("answerId", answer.id);
            return Response.json(200, json);
        });

        backend.route("GET", "/m/1/user/delighted/cancel", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            social.dismissSurvey(user.id);
            return Response.json(200, new JsonObject());
        });
    }

    /** The user's session cookie and the answer, or 404 user_not_found for an unjoined account. */
    private static Response logIn(StubBackend backend, String identity, String secret, JsonObject answer) {
        String userId = backend.state().social.userIdOf(identity);
        if (userId == null) {
            return Response.error(404, "user_not_found");
        }
        if (secret != null && !secret.equals(backend.state().social.secretOf(identity))) {
            return Response.error(401, "invalid_token");
        }
        return Response.json(200, answer).header("Set-Cookie", backend.newSessionCookie(backend.state().userById(userId)));
    }

    private static Response signUp(StubBackend backend, String identity, String secret) {
        SocialState social = backend.state().social;
        JsonObject json = new JsonObject();
        if (social.userIdOf(identity) != null) {
            json.addProperty("code", "user_logged_in");
            return logIn(backend, identity, secret, json);
        }
        json.addProperty("code", "continue_signup");
        String sessionId = social.openPendingSession(identity, secret);
        return Response.json(200, json).header("Set-Cookie", StubBackend.SESSION_COOKIE + "=" + sessionId + "; Path=/");
    }

    private static Map<String, String> query(Request request) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
