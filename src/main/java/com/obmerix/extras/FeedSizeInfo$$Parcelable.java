/*
 * Parcelable wrapper that lets the Parceler library pass a FeedSizeInfo through Android Parcels.
 * writeToParcel writes cardWidth, keepImageHeight and cardHeight as ints. The Parcel constructor
 * reads them back in the same order into a new FeedSizeInfo. CREATOR is the entry point Android
 * uses to rebuild the wrapper.
 */
package com.obmerix.extras;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class FeedSizeInfo$$Parcelable implements Parcelable, ParcelWrapper<FeedSizeInfo> {
	private FeedSizeInfo feedSizeInfo;

	public FeedSizeInfo$$Parcelable(Parcel parcel) {
		feedSizeInfo = new FeedSizeInfo();
		// The read order must match the write order in writeToParcel. All three fields are plain
		// ints, so a mismatch would silently swap values instead of failing.
		feedSizeInfo.cardWidth = parcel.readInt();
		feedSizeInfo.keepImageHeight = parcel.readInt();
		feedSizeInfo.cardHeight = parcel.readInt();
	}

	public FeedSizeInfo$$Parcelable(FeedSizeInfo feedSizeInfo) {
		this.feedSizeInfo = feedSizeInfo;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(feedSizeInfo.cardWidth);
		parcel.writeInt(feedSizeInfo.keepImageHeight);
		parcel.writeInt(feedSizeInfo.cardHeight);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public FeedSizeInfo getParcel() {
		return feedSizeInfo;
	}

	public static final Parcelable.Creator<FeedSizeInfo$$Parcelable> CREATOR = new Creator();
	private static final class Creator implements Parcelable.Creator<FeedSizeInfo$$Parcelable> {
		@Override
		public FeedSizeInfo$$Parcelable createFromParcel(Parcel parcel) {
			return new FeedSizeInfo$$Parcelable(parcel);
		}

		@Override
		public FeedSizeInfo$$Parcelable[] newArray(int size) {
			return new FeedSizeInfo$$Parcelable[size];
		}
	}
}
