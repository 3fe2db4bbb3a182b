/*
 * Chat message with sender, text, timestamp and send state; it is parcelable through its wrapper
 * and sorts newest first.
 */
package com.obmerix.models;

import android.text.TextUtils;

import java.util.ArrayList;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class MessageModel extends Model implements Comparable<MessageModel> {

    public String id;
    public String text;

    public UserModel user;
    public String userId;

    public long time;

    public ArrayList<String> added = new ArrayList<>();
    public ArrayList<UserModel> participants;

    public State state = State.SUCCESS;

    public enum State {
        SENDING, FAILED, SUCCESS
    }

    @Override
    public int compareTo(MessageModel other) {
        // Compares the other message's time to this one, so sorting is descending: with times 5
        // and 9, comparing 5 to 9 gives a positive result and the 9 message comes first.
        return ((Long) other.time).compareTo(time);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        // Copies userId from the nested user only when userId is null or empty, then keeps that
        // value for later calls.
        if (user != null && TextUtils.isEmpty(userId)) {
            userId = user.id;
        }
        return userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public String getId() {
        return id;
    }

}
