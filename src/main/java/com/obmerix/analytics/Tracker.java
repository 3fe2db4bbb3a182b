package com.obmerix.analytics;

import com.google.gson.JsonObject;
import com.obmerix.network.KifiBackend;

/**
 * Builds analytics events. Nothing is posted until send() is called on the returned E.
 */
public class Tracker {

    private static Tracker instance = null;

    private Tracker() {

    }

    /**
     * Lazy singleton created on first Get().
     */
    public static Tracker Get() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public E userViewedPane(String pane) {
        return event("user_viewed_pane").type(pane);
    }

    public E userViewedPage(String page) {
        return event("user_viewed_page").type(page);
    }

    public E userClickedPage(String page, String button) {
        return event("user_clicked_page").type(page).action(button);
    }

    /**
     * Visitor variants set isVisitor(true), so AnalyticsAPI posts them without requiring the
     * session cookie.
     */
    public E visitorViewedPane(String pane) {
        return event("visitor_viewed_pane").isVisitor(true).type(pane);
    }

    public E visitorViewedPage(String page) {
        return event("visitor_viewed_page").isVisitor(true).type(page);
    }

    public E visitorClickedPage(String page, String button) {
        return event("visitor_clicked_page").isVisitor(true).type(page).action(button);
    }


    /**
     * Every event carries client, clientVersion and clientBuild. These are fixed values here and
     * are not read from the installed package.
     */
    public E event(String event) {
        E e = new E();
        e.setEventName(event);

        e.addProperty("client", "android");
        e.addProperty("clientVersion", "2.3.0");
        e.addProperty("clientBuild", 150);
        return e;
    }

    private void send(E e) {
        KifiBackend.Get().Analytics().event(e.eventName, e.properties, e.vistor);
    }

    public class E {
        private boolean vistor = false;
        private String eventName = null;
        private JsonObject properties = new JsonObject();

        private E() {

        }

        private E setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        /**
         * JsonObject.addProperty replaces an existing key, so a repeated type() or action() keeps
         * only the last value.
         */
        public E addProperty(String name, String property) {
            properties.addProperty(name, property);
            return this;
        }

        public E addProperty(String name, int property) {
            properties.addProperty(name, property);
            return this;
        }

        public E addProperty(String name, float property) {
            properties.addProperty(name, property);
            return this;
        }

        public E addProperty(String name, boolean property) {
            properties.addProperty(name, property);
            return this;
        }

        public E type(String type) {
            return this.addProperty("type", type);
        }

        public E action(String type) {
            return this.addProperty("action", type);
        }

        public E isVisitor(boolean visitor) {
            this.vistor = visitor;
            return this;
        }


        public void send() {
            Tracker.this.send(this);
        }
    }
}
