/*
 * Converts a PageDetailsModel to and from an Android Parcel: keepId and normalized, then the
 * keepers list, then keeps and kept. The Parcel constructor reads in that exact order, and the
 * private helper pair does the same for each UserModel in the list. The list is written as its
 * size, or -1 when null, and each keeper is preceded by -1 for null or 1 when present.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class PageDetailsModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.PageDetailsModel>
{

    private com.obmerix.models.PageDetailsModel pageDetailsModel;
    public static final android.os.Parcelable.Creator<com.obmerix.models.PageDetailsModel$$Parcelable> CREATOR;
    
     static
    {
        CREATOR = new android.os.Parcelable.Creator<PageDetailsModel$$Parcelable>() {


            public PageDetailsModel$$Parcelable createFromParcel(Parcel parcel)
            {
                return new PageDetailsModel$$Parcelable(parcel);
            }


            public PageDetailsModel$$Parcelable[] newArray(int size)
            {
                return new PageDetailsModel$$Parcelable[size];
            }

        }
;
    }

    public PageDetailsModel$$Parcelable(Parcel parcel)
    {
        com.obmerix.models.PageDetailsModel model;
        model = new com.obmerix.models.PageDetailsModel();
        model.keepId = parcel.readString();
        model.normalized = parcel.readString();
        // -1 restores a null list; any size from 0 upward builds a list of that many entries, null
        // entries included.
        int size = parcel.readInt();
        ArrayList<UserModel> keepers;
        if(size < 0)
        {
            keepers = null;
        } else
        {
            keepers = new ArrayList<UserModel>();
            for(int index = 0; index < size; index++)
            {
                UserModel keeper;
                // Only -1 marks a null keeper; the writer uses 1 for present ones.
                if(parcel.readInt() == -1)
                {
                    keeper = null;
                } else
                {
                    keeper = readcom_kifi_models_UserModel(parcel);
                }
                keepers.add(keeper);
            }

        }
        model.keepers = keepers;
        model.keeps = parcel.readInt();
        model.kept = parcel.readString();
        pageDetailsModel = model;
    }

    /**
     * Reads eight values in the order the write helper emits them, with 1 read as true and
     * anything else as false.
     */
    private UserModel readcom_kifi_models_UserModel(Parcel parcel)
    {
        com.obmerix.models.UserModel user;
        user = new com.obmerix.models.UserModel();
        user.id = parcel.readString();
        user.lastName = parcel.readString();
        user.username = parcel.readString();
        user.pictureName = parcel.readString();
        user.description = parcel.readString();
        user.unfriended = parcel.readInt() == 1;
        user.firstName = parcel.readString();
        user.searchFriend = parcel.readInt() == 1;
        return user;
    }

    public PageDetailsModel$$Parcelable(com.obmerix.models.PageDetailsModel pageDetailsModel)
    {
        this.pageDetailsModel = pageDetailsModel;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(pageDetailsModel.keepId);
        parcel.writeString(pageDetailsModel.normalized);
        // A null list writes just -1 and no entries, which the reader checks before it reads any
        // keeper flag.
        if(pageDetailsModel.keepers == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(pageDetailsModel.keepers.size());
            for(UserModel keeper : pageDetailsModel.keepers)
            {
                // After its -1 flag a null keeper gets no field writes, which keeps the reader
                // aligned.
                if(keeper == null)
                {
                    parcel.writeInt(-1);
                    continue;
                }
                parcel.writeInt(1);
                writecom_kifi_models_UserModel(keeper, parcel, flags);
            }
        }
        // These follow the list, so they are read only after every keeper has been read back.
        parcel.writeInt(pageDetailsModel.keeps);
        parcel.writeString(pageDetailsModel.kept);
    }

    /**
     * Field order here is the wire format for nested users and must match the read helper.
     */
    private void writecom_kifi_models_UserModel(UserModel user, Parcel parcel, int flags)
    {
        parcel.writeString(user.id);
        parcel.writeString(user.lastName);
        parcel.writeString(user.username);
        parcel.writeString(user.pictureName);
        parcel.writeString(user.description);
        parcel.writeInt(user.unfriended ? 1 : 0);
        parcel.writeString(user.firstName);
        parcel.writeInt(user.searchFriend ? 1 : 0);
    }

    public com.obmerix.models.PageDetailsModel getParcel()
    {
        return pageDetailsModel;
    }

}
