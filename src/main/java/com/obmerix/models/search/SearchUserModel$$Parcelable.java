/*
 * Lets a SearchUserModel travel in an Android Parcel: writeToParcel flattens its fields, and the
 * Parcel constructor rebuilds a new model from them. CREATOR lets the platform call that
 * constructor, and getParcel hands the wrapped model back to callers.
 */
package com.obmerix.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SearchUserModel$$Parcelable implements Parcelable, ParcelWrapper<SearchUserModel> {
    public static final Creator CREATOR = new Creator();

    private SearchUserModel searchUserModel;

    @Override
    public SearchUserModel getParcel() {
        return searchUserModel;
    }

    public SearchUserModel$$Parcelable(SearchUserModel searchUserModel) {
        this.searchUserModel = searchUserModel;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or reordering a field on only one side shifts every later read.
     */
    public SearchUserModel$$Parcelable(Parcel in) {
        searchUserModel = new SearchUserModel();
        searchUserModel.id = in.readString();
        // The boolean travels as an int: 1 means true and any other value means false, matching
        // the 1 or 0 written below.
        searchUserModel.isFriend = in.readInt() == 1;
        searchUserModel.libraryMembershipCount = in.readInt();
        searchUserModel.username = in.readString();
        searchUserModel.pictureName = in.readString();
        searchUserModel.libraryCount = in.readInt();
        searchUserModel.name = in.readString();
        searchUserModel.keepCount = in.readInt();
        searchUserModel.mutialFriendCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchUserModel.id);
        dest.writeInt(searchUserModel.isFriend ? 1 : 0);
        dest.writeInt(searchUserModel.libraryMembershipCount);
        dest.writeString(searchUserModel.username);
        dest.writeString(searchUserModel.pictureName);
        dest.writeInt(searchUserModel.libraryCount);
        dest.writeString(searchUserModel.name);
        dest.writeInt(searchUserModel.keepCount);
        dest.writeInt(searchUserModel.mutialFriendCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by the platform to rebuild wrappers, either one at a time or as typed arrays of the
     * requested size.
     */
    private static final class Creator implements Parcelable.Creator<SearchUserModel$$Parcelable> {
        @Override
        public SearchUserModel$$Parcelable createFromParcel(Parcel source) {
            return new SearchUserModel$$Parcelable(source);
        }

        @Override
        public SearchUserModel$$Parcelable[] newArray(int size) {
            return new SearchUserModel$$Parcelable[size];
        }
    }
}
