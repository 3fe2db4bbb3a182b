/*
 * Value classes grouped under one outer class, keyed mostly by string ids. Some carry no data.
 * MessageReceived, MessageRead, MessageUnread and ThreadParticipants each pair a thread id with a
 * message, a message id or a participant list. The Set classes and SetAllMessagesRead hold a
 * single id string whose kind the code does not fix.
 */
package com.obmerix.events;

import com.obmerix.fragments.notifications.NotificationModels;
import com.obmerix.models.MessageModel;
import com.obmerix.models.UserModel;

import java.util.ArrayList;

public class WebSocketEvents {
    public static class Disconnect{
        public Disconnect(){
        }
    }
    public static class RequestUnreadCount{
        public RequestUnreadCount(){
        }
    }
    public static class WebSocketConnectedEvent{
        public WebSocketConnectedEvent(){
        }
    }
    public static class MessageReceived{
        public MessageModel message;
        public String threadId;
        /**
         * Parameter order is threadId then message, the reverse of the field declaration order, so
         * callers must pass the id first.
         */
        public MessageReceived(String threadId, MessageModel message){
            this.threadId = threadId;
            this.message = message;
        }
    }
    public static class NotificationReceived{
        /**
         * Typed with a model nested in a class from the fragments package, so this package depends
         * on that package.
         */
        public NotificationModels.NotificationModel notif;
        public NotificationReceived(NotificationModels.NotificationModel notif){
            this.notif = notif;
        }
    }

    public static class MessageRead{
        public String threadId;
        public String messageId;
        public MessageRead(String threadId, String messageId){
            this.threadId = threadId;
            this.messageId = messageId;
        }
    }
    public static class MessageUnread{
        public String threadId;
        public String messageId;
        public MessageUnread(String threadId, String messageId){
            this.threadId = threadId;
            this.messageId = messageId;
        }
    }
    public static class SetMessageRead{
        public String id;
        public SetMessageRead(String id){
            this.id = id;
        }
    }
    public static class SetMessageUnread{
        public String id;
        public SetMessageUnread(String id){
            this.id = id;
        }
    }
    public static class SetMuteThread{
        public String id;
        public SetMuteThread(String id){
            this.id = id;
        }
    }
    public static class SetUnmuteThread{
        public String id;
        public SetUnmuteThread(String id){
            this.id = id;
        }
    }
    public static class SetAllMessagesRead{
        public String id;
        public SetAllMessagesRead(String id){
            this.id = id;
        }
    }
    /**
     * Holds a plain int, like NotificationEvents.UnreadMessageCount, but as a distinct type, so
     * the two are not substitutable.
     */
    public static class UnreadCount{
        public int count;
        public UnreadCount(int count){
            this.count = count;
        }
    }
    public static class AllMessagesRead{
        public AllMessagesRead(){
        }
    }
    public static class ThreadParticipants{
        public String threadId;

        public ArrayList<UserModel> participants;
        /**
         * The participant list is kept by reference, so changes made to it after construction show
         * through this object.
         */
        public ThreadParticipants(String threadId, ArrayList<UserModel> participants){
            this.threadId = threadId;
            this.participants = participants;
        }
    }
}
