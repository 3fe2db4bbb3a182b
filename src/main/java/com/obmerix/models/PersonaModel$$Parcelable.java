/*
 * Converts a PersonaModel to and from an Android Parcel as six values: id, the two icon paths, the
 * selected flag and the two display names. The Parcel constructor reads them in the same order
 * writeToParcel writes them, so both must change together.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PersonaModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.PersonaModel>
{

    private com.obmerix.models.PersonaModel personaModel;
    public static final android.os.Parcelable.Creator<com.obmerix.models.PersonaModel$$Parcelable> CREATOR;
    
     static
    {
        CREATOR = new android.os.Parcelable.Creator<PersonaModel$$Parcelable>() {


            public PersonaModel$$Parcelable createFromParcel(Parcel parcel)
            {
                return new PersonaModel$$Parcelable(parcel);
            }


            public PersonaModel$$Parcelable[] newArray(int size)
            {
                return new PersonaModel$$Parcelable[size];
            }

        }
;
    }

    public PersonaModel$$Parcelable(Parcel parcel)
    {
        com.obmerix.models.PersonaModel model;
        model = new com.obmerix.models.PersonaModel();
        model.id = parcel.readString();
        model.activeIconPath = parcel.readString();
        model.iconPath = parcel.readString();
        // selected travels as an int, and only 1 reads back as true.
        model.selected = parcel.readInt() == 1;
        model.displayNamePlural = parcel.readString();
        model.displayName = parcel.readString();
        personaModel = model;
    }

    /**
     * Keeps the given reference, so any change made to the model before writing is what gets
     * written.
     */
    public PersonaModel$$Parcelable(com.obmerix.models.PersonaModel personaModel)
    {
        this.personaModel = personaModel;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(personaModel.id);
        parcel.writeString(personaModel.activeIconPath);
        parcel.writeString(personaModel.iconPath);
        // Written between iconPath and displayNamePlural, matching the read at the same position.
        parcel.writeInt(personaModel.selected ? 1 : 0);
        parcel.writeString(personaModel.displayNamePlural);
        parcel.writeString(personaModel.displayName);
    }

    /**
     * Returns the wrapped or rebuilt model.
     */
    public com.obmerix.models.PersonaModel getParcel()
    {
        return personaModel;
    }

}
