/*
 * A single data-less class whose instances carry meaning only through their type.
 */
package com.obmerix.events;

public class FeedEvents {
    public static class ScrollToTop {
        public ScrollToTop() {
        }
    }

}
