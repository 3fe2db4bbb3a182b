/*
 * Wraps a single int position; no range is checked on construction.
 */
package com.obmerix.events;

public class MainViewPagerEvents {
    public static class Position {
        public int pos;

        public Position(int pos) {
            this.pos = pos;
        }
    }
}
