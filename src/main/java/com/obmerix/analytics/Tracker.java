/*
 * Singleton factory for analytics events. Each named builder starts an Event stamped with client,
 * version and build properties, then chains the type and action properties and the visitor flag.
 * An Event collects its properties in a JsonObject. Its send() passes the event name, the
 * properties and the visitor flag to the backend's analytics API through the enclosing Tracker.
 */
package com.obmerix.analytics;

import com.google.gson.JsonObject;
import com.obmerix.network.KifiBackend;

/**
 * Builds analytics events. Nothing is posted until send() is called on the returned Event.
 */
public class Tracker {

    private static Tracker instance = null;

    private Tracker() {

    }

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static Tracker Get() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public Event userViewedPane(String pane) {
        return event("user_viewed_pane").type(pane);
    }

    public Event userViewedPage(String page) {
        return event("user_viewed_page").type(page);
    }

    public Event userClickedPage(String page, String button) {
        return event("user_clicked_page").type(page).action(button);
    }

    public Event visitorViewedPane(String pane) {
        // The visitor variants set the visitor flag, which AnalyticsAPI uses to send the request
        // without requiring the session cookie.
        return event("visitor_viewed_pane").isVisitor(true).type(pane);
    }

    public Event visitorViewedPage(String page) {
        return event("visitor_viewed_page").isVisitor(true).type(page);
    }

    public Event visitorClickedPage(String page, String button) {
        return event("visitor_clicked_page").isVisitor(true).type(page).action(button);
    }


    /**
     * Every event gets the three client properties before callers add their own. A later
     * addProperty with the same name replaces them, because a JsonObject keeps one value per key.
     */
    public Event event(String event) {
        Event e = new Event();
        e.setEventName(event);

        e.addProperty("client", "android");
        e.addProperty("clientVersion", "2.3.0");
        e.addProperty("clientBuild", 150);
        return e;
    }

    private void send(Event e) {
        KifiBackend.Get().Analytics().event(e.eventName, e.properties, e.visitor);
    }

    /**
     * This is an inner class so that send() can reach the owning Tracker. Instances are only
     * created through event().
     */
    public class Event {
        private boolean visitor = false;
        private String eventName = null;
        private JsonObject properties = new JsonObject();

        private Event() {

        }

        private Event setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Event addProperty(String name, String property) {
            properties.addProperty(name, property);
            return this;
        }

        public Event addProperty(String name, int property) {
            properties.addProperty(name, property);
            return this;
        }

        public Event addProperty(String name, float property) {
            properties.addProperty(name, property);
            return this;
        }

        public Event addProperty(String name, boolean property) {
            properties.addProperty(name, property);
            return this;
        }

        /**
         * type and action are shorthands for the "type" and "action" properties. For example,
         * userClickedPage("home", "search") yields type=home and action=search.
         */
        public Event type(String type) {
            return this.addProperty("type", type);
        }

        public Event action(String type) {
            return this.addProperty("action", type);
        }

        public Event isVisitor(boolean visitor) {
            this.visitor = visitor;
            return this;
        }


        public void send() {
            Tracker.this.send(this);
        }
    }
}
