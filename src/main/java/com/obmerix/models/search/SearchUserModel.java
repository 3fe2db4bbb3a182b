/*
 * Holds one user hit from search, with friendship and count fields. It carries the Parceler
 * annotation and pairs with its Parcelable wrapper, which needs the no-argument constructor. The
 * id field doubles as the model id.
 */
package com.obmerix.models.search;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class SearchUserModel extends Model {
    public String id;
    public boolean isFriend;
    public int libraryMembershipCount;
    public String pictureName;
    public String username;
    public int libraryCount;
    public String name;
    public int keepCount;
    public int mutialFriendCount;

    public SearchUserModel() {
    }

    public String getPictureURL() {
        // Puts id and pictureName into a picture path. A null part is formatted as the text null.
        return String.format("http://www.app.example/users/%s/pics/200/%s", id, pictureName);
    }

    @Override
    public String getId() {
        return id;
    }
}
