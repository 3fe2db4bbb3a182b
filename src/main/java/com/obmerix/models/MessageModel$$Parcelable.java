/*
 * Converts a MessageModel to and from an Android Parcel. writeToParcel emits the scalar fields,
 * the added string list, the state enum, the participant list and the sender, and the Parcel
 * constructor reads them back in that order. The two private helpers do the same for each nested
 * UserModel. Lists carry a leading size with -1 for null, and each nested user is preceded by a
 * flag, -1 for null and 1 otherwise, so null entries survive the round trip.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class MessageModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.models.MessageModel>
{

    private com.obmerix.models.MessageModel messageModel;
    public static final android.os.Parcelable.Creator<com.obmerix.models.MessageModel$$Parcelable> CREATOR;
    
     static
    {
        CREATOR = new android.os.Parcelable.Creator<MessageModel$$Parcelable>() {


            public MessageModel$$Parcelable createFromParcel(Parcel parcel)
            {
                return new MessageModel$$Parcelable(parcel);
            }


            public MessageModel$$Parcelable[] newArray(int size)
            {
                return new MessageModel$$Parcelable[size];
            }

        }
;
    }

    public MessageModel$$Parcelable(Parcel parcel)
    {
        com.obmerix.models.MessageModel model;
        model = new com.obmerix.models.MessageModel();
        model.id = parcel.readString();
        model.time = parcel.readLong();
        model.text = parcel.readString();
        // -1 yields a null list and 0 an empty one, so the model's default empty list is kept
        // apart from null.
        int addedSize = parcel.readInt();
        ArrayList<String> added;
        if(addedSize < 0)
        {
            added = null;
        } else
        {
            added = new ArrayList<String>();
            for(int index = 0; index < addedSize; index++)
            {
                java.lang.String entry = parcel.readString();
                added.add(entry);
            }

        }
        model.added = added;
        model.userId = parcel.readString();
        // The enum is written with writeSerializable, so this read must use readSerializable and
        // the cast must match the enum type.
        model.state = ((com.obmerix.models.MessageModel.State)parcel.readSerializable());
        int participantsSize = parcel.readInt();
        ArrayList<UserModel> participants;
        if(participantsSize < 0)
        {
            participants = null;
        } else
        {
            participants = new ArrayList<UserModel>();
            for(int index = 0; index < participantsSize; index++)
            {
                UserModel participant;
                // The per-entry flag tells a null participant from a stored one; only -1 means
                // null.
                if(parcel.readInt() == -1)
                {
                    participant = null;
                } else
                {
                    participant = readcom_kifi_models_UserModel(parcel);
                }
                participants.add(participant);
            }

        }
        model.participants = participants;
        UserModel user;
        if(parcel.readInt() == -1)
        {
            user = null;
        } else
        {
            user = readcom_kifi_models_UserModel(parcel);
        }
        model.user = user;
        messageModel = model;
    }

    /**
     * Rebuilds just the UserModel fields, in the order the write helper emits them; a MeModel
     * participant therefore comes back as a plain UserModel without its extra fields.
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

    public MessageModel$$Parcelable(com.obmerix.models.MessageModel messageModel)
    {
        this.messageModel = messageModel;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(messageModel.id);
        parcel.writeLong(messageModel.time);
        parcel.writeString(messageModel.text);
        if(messageModel.added == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(messageModel.added.size());
            for(String entry : messageModel.added)
                parcel.writeString(entry);
        }
        parcel.writeString(messageModel.userId);
        // Sits between userId and participants; moving it would shift every later read.
        parcel.writeSerializable(messageModel.state);
        if(messageModel.participants == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(messageModel.participants.size());
            for(UserModel participant : messageModel.participants)
            {
                // A null entry writes only its -1 flag and no fields, so the reader must not read
                // user fields for it.
                if(participant == null)
                {
                    parcel.writeInt(-1);
                    continue;
                }
                parcel.writeInt(1);
                writecom_kifi_models_UserModel(participant, parcel, flags);
            }
        }
        // The sender uses the same -1 or 1 flag scheme as the participants.
        if(messageModel.user == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writecom_kifi_models_UserModel(messageModel.user, parcel, flags);
        }
    }

    /**
     * Must match the read helper field for field; booleans go out as 1 or 0.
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

    /**
     * Returns the model set by whichever constructor ran.
     */
    public com.obmerix.models.MessageModel getParcel()
    {
        return messageModel;
    }

}
