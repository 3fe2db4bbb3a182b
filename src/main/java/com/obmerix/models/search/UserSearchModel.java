/*
 * Pairs a user with a friendship status that Gson reads from JSON, where "friend" maps to FRIEND.
 * A new model starts with an empty UserModel and NONE, and its id is the user's id.
 */
package com.obmerix.models.search;

import com.google.gson.annotations.SerializedName;
import com.obmerix.models.UserModel;

import lib.core.Model;

public class UserSearchModel extends Model {
    public enum Status {
        @SerializedName("")NONE,
        @SerializedName("friend")FRIEND
    }

    public UserModel user = new UserModel();
    public Status status = Status.NONE;

    @Override
    public String getId() {
        return user.getId();
    }
}
