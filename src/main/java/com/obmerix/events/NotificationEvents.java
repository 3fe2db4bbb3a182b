/*
 * Holds two int counters in separate classes and one data-less class. Counts are stored as given,
 * so negative or zero values pass through unchanged.
 */
package com.obmerix.events;

public class NotificationEvents {
    public static class UnreadNotificationsCount{
        public int count;
        public UnreadNotificationsCount(int count){
            this.count = count;
        }

    }
    public static class UnreadMessageCount{
        public int count;
        public UnreadMessageCount(int count){
            this.count = count;
        }
    }
    public static class ScrollToTop{
        public ScrollToTop(){
        }
    }
}
