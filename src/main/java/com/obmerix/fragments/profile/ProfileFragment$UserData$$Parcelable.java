/*
 * Lets a ProfileFragment.UserData travel through a Bundle as a Parcelable, which is how the
 * fragment stores its arguments and saved state. writeToParcel copies the wrapped object's ten
 * fields in a fixed order. The Parcel constructor reads them back in exactly that order, creating
 * the object from its userId first because its only constructor takes that id. getParcel returns
 * the wrapped object, which Parcels.unwrap hands back to callers.
 */
package com.obmerix.fragments.profile;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ProfileFragment$UserData$$Parcelable implements Parcelable, ParcelWrapper<ProfileFragment.UserData>{

	/**
	 * Holds the wrapped object. The Parcel constructor builds a new one, while the UserData
	 * constructor stores the instance it is given.
	 */
	private ProfileFragment.UserData userData$$0;
	/**
	 * Android looks up this static CREATOR to rebuild instances; createFromParcel defers to the
	 * Parcel constructor below.
	 */
	public static final Parcelable.Creator<ProfileFragment$UserData$$Parcelable> CREATOR = new Creator<ProfileFragment$UserData$$Parcelable>() {

		@Override
		public ProfileFragment$UserData$$Parcelable createFromParcel(Parcel parcel) {
			return new ProfileFragment$UserData$$Parcelable(parcel);
		}
		@Override
		public ProfileFragment$UserData$$Parcelable[] newArray(int size) {
			return new ProfileFragment$UserData$$Parcelable[size];
		}
	};

	/**
	 * The read order must match writeToParcel exactly: userId, lastName, username, height,
	 * pictureName, width, left, firstName, top, goToFollowingTab. Reading one field out of place
	 * shifts every later value into the wrong field.
	 */
	public ProfileFragment$UserData$$Parcelable(Parcel parcel$$6) {
		String userId$$1;
		String string = parcel$$6.readString();
		userId$$1 = string;
		ProfileFragment.UserData userData$$1 = new ProfileFragment.UserData(userId$$1);
		userData$$0 = userData$$1;
		String lastName$$1 = parcel$$6.readString();
		userData$$1.lastName = lastName$$1;
		String username$$1 = parcel$$6.readString();
		userData$$1.username = username$$1;
		int height$$1 = parcel$$6.readInt();
		userData$$1.height = height$$1;
		String pictureName$$1 = parcel$$6.readString();
		userData$$1.pictureName = pictureName$$1;
		int width$$1 = parcel$$6.readInt();
		userData$$1.width = width$$1;
		int left$$1 = parcel$$6.readInt();
		userData$$1.left = left$$1;
		String firstName$$1 = parcel$$6.readString();
		userData$$1.firstName = firstName$$1;
		int top$$1 = parcel$$6.readInt();
		userData$$1.top = top$$1;
		// The boolean travels as an int: 1 means true, and 0 or any other value reads back as
		// false.
		boolean goToFollowingTab$$1 = parcel$$6.readInt() == 1;
		userData$$1.goToFollowingTab = goToFollowingTab$$1;
	}

	public ProfileFragment$UserData$$Parcelable(ProfileFragment.UserData userData$$2) {
		userData$$0 = userData$$2;
	}

	@Override
	public void writeToParcel(Parcel parcel$$7, int flags) {
		parcel$$7.writeString(userData$$0.userId);
		parcel$$7.writeString(userData$$0.lastName);
		parcel$$7.writeString(userData$$0.username);
		parcel$$7.writeInt(userData$$0.height);
		parcel$$7.writeString(userData$$0.pictureName);
		parcel$$7.writeInt(userData$$0.width);
		parcel$$7.writeInt(userData$$0.left);
		parcel$$7.writeString(userData$$0.firstName);
		parcel$$7.writeInt(userData$$0.top);
		parcel$$7.writeInt(userData$$0.goToFollowingTab ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public ProfileFragment.UserData getParcel() {
		return userData$$0;
	}

}
