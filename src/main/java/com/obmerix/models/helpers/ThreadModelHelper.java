/*
 * Builds display text for a message thread and picks one participant to stand for it, both from
 * the current user's point of view. ParticipantsText sorts a copy of the participant list by full
 * name and shows the first person other than the current user, then adds a count or a second name.
 * GetLastUser tries three sources in turn: the thread's recorded last author, then the authors of
 * its messages, then any participant who isn't the current user. Both methods only read the thread
 * and the users passed in.
 */
package com.obmerix.models.helpers;

import android.text.TextUtils;

import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

public class ThreadModelHelper {
    /**
     * Orders users by full name with String.compareTo, so the order is case-sensitive and follows
     * character codes.
     */
    private static Comparator<UserModel> userModelComparator = new Comparator<UserModel>() {
        @Override
        public int compare(UserModel u1, UserModel u2) {
            return u1.getFullName().compareTo(u2.getFullName());
        }
    };

    public static String ParticipantsText(ThreadModel thread, UserModel me) {
        return ParticipantsText(thread.participants, me);
    }

    public static String ParticipantsText(ArrayList<UserModel> usersArray, UserModel me) {
        // Sorting a copy leaves the caller's list, such as the thread's participants, in its own
        // order.
        ArrayList<UserModel> users = new ArrayList<UserModel>(usersArray);
        Collections.sort(users, userModelComparator);
        int numUsers = users.size();
        String text = "";
        boolean hasMe = false;

        for (UserModel user : users) {
            // Skips the current user and, once a name has been taken, every later user. In both
            // cases it still notes whether the current user is in the list.
            if (user.id.equals(me.id) || !TextUtils.isEmpty(text)) {
                if (user.getId().equals(me.getId())) hasMe = true;
                continue;
            }
            text = user.getFullName();
        }

        // Example: with the current user among three users, numUsers is 3, num is 2, and one shown
        // name gets the suffix " and 1 more".
        if (numUsers > 2) {
            int num = numUsers - 1;
            text += String.format(" and %d more", num-1);
        } else if (numUsers == 2 && !hasMe) {
            String fullName2 = users.get(1).getFullName();
            text += String.format(" and %s", fullName2);
        }

        return text;
    }


    public static UserModel GetLastUser(ThreadModel thread, UserModel me ) {

        // A recorded last author other than the current user decides the result outright. The
        // result is the matching participant, or null when no participant has that id, and the
        // messages are not tried.
        if ( !TextUtils.isEmpty(thread.lastAuthor) && !me.getId().equals(thread.lastAuthor)) {
            for ( UserModel user : thread.participants) {
                if ( user.getId().equals(thread.lastAuthor))  {
                    return user;
                }
            }
            return null;
        }

        if ( thread.messages.size() > 0 ) {
            TreeSet<MessageModel> messages = thread.messages;
            String id = null;
            // Walks messages in descending set order and takes the author id from getUserId, or
            // else from the attached user, ignoring the current user. The first id that matches a
            // participant wins. An id once found carries over to later messages that give no new
            // one.
            for (MessageModel message : messages.descendingSet()) {
                if ( !TextUtils.isEmpty(message.getUserId()) && !message.getUserId().equals(me.getId()) ) {
                    id = message.getUserId();
                } else if ( message.user != null && !message.user.getId().equals( me.getId())) {
                    id = message.user.getId();
                }
                if ( !TextUtils.isEmpty(id)) {
                    for ( UserModel user : thread.participants) {
                        if ( user.getId().equals(id))  {
                            return user;
                        }
                    }
                }
            }
        }

        // Fallback: the first participant who isn't the current user, or null if there is none.
        for ( UserModel user : thread.participants) {
            if ( user.getId().equals(me.getId()))  {
                continue;
            }
            return user;
        }

        return null;
    }
}
