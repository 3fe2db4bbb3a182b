/*
 * Two value classes, one holding a ThreadModel and one a MessageModel, each stored by reference
 * without checks. CurrentConversationThread exposes its thread publicly, unlike
 * ChatEvents.CurrentThread.
 */
package com.obmerix.events;

import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;

public class MessageEvents {
    public static class CurrentConversationThread {
        public ThreadModel thread;

        public CurrentConversationThread(ThreadModel thread){
            this.thread = thread;
        }
    }
    public static class LatestUserMessage{
        public MessageModel message;
        public LatestUserMessage(MessageModel message){
            this.message = message;
        }
    }
}
