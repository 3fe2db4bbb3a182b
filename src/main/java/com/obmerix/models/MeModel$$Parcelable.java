/*
 * Converts a MeModel to and from an Android Parcel, with CREATOR on the read side and
 * writeToParcel on the write side. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so any field added or moved must change both methods together.
 * Collections carry a leading size, with -1 standing for null, and booleans travel as the ints 1
 * or 0.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

import org.parceler.ParcelWrapper;

public class MeModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.MeModel>
{

    /**
     * The wrapped model, set by either constructor and returned by getParcel.
     */
    private com.obmerix.models.MeModel meModel;
    public static final android.os.Parcelable.Creator<com.obmerix.models.MeModel$$Parcelable> CREATOR;
    
     static
    {
        // Android looks up this static CREATOR to rebuild instances from a Parcel; newArray only
        // allocates an empty array.
        CREATOR = new android.os.Parcelable.Creator<MeModel$$Parcelable>() {


            public MeModel$$Parcelable createFromParcel(Parcel parcel)
            {
                return new MeModel$$Parcelable(parcel);
            }


            public MeModel$$Parcelable[] newArray(int size)
            {
                return new MeModel$$Parcelable[size];
            }

        }
;
    }

    public MeModel$$Parcelable(Parcel parcel)
    {
        com.obmerix.models.MeModel model;
        model = new com.obmerix.models.MeModel();
        model.rekeepTotalCount = parcel.readInt();
        // A negative size marks a null set, so null and empty stay distinct: -1 gives null, 0
        // gives an empty HashSet.
        int size = parcel.readInt();
        HashSet<String> experiments;
        if(size < 0)
        {
            experiments = null;
        } else
        {
            experiments = new HashSet<String>();
            for(int index = 0; index < size; index++)
            {
                java.lang.String experiment = parcel.readString();
                experiments.add(experiment);
            }

        }
        model.experiments = experiments;
        model.keepCount = parcel.readInt();
        model.libCount = parcel.readInt();
        model.friendCount = parcel.readInt();
        model.libFollowerCount = parcel.readInt();
        model.id = parcel.readString();
        model.lastName = parcel.readString();
        model.username = parcel.readString();
        model.pictureName = parcel.readString();
        model.description = parcel.readString();
        // Any value other than 1 reads as false, matching the 1 or 0 written for this flag.
        model.unfriended = parcel.readInt() == 1;
        model.firstName = parcel.readString();
        model.searchFriend = parcel.readInt() == 1;
        meModel = model;
    }

    public MeModel$$Parcelable(com.obmerix.models.MeModel meModel)
    {
        this.meModel = meModel;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order is the wire format and must stay in step with the Parcel constructor, field
        // by field.
        parcel.writeInt(meModel.rekeepTotalCount);
        if(meModel.experiments == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(meModel.experiments.size());
            // Set iteration order is unspecified, but reading back into a HashSet makes that order
            // irrelevant.
            for(String experiment : meModel.experiments)
                parcel.writeString(experiment);
        }
        parcel.writeInt(meModel.keepCount);
        parcel.writeInt(meModel.libCount);
        parcel.writeInt(meModel.friendCount);
        parcel.writeInt(meModel.libFollowerCount);
        parcel.writeString(meModel.id);
        parcel.writeString(meModel.lastName);
        parcel.writeString(meModel.username);
        parcel.writeString(meModel.pictureName);
        parcel.writeString(meModel.description);
        parcel.writeInt(meModel.unfriended ? 1 : 0);
        parcel.writeString(meModel.firstName);
        parcel.writeInt(meModel.searchFriend ? 1 : 0);
    }

    public com.obmerix.models.MeModel getParcel()
    {
        return meModel;
    }

}
