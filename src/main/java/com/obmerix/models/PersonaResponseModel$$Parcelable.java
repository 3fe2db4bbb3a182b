/*
 * Converts a PersonaResponseModel, which holds only a persona list, to and from an Android Parcel.
 * The list is written as its size, or -1 for null, followed by one entry per persona: a -1 flag
 * for null, or a 1 flag and the persona's six fields from the private write helper. The Parcel
 * constructor and read helper undo this in the same order.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class PersonaResponseModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.PersonaResponseModel>
{

    private com.obmerix.models.PersonaResponseModel personaResponseModel;
    public static final android.os.Parcelable.Creator<com.obmerix.models.PersonaResponseModel$$Parcelable> CREATOR;
    
     static
    {
        CREATOR = new android.os.Parcelable.Creator<PersonaResponseModel$$Parcelable>() {


            public PersonaResponseModel$$Parcelable createFromParcel(Parcel parcel)
            {
                return new PersonaResponseModel$$Parcelable(parcel);
            }


            public PersonaResponseModel$$Parcelable[] newArray(int size)
            {
                return new PersonaResponseModel$$Parcelable[size];
            }

        }
;
    }

    public PersonaResponseModel$$Parcelable(Parcel parcel)
    {
        com.obmerix.models.PersonaResponseModel model;
        model = new com.obmerix.models.PersonaResponseModel();
        // A negative size yields a null list, so null and empty lists stay distinct after the
        // round trip.
        int size = parcel.readInt();
        ArrayList<PersonaModel> personas;
        if(size < 0)
        {
            personas = null;
        } else
        {
            personas = new ArrayList<PersonaModel>();
            for(int index = 0; index < size; index++)
            {
                PersonaModel persona;
                // Reads the presence flag before each persona; only -1 skips the field reads and
                // stores null.
                if(parcel.readInt() == -1)
                {
                    persona = null;
                } else
                {
                    persona = readcom_kifi_models_PersonaModel(parcel);
                }
                personas.add(persona);
            }

        }
        model.personas = personas;
        personaResponseModel = model;
    }

    /**
     * Builds a new PersonaModel from six values in the write helper's order; it can set the
     * package-private icon paths because it is in the same package.
     */
    private PersonaModel readcom_kifi_models_PersonaModel(Parcel parcel)
    {
        com.obmerix.models.PersonaModel persona;
        persona = new com.obmerix.models.PersonaModel();
        persona.id = parcel.readString();
        persona.activeIconPath = parcel.readString();
        persona.iconPath = parcel.readString();
        persona.selected = parcel.readInt() == 1;
        persona.displayNamePlural = parcel.readString();
        persona.displayName = parcel.readString();
        return persona;
    }

    public PersonaResponseModel$$Parcelable(com.obmerix.models.PersonaResponseModel personaResponseModel)
    {
        this.personaResponseModel = personaResponseModel;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Example: two personas with the second null write 2, then 1 and six fields, then -1.
        if(personaResponseModel.personas == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(personaResponseModel.personas.size());
            for(PersonaModel persona : personaResponseModel.personas)
            {
                if(persona == null)
                {
                    parcel.writeInt(-1);
                    continue;
                }
                parcel.writeInt(1);
                writecom_kifi_models_PersonaModel(persona, parcel, flags);
            }
        }
    }

    /**
     * Fields must follow the same order as the read helper, which is also the layout the
     * PersonaModel wrapper uses.
     */
    private void writecom_kifi_models_PersonaModel(PersonaModel persona, Parcel parcel, int flags)
    {
        parcel.writeString(persona.id);
        parcel.writeString(persona.activeIconPath);
        parcel.writeString(persona.iconPath);
        parcel.writeInt(persona.selected ? 1 : 0);
        parcel.writeString(persona.displayNamePlural);
        parcel.writeString(persona.displayName);
    }

    /**
     * Returns the model held by whichever constructor ran.
     */
    public com.obmerix.models.PersonaResponseModel getParcel()
    {
        return personaResponseModel;
    }

}
