/*
 * Posts chat messages to the ELIZA service. One overload starts a conversation about a URL with
 * user and email recipients; the other adds a message to an existing thread. Both return an
 * already failed task and send nothing when a required input is missing. Both replace null text
 * and title with empty strings, rethrow request errors from their continuations, and unpack the
 * JSON reply with Model.Unpack or ModelCollection.Unpack.
 */
package com.obmerix.api;

import android.text.TextUtils;
import android.util.Pair;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiRequest;

import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

/**
 * MessageAPI
 * <p/>
 * Interface to constructing message requests to Kifi
 */
public class MessageAPI extends KifiAPI {


    /**
     * Needs a non-empty location and a non-null recipients list; a null nonUserRecipients is
     * treated as empty. Resolves to the new thread's info paired with its messages, read from the
     * threadInfo and messages fields of the reply.
     */
    public Task<Pair<ThreadModel, ModelCollection<MessageModel>>> send(String message, String location, String title, ArrayList<UserModel> recipients, ArrayList<String> nonUserRecipients) {

        if (nonUserRecipients == null) {
            nonUserRecipients = new ArrayList<String>();
        }

        if (!TextUtils.isEmpty(location)) {
            // All Set -> Send Message
            Object[] recipientArray = new Object[recipients.size() + nonUserRecipients.size()];
            // User ids come first, then one EmailKind per address. With 2 users and 1 email,
            // recipientArray[0] and recipientArray[1] are ids and recipientArray[2] is an EmailKind.
            for (int i = 0; i < recipients.size(); ++i) {
                recipientArray[i] = recipients.get(i).id;
            }
            // i keeps counting on from the last user id, so i - recipients.size() starts again at
            // 0 in nonUserRecipients; with 2 users, i = 2 reads address 0.
            for(int i = recipients.size(); i < recipients.size() + nonUserRecipients.size(); i++) {
                recipientArray[i] = new EmailKind(nonUserRecipients.get(i-recipients.size()));
            }

            if(message == null) {
                message = "";
            }
            if(title == null) {
                title = "";
            }

            // source is always android, and recipients goes out as the mixed array of ids and
            // EmailKind objects built above.
            KifiRequest request = new KifiRequest(KifiAPI.ELIZA, "/m/1/eliza/messages")
                    .setBodyParameter("title", title)
                    .setBodyParameter("text", message)
                    .setBodyParameter("url", location)
                    .setBodyParameter("recipients", recipientArray)
                    .setBodyParameter("source", "android");

            return request.execute()
                    .continueWith(new Continuation<Response, Pair<ThreadModel, ModelCollection<MessageModel>>>() {
                        @Override
                        public Pair<ThreadModel, ModelCollection<MessageModel>> then(Task<Response> task) throws Exception {
                            // A failed request is rethrown so the returned task fails instead of
                            // reaching the unpacking below.
                            if (task.getError() != null) {
                                throw task.getError();
                            }

                            JsonObject obj = task.getResult().getContentAsJsonElement().getAsJsonObject();
                            ThreadModel threadInfo = Model.Unpack(ThreadModel.class, obj.get("threadInfo"));
                            ModelCollection<MessageModel> messages = ModelCollection.Unpack(MessageModel.class, obj.get("messages"));

                            return new Pair<ThreadModel, ModelCollection<MessageModel>>(threadInfo, messages);
                        }
                    });

        }
        else {
            // Error, no location, no post
            return Task.forError(new Exception("No ThreadID or URL present for sending message"));
        }
    }

    /**
     * Posts into an existing thread. threadId and url must both be non-empty, or the task fails
     * without a request.
     */
    public Task<MessageModel> send(String message, String url, String title, String threadId) {
        if (!TextUtils.isEmpty(threadId) && !TextUtils.isEmpty(url)) {
            if(message == null) {
                message = "";
            }
            if(title == null) {
                title = "";
            }
            // The continuation can only read final locals, so this copy carries the text into it,
            // already set to empty if null was passed.
            final String finalMessage = message;
            // All Set -> Send Message
            KifiRequest request = new KifiRequest(KifiAPI.ELIZA, String.format("/m/1/eliza/messages/%s", threadId))
                    .setBodyParameter("title", title)
                    .setBodyParameter("text", message)
                    .setBodyParameter("url", url);

            return request.execute()
                    .continueWith(new Continuation<Response, MessageModel>() {
                        @Override
                        public MessageModel then(Task<Response> task) throws Exception {
                            if (task.getError() != null) {
                                throw task.getError();
                            }

                            // The reply body is unpacked as a single message, and the text sent is
                            // then written into that model.
                            MessageModel model = Model.Unpack(MessageModel.class, task.getResult().getContent());
                            // Dirtiness with uncaptured message text
                            model.text = finalMessage;
                            return model;
                        }
                    });

        }
        else {
            // Error, no url, no post
            return Task.forError(new Exception("No ThreadID or URL present for sending message"));
        }
    }


    /**
     * One email-only entry in the recipients array: kind is always email, and email holds the
     * address as given.
     */
    class EmailKind {
        String kind = "email";
        String email = "";
        public EmailKind(String email) {
            this.email = email;
        }
    }
}
