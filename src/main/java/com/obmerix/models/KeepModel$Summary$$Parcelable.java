/*
 * Wraps a KeepModel.Summary so it can pass through an Android Parcel on its own. writeToParcel
 * puts six fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * The Creator rebuilds wrappers and getParcel returns the wrapped summary. The layout matches the
 * summary section inside KeepModel$$Parcelable, minus that section's leading null marker.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class KeepModel$Summary$$Parcelable implements Parcelable, ParcelWrapper<KeepModel.Summary> {

    public static final Parcelable.Creator<KeepModel$Summary$$Parcelable> CREATOR = new Creator();

    private KeepModel.Summary summary;

    /**
     * Ints and strings are interleaved, so a single read out of order would shift every field
     * after it.
     */
    public KeepModel$Summary$$Parcelable(Parcel in) {
        summary = new KeepModel.Summary();

        summary.imageHeight = in.readInt();
        summary.title = in.readString();
        summary.imageUrl = in.readString();
        summary.description = in.readString();
        summary.wordCount = in.readInt();
        summary.imageWidth = in.readInt();
    }

    /**
     * Wraps an existing summary for writing. It must not be null, because writeToParcel reads its
     * fields directly.
     */
    public KeepModel$Summary$$Parcelable(KeepModel.Summary summary) {
        this.summary = summary;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(summary.imageHeight);
        parcel.writeString(summary.title);
        parcel.writeString(summary.imageUrl);
        parcel.writeString(summary.description);
        parcel.writeInt(summary.wordCount);
        parcel.writeInt(summary.imageWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public KeepModel.Summary getParcel() {
        return summary;
    }

    @SuppressWarnings("unchecked")
    private static final class Creator implements Parcelable.Creator<KeepModel$Summary$$Parcelable> {

        @Override
        public KeepModel$Summary$$Parcelable createFromParcel(Parcel in) {
            return new KeepModel$Summary$$Parcelable(in);
        }

        @Override
        public KeepModel$Summary$$Parcelable[] newArray(int size) {
            return new KeepModel$Summary$$Parcelable[size];
        }
    }
}
