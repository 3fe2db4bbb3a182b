/*
 * Parceler wrapper that writes a HexColor into an Android Parcel as its single int colour. It
 * rebuilds the colour through setColor on a fresh HexColor, matching the METHOD serialization that
 * HexColor declares. CREATOR lets Android recreate the wrapper from a Parcel.
 */
package com.obmerix.extras;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class HexColor$$Parcelable implements Parcelable, ParcelWrapper<HexColor> {
	private HexColor hexColor;

	public HexColor$$Parcelable(Parcel parcel) {
		// The no-argument constructor first sets alpha 0xFF with zero RGB. setColor then
		// overwrites that with the parcelled value.
		hexColor = new HexColor();
		hexColor.setColor(parcel.readInt());
	}

	public HexColor$$Parcelable(HexColor hexColor) {
		this.hexColor = hexColor;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(hexColor.getColor());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public HexColor getParcel() {
		return hexColor;
	}

	public static final Parcelable.Creator<HexColor$$Parcelable> CREATOR = new Creator();
	private static final class Creator implements Parcelable.Creator<HexColor$$Parcelable> {
		@Override
		public HexColor$$Parcelable createFromParcel(Parcel parcel) {
			return new HexColor$$Parcelable(parcel);
		}

		@Override
		public HexColor$$Parcelable[] newArray(int size) {
			return new HexColor$$Parcelable[size];
		}
	}
}
