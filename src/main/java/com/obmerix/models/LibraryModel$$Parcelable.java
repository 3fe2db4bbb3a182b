/*
 * Converts a LibraryModel to and from an Android Parcel, along with its image, attribution, owner,
 * collaborator and follower users, and keeps with their nested summaries and related keeps. The
 * constructor taking a Parcel builds a new model through the private read helpers, and
 * writeToParcel flattens the wrapped model through the matching write helpers. The two sides must
 * handle fields in exactly the same order, because a Parcel carries no field names. Nullable
 * objects are preceded by an int marker and lists by their size or -1. The Parceler library's
 * InjectionUtil reaches private fields by reflection.
 */
package com.obmerix.models;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LibraryModel$$Parcelable implements Parcelable, ParcelWrapper<LibraryModel> {

    /**
     * The wrapped model, set by either constructor and returned by getParcel.
     */
    private LibraryModel libraryModel$$0;

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding, removing or reordering a
     * field on one side without the other shifts every later read onto the wrong values. Each call
     * builds a new model rather than filling an existing one.
     */
    public LibraryModel$$Parcelable(android.os.Parcel parcel$$0) {
        com.obmerix.models.LibraryModel libraryModel$$1 = new com.obmerix.models.LibraryModel();
        libraryModel$$1.numFollowers = parcel$$0.readInt();
        // Enums travel as Serializable values. A null written for visibility comes back as null,
        // replacing the field's UNKNOWN default.
        libraryModel$$1.visibility = (LibraryModel.Visibility) parcel$$0.readSerializable();
        // A marker of -1 means the image was null. Any other value means its four fields follow.
        libraryModel$$1.image = parcel$$0.readInt() == -1 ? null : readLibraryImage(parcel$$0);
        libraryModel$$1.attr = parcel$$0.readInt() == -1 ? null : readAttributionData(parcel$$0);
        libraryModel$$1.access = (LibraryAccess) parcel$$0.readSerializable();
        libraryModel$$1.kind = (LibraryModel.Kind) parcel$$0.readSerializable();
        libraryModel$$1.url = parcel$$0.readString();
        libraryModel$$1.lastKept = parcel$$0.readLong();
        libraryModel$$1.id = parcel$$0.readString();
        // A list is prefixed by its size, or by -1 when the list was null. This keeps a null list
        // and an empty one (size 0) distinct after the round trip.
        int int$$0 = parcel$$0.readInt();
        java.util.ArrayList<com.obmerix.models.UserModel> list$$0;
        if (int$$0 < 0) {
            list$$0 = null;
        } else {
            list$$0 = new java.util.ArrayList<com.obmerix.models.UserModel>();
            for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
                // Each element has its own presence marker, so null entries keep their place. For
                // example, [user, null] is read as size 2, then marker 1 with the user's fields,
                // then marker -1.
                com.obmerix.models.UserModel userModel$$0 = parcel$$0.readInt() == -1 ? null : readUserModel(parcel$$0);
                list$$0.add(userModel$$0);
            }
        }
        libraryModel$$1.collaborators = list$$0;
        int int$$2 = parcel$$0.readInt();
        java.util.ArrayList<com.obmerix.models.UserModel> list$$1;
        if (int$$2 < 0) {
            list$$1 = null;
        } else {
            list$$1 = new java.util.ArrayList<com.obmerix.models.UserModel>();
            for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                com.obmerix.models.UserModel userModel$$1 = parcel$$0.readInt() == -1 ? null : readUserModel(parcel$$0);
                list$$1.add(userModel$$1);
            }
        }
        libraryModel$$1.followers = list$$1;
        // following is a nullable Boolean. A marker of -1 restores null; otherwise a second int
        // follows, where 1 is true and any other value false. Keeping null matters because
        // isFollowing falls back to the access level only when this field is null.
        int int$$4 = parcel$$0.readInt();
        Boolean boolean$$0;
        if (int$$4 < 0) {
            boolean$$0 = null;
        } else {
            boolean$$0 = parcel$$0.readInt() == 1;
        }
        // following, color and name are private in LibraryModel, so they are set by reflection
        // rather than assigned directly.
        org.parceler.InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$1, "following", boolean$$0);
        // The raw color field is restored, possibly null, not the value getColor computes.
        org.parceler.InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$1, "color", parcel$$0.readInt() == -1 ? null : readHexColor(parcel$$0));
        libraryModel$$1.shortDescription = parcel$$0.readString();
        libraryModel$$1.description = parcel$$0.readString();
        org.parceler.InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$1, "name", parcel$$0.readString());
        libraryModel$$1.owner = parcel$$0.readInt() == -1 ? null : readUserModel(parcel$$0);
        libraryModel$$1.numCollaborators = parcel$$0.readInt();
        // Booleans are stored as ints, and only 1 reads as true.
        libraryModel$$1.invited = parcel$$0.readInt() == 1;
        int int$$5 = parcel$$0.readInt();
        java.util.ArrayList<com.obmerix.models.KeepModel> list$$2;
        if (int$$5 < 0) {
            list$$2 = null;
        } else {
            list$$2 = new java.util.ArrayList<com.obmerix.models.KeepModel>();
            for (int int$$6 = 0; int$$6 < int$$5; int$$6++) {
                com.obmerix.models.KeepModel keepModel$$0 = parcel$$0.readInt() == -1 ? null : readKeepModel(parcel$$0);
                list$$2.add(keepModel$$0);
            }
        }
        libraryModel$$1.keeps = list$$2;
        libraryModel$$1.numKeeps = parcel$$0.readInt();
        libraryModel$$0 = libraryModel$$1;
    }

    /**
     * Wraps an existing model for writing. The reference is kept, not copied, so changes made to
     * the model before writeToParcel runs end up in the parcel.
     */
    public LibraryModel$$Parcelable(com.obmerix.models.LibraryModel libraryModel$$3) {
        libraryModel$$0 = libraryModel$$3;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, and passes flags down to every
     * nested writer.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel$$2, int flags$$0) {
        parcel$$2.writeInt(libraryModel$$0.numFollowers);
        parcel$$2.writeSerializable(libraryModel$$0.visibility);
        // A null object is written as -1 alone. A present one is written as 1 followed by its
        // fields, and the reader tells them apart by comparing the marker with -1.
        if (libraryModel$$0.image == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            writeLibraryImage(libraryModel$$0.image, parcel$$2, flags$$0);
        }
        if (libraryModel$$0.attr == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            writeAttributionData(libraryModel$$0.attr, parcel$$2, flags$$0);
        }
        parcel$$2.writeSerializable(libraryModel$$0.access);
        parcel$$2.writeSerializable(libraryModel$$0.kind);
        parcel$$2.writeString(libraryModel$$0.url);
        parcel$$2.writeLong(libraryModel$$0.lastKept);
        parcel$$2.writeString(libraryModel$$0.id);
        // A null list writes only -1. Otherwise the size comes first, then, for each element, -1
        // if it is null or 1 followed by its fields. A list of three non-null users therefore
        // writes 3, then 1 plus eight user values three times.
        if (libraryModel$$0.collaborators == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(libraryModel$$0.collaborators.size());
            for (UserModel userModel$$2 : libraryModel$$0.collaborators) {
                if (userModel$$2 == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    writeUserModel(userModel$$2, parcel$$2, flags$$0);
                }
            }
        }
        if (libraryModel$$0.followers == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(libraryModel$$0.followers.size());
            for (UserModel userModel$$3 : libraryModel$$0.followers) {
                if (userModel$$3 == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    writeUserModel(userModel$$3, parcel$$2, flags$$0);
                }
            }
        }
        // The private following field is read by reflection twice: once for the null check and
        // once for its value.
        if (org.parceler.InjectionUtil.getField(Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$0, "following") == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(((Boolean) org.parceler.InjectionUtil.getField(Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$0, "following")).booleanValue() ? 1 : 0);
        }
        // The raw color field is written rather than getColor. System libraries and libraries
        // without a color therefore don't store the substituted colors, and getColor recomputes
        // them after reading.
        if (org.parceler.InjectionUtil.getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$0, "color") == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            writeHexColor(((com.obmerix.extras.HexColor) org.parceler.InjectionUtil.getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$0, "color")), parcel$$2, flags$$0);
        }
        parcel$$2.writeString(libraryModel$$0.shortDescription);
        parcel$$2.writeString(libraryModel$$0.description);
        // The raw name field is written rather than getName, so the fixed names of system
        // libraries come from kind after reading.
        parcel$$2.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.obmerix.models.LibraryModel.class, libraryModel$$0, "name")));
        if (libraryModel$$0.owner == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            writeUserModel(libraryModel$$0.owner, parcel$$2, flags$$0);
        }
        parcel$$2.writeInt(libraryModel$$0.numCollaborators);
        // invited is written as 1 or 0.
        parcel$$2.writeInt(libraryModel$$0.invited ? 1 : 0);
        if (libraryModel$$0.keeps == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(libraryModel$$0.keeps.size());
            for (KeepModel keepModel$$2 : libraryModel$$0.keeps) {
                if (keepModel$$2 == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    writeKeepModel(keepModel$$2, parcel$$2, flags$$0);
                }
            }
        }
        parcel$$2.writeInt(libraryModel$$0.numKeeps);
    }

    /**
     * Reads the four image fields in writeLibraryImage's order. Both the yPercent-first order and
     * the alternation of ints and strings must match.
     */
    private com.obmerix.models.LibraryModel.LibraryImage readLibraryImage(android.os.Parcel parcel$$0) {
        com.obmerix.models.LibraryModel.LibraryImage libraryImage$$0 = new com.obmerix.models.LibraryModel.LibraryImage();
        libraryImage$$0.yPercent = parcel$$0.readInt();
        libraryImage$$0.path = parcel$$0.readString();
        libraryImage$$0.xPercent = parcel$$0.readInt();
        libraryImage$$0.url = parcel$$0.readString();
        return libraryImage$$0;
    }

    /**
     * Used for both the library's attribution and each keep's source attribution. Only the
     * optional Twitter part is carried.
     */
    private com.obmerix.data.AttributionData readAttributionData(android.os.Parcel parcel$$0) {
        com.obmerix.data.AttributionData attributionData$$0 = new com.obmerix.data.AttributionData();
        attributionData$$0.twitter = parcel$$0.readInt() == -1 ? null : readTwitter(parcel$$0);
        return attributionData$$0;
    }

    private com.obmerix.data.AttributionData.Twitter readTwitter(android.os.Parcel parcel$$0) {
        com.obmerix.data.AttributionData.Twitter twitter$$0 = new com.obmerix.data.AttributionData.Twitter();
        // handle and screenName are set by reflection, while idString is assigned directly.
        org.parceler.InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "handle", parcel$$0.readString());
        org.parceler.InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "screenName", parcel$$0.readString());
        twitter$$0.idString = parcel$$0.readString();
        return twitter$$0;
    }

    /**
     * Reads the eight user values in writeUserModel's order. The owner, the collaborators, the
     * followers and each keep's keepers all share this reader.
     */
    private com.obmerix.models.UserModel readUserModel(android.os.Parcel parcel$$0) {
        com.obmerix.models.UserModel userModel$$0 = new com.obmerix.models.UserModel();
        userModel$$0.id = parcel$$0.readString();
        userModel$$0.lastName = parcel$$0.readString();
        userModel$$0.username = parcel$$0.readString();
        userModel$$0.pictureName = parcel$$0.readString();
        userModel$$0.description = parcel$$0.readString();
        userModel$$0.unfriended = parcel$$0.readInt() == 1;
        userModel$$0.firstName = parcel$$0.readString();
        userModel$$0.searchFriend = parcel$$0.readInt() == 1;
        return userModel$$0;
    }

    /**
     * Only the int color value is carried. A new HexColor is created and given that value through
     * setColor.
     */
    private com.obmerix.extras.HexColor readHexColor(android.os.Parcel parcel$$0) {
        com.obmerix.extras.HexColor hexColor$$0 = new com.obmerix.extras.HexColor();
        hexColor$$0.setColor(parcel$$0.readInt());
        return hexColor$$0;
    }

    /**
     * Reads a keep in writeKeepModel's order, descending into its summary, related keeps, keeper
     * users and source attribution. Each of these uses the same marker and size conventions as the
     * library itself.
     */
    private com.obmerix.models.KeepModel readKeepModel(android.os.Parcel parcel$$0) {
        com.obmerix.models.KeepModel keepModel$$0 = new com.obmerix.models.KeepModel();
        keepModel$$0.summary = parcel$$0.readInt() == -1 ? null : readSummary(parcel$$0);
        keepModel$$0.others = parcel$$0.readInt();
        int int$$7 = parcel$$0.readInt();
        java.util.ArrayList<com.obmerix.models.BasicKeepModel> list$$3;
        if (int$$7 < 0) {
            list$$3 = null;
        } else {
            list$$3 = new java.util.ArrayList<com.obmerix.models.BasicKeepModel>();
            for (int int$$8 = 0; int$$8 < int$$7; int$$8++) {
                com.obmerix.models.BasicKeepModel basicKeepModel$$0 = parcel$$0.readInt() == -1 ? null : readBasicKeepModel(parcel$$0);
                list$$3.add(basicKeepModel$$0);
            }
        }
        keepModel$$0.relatedKeeps = list$$3;
        int int$$9 = parcel$$0.readInt();
        java.util.ArrayList<com.obmerix.models.UserModel> list$$4;
        if (int$$9 < 0) {
            list$$4 = null;
        } else {
            list$$4 = new java.util.ArrayList<com.obmerix.models.UserModel>();
            for (int int$$10 = 0; int$$10 < int$$9; int$$10++) {
                com.obmerix.models.UserModel userModel$$4 = parcel$$0.readInt() == -1 ? null : readUserModel(parcel$$0);
                list$$4.add(userModel$$4);
            }
        }
        keepModel$$0.keepers = list$$4;
        keepModel$$0.sourceAttribution = parcel$$0.readInt() == -1 ? null : readAttributionData(parcel$$0);
        keepModel$$0.url = parcel$$0.readString();
        keepModel$$0.id = parcel$$0.readString();
        keepModel$$0.title = parcel$$0.readString();
        keepModel$$0.isPrivate = parcel$$0.readInt() == 1;
        keepModel$$0.createdAt = parcel$$0.readString();
        // Hashtags have a size prefix but no per-element marker, because each string is read
        // directly with readString.
        int int$$11 = parcel$$0.readInt();
        java.util.ArrayList<java.lang.String> list$$5;
        if (int$$11 < 0) {
            list$$5 = null;
        } else {
            list$$5 = new java.util.ArrayList<java.lang.String>();
            for (int int$$12 = 0; int$$12 < int$$11; int$$12++) {
                list$$5.add(parcel$$0.readString());
            }
        }
        keepModel$$0.hashtags = list$$5;
        keepModel$$0.note = parcel$$0.readString();
        keepModel$$0.siteName = parcel$$0.readString();
        return keepModel$$0;
    }

    private com.obmerix.models.KeepModel.Summary readSummary(android.os.Parcel parcel$$0) {
        com.obmerix.models.KeepModel.Summary summary$$0 = new com.obmerix.models.KeepModel.Summary();
        summary$$0.imageHeight = parcel$$0.readInt();
        summary$$0.title = parcel$$0.readString();
        summary$$0.imageUrl = parcel$$0.readString();
        summary$$0.description = parcel$$0.readString();
        summary$$0.wordCount = parcel$$0.readInt();
        summary$$0.imageWidth = parcel$$0.readInt();
        return summary$$0;
    }

    /**
     * A related keep's visibility reuses LibraryModel.Visibility and travels as a Serializable.
     */
    private com.obmerix.models.BasicKeepModel readBasicKeepModel(android.os.Parcel parcel$$0) {
        com.obmerix.models.BasicKeepModel basicKeepModel$$0 = new com.obmerix.models.BasicKeepModel();
        basicKeepModel$$0.id = parcel$$0.readString();
        basicKeepModel$$0.libraryId = parcel$$0.readString();
        basicKeepModel$$0.visibility = (LibraryModel.Visibility) parcel$$0.readSerializable();
        basicKeepModel$$0.removable = parcel$$0.readInt() == 1;
        basicKeepModel$$0.mine = parcel$$0.readInt() == 1;
        return basicKeepModel$$0;
    }

    /**
     * Mirrors readLibraryImage, so both must keep the same field order.
     */
    private void writeLibraryImage(com.obmerix.models.LibraryModel.LibraryImage libraryImage$$1, android.os.Parcel parcel$$1, int flags$$1) {
        parcel$$1.writeInt(libraryImage$$1.yPercent);
        parcel$$1.writeString(libraryImage$$1.path);
        parcel$$1.writeInt(libraryImage$$1.xPercent);
        parcel$$1.writeString(libraryImage$$1.url);
    }

    /**
     * Writes -1 when there is no Twitter data, or 1 followed by its three strings.
     */
    private void writeAttributionData(com.obmerix.data.AttributionData attributionData$$1, android.os.Parcel parcel$$3, int flags$$2) {
        if (attributionData$$1.twitter == null) {
            parcel$$3.writeInt(-1);
        } else {
            parcel$$3.writeInt(1);
            writeTwitter(attributionData$$1.twitter, parcel$$3, flags$$2);
        }
    }

    private void writeTwitter(com.obmerix.data.AttributionData.Twitter twitter$$1, android.os.Parcel parcel$$4, int flags$$3) {
        parcel$$4.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$1, "handle")));
        parcel$$4.writeString(((java.lang.String) org.parceler.InjectionUtil.getField(java.lang.String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$1, "screenName")));
        parcel$$4.writeString(twitter$$1.idString);
    }

    /**
     * Writes eight values. The two booleans become 1 or 0 at the positions where readUserModel
     * expects ints.
     */
    private void writeUserModel(com.obmerix.models.UserModel userModel$$5, android.os.Parcel parcel$$6, int flags$$4) {
        parcel$$6.writeString(userModel$$5.id);
        parcel$$6.writeString(userModel$$5.lastName);
        parcel$$6.writeString(userModel$$5.username);
        parcel$$6.writeString(userModel$$5.pictureName);
        parcel$$6.writeString(userModel$$5.description);
        parcel$$6.writeInt(userModel$$5.unfriended ? 1 : 0);
        parcel$$6.writeString(userModel$$5.firstName);
        parcel$$6.writeInt(userModel$$5.searchFriend ? 1 : 0);
    }

    private void writeHexColor(com.obmerix.extras.HexColor hexColor$$1, android.os.Parcel parcel$$8, int flags$$5) {
        parcel$$8.writeInt(hexColor$$1.getColor());
    }

    /**
     * Mirrors readKeepModel. Every nested object and list follows the same scheme of a -1 marker
     * or a size prefix.
     */
    private void writeKeepModel(com.obmerix.models.KeepModel keepModel$$3, android.os.Parcel parcel$$10, int flags$$6) {
        if (keepModel$$3.summary == null) {
            parcel$$10.writeInt(-1);
        } else {
            parcel$$10.writeInt(1);
            writeSummary(keepModel$$3.summary, parcel$$10, flags$$6);
        }
        parcel$$10.writeInt(keepModel$$3.others);
        if (keepModel$$3.relatedKeeps == null) {
            parcel$$10.writeInt(-1);
        } else {
            parcel$$10.writeInt(keepModel$$3.relatedKeeps.size());
            for (BasicKeepModel basicKeepModel$$1 : keepModel$$3.relatedKeeps) {
                if (basicKeepModel$$1 == null) {
                    parcel$$10.writeInt(-1);
                } else {
                    parcel$$10.writeInt(1);
                    writeBasicKeepModel(basicKeepModel$$1, parcel$$10, flags$$6);
                }
            }
        }
        if (keepModel$$3.keepers == null) {
            parcel$$10.writeInt(-1);
        } else {
            parcel$$10.writeInt(keepModel$$3.keepers.size());
            for (UserModel userModel$$6 : keepModel$$3.keepers) {
                if (userModel$$6 == null) {
                    parcel$$10.writeInt(-1);
                } else {
                    parcel$$10.writeInt(1);
                    writeUserModel(userModel$$6, parcel$$10, flags$$6);
                }
            }
        }
        if (keepModel$$3.sourceAttribution == null) {
            parcel$$10.writeInt(-1);
        } else {
            parcel$$10.writeInt(1);
            writeAttributionData(keepModel$$3.sourceAttribution, parcel$$10, flags$$6);
        }
        parcel$$10.writeString(keepModel$$3.url);
        parcel$$10.writeString(keepModel$$3.id);
        parcel$$10.writeString(keepModel$$3.title);
        parcel$$10.writeInt(keepModel$$3.isPrivate ? 1 : 0);
        parcel$$10.writeString(keepModel$$3.createdAt);
        // Strings are written without a presence marker, since Parcel's own string encoding
        // already carries null.
        if (keepModel$$3.hashtags == null) {
            parcel$$10.writeInt(-1);
        } else {
            parcel$$10.writeInt(keepModel$$3.hashtags.size());
            for (String string$$1 : keepModel$$3.hashtags) {
                parcel$$10.writeString(string$$1);
            }
        }
        parcel$$10.writeString(keepModel$$3.note);
        parcel$$10.writeString(keepModel$$3.siteName);
    }

    private void writeSummary(com.obmerix.models.KeepModel.Summary summary$$1, android.os.Parcel parcel$$13, int flags$$8) {
        parcel$$13.writeInt(summary$$1.imageHeight);
        parcel$$13.writeString(summary$$1.title);
        parcel$$13.writeString(summary$$1.imageUrl);
        parcel$$13.writeString(summary$$1.description);
        parcel$$13.writeInt(summary$$1.wordCount);
        parcel$$13.writeInt(summary$$1.imageWidth);
    }

    /**
     * Writes the five related-keep values in readBasicKeepModel's order.
     */
    private void writeBasicKeepModel(com.obmerix.models.BasicKeepModel basicKeepModel$$3, android.os.Parcel parcel$$14, int flags$$9) {
        parcel$$14.writeString(basicKeepModel$$3.id);
        parcel$$14.writeString(basicKeepModel$$3.libraryId);
        parcel$$14.writeSerializable(basicKeepModel$$3.visibility);
        parcel$$14.writeInt(basicKeepModel$$3.removable ? 1 : 0);
        parcel$$14.writeInt(basicKeepModel$$3.mine ? 1 : 0);
    }

    /**
     * Returns 0, declaring that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the wrapped model: either the one passed in or the one rebuilt from a parcel.
     */
    @Override
    public com.obmerix.models.LibraryModel getParcel() {
        return libraryModel$$0;
    }

    /**
     * Platform entry point for unparcelling. createFromParcel delegates to the reading
     * constructor, and newArray allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<LibraryModel$$Parcelable> CREATOR = new Parcelable.Creator<LibraryModel$$Parcelable>() {

        public LibraryModel$$Parcelable createFromParcel(android.os.Parcel parcel$$17) {
            return new LibraryModel$$Parcelable(parcel$$17);
        }

        public LibraryModel$$Parcelable[] newArray(int size) {
            return new LibraryModel$$Parcelable[size];
        }
    };
}
