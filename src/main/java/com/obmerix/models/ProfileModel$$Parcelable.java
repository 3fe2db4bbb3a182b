/*
 * Moves a ProfileModel across an Android Parcel. The Parcel constructor reads each field back in
 * the same fixed order that writeToParcel writes them, so the two bodies must change together. The
 * model constructor wraps an existing instance by reference, getParcel hands the wrapped model
 * back, and CREATOR is the entry point Android calls to rebuild a wrapper from a Parcel. Nullable
 * Long timestamps travel as a presence flag followed by the value.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ProfileModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.ProfileModel> {

/**
 * The wrapped model; the model constructor shares it with its caller by reference rather than
 * copying it.
 */
private com.obmerix.models.ProfileModel profileModel$$0;

public static final Creator$$22 CREATOR = new Creator$$22();

public ProfileModel$$Parcelable(Parcel parcel$$3) {
profileModel$$0 = new com.obmerix.models.ProfileModel();
profileModel$$0.lastName = parcel$$3.readString();
profileModel$$0.numFollowers = parcel$$3.readInt();
// A negative flag means the writer saw null, so no long follows; otherwise the long after the flag
// is read.
profileModel$$0.friendRequestReceivedAt = ((parcel$$3.readInt() < 0)
? null : parcel$$3.readLong());
profileModel$$0.numHelped = parcel$$3.readInt();
profileModel$$0.numLibraries = parcel$$3.readInt();
profileModel$$0.biography = parcel$$3.readString();
profileModel$$0.numTags = parcel$$3.readInt();
profileModel$$0.id = parcel$$3.readString();
profileModel$$0.numConnections = parcel$$3.readInt();
// Only 1 reads as true; writeToParcel stores 1 or 0.
profileModel$$0.isFriend = parcel$$3.readInt() == 1;
profileModel$$0.username = parcel$$3.readString();
profileModel$$0.pictureName = parcel$$3.readString();
profileModel$$0.firstName = parcel$$3.readString();
profileModel$$0.friendRequestSentAt = ((parcel$$3.readInt() < 0)
? null : parcel$$3.readLong());
profileModel$$0.numKeeps = parcel$$3.readInt();
}

public ProfileModel$$Parcelable(com.obmerix.models.ProfileModel profileModel$$2) {
profileModel$$0 = profileModel$$2;
}

@Override
public int describeContents() {
return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
parcel$$0.writeString(profileModel$$0.lastName);
parcel$$0.writeInt(profileModel$$0.numFollowers);
// Writes -1 and no long for null, or 1 then the value, e.g. 1 then 1234 for a timestamp of 1234.
if (profileModel$$0.friendRequestReceivedAt == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(1);
parcel$$0.writeLong(profileModel$$0.friendRequestReceivedAt);
}
parcel$$0.writeInt(profileModel$$0.numHelped);
parcel$$0.writeInt(profileModel$$0.numLibraries);
parcel$$0.writeString(profileModel$$0.biography);
parcel$$0.writeInt(profileModel$$0.numTags);
parcel$$0.writeString(profileModel$$0.id);
parcel$$0.writeInt(profileModel$$0.numConnections);
parcel$$0.writeInt(profileModel$$0.isFriend ? 1 : 0);
parcel$$0.writeString(profileModel$$0.username);
parcel$$0.writeString(profileModel$$0.pictureName);
parcel$$0.writeString(profileModel$$0.firstName);
if (profileModel$$0.friendRequestSentAt == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(1);
parcel$$0.writeLong(profileModel$$0.friendRequestSentAt);
}
parcel$$0.writeInt(profileModel$$0.numKeeps);
}

@Override
public com.obmerix.models.ProfileModel getParcel() {
return profileModel$$0;
}

private static final class Creator$$22 implements android.os.Parcelable.Creator<ProfileModel$$Parcelable> {
@Override
public ProfileModel$$Parcelable createFromParcel(Parcel parcel$$2) {
return new ProfileModel$$Parcelable(parcel$$2);
}

@Override
public ProfileModel$$Parcelable[] newArray(int size) {
return new ProfileModel$$Parcelable[size];
}
}
}
