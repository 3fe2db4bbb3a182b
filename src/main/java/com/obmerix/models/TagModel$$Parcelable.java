/*
 * Moves a TagModel across an Android Parcel as id, name and keeps, read back in the order written;
 * CREATOR rebuilds the wrapper and getParcel returns the model.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TagModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.TagModel> {

private com.obmerix.models.TagModel tagModel$$0;

public static final Creator$$24 CREATOR = new Creator$$24();

public TagModel$$Parcelable(Parcel parcel$$7) {
// modelType is not written, so a rebuilt tag takes the field default TYPE_TAGFROMKEEP_AVAILABLE
// from its initializer, not the sender's value.
tagModel$$0 = new com.obmerix.models.TagModel();
tagModel$$0.id = parcel$$7.readString();
tagModel$$0.name = parcel$$7.readString();
tagModel$$0.keeps = parcel$$7.readInt();
}

/**
 * Wraps the given tag by reference for writing.
 */
public TagModel$$Parcelable(com.obmerix.models.TagModel tagModel$$2) {
tagModel$$0 = tagModel$$2;
}

@Override
public int describeContents() {
return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
parcel$$0.writeString(tagModel$$0.id);
parcel$$0.writeString(tagModel$$0.name);
parcel$$0.writeInt(tagModel$$0.keeps);
}

@Override
public com.obmerix.models.TagModel getParcel() {
return tagModel$$0;
}

private static final class Creator$$24 implements android.os.Parcelable.Creator<TagModel$$Parcelable> {
@Override
public TagModel$$Parcelable createFromParcel(Parcel parcel$$6) {
return new TagModel$$Parcelable(parcel$$6);
}

@Override
public TagModel$$Parcelable[] newArray(int size) {
return new TagModel$$Parcelable[size];
}
}
}
