/*
 * Turns a ThreadModel, with its participant users and its messages (each of which holds its own
 * users), into a flat Parcel stream and back, so a thread can cross Android component boundaries.
 * writeToParcel and the Parcel constructor walk the same fields in the same order. The private
 * read and write helpers for UserModel and MessageModel serve both levels of nesting. Any field
 * added, removed or reordered on one side must change on the other too, or every later value is
 * read from the wrong position. The wrapped ThreadModel is the only state, and getParcel hands it
 * back after unwrapping.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class ThreadModel$$Parcelable
    implements Parcelable, ParcelWrapper<ThreadModel>
{

    /**
     * Builds a new ThreadModel by reading values in exactly the order writeToParcel wrote them; a
     * collection count below zero means the collection itself was null.
     */
    public ThreadModel$$Parcelable(Parcel parcel)
    {
        threadModel = new ThreadModel();
        threadModel.muted = parcel.readInt() == 1;
        threadModel.imageUrl = parcel.readString();
        threadModel.lastMessageRead = parcel.readString();
        // lastCommentedAt is private, so it is set reflectively
        InjectionUtil.setField(ThreadModel.class, threadModel, "lastCommentedAt", parcel.readString());
        threadModel.digest = parcel.readString();
        threadModel.uri = parcel.readString();
        // For example, participants [a, null] arrive as 2, then 1 plus a's eight fields, then -1,
        // giving a list of two entries with the second one null.
        int participantCount = parcel.readInt();
        if(participantCount < 0)
        {
            threadModel.participants = null;
        } else
        {
            ArrayList<UserModel> participants = new ArrayList<UserModel>();
            for(int index = 0; index < participantCount; index++)
            {
                UserModel user;
                // Each element carries its own flag: -1 means a null element, and any other value
                // means the element's fields follow.
                if(parcel.readInt() == -1)
                    user = null;
                else
                    user = readUserModel(parcel);
                participants.add(user);
            }
            threadModel.participants = participants;
        }
        int timeCount = parcel.readInt();
        if(timeCount < 0)
        {
            threadModel.messageTimes = null;
        } else
        {
            // Map order is not kept across the parcel; entries are put back in whatever order they
            // were written.
            HashMap<String, String> messageTimes = new HashMap<String, String>();
            for(int index = 0; index < timeCount; index++)
            {
                String key = parcel.readString();
                String value = parcel.readString();
                messageTimes.put(key, value);
            }
            threadModel.messageTimes = messageTimes;
        }
        int messageCount = parcel.readInt();
        if(messageCount < 0)
        {
            threadModel.messages = null;
        } else
        {
            // The TreeSet orders messages as they are added, so elements that compare equal are
            // kept once and the set can end up smaller than the count read here.
            TreeSet<MessageModel> messages = new TreeSet<MessageModel>();
            for(int index = 0; index < messageCount; index++)
            {
                MessageModel message;
                if(parcel.readInt() == -1)
                    message = null;
                else
                    message = readMessageModel(parcel);
                messages.add(message);
            }
            threadModel.messages = messages;
        }
        // These trailing scalars follow the three collections and match the tail of writeToParcel.
        threadModel.id = parcel.readString();
        threadModel.lastAuthor = parcel.readString();
        threadModel.createdAt = parcel.readString();
        threadModel.messageCount = parcel.readInt();
        threadModel.nUrl = parcel.readString();
    }

    /**
     * Wraps an existing model without copying it, ready for writeToParcel, so later changes to
     * that model show up in what is written.
     */
    public ThreadModel$$Parcelable(ThreadModel threadmodel)
    {
        threadModel = threadmodel;
    }

    /**
     * Mirrors writeUserModel field for field; each boolean comes back true only when its stored
     * int is exactly 1.
     */
    private UserModel readUserModel(Parcel parcel)
    {
        UserModel user = new UserModel();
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

    /**
     * Mirrors writeMessageModel: the scalars, the added strings, the state, the participants with
     * per-element null flags, then the single user with its own presence flag.
     */
    private MessageModel readMessageModel(Parcel parcel)
    {
        MessageModel message = new MessageModel();
        message.id = parcel.readString();
        message.time = parcel.readLong();
        message.text = parcel.readString();
        // -1 restores a null list, while 0 gives an empty list, so null and empty stay distinct
        // after a round trip.
        int addedCount = parcel.readInt();
        if(addedCount < 0)
        {
            message.added = null;
        } else
        {
            ArrayList<String> added = new ArrayList<String>();
            for(int index = 0; index < addedCount; index++)
                added.add(parcel.readString());
            message.added = added;
        }
        message.userId = parcel.readString();
        // state travels through Java serialization, so its value must stay Serializable and
        // castable to MessageModel.State.
        message.state = (MessageModel.State) parcel.readSerializable();
        int participantCount = parcel.readInt();
        if(participantCount < 0)
        {
            message.participants = null;
        } else
        {
            ArrayList<UserModel> participants = new ArrayList<UserModel>();
            for(int index = 0; index < participantCount; index++)
            {
                UserModel user;
                if(parcel.readInt() == -1)
                    user = null;
                else
                    user = readUserModel(parcel);
                participants.add(user);
            }
            message.participants = participants;
        }
        // A lone nested object is preceded by a flag: -1 for null, 1 otherwise.
        if(parcel.readInt() == -1)
            message.user = null;
        else
            message.user = readUserModel(parcel);
        return message;
    }

    /**
     * flags is passed on to writeUserModel but is not read by either writer.
     */
    private void writeMessageModel(MessageModel messagemodel, Parcel parcel, int flags)
    {
        parcel.writeString(messagemodel.id);
        parcel.writeLong(messagemodel.time);
        parcel.writeString(messagemodel.text);
        // Writes -1 for a null list so the reader can tell it apart from an empty one, which
        // writes 0 and no strings.
        if(messagemodel.added == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(messagemodel.added.size());
            for(String added : messagemodel.added)
                parcel.writeString(added);
        }
        parcel.writeString(messagemodel.userId);
        parcel.writeSerializable(messagemodel.state);
        if(messagemodel.participants == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(messagemodel.participants.size());
            for(UserModel usermodel : messagemodel.participants)
            {
                if(usermodel == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    writeUserModel(usermodel, parcel, flags);
                }
            }
        }
        if(messagemodel.user == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeUserModel(messagemodel.user, parcel, flags);
        }
    }

    /**
     * Writes eight values, with booleans as 1 or 0; readUserModel and UserModel$$Parcelable read
     * this same layout.
     */
    private void writeUserModel(UserModel usermodel, Parcel parcel, int flags)
    {
        parcel.writeString(usermodel.id);
        parcel.writeString(usermodel.lastName);
        parcel.writeString(usermodel.username);
        parcel.writeString(usermodel.pictureName);
        parcel.writeString(usermodel.description);
        parcel.writeInt(usermodel.unfriended ? 1 : 0);
        parcel.writeString(usermodel.firstName);
        parcel.writeInt(usermodel.searchFriend ? 1 : 0);
    }

    /**
     * 0 means the stream carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the model held by this wrapper, whether it was passed in or rebuilt from a parcel.
     */
    @Override
    public ThreadModel getParcel()
    {
        return threadModel;
    }

    /**
     * Writes scalars first, then participants, messageTimes and messages, each as a count (or -1)
     * followed by its elements, then the remaining scalars.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // muted is written as 1 or 0; the reader treats only 1 as true.
        parcel.writeInt(threadModel.muted ? 1 : 0);
        parcel.writeString(threadModel.imageUrl);
        parcel.writeString(threadModel.lastMessageRead);
        // lastCommentedAt is private, so it is read reflectively
        parcel.writeString(InjectionUtil.getField(String.class, ThreadModel.class, threadModel, "lastCommentedAt"));
        parcel.writeString(threadModel.digest);
        parcel.writeString(threadModel.uri);
        if(threadModel.participants == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(threadModel.participants.size());
            for(UserModel usermodel : threadModel.participants)
            {
                if(usermodel == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    writeUserModel(usermodel, parcel, flags);
                }
            }
        }
        if(threadModel.messageTimes == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(threadModel.messageTimes.size());
            // A map with two entries writes 2 followed by key1, value1, key2, value2.
            for(Map.Entry<String, String> entry : threadModel.messageTimes.entrySet())
            {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
        if(threadModel.messages == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(threadModel.messages.size());
            // Messages are written in the TreeSet's iteration order, so they arrive already
            // sorted.
            for(MessageModel messagemodel : threadModel.messages)
            {
                if(messagemodel == null)
                {
                    parcel.writeInt(-1);
                } else
                {
                    parcel.writeInt(1);
                    writeMessageModel(messagemodel, parcel, flags);
                }
            }
        }
        parcel.writeString(threadModel.id);
        parcel.writeString(threadModel.lastAuthor);
        parcel.writeString(threadModel.createdAt);
        parcel.writeInt(threadModel.messageCount);
        parcel.writeString(threadModel.nUrl);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * parcel.
     */
    public static final Creator$$25 CREATOR = new Creator$$25();
    /**
     * The wrapped model, set by one constructor or the other and never replaced.
     */
    private ThreadModel threadModel;

    private static final class Creator$$25
        implements Parcelable.Creator<ThreadModel$$Parcelable>
    {
        @Override
        public ThreadModel$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ThreadModel$$Parcelable(parcel);
        }

        /**
         * Lets Android allocate arrays of wrappers, whose slots start out null.
         */
        @Override
        public ThreadModel$$Parcelable[] newArray(int size)
        {
            return new ThreadModel$$Parcelable[size];
        }
    }

}
