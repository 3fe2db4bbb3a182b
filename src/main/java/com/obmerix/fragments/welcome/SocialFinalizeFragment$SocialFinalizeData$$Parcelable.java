/*
 * Lets a SocialFinalizeData travel through Android Bundles and Parcels. One constructor wraps an
 * existing object, and the other rebuilds one from a Parcel. writeToParcel emits the four strings
 * in the same fixed order that the Parcel constructor reads them back in. The platform uses the
 * static CREATOR to rebuild instances, and getParcel hands back the wrapped object.
 */
package com.obmerix.fragments.welcome;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SocialFinalizeFragment$SocialFinalizeData$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData> {

	/**
	 * The platform finds this public static field by name when it unparcels a value of this type,
	 * so it must stay public, static and named CREATOR.
	 */
	public static final SocialFinalizeFragment$SocialFinalizeData$$Parcelable.Creator CREATOR = new SocialFinalizeFragment$SocialFinalizeData$$Parcelable.Creator();
	private com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData socialFinalizeData$$0;

	/**
	 * A Parcel carries no field names, so this read order (lastName, imageUrl, emailAddress,
	 * firstName) must match writeToParcel exactly; otherwise values land in the wrong fields
	 * without any error.
	 */
	public SocialFinalizeFragment$SocialFinalizeData$$Parcelable(Parcel parcel$$3) {
		com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData socialFinalizeData$$2;
		socialFinalizeData$$2 = new com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData();

		socialFinalizeData$$2.lastName = parcel$$3.readString();
		socialFinalizeData$$2.imageUrl = parcel$$3.readString();
		socialFinalizeData$$2.emailAddress = parcel$$3.readString();
		socialFinalizeData$$2.firstName = parcel$$3.readString();
		socialFinalizeData$$0 = socialFinalizeData$$2;
	}

	/**
	 * Stores the given reference as is, so later changes to that object show up in what
	 * writeToParcel writes.
	 */
	public SocialFinalizeFragment$SocialFinalizeData$$Parcelable(com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData socialFinalizeData$$4) {
		socialFinalizeData$$0 = socialFinalizeData$$4;
	}

	@Override
	public int describeContents() {
		// Zero because only strings are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$5, int flags) {
		// flags is ignored; a null field is written by writeString and read back as null.
		parcel$$5.writeString(socialFinalizeData$$0.lastName);
		parcel$$5.writeString(socialFinalizeData$$0.imageUrl);
		parcel$$5.writeString(socialFinalizeData$$0.emailAddress);
		parcel$$5.writeString(socialFinalizeData$$0.firstName);
	}

	@Override
	public com.obmerix.fragments.welcome.SocialFinalizeFragment.SocialFinalizeData getParcel() {
		return socialFinalizeData$$0;
	}

	private static final class Creator implements android.os.Parcelable.Creator<SocialFinalizeFragment$SocialFinalizeData$$Parcelable> {
		/**
		 * Delegates to the Parcel constructor, so the read order is defined in one place.
		 */
		@Override public SocialFinalizeFragment$SocialFinalizeData$$Parcelable createFromParcel(Parcel parcel$$6) {
			return new SocialFinalizeFragment$SocialFinalizeData$$Parcelable(parcel$$6);
		}

		@Override public SocialFinalizeFragment$SocialFinalizeData$$Parcelable[] newArray(int size) {
			return new SocialFinalizeFragment$SocialFinalizeData$$Parcelable[size];
		}
	}
}
