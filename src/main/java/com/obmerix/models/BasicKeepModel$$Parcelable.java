/*
 * Carries a BasicKeepModel across an Android Parcel. It writes id, library id, visibility,
 * removable and mine, and reads them back in exactly that order. Reordering either side corrupts
 * every field that follows.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BasicKeepModel$$Parcelable implements Parcelable, ParcelWrapper<BasicKeepModel> {

    private BasicKeepModel basicKeep;


    public BasicKeepModel$$Parcelable(Parcel in) {
        basicKeep = new BasicKeepModel();
        basicKeep.id = in.readString();
        basicKeep.libraryId = in.readString();
        // Visibility travels as a Serializable, so a null enum comes back null.
        basicKeep.visibility = (LibraryModel.Visibility) in.readSerializable();
        // Booleans are stored as ints: 1 reads back as true, and any other value as false.
        basicKeep.removable = (in.readInt() == 1);
        basicKeep.mine = (in.readInt() == 1);
    }

    public BasicKeepModel$$Parcelable(BasicKeepModel basicKeep) {
        this.basicKeep = basicKeep;
    }

    @Override
    public BasicKeepModel getParcel() {
        return this.basicKeep;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(basicKeep.id);
        out.writeString(basicKeep.libraryId);
        out.writeSerializable(basicKeep.visibility);
        out.writeInt((basicKeep.removable) ? 1 : 0);
        out.writeInt(basicKeep.mine ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Parcelable requires so Android can rebuild instances.
     */
    public static final Creator CREATOR = new Creator();
    private final static class Creator implements android.os.Parcelable.Creator<BasicKeepModel$$Parcelable> {
        public BasicKeepModel$$Parcelable createFromParcel(Parcel parcel) {
            return new BasicKeepModel$$Parcelable(parcel);
        }
        public BasicKeepModel$$Parcelable[] newArray(int i) {
            return new BasicKeepModel$$Parcelable[i];
        }
    }
}
