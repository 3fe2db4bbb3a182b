/*
 * Calls the server's library endpoints and keeps an in-memory list of libraries. all() replaces
 * that list wholesale, and cacheLibrary replaces or appends single entries by id. The constructor
 * registers error-code messages, so an APIError produced by parseServerError can show readable
 * text. The create, modify and delete calls and the keep add and delete calls pass through
 * parseServerError. The other calls rethrow the raw error, or reduce the reply to a Boolean by
 * inspecting its body.
 */
package com.obmerix.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obmerix.extras.LibraryColor;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryAccess;
import com.obmerix.models.LibraryInviteRecipientModel;
import com.obmerix.models.LibraryKeepModel;
import com.obmerix.models.LibraryMemberModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.TagModel;
import com.obmerix.network.KifiRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

import timber.log.Timber;

public class LibraryAPI extends KifiAPI {

    /**
     * Starts empty and is filled only by all() and cacheLibrary. getCachedLibraries hands out this
     * same object, so later changes are visible to holders until all() assigns a new collection.
     */
    private ModelCollection<LibraryModel> cachedLibraries;


    /**
     * Pairs every library that can take a keep with the libraries that already hold the queried
     * URL, as built by getWriteableLibrariesForUrl.
     */
    public static class WriteableLibrariesResponse {
        public ModelCollection<LibraryModel> libraries;
        public ModelCollection<LibraryKeepModel> libraryKeeps;

        public WriteableLibrariesResponse(ModelCollection<LibraryModel> libraries, ModelCollection<LibraryKeepModel> libraryKeeps) {
            this.libraries = libraries;
            this.libraryKeeps = libraryKeeps;
        }
    }

    /**
     * Used as the target type passed to execute(), holding the user's own, invited and followed
     * libraries as separate lists.
     */
    public class LibrariesForUsernameResponse {
        public ArrayList<LibraryModel> own;
        public ArrayList<LibraryModel> invited;
        public ArrayList<LibraryModel> following;
    }

    /**
     * Matches a reply carrying a library and its "membership" object. SerializedName maps
     * "membership" onto access, which getByName and getById then copy into the library.
     */
    static class LibraryModelAccessPair {
        LibraryModel library;
        @SerializedName("membership")
        LibraryAccess access;
    }

    /**
     * Two codes can share one message: both name_exists and slug_exists show the same text, as do
     * invalid_name and invalid_slug.
     */
    public LibraryAPI() {
        cachedLibraries = new ModelCollection<>(LibraryModel.class);

        // register error messages
        registerErrorMessage("library_name_exists", "You already have a library with that name.");
        registerErrorMessage("library_slug_exists", "You already have a library with that name.");
        registerErrorMessage("invalid_name", "Invalid name for library.");
        registerErrorMessage("invalid_slug", "Invalid name for library.");
        registerErrorMessage("permission_denied", "You do not have permission to do this.");
        registerErrorMessage("cant_delete_system_generated_library", "You can't delete your main libraries.");
        registerErrorMessage("cant_invite_to_system_generated_library", "You can't invite to your main libraries.");
        registerErrorMessage("cant_join_system_generated_library", "You can't join a user's main library.");
        registerErrorMessage("cant_join_nonpublished_library", "You can't join a non published library.");
        registerErrorMessage("cannot_leave_own_library", "You can't stop following your own library.");
        registerErrorMessage("tag_not_found", "Unable to find tag");
    }

    public ModelCollection<LibraryModel> getCachedLibraries() {
        return cachedLibraries;
    }


    // replaces the cached library with the same id, or appends it
    public void cacheLibrary(LibraryModel library) {

        // Linear scan comparing ids. The first match is overwritten in place and the loop stops;
        // otherwise the library is appended. Example: the cache holds [A, B] and a new copy of B
        // arrives, so index 1 is replaced and the size stays 2.
        boolean isNew = true;

        for (int i = 0; i < cachedLibraries.size(); i++) {

            LibraryModel cached = cachedLibraries.get(i);

            if (cached.getId().equals(library.getId())) {

                cachedLibraries.set(i, library);

                isNew = false;
                break;

            }

        }

        if (isNew) {

            cachedLibraries.add(library);

        }

    }


    /**
     * GETs all libraries. Both the "libraries" and "invited" arrays must be present; a missing one
     * makes get return null and the task fail.
     */
    public Task<ModelCollection<LibraryModel>> all() {
        return new KifiRequest(KifiAPI.API, "/m/1/libraries")
                .get()
                .execute()
                .continueWith(new Continuation<Response, ModelCollection<LibraryModel>>() {
                    @Override
                    public ModelCollection<LibraryModel> then(Task<Response> task) throws Exception {
                        if (task.getError()!=null)
                            throw task.getError();
                        JsonArray librariesJsonArray = task.getResult().getContentAsJsonObject().get("libraries").getAsJsonArray();
                        JsonArray invitedJsonArray = task.getResult().getContentAsJsonObject().get("invited").getAsJsonArray();
                        ModelCollection<LibraryModel> libraries = ModelCollection.Unpack(LibraryModel.class, librariesJsonArray);

                        ModelCollection<LibraryModel> invitedLibraries = ModelCollection.Unpack(LibraryModel.class, invitedJsonArray);
                        for (LibraryModel library : invitedLibraries) {
                            // Invited libraries are flagged before the merge, so they can still be
                            // told apart from the user's own once both share one list.
                            library.invited = true;
                        }
                        libraries.addAll(invitedLibraries);
                        // The cache is replaced only on success, because an error is thrown before
                        // this line. Own libraries come first and invited ones follow.
                        cachedLibraries = libraries;
                        return libraries;
                    }
                });
    }

    /**
     * Asks which libraries can take a keep of this URL. onSuccess skips the body when the request
     * fails and passes that error through unchanged.
     */
    public Task<WriteableLibrariesResponse> getWriteableLibrariesForUrl(final String url) {
        return new KifiRequest(KifiAPI.API, "/m/1/libraries")
                .setBodyParameter("url", url)
                .execute()
                .onSuccess(new Continuation<Response, WriteableLibrariesResponse>() {
                    @Override
                    public WriteableLibrariesResponse then(Task<Response> task) throws Exception {
                        ModelCollection<LibraryModel> allLibraries = new ModelCollection<>(LibraryModel.class);
                        ModelCollection<LibraryKeepModel> alreadyKeptLibraries = new ModelCollection<>(LibraryKeepModel.class);

                        JsonObject json = task.getResult().getContentAsJsonElement().getAsJsonObject();

                        // Both keys are optional. A missing key leaves an empty collection of the
                        // right type rather than null.
                        if (json.has("libraries"))
                            allLibraries = ModelCollection.Unpack(LibraryModel.class, json.get("libraries").getAsJsonArray());

                        if (json.has("alreadyKept")) {
                            alreadyKeptLibraries = ModelCollection.Unpack(LibraryKeepModel.class, json.get("alreadyKept").getAsJsonArray());
                            for (LibraryKeepModel m : alreadyKeptLibraries) {
                                // Each already-kept entry has the requested URL written into its
                                // keep model.
                                m.getKeepModel().url = url;
                            }
                        }

                        return new WriteableLibrariesResponse(allLibraries, alreadyKeptLibraries);
                    }
                });
    }

    /**
     * The username is URL-encoded, and page and size are sent as decimal text. UTF-8 is always
     * available in Java, so the catch, which would leave an empty name in the path, does not fire
     * in practice.
     */
    public Task<LibrariesForUsernameResponse> getLibrariesForUsername(String username, int page, int pageSize, String filter) {
        String encodeUser = "";
        try {
            encodeUser = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Failed to URL encode username");
        }
        return new KifiRequest(KifiAPI.API, String.format("/m/1/user/%s/libraries", encodeUser))
                .setQueryParameter("page", Integer.toString(page))
                .setQueryParameter("size", Integer.toString(pageSize))
                .setQueryParameter("filter", filter)
                .get()
                .execute(LibrariesForUsernameResponse.class);
    }


    /**
     * Both parts are form-encoded before they go into the path; the username "a b" becomes "a+b".
     * Unlike getById, the library is looked up by owner and slug.
     */
    public Task<LibraryModel> getByName(String username, String slug) {
        String encodeUser = "";
        String encodeSlug = "";
        try {
            encodeUser = URLEncoder.encode(username, "utf-8");
            encodeSlug = URLEncoder.encode(slug, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Failed to URL encode username/slug");
        }
        return new KifiRequest(KifiAPI.API, String.format("/m/1/users/%s/libraries/%s", encodeUser, encodeSlug))
                .get()
                .execute(LibraryModelAccessPair.class)
                .continueWith(new Continuation<LibraryModelAccessPair, LibraryModel>() {
                    @Override
                    public LibraryModel then(Task<LibraryModelAccessPair> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();
                        LibraryModelAccessPair pair = task.getResult();
                        // Copies the caller's membership onto the library, so the returned model
                        // carries its own access level.
                        pair.library.setAccess(pair.access);
                        return pair.library;
                    }
                });
    }

    /**
     * Looks the library up by id, which goes into the path without encoding. The reply is handled
     * the same way as in getByName.
     */
    public Task<LibraryModel> getById(String id) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s", id))
                .execute(LibraryModelAccessPair.class)
                .continueWith(new Continuation<LibraryModelAccessPair, LibraryModel>() {
                    @Override
                    public LibraryModel then(Task<LibraryModelAccessPair> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();
                        LibraryModelAccessPair pair = task.getResult();
                        pair.library.setAccess(pair.access);
                        return pair.library;
                    }
                });
    }

    /**
     * Pages through a library's keeps. count and offset are formatted into the path, so count 20
     * and offset 40 give "?count=20&offset=40". The result comes from the reply's "keeps" field.
     */
    public Task<ModelCollection<KeepModel>> getById(String id, int count, int offset) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/keeps?count=%d&offset=%d", id, count, offset))
                .execute()
                .continueWith(new Continuation<Response, ModelCollection<KeepModel>>() {
                    @Override
                    public ModelCollection<KeepModel> then(Task<Response> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();
                        return ModelCollection.Unpack(KeepModel.class, task.getResult().getContentAsJsonObject().get("keeps"));
                    }
                });
    }

    /**
     * Sends an empty JSON object "{}" as the body. The task yields the library unpacked from the
     * whole reply.
     */
    public Task<com.obmerix.models.LibraryModel> follow(String libraryId) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/join", libraryId))
                .setBody("{}".getBytes())
                .execute()
                .continueWith(new Continuation<Response, com.obmerix.models.LibraryModel>() {
                    @Override
                    public com.obmerix.models.LibraryModel then(Task<Response> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();
                        return Model.Unpack(com.obmerix.models.LibraryModel.class, task.getResult().getContent());
                    }
                });
    }

    public Task<Boolean> unfollow(String libraryId) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/leave", libraryId))
                .setBody("{}".getBytes())
                .execute()
                .continueWith(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        if (task.getError() != null) throw task.getError();
                        String result = task.getResult().getContent();
                        // The check is a plain substring test: any non-empty body containing
                        // "success" anywhere counts as true. A request error is rethrown rather
                        // than mapped to false.
                        if (!TextUtils.isEmpty(result) && result.contains("success"))
                            return true;
                        return false;
                    }
                });
    }

    /**
     * Declines an invitation with an empty "{}" body. The reply is judged by the same "success"
     * substring test as unfollow.
     */
    public Task<Boolean> declineInvite(String libraryId) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/decline", libraryId))
                .setBody("{}".getBytes())
                .execute()
                .continueWith(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        if (task.getError() != null) throw task.getError();
                        String result = task.getResult().getContent();
                        if (!TextUtils.isEmpty(result) && result.contains("success"))
                            return true;
                        return false;
                    }
                });
    }

    // invite users to an existing library.
    public Task<Boolean> invite(String libraryId, String message, ArrayList<LibraryInviteRecipientModel> recipients) {
        Task<Boolean> task;

        // An empty library id or an empty recipient list yields an already completed task with
        // result false, and no request is sent.
        if (TextUtils.isEmpty(libraryId)) {
            Task<Boolean>.TaskCompletionSource failed = Task.create();
            failed.setResult(false);
            task = failed.getTask();
        } else if (recipients == null || recipients.size() == 0) {
            Task<Boolean>.TaskCompletionSource failed = Task.create();
            failed.setResult(false);
            task = failed.getTask();
        } else {
            // An empty or null message is replaced by the default text before sending.
            message = (TextUtils.isEmpty(message)) ? "Check this out" : message;

            LibraryInviteRecipientModel[] emails = new LibraryInviteRecipientModel[recipients.size()];
            // The list is copied into an array of exactly its size, so the recipients are sent in
            // list order.
            recipients.toArray(emails);

            task = new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/invite", libraryId))
                    .setBodyParameter("invites", emails)
                    .setBodyParameter("message", message)
                    .execute()
                    .continueWith(new Continuation<Response, Boolean>() {
                        @Override
                        public Boolean then(Task<Response> task) throws Exception {
                            if (task.getError() != null) throw task.getError();
                            JsonElement json = task.getResult().getContentAsJsonElement();
                            // The result depends only on the shape of the reply: an array reply
                            // such as [] gives true, and an object reply such as {} gives false.
                            if (json.isJsonArray()) {
                                return true;
                            }
                            return false;
                        }
                    });
        }

        return task;
    }

    /**
     * Pages through members with offset and limit in the query string. The "members" array must be
     * present in the reply.
     */
    public Task<ModelCollection<LibraryMemberModel>> getMembers(String libraryId, int offset, int limit) {
        return new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/members?offset=%d&limit=%d", libraryId, offset, limit))
                .execute()
                .continueWith(new Continuation<Response, ModelCollection<LibraryMemberModel>>() {
                    @Override
                    public ModelCollection<LibraryMemberModel> then(Task<Response> task) throws Exception {
                        if (task.getError() != null) throw task.getError();
                        JsonObject json = task.getResult().getContentAsJsonObject();
                        return ModelCollection.Unpack(LibraryMemberModel.class, json.get("members").getAsJsonArray());
                    }
                });
    }

    public Task<KeepModel> addKeep(String libraryId, String title, String url, ArrayList<String> tags, String imageUrl) {
        // Convenience overload that adds no note and sets both fPost and tweet to false.
        return addKeep(libraryId, title, url, tags, imageUrl, null, false, false);
    }

    public Task<KeepModel> addKeep(String libraryId, String title, String url, ArrayList<String> tags, String imageUrl, String note, boolean fPost, boolean tweet) {
        // Errors go through parseServerError, so a server error code surfaces as an APIError with
        // its registered message. onSuccess means the parsing below runs only for a successful
        // request.
        return parseServerError(parseServerError(new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/keeps", libraryId))
                .setBodyParameter("title", title)
                .setBodyParameter("url", url)
                .setBodyParameter("hashtags", tags)
                .setBodyParameter("imageUrl", imageUrl)
                .setBodyParameter("note", note)
                .setBodyParameter("fPost", fPost)
                .setBodyParameter("tweet", tweet)
                .execute()
                .onSuccess(new Continuation<Response, KeepModel>() {
                    @Override
                    public KeepModel then(Task<Response> task) throws Exception {

                        JsonObject json = task.getResult().getContentAsJsonElement().getAsJsonObject();
                        // A reply without "keep" still yields a blank KeepModel, so the tag lists
                        // below can be attached to it.
                        KeepModel keep = new KeepModel();
                        if (json.has("keep")) {
                            keep = Model.Unpack(KeepModel.class, json.get("keep"));
                        }
                        // Tag names from "collections" are appended first, then the plain strings
                        // from "hashtags". Nothing removes duplicates, and both are added after
                        // any tags the unpacked keep already had.
                        if (json.has("collections")) {
                            ModelCollection<TagModel> tags = ModelCollection.Unpack(TagModel.class, json.get("collections").getAsJsonArray());
                            for (TagModel tag : tags) {
                                keep.hashtags.add(tag.name);
                            }
                        }
                        if (json.has("hashtags")) {
                            JsonArray jsonArr = json.get("hashtags").getAsJsonArray();
                            for (JsonElement elem : jsonArr) {
                                keep.hashtags.add(elem.getAsString());
                            }
                        }

                        return keep;
                    }
                })));
    }

    /**
     * Sends a DELETE for one keep in one library. A successful task carries null, and failures go
     * through parseServerError.
     */
    public Task<Void> deleteKeep(String libraryId, String keepId) {
        return parseServerError(new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/keeps/%s", libraryId, keepId))
                .delete()
                .execute()
                .onSuccess(new Continuation<Response, Void>() {
                    @Override
                    public Void then(Task<Response> task) throws Exception {
                        return null;
                    }
                }));
    }


    /**
     * The new library is returned but not added to cachedLibraries. Codes such as
     * library_name_exists come back as APIError through parseServerError.
     */
    public Task<LibraryModel> createLibrary(String name, String description, LibraryModel.Visibility visibility, LibraryColor color) {
        return parseServerError(new KifiRequest(KifiAPI.API, "/m/1/libraries/add")
                .setBodyParameter("name", name)
                .setBodyParameter("description", description)
                .setBodyParameter("visibility", visibility)
                .setBodyParameter("color", color)
                .execute()
                .onSuccess(new Continuation<Response, LibraryModel>() {
                    @Override
                    public LibraryModel then(Task<Response> task) throws Exception {
                        return Model.Unpack(LibraryModel.class, task.getResult().getContent());
                    }
                }));
    }

    public Task<Boolean> uploadImageForLibrary(String libraryId, Bitmap image) {
        Task<Boolean> task;
        // A null or recycled bitmap yields an already failed task, and no request is made.
        if (image == null || image.isRecycled()) {
            Task<Boolean>.TaskCompletionSource taskCompletionSource = Task.create();
            taskCompletionSource.setError(new Exception("Bitmap is null, or already recycled"));
            task = taskCompletionSource.getTask();
        } else {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is compressed to JPEG at quality 90 in memory, and those bytes form the
            // whole request body.
            image.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            task =
                    new KifiRequest(KifiAPI.API, String.format("/site/libraries/%s/image/upload", libraryId))
                            .setQueryParameter("is", String.format("%dx%d", image.getWidth(), image.getHeight()))
                            .setBody(baos.toByteArray())
                            .execute()
                            .continueWith(new Continuation<Response, Boolean>() {
                                @Override
                                public Boolean then(Task<Response> task) throws Exception {
                                    if (task.getError() != null) throw task.getError();
                                    return true;
                                }
                            });
        }
        return task;
    }


    /**
     * Sends the new name, description, visibility and color, and returns the updated library from
     * the reply. The cache is left untouched.
     */
    public Task<LibraryModel> modifyLibrary(String libraryId, String newName, String newDescription, LibraryModel.Visibility newVisibility, LibraryColor newColor) {
        return parseServerError(new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/modify", libraryId))
                .setBodyParameter("newName", newName)
                .setBodyParameter("newDescription", newDescription)
                .setBodyParameter("newVisibility", newVisibility)
                .setBodyParameter("newColor", newColor)
                .execute()
                .onSuccess(new Continuation<Response, LibraryModel>() {
                    @Override
                    public LibraryModel then(Task<Response> task) throws Exception {
                        return Model.Unpack(LibraryModel.class, task.getResult().getContent());
                    }
                }));
    }


    public Task<Void> deleteLibrary(String libraryId) {
        // POST /m/1/libraries/:id/delete
        return parseServerError(new KifiRequest(KifiAPI.API, String.format("/m/1/libraries/%s/delete", libraryId))
                .post()
                .setBody("{}".getBytes())
                .execute()
                .onSuccess(new Continuation<Response, Void>() {
                    @Override
                    public Void then(Task<Response> task) throws Exception {
                        return null;
                    }
                }));
    }

}
