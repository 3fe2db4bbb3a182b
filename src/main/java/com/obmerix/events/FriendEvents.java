/*
 * Value classes for connection lists, an unfriend user id, and a user request with an accepted
 * flag. Connections tags its list with a Type enum value. EmailConnections and LinkedinConnections
 * carry the same kind of list, with the kind fixed by the class instead.
 */
package com.obmerix.events;

import com.obmerix.models.ConnectionModel;
import com.obmerix.models.UserModel;

import java.util.ArrayList;

public class FriendEvents {

    public static class Connections{
        public enum Type{
            FACEBOOK, EMAIL, LINKEDIN
        }
        public ArrayList<ConnectionModel> connections;
        public Type type;

        /**
         * The list is stored by reference, not copied, so the caller and any reader share one
         * mutable ArrayList.
         */
        public Connections(ArrayList<ConnectionModel> connections, Type type){
            this.connections = connections;
            this.type = type;
        }
    }
    public static class EmailConnections{
        public ArrayList<ConnectionModel> connections;
        public EmailConnections(ArrayList<ConnectionModel> connections){
            this.connections = connections;
        }
    }
    public static class LinkedinConnections{
        public ArrayList<ConnectionModel> connections;
        public LinkedinConnections(ArrayList<ConnectionModel> connections){
            this.connections = connections;
        }
    }

    public static class Unfriend{
        public String userId;
        public Unfriend(String userId){
            this.userId = userId;
        }
    }
    public static class Request{
        public UserModel user;
        public boolean accepted;
        public Request(UserModel user, boolean accepted){
            this.user = user;
            this.accepted = accepted;
        }
    }
}
