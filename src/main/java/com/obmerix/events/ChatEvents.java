/*
 * Holds small value classes whose constructors store each argument unchanged in a field, with no
 * null checks or copying. AddParticipants keeps a user array and an email array side by side.
 * Nothing ties their lengths together, so either may be null or empty on its own.
 */
package com.obmerix.events;

import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;

public class ChatEvents {
    public static class CurrentThread{
        /**
         * Package-private, unlike the other payload fields here, so only code in com.obmerix.events
         * can read it.
         */
        ThreadModel thread;
        public CurrentThread(ThreadModel thread){
            this.thread = thread;
        }
    }
    public static class AddParticipants{
        public UserModel[] users;
        public String[] emails;
        /**
         * Stores the caller's arrays themselves, so later changes to them show through this
         * object.
         */
        public AddParticipants(UserModel[] users, String[] emails){
            this.users = users;
            this.emails = emails;
        }
    }
    public static class ThreadMuted{
        public boolean mute;
        public ThreadMuted(boolean mute){
            this.mute = mute;
        }
    }
    public static class ParticipantsText{
        public String text;
        public ParticipantsText(String text){
            this.text = text;
        }
    }
    public static class PageTitle {
        public String pageTitle;

        public PageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
        }
    }


}
