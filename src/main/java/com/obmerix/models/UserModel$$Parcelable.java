/*
 * Moves a single UserModel through an Android Parcel as eight values: id, lastName, username,
 * pictureName, description, the unfriended flag, firstName, then the searchFriend flag, with
 * booleans stored as 1 or 0. The Parcel constructor reads them in the order writeToParcel writes
 * them, and ThreadModel$$Parcelable uses the same layout for nested users. The transient type
 * field is not written, so an unparceled user has TYPE_NORMAL.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserModel$$Parcelable
    implements Parcelable, ParcelWrapper<UserModel>
{

    /**
     * Reads in writeToParcel's order; a boolean is true only when its int is exactly 1.
     */
    public UserModel$$Parcelable(Parcel parcel)
    {
        userModel = new UserModel();
        userModel.id = parcel.readString();
        userModel.lastName = parcel.readString();
        userModel.username = parcel.readString();
        userModel.pictureName = parcel.readString();
        userModel.description = parcel.readString();
        userModel.unfriended = parcel.readInt() == 1;
        userModel.firstName = parcel.readString();
        userModel.searchFriend = parcel.readInt() == 1;
    }

    public UserModel$$Parcelable(UserModel usermodel)
    {
        userModel = usermodel;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public UserModel getParcel()
    {
        return userModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(userModel.id);
        parcel.writeString(userModel.lastName);
        parcel.writeString(userModel.username);
        parcel.writeString(userModel.pictureName);
        parcel.writeString(userModel.description);
        parcel.writeInt(userModel.unfriended ? 1 : 0);
        parcel.writeString(userModel.firstName);
        parcel.writeInt(userModel.searchFriend ? 1 : 0);
    }

    /**
     * Android reads this public static field by name to recreate wrappers.
     */
    public static final Creator$$26 CREATOR = new Creator$$26();
    private UserModel userModel;

    private static final class Creator$$26
        implements Parcelable.Creator<UserModel$$Parcelable>
    {
        @Override
        public UserModel$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserModel$$Parcelable(parcel);
        }

        @Override
        public UserModel$$Parcelable[] newArray(int size)
        {
            return new UserModel$$Parcelable[size];
        }
    }

}
