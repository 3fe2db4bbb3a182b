/*
 * Holds a user's profile fields and derives display values from them: the picture URL is built
 * from id and pictureName, and the full name comes from first and last name.
 */
package com.obmerix.models;

import android.support.annotation.Nullable;

import com.obmerix.extras.Utils;

import lib.core.Model;

import org.parceler.Parcel;

@SuppressWarnings("unused")
@Parcel
public class ProfileModel extends Model {


    public String id;
    public String firstName = "";
    public String lastName = "";
    public String username;

    public Long friendRequestReceivedAt;
    public Long friendRequestSentAt;
    public boolean isFriend;

    public int numConnections;
    public int numHelped;
    public int numTags;
    public int numLibraries;
    public int numFollowers;
    public int numKeeps;

    public String pictureName;

    @Nullable
    public String biography;

    public ProfileModel() {
        //nothing
    }

    public String getPictureURL(){
        return String.format("http://www.pictures.example/users/%s/pics/200/%s", id, pictureName);
    }

    public void setPictureFromFullURL(String url){
        // Keeps the text after the last slash, e.g. a/b/c.jpg gives c.jpg; with no slash
        // lastIndexOf is -1, so the whole string is kept.
        pictureName = url.substring(url.lastIndexOf("/") + 1);
    }

    public String getFullName(){
        return Utils.getFullnameString(firstName, lastName);
    }

    @Override
    public String getId() {
        return id;
    }
}
