/*
 * Posts one analytics event to the events endpoint, wrapped as a one-element JSON array of {event,
 * properties}. The continuation ignores both the response and any error, so the returned task
 * always completes with null whether or not the post succeeded.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmerix.network.KifiRequest;

import lib.core.Response;

public class AnalyticsAPI extends KifiAPI {

    public Task<Void> event(final String eventName, final JsonObject properties) {
        return event(eventName, properties, false);
    }

    public Task<Void> event(final String eventName, final JsonObject properties, boolean isVisitor) {
        JsonArray eventsArr = new JsonArray();
        JsonObject event = new JsonObject();
        event.addProperty("event", eventName);
        event.add("properties", properties);
        eventsArr.add(event);
        // Visitor events are sent without requiring the session cookie.
        return new KifiRequest(API ,"/m/1/events").setRequiresCookie(!isVisitor).setBody(eventsArr.toString().getBytes()).execute().continueWith(new Continuation<Response, Void>() {
            @Override
            public Void then(Task<Response> task) throws Exception {
                return null;
            }
        });
    }
}
