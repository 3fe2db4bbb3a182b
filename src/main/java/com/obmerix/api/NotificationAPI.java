/*
 * Reads and clears notifications on the ELIZA service. The three list fetches share one
 * continuation that turns the reply into a NotificationResponse. They attach it with onSuccess, so
 * a failed request reaches the caller unchanged. The mark-as-read calls post to the same endpoint
 * and differ only in the kind query parameter. The count call parses the whole body as a number.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obmerix.fragments.notifications.NotificationModels;
import com.obmerix.network.KifiRequest;

import java.util.ArrayList;

import lib.core.Response;

import timber.log.Timber;

/**
 * NotificationAPI
 * <p/>
 * Interface to requesting notification information from Kifi
 */
public class NotificationAPI extends KifiAPI {

    /**
     * Holds the notifications read from one reply together with its unread counter.
     */
    public static class NotificationResponse {
        public ArrayList<NotificationModels.NotificationModel> notifications;
        public int unreadCount;
    }

    /**
     * Expects the body to be a JSON array whose element 1 is the list of notifications and element
     * 2 the unread count; element 0 is not read. Each entry is unpacked on its own, and one that
     * Gson cannot parse is logged and skipped, so a list of 5 with one bad entry yields 4.
     */
    private Continuation<Response, NotificationResponse> notificationResponseContinuation = new Continuation<Response, NotificationResponse>() {
        @Override
        public NotificationResponse then(Task<Response> task) throws Exception {
            JsonArray notificationArray = _parser.parse(task.getResult().getContent()).getAsJsonArray();
            NotificationAPI.NotificationResponse responseModel = new NotificationAPI.NotificationResponse();
            responseModel.notifications = new ArrayList<NotificationModels.NotificationModel>();
            JsonArray unpackedNotifications = notificationArray.get(1).getAsJsonArray();
            for(JsonElement notificationElement : unpackedNotifications) {
                try {
                    responseModel.notifications.add(NotificationAPI.gson.fromJson(notificationElement, NotificationModels.NotificationModel.class));
                }catch(JsonParseException jpe) {
                    Timber.e(jpe, jpe.getMessage());
                }
            }
            responseModel.unreadCount = notificationArray.get(2).getAsInt();
            return responseModel;
        }
    };


    /**
     * Same as get(count, null): no before value is given.
     */
    public Task<NotificationResponse> get(int count) {
        return get(count, null);
    }

    public Task<Integer> getUnreadNotificationCount() {
        // The body must be a bare integer such as 7. Anything else makes Integer.valueOf throw,
        // and the returned task fails with that exception.
        return new KifiRequest(ELIZA, "/m/1/eliza/messages/unreadNotificationsCount").execute().onSuccess(new Continuation<Response, Integer>() {
            @Override
            public Integer then(Task<Response> task) throws Exception {
                return Integer.valueOf(task.getResult().getContent());
            }
        });
    }

    /**
     * count is turned into its decimal string for n, so 20 becomes "20", and beforeTime is passed
     * as the before parameter.
     */
    public Task<NotificationResponse> get(int count, String beforeTime) {
        KifiRequest request = new KifiRequest(ELIZA, "/m/1/eliza/notifications")
                .setQueryParameter("n", "" + count)
                .setQueryParameter("before", beforeTime);
        return request.execute().onSuccess(notificationResponseContinuation);
    }

    /**
     * Uses the version 2 path for message notifications only, with the same parameters and parsing
     * as get.
     */
    public Task<NotificationResponse> getMessages(int count, String beforeTime) {
        KifiRequest request = new KifiRequest(ELIZA, "/m/2/eliza/notifications/messages")
                .setQueryParameter("n", "" + count)
                .setQueryParameter("before", beforeTime);
        return request.execute().onSuccess(notificationResponseContinuation);
    }

    /**
     * The system-notification counterpart of getMessages.
     */
    public Task<NotificationResponse> getSystem(int count, String beforeTime) {
        KifiRequest request = new KifiRequest(ELIZA, "/m/2/eliza/notifications/system")
                .setQueryParameter("n", "" + count)
                .setQueryParameter("before", beforeTime);
        return request.execute().onSuccess(notificationResponseContinuation);
    }

    public Task<Void> markAllAsRead() {
        // Posts with no body and no kind, unlike the two calls below.
        KifiRequest request = new KifiRequest(ELIZA, "/m/1/eliza/notifications/markAsRead").post();

        return request.execute(Void.class);
    }

    public Task<Void> markAllMessagesAsRead() {
        // kind=message is written into the path string, and an empty JSON object is sent as the
        // body.
        KifiRequest request = new KifiRequest(ELIZA, "/m/1/eliza/notifications/markAsRead?kind=message")
                .setBody("{}".getBytes()).post();

        return request.execute(Void.class);
    }

    public Task<Void> markAllSystemAsRead() {
        KifiRequest request = new KifiRequest(ELIZA, "/m/1/eliza/notifications/markAsRead?kind=system")
                .setBody("{}".getBytes()).post();

        return request.execute(Void.class);
    }

}
