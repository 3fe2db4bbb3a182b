package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import backend.StubHttpServer.Request;
import backend.StubHttpServer.Response;

/**
 * Sign-up, log-in, the signed-in user and personas, password reset. Bodies are JSON objects (the
 * app's Request sends its body parameters as one JSON object) except the image upload, which is
 * raw JPEG bytes. Error bodies are {"error":code} with the codes the app's LoginAPI, SignUpAPI and
 * KifiAuthenticator map to messages.
 */
final class AccountRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD_LENGTH = 7;

    private AccountRoutes() {
    }

    static void register(final StubBackend backend) {
        final StubState state = backend.state();

        // {"email","password"}. A new user: {"success":true}; an existing user with the right
        // password is logged in and gets {"uri":...}. Both set the session cookie.
        backend.route("POST", "/m/1/auth/sign-up", request -> {
            JsonObject body = request.jsonBody();
            String email = string(body, "email");
            String password = string(body, "password");
            if (email == null || !EMAIL.matcher(email).matches()) {
                return Response.error(400, "error.email");
            }
            StubState.User user = state.userByEmail(email);
            JsonObject json = new JsonObject();
            if (user != null) {
                if (!user.password.equals(password)) {
                    return Response.error(403, "user_exists_failed_auth");
                }
                json.addProperty("uri", "/" + user.username);
            } else {
                if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
                    return Response.error(400, "password_too_short");
                }
                user = state.createUser(email, password);
                json.addProperty("success", true);
            }
            return Response.json(200, json).header("Set-Cookie", backend.newSessionCookie(user));
        });

        // {"username":<email>,"password"} -> {"code":"auth_success"} and the session cookie.
        backend.route("POST", "/m/1/auth/log-in", request -> {
            JsonObject body = request.jsonBody();
            String email = string(body, "username");
            StubState.User user = email == null ? null : state.userByEmail(email);
            if (user == null) {
                return Response.error(404, "no_such_user");
            }
            if (!user.password.equals(string(body, "password"))) {
                return Response.error(403, "wrong_password");
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", "auth_success");
            return Response.json(200, json).header("Set-Cookie", backend.newSessionCookie(user));
        });

        // Raw image bytes -> {"token"} for email-finalize's picToken.
        backend.route("POST", "/m/1/auth/upload-binary-image", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.addProperty("token", state.addUpload(user.id, request.body));
            return Response.json(200, json);
        });

        // {"firstName","lastName","picToken":str|null}: names the new user and sets the picture.
        backend.route("POST", "/m/1/auth/email-finalize", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject body = request.jsonBody();
            String picToken = string(body, "picToken");
            if (picToken != null) {
                StubState.Upload upload = state.takeUpload(picToken);
                if (upload == null || !upload.userId.equals(user.id)) {
                    return Response.error(400, "invalid_token");
                }
                user.pictureName = picToken + ".jpg";
                state.putPicture(user.pictureName, upload.bytes);
            }
            user.firstName = string(body, "firstName");
            user.lastName = string(body, "lastName");
            return Response.json(200, new JsonObject());
        });

        // MeModel. 403 without a session (the app then logs out).
        backend.route("GET", "/m/1/user/me", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", user.id);
            json.addProperty("firstName", user.firstName);
            json.addProperty("lastName", user.lastName);
            json.addProperty("username", user.username);
            json.addProperty("pictureName", user.pictureName);
            JsonArray experiments = new JsonArray();
            for (String experiment : user.experiments) {
                experiments.add(experiment);
            }
            json.add("experiments", experiments);
            return Response.json(200, json);
        });

        // {"personas":[PersonaModel]}; also asked before log-in, then nothing is selected.
        backend.route("GET", "/m/1/user/personas", request -> {
            StubState.User user = backend.sessionUser(request);
            JsonArray personas = new JsonArray();
            for (StubState.Persona persona : state.personaCatalogue()) {
                JsonObject json = new JsonObject();
                json.addProperty("id", persona.id);
                json.addProperty("displayName", persona.displayName);
                json.addProperty("displayNamePlural", persona.displayNamePlural);
                json.addProperty("iconPath", persona.iconPath);
                json.addProperty("activeIconPath", persona.activeIconPath);
                json.addProperty("selected", user != null && user.personas.contains(persona.id));
                personas.add(json);
            }
            JsonObject json = new JsonObject();
            json.add("personas", personas);
            return Response.json(200, json);
        });

        // {"personas":[id...]} replaces the user's selection.
        backend.route("POST", "/m/1/user/personas", request -> {
            StubState.User user = backend.sessionUser(request);
            if (user == null) {
                return Response.error(403, "not_authenticated");
            }
            user.personas.clear();
            for (JsonElement id : request.jsonBody().getAsJsonArray("personas")) {
                user.personas.add(id.getAsString());
            }
            return Response.json(200, new JsonObject());
        });

        // {"email"}: records the reset request for a known user.
        backend.route("POST", "/m/1/password/forgot", request -> {
            String email = string(request.jsonBody(), "email");
            StubState.User user = email == null ? null : state.userByEmail(email.trim());
            if (user == null) {
                return Response.error(404, "no_such_user");
            }
            state.addPasswordResetRequest(user.email);
            return Response.json(200, new JsonObject());
        });
    }

    /** The string member, or null when it is absent or JSON null. */
    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
