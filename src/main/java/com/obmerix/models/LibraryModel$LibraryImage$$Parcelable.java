/*
 * Wraps a LibraryModel.LibraryImage so it can be written to and read from an Android Parcel on its
 * own, apart from a whole library. The image travels as four values, yPercent, path, xPercent and
 * url, in the same order and layout used inside the library's own parcel.
 */
package com.obmerix.models;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LibraryModel$LibraryImage$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.LibraryModel.LibraryImage> {

    private com.obmerix.models.LibraryModel.LibraryImage libraryImage$$0;

    /**
     * Reads the values in writeToParcel's order, since any mismatch would shift every later read.
     */
    public LibraryModel$LibraryImage$$Parcelable(android.os.Parcel parcel$$2) {
        com.obmerix.models.LibraryModel.LibraryImage libraryImage$$1 = new com.obmerix.models.LibraryModel.LibraryImage();
        libraryImage$$1.yPercent = parcel$$2.readInt();
        libraryImage$$1.path = parcel$$2.readString();
        libraryImage$$1.xPercent = parcel$$2.readInt();
        libraryImage$$1.url = parcel$$2.readString();
        libraryImage$$0 = libraryImage$$1;
    }

    /**
     * Keeps the given instance by reference for writing and for getParcel.
     */
    public LibraryModel$LibraryImage$$Parcelable(com.obmerix.models.LibraryModel.LibraryImage libraryImage$$3) {
        libraryImage$$0 = libraryImage$$3;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$5, int flags) {
        parcel$$5.writeInt(libraryImage$$0.yPercent);
        parcel$$5.writeString(libraryImage$$0.path);
        parcel$$5.writeInt(libraryImage$$0.xPercent);
        parcel$$5.writeString(libraryImage$$0.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.obmerix.models.LibraryModel.LibraryImage getParcel() {
        return libraryImage$$0;
    }

    /**
     * Lets the platform rebuild the wrapper from a parcel through the reading constructor.
     */
    public static final Parcelable.Creator<LibraryModel$LibraryImage$$Parcelable> CREATOR = new Parcelable.Creator<LibraryModel$LibraryImage$$Parcelable>() {

        public LibraryModel$LibraryImage$$Parcelable createFromParcel(android.os.Parcel parcel$$8) {
            return new LibraryModel$LibraryImage$$Parcelable(parcel$$8);
        }

        public LibraryModel$LibraryImage$$Parcelable[] newArray(int size) {
            return new LibraryModel$LibraryImage$$Parcelable[size];
        }
    };
}
