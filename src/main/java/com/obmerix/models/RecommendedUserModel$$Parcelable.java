/*
 * Moves a RecommendedUserModel across an Android Parcel, starting with its mutualFriends list and
 * then its own user fields. The Parcel constructor reads in exactly the order writeToParcel
 * writes. For each list element, the two private helpers read and write one UserModel's eight
 * fields in matching order. The model constructor wraps an instance by reference, getParcel
 * returns it, and CREATOR is what Android calls to rebuild the wrapper.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class RecommendedUserModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.RecommendedUserModel> {

private com.obmerix.models.RecommendedUserModel recommendedUserModel$$0;

public static final Creator$$23 CREATOR = new Creator$$23();

public RecommendedUserModel$$Parcelable(Parcel parcel$$5) {
recommendedUserModel$$0 = new com.obmerix.models.RecommendedUserModel();
// The list length, or a negative value when the list was null; an empty list has length 0 and
// rebuilds as an empty list.
int int2 = parcel$$5.readInt();
if (int2 < 0) {
recommendedUserModel$$0.mutualFriends = null;
} else {
ArrayList<com.obmerix.models.UserModel> list$$0 = new ArrayList<com.obmerix.models.UserModel>();
for (int int$$0 = 0; int$$0 < int2; int$$0++) {
com.obmerix.models.UserModel user$$0;
// Each element carries its own flag, -1 for a null entry or 1 before its fields, so null entries
// keep their position.
if (parcel$$5.readInt() == -1) {
user$$0 = null;
} else {
// Elements come back as plain UserModel objects holding only the eight fields the helper writes.
user$$0 = readcom_kifi_models_UserModel(parcel$$5);
}
list$$0.add(user$$0);
}
recommendedUserModel$$0.mutualFriends = list$$0;
}
recommendedUserModel$$0.id = parcel$$5.readString();
recommendedUserModel$$0.lastName = parcel$$5.readString();
recommendedUserModel$$0.username = parcel$$5.readString();
recommendedUserModel$$0.pictureName = parcel$$5.readString();
recommendedUserModel$$0.description = parcel$$5.readString();
recommendedUserModel$$0.unfriended = parcel$$5.readInt() == 1;
recommendedUserModel$$0.firstName = parcel$$5.readString();
recommendedUserModel$$0.searchFriend = parcel$$5.readInt() == 1;
}

public RecommendedUserModel$$Parcelable(com.obmerix.models.RecommendedUserModel recommendedUserModel$$2) {
recommendedUserModel$$0 = recommendedUserModel$$2;
}

@Override
public int describeContents() {
return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
// Example: a list [u, null] is written as 2, then 1 and u's fields, then -1.
if (recommendedUserModel$$0.mutualFriends == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(recommendedUserModel$$0.mutualFriends.size());
for (com.obmerix.models.UserModel user$$0 : recommendedUserModel$$0.mutualFriends) {
if (user$$0 == null) {
parcel$$0.writeInt(-1);
} else {
parcel$$0.writeInt(1);
writecom_kifi_models_UserModel(user$$0, parcel$$0,flags);
}
}
}
// The object's own fields follow the list, in the same order the element helper uses.
parcel$$0.writeString(recommendedUserModel$$0.id);
parcel$$0.writeString(recommendedUserModel$$0.lastName);
parcel$$0.writeString(recommendedUserModel$$0.username);
parcel$$0.writeString(recommendedUserModel$$0.pictureName);
parcel$$0.writeString(recommendedUserModel$$0.description);
parcel$$0.writeInt(recommendedUserModel$$0.unfriended ? 1 : 0);
parcel$$0.writeString(recommendedUserModel$$0.firstName);
parcel$$0.writeInt(recommendedUserModel$$0.searchFriend ? 1 : 0);
}

/**
 * Must read exactly what the write helper below writes, in the same order; a mismatch shifts every
 * later read in the Parcel.
 */
private com.obmerix.models.UserModel readcom_kifi_models_UserModel(Parcel parcel$$3) {
com.obmerix.models.UserModel userModel$0 = new com.obmerix.models.UserModel();
userModel$0.id = parcel$$3.readString();
userModel$0.lastName = parcel$$3.readString();
userModel$0.username = parcel$$3.readString();
userModel$0.pictureName = parcel$$3.readString();
userModel$0.description = parcel$$3.readString();
userModel$0.unfriended = parcel$$3.readInt() == 1;
userModel$0.firstName = parcel$$3.readString();
userModel$0.searchFriend = parcel$$3.readInt() == 1;
return userModel$0;
}

private void writecom_kifi_models_UserModel(com.obmerix.models.UserModel userModel$$1, Parcel parcel$$1, int flags) {
parcel$$1.writeString(userModel$$1.id);
parcel$$1.writeString(userModel$$1.lastName);
parcel$$1.writeString(userModel$$1.username);
parcel$$1.writeString(userModel$$1.pictureName);
parcel$$1.writeString(userModel$$1.description);
parcel$$1.writeInt(userModel$$1.unfriended ? 1 : 0);
parcel$$1.writeString(userModel$$1.firstName);
parcel$$1.writeInt(userModel$$1.searchFriend ? 1 : 0);
}

@Override
public com.obmerix.models.RecommendedUserModel getParcel() {
return recommendedUserModel$$0;
}

private static final class Creator$$23 implements android.os.Parcelable.Creator<RecommendedUserModel$$Parcelable> {
@Override
public RecommendedUserModel$$Parcelable createFromParcel(Parcel parcel$$4) {
return new RecommendedUserModel$$Parcelable(parcel$$4);
}

@Override
public RecommendedUserModel$$Parcelable[] newArray(int size) {
return new RecommendedUserModel$$Parcelable[size];
}
}
}
