/*
 * Lets an AppSettingsModel travel in an Android Parcel by writing and reading its cookie list.
 * writeToParcel emits a count followed by that many strings, and the Parcel constructor reads them
 * back in the same order. Both sides must stay in step, or every later read is misaligned.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class AppSettingsModel$$Parcelable implements Parcelable, ParcelWrapper<AppSettingsModel> {

    private AppSettingsModel appSettingsModel;

    public AppSettingsModel$$Parcelable(Parcel in) {
        appSettingsModel = new AppSettingsModel();
        int count = in.readInt();
        ArrayList<String> cookies;
        // A negative count stands for a null list, so null survives the round trip instead of
        // becoming empty; for example, -1 gives cookies == null, and 0 gives an empty list.
        if(count < 0){
            cookies = null;
        } else {
            cookies = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                cookies.add(in.readString());
            }
        }
        appSettingsModel.cookies = cookies;
    }

    public AppSettingsModel$$Parcelable(AppSettingsModel appSettingsModel) {
        this.appSettingsModel = appSettingsModel;
    }

    @Override
    public AppSettingsModel getParcel() {
        return appSettingsModel;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (appSettingsModel.cookies == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(appSettingsModel.cookies.size());
            for (String cookie : appSettingsModel.cookies) {
                out.writeString(cookie);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the wrapper from a Parcel.
     */
    public static final Creator CREATOR = new Creator();
    private final static class Creator implements android.os.Parcelable.Creator<AppSettingsModel$$Parcelable> {
        public AppSettingsModel$$Parcelable createFromParcel(Parcel parcel) {
            return new AppSettingsModel$$Parcelable(parcel);
        }
        public AppSettingsModel$$Parcelable[] newArray(int i) {
            return new AppSettingsModel$$Parcelable[i];
        }
    }
}
