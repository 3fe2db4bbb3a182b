/*
 * Wraps a KeepModel so it can pass through an Android Parcel, writing its fields and nested
 * objects in a fixed order and reading them back in exactly that order. writeToParcel and the
 * Parcel constructor form a matched pair. Each nested object is preceded by a marker int, -1 for
 * null and 1 for present, and each list is preceded by its size, or by -1 if it is null. The
 * private read and write helpers for the summary, related keeps, keepers and attribution follow
 * the same layout. The Creator rebuilds a wrapper from a Parcel, and getParcel hands back the
 * wrapped model; a field added or moved on one side must move to the same position on the other.
 */
package com.obmerix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmerix.data.AttributionData;

import java.util.ArrayList;
import java.util.List;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class KeepModel$$Parcelable implements Parcelable, ParcelWrapper<KeepModel> {

    /**
     * Android looks up a public static field named CREATOR to rebuild instances on the receiving
     * side.
     */
    public static final Parcelable.Creator<KeepModel$$Parcelable> CREATOR = new Creator();

    /**
     * Holds either the model passed in for writing or the one built while reading.
     */
    private KeepModel keepModel;

    /**
     * Reads in the same order that writeToParcel writes. A fresh KeepModel starts with empty lists
     * and a non-null Summary, but this constructor overwrites each of them, so a null that was
     * written out comes back as null rather than as the default.
     */
    public KeepModel$$Parcelable(Parcel in) {
        keepModel = new KeepModel();

        // The leading int is the null marker: -1 means the summary was null and no summary fields
        // follow.
        keepModel.summary = in.readInt() == -1 ? null : readSummary(in);
        keepModel.others = in.readInt();
        // A size of -1 marks a null list and 0 gives an empty list, so null and empty stay
        // distinct after the round trip.
        int size = in.readInt();
        List<BasicKeepModel> list = null;
        if (size >= 0) {
            list = new ArrayList<BasicKeepModel>();
            for (int i = 0; i < size; i++) {
                // Each element carries its own marker, so null entries inside the list survive.
                list.add(in.readInt() == -1 ? null : readBasicKeepModel(in));
            }
        }
        // The cast is needed because list is declared as a List while relatedKeeps is an
        // ArrayList; here list is only ever null or a new ArrayList.
        keepModel.relatedKeeps = (ArrayList<BasicKeepModel>) list;
        size = in.readInt();
        ArrayList<UserModel> list1 = null;
        if (size >= 0) {
            list1 = new ArrayList<UserModel>();
            for (int i1 = 0; i1 < size; i1++) {
                list1.add(in.readInt() == -1 ? null : readUserModel(in));
            }
        }
        keepModel.keepers = list1;
        keepModel.sourceAttribution = in.readInt() == -1 ? null : readAttributionData(in);
        keepModel.url = in.readString();
        keepModel.id = in.readString();
        keepModel.title = in.readString();
        // Booleans travel as ints, and only 1 reads back as true.
        keepModel.isPrivate = in.readInt() == 1;
        keepModel.createdAt = in.readString();
        size = in.readInt();
        ArrayList<String> list2 = null;
        if (size >= 0) {
            list2 = new ArrayList<String>();
            for (int i2 = 0; i2 < size; i2++) {
                // Hashtag strings carry no marker because readString and writeString already carry
                // null themselves.
                list2.add(in.readString());
            }
        }
        keepModel.hashtags = list2;
        keepModel.note = in.readString();
        keepModel.siteName = in.readString();
    }

    /**
     * Wraps an existing model for writing. The model must not be null, because writeToParcel reads
     * its fields directly.
     */
    public KeepModel$$Parcelable(KeepModel keepModel) {
        this.keepModel = keepModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the marker that the first readInt in the reading constructor checks.
        if (keepModel.summary == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeSummary(keepModel.summary, parcel, flags);
        }
        parcel.writeInt(keepModel.others);
        if (keepModel.relatedKeeps == null) {
            parcel.writeInt(-1);
        } else {
            // The size goes first so the reader knows how many marker-plus-element pairs follow.
            parcel.writeInt(keepModel.relatedKeeps.size());
            for (BasicKeepModel basicKeepModel : keepModel.relatedKeeps) {
                if (basicKeepModel == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeBasicKeepModel(basicKeepModel, parcel, flags);
                }
            }
        }
        if (keepModel.keepers == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(keepModel.keepers.size());
            for (UserModel userModel : keepModel.keepers) {
                if (userModel == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeUserModel(userModel, parcel, flags);
                }
            }
        }
        if (keepModel.sourceAttribution == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeAttributionData(keepModel.sourceAttribution, parcel, flags);
        }
        parcel.writeString(keepModel.url);
        parcel.writeString(keepModel.id);
        parcel.writeString(keepModel.title);
        // Written as 1 or 0 to match the == 1 check on read.
        parcel.writeInt(keepModel.isPrivate ? 1 : 0);
        parcel.writeString(keepModel.createdAt);
        if (keepModel.hashtags == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(keepModel.hashtags.size());
            for (String elem : keepModel.hashtags) {
                parcel.writeString(elem);
            }
        }
        parcel.writeString(keepModel.note);
        parcel.writeString(keepModel.siteName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * This field order must match writeSummary, and it matches the layout used by
     * KeepModel$Summary$$Parcelable.
     */
    private KeepModel.Summary readSummary(Parcel parcel) {
        KeepModel.Summary summary = new KeepModel.Summary();
        summary.imageHeight = parcel.readInt();
        summary.title = parcel.readString();
        summary.imageUrl = parcel.readString();
        summary.description = parcel.readString();
        summary.wordCount = parcel.readInt();
        summary.imageWidth = parcel.readInt();
        return summary;
    }

    private BasicKeepModel readBasicKeepModel(Parcel parcel) {
        BasicKeepModel basicKeepModel = new BasicKeepModel();
        basicKeepModel.id = parcel.readString();
        basicKeepModel.libraryId = parcel.readString();
        // visibility goes through Java serialization, so a null value reads back as null.
        basicKeepModel.visibility = (LibraryModel.Visibility)parcel.readSerializable();
        basicKeepModel.removable = parcel.readInt() == 1;
        basicKeepModel.mine = parcel.readInt() == 1;
        return basicKeepModel;
    }

    private UserModel readUserModel(Parcel parcel) {
        UserModel userModel = new UserModel();
        userModel.id = parcel.readString();
        userModel.lastName = parcel.readString();
        userModel.username = parcel.readString();
        userModel.pictureName = parcel.readString();
        userModel.description = parcel.readString();
        // unfriended sits between description and firstName; the read order follows
        // writeUserModel, not the order the fields are declared in.
        userModel.unfriended = parcel.readInt() == 1;
        userModel.firstName = parcel.readString();
        userModel.searchFriend = parcel.readInt() == 1;
        return userModel;
    }

    private AttributionData readAttributionData(Parcel parcel) {
        AttributionData attributionData = new AttributionData();
        // Only the nested sub-object is carried, guarded by its own marker; this method is reached
        // only after the outer marker in the constructor has been read.
        attributionData.twitter = parcel.readInt() == -1 ? null : readTwitter(parcel);
        return attributionData;
    }

    private AttributionData.Twitter readTwitter(Parcel parcel) {
        AttributionData.Twitter twitter = new AttributionData.Twitter();
        // handle and screenName are set by name through InjectionUtil, whereas idString is
        // assigned directly; renaming either field breaks this at run time, not at compile time.
        InjectionUtil.setField(AttributionData.Twitter.class, twitter, "handle", parcel.readString());
        InjectionUtil.setField(AttributionData.Twitter.class, twitter, "screenName", parcel.readString());
        twitter.idString = parcel.readString();
        return twitter;
    }

    /**
     * Mirrors readSummary field for field.
     */
    private void writeSummary(KeepModel.Summary summary, Parcel parcel, int flags) {
        parcel.writeInt(summary.imageHeight);
        parcel.writeString(summary.title);
        parcel.writeString(summary.imageUrl);
        parcel.writeString(summary.description);
        parcel.writeInt(summary.wordCount);
        parcel.writeInt(summary.imageWidth);
    }

    /**
     * Mirrors readBasicKeepModel.
     */
    private void writeBasicKeepModel(BasicKeepModel basicKeepModel, Parcel parcel, int flags) {
        parcel.writeString(basicKeepModel.id);
        parcel.writeString(basicKeepModel.libraryId);
        parcel.writeSerializable(basicKeepModel.visibility);
        parcel.writeInt(basicKeepModel.removable ? 1 : 0);
        parcel.writeInt(basicKeepModel.mine ? 1 : 0);
    }

    private void writeUserModel(UserModel userModel, Parcel parcel, int flags) {
        parcel.writeString(userModel.id);
        parcel.writeString(userModel.lastName);
        parcel.writeString(userModel.username);
        parcel.writeString(userModel.pictureName);
        parcel.writeString(userModel.description);
        parcel.writeInt(userModel.unfriended ? 1 : 0);
        parcel.writeString(userModel.firstName);
        parcel.writeInt(userModel.searchFriend ? 1 : 0);
    }

    private void writeAttributionData(AttributionData attributionData, Parcel parcel, int flags) {
        // Writes the inner marker that readAttributionData checks.
        if (attributionData.twitter == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeTwitter(attributionData.twitter, parcel, flags);
        }
    }

    private void writeTwitter(AttributionData.Twitter twitter, Parcel parcel, int flags) {
        // Reads the same named fields by reflection, in the order readTwitter expects.
        parcel.writeString(InjectionUtil.getField(String.class, AttributionData.Twitter.class, twitter, "handle"));
        parcel.writeString(InjectionUtil.getField(String.class, AttributionData.Twitter.class, twitter, "screenName"));
        parcel.writeString(twitter.idString);
    }

    @Override
    public KeepModel getParcel() {
        // Returns either the model passed in or the one rebuilt from a Parcel.
        return keepModel;
    }

    @SuppressWarnings("unchecked")
    private static final class Creator implements Parcelable.Creator<KeepModel$$Parcelable> {

        @Override
        public KeepModel$$Parcelable createFromParcel(Parcel in) {
            // Delegates to the reading constructor, which consumes the Parcel from its current
            // position.
            return new KeepModel$$Parcelable(in);
        }

        @Override
        public KeepModel$$Parcelable[] newArray(int size) {
            // Only allocates the array, so its elements start as null.
            return new KeepModel$$Parcelable[size];
        }
    }
}
