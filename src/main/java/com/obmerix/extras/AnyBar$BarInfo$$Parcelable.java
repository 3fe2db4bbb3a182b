/*
 * Lets an AnyBar.BarInfo be sent through an Android Parcel, such as the Intent extra built in
 * Bar.showWithService. The Parcel constructor rebuilds a new BarInfo field by field, and
 * writeToParcel writes out the wrapped one. The platform uses CREATOR to call that constructor
 * when the extra is read back.
 */
package com.obmerix.extras;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class AnyBar$BarInfo$$Parcelable implements Parcelable, ParcelWrapper<AnyBar.BarInfo> {
    private AnyBar.BarInfo barInfo$$0;

    /**
     * Reads in exactly the order writeToParcel writes: message, icon, title, style, action text,
     * intent, delay. Reordering or adding a field on one side only shifts every later read.
     */
    public AnyBar$BarInfo$$Parcelable(Parcel parcel$$1) {
        barInfo$$0 = new AnyBar.BarInfo();
        barInfo$$0.message = parcel$$1.readString();
        barInfo$$0.iconResId = parcel$$1.readInt();
        barInfo$$0.title = parcel$$1.readString();
        barInfo$$0.style = (AnyBar.Style) parcel$$1.readSerializable();
        barInfo$$0.actionText = parcel$$1.readString();
        barInfo$$0.onClickIntent = (Intent) parcel$$1.readParcelable(AnyBar$BarInfo$$Parcelable.class.getClassLoader());
        barInfo$$0.delay = parcel$$1.readLong();
    }

    /**
     * Keeps a reference to the given BarInfo, so changes made to it before writing are what get
     * written.
     */
    public AnyBar$BarInfo$$Parcelable(AnyBar.BarInfo barInfo$$2) {
        barInfo$$0 = barInfo$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        parcel$$2.writeString(barInfo$$0.message);
        parcel$$2.writeInt(barInfo$$0.iconResId);
        parcel$$2.writeString(barInfo$$0.title);
        parcel$$2.writeSerializable(barInfo$$0.style);
        parcel$$2.writeString(barInfo$$0.actionText);
        parcel$$2.writeParcelable(barInfo$$0.onClickIntent, flags);
        parcel$$2.writeLong(barInfo$$0.delay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AnyBar.BarInfo getParcel() {
        return barInfo$$0;
    }

    public static final Parcelable.Creator<AnyBar$BarInfo$$Parcelable> CREATOR = new Parcelable.Creator<AnyBar$BarInfo$$Parcelable>() {
        @Override
        public AnyBar$BarInfo$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new AnyBar$BarInfo$$Parcelable(parcel$$3);
        }

        @Override
        public AnyBar$BarInfo$$Parcelable[] newArray(int size) {
            return new AnyBar$BarInfo$$Parcelable[size];
        }
    };
}
