/*
 * Converts a ChatInfo, with its page, library, participants and user, to and from an Android
 * Parcel so it can be carried in a Bundle. Each write method has a read twin that must consume the
 * same values in the same order, because a Parcel is a flat sequence with no field names. A
 * nullable nested object is preceded by a marker int: -1 for null, 1 for present. A list is
 * preceded by its size, or by -1 for a null list, and each element then carries its own marker.
 * Enums go through writeSerializable, booleans become 1 or 0 ints, and fields that cannot be
 * assigned directly go through InjectionUtil or the package helper accessors.
 */
package com.obmerix.fragments.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

/**
 * Holds one ChatInfo. getParcel returns the same instance this wrapper was built with or read
 * into.
 */
public class ChatFragment$ChatInfo$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.fragments.chat.ChatFragment.ChatInfo> {

private com.obmerix.fragments.chat.ChatFragment.ChatInfo chatInfo$$0;

/**
 * Android looks up this static CREATOR field to rebuild the wrapper. createFromParcel runs the
 * Parcel constructor, and newArray only allocates an empty array of the requested size.
 */
public static final Parcelable.Creator<ChatFragment$ChatInfo$$Parcelable> CREATOR = new Parcelable.Creator<ChatFragment$ChatInfo$$Parcelable>()
{
  @Override public ChatFragment$ChatInfo$$Parcelable createFromParcel(
    Parcel parcel$$4
  )
  {
    return new ChatFragment$ChatInfo$$Parcelable(parcel$$4);
  }

  @Override public ChatFragment$ChatInfo$$Parcelable[] newArray(
    int size$$6
  )
  {
    return new ChatFragment$ChatInfo$$Parcelable[size$$6];
  }
}
;

/**
 * Reads fields in exactly the order writeToParcel writes them: threadId, page, library, type,
 * participants, user. Reading one value too many or too few shifts every later field and can make
 * readSerializable or the nested readers fail.
 */
public ChatFragment$ChatInfo$$Parcelable(Parcel parcel$$0)
{
  com.obmerix.fragments.chat.ChatFragment.ChatInfo chatInfo$$2 = new com.obmerix.fragments.chat.ChatFragment.ChatInfo();

    // A null threadId comes back as null, since Parcel strings can be null.
    chatInfo$$2.threadId = parcel$$0.readString();


    com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$1;

    // This is the marker that writeToParcel puts before the page. -1 means the page was null and
    // no page fields follow. 1 means readPageModel must consume the three page strings.
    if (parcel$$0.readInt() == -1) {
      pageModel$$1 = null;
    } else {
      pageModel$$1 = readPageModel(parcel$$0);
    }
    chatInfo$$2.page = pageModel$$1;


    com.obmerix.models.LibraryModel libraryModel$$1;

    if (parcel$$0.readInt() == -1) {
      libraryModel$$1 = null;
    } else {
      libraryModel$$1 = readLibraryModel(parcel$$0);
    }
    chatInfo$$2.library = libraryModel$$1;

    // The enum was written with writeSerializable, so it is read back as a Serializable and cast.
    // A type written as null comes back as null, not as UNKNOWN.
    chatInfo$$2.type = (com.obmerix.fragments.chat.ChatFragment.ChatInfo.Type)parcel$$0.readSerializable();

    java.util.ArrayList arrayList$$1;
    int int$$3;

    // The count doubles as the null flag: -1 restores a null list and 0 an empty one. For
    // participants [A, null], the parcel holds 2, then 1 and A's fields, then -1, and this loop
    // adds A and then null.
    int$$3 = parcel$$0.readInt();
    if ((int$$3 < 0)) {
      arrayList$$1 = null;
    } else {
      arrayList$$1 = new java.util.ArrayList();
      for (int int$$3__el_$el$90 = 0; int$$3__el_$el$90 < int$$3 ; int$$3__el_$el$90++) {
        com.obmerix.models.UserModel userModel$$1__el_$el$91;

        if (parcel$$0.readInt() == -1) {
          userModel$$1__el_$el$91 = null;
        } else {
          userModel$$1__el_$el$91 = readUserModel(parcel$$0);
        }
        arrayList$$1.add(userModel$$1__el_$el$91);
      }
    }
    chatInfo$$2.participants = arrayList$$1;


    com.obmerix.models.UserModel userModel$$3;

    if (parcel$$0.readInt() == -1) {
      userModel$$3 = null;
    } else {
      userModel$$3 = readUserModel(parcel$$0);
    }
    chatInfo$$2.user = userModel$$3;
  // The object is stored in the field only after every value has been read.
  chatInfo$$0 = chatInfo$$2;
}

/**
 * Wraps the given ChatInfo without copying it, so writeToParcel serializes the object's state at
 * the moment of writing.
 */
public ChatFragment$ChatInfo$$Parcelable(com.obmerix.fragments.chat.ChatFragment.ChatInfo chatInfo$$3)
{
  chatInfo$$0 = chatInfo$$3;
}

/**
 * Mirrors writePageModel: three strings in title, imageUrl, url order.
 */
private com.obmerix.fragments.chat.ChatFragment.PageModel readPageModel(Parcel parcel$$0)
{
  com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$0 = new com.obmerix.fragments.chat.ChatFragment.PageModel();
  pageModel$$0.title = parcel$$0.readString();
  pageModel$$0.imageUrl = parcel$$0.readString();
  pageModel$$0.url = parcel$$0.readString();
  return pageModel$$0;
}

/**
 * Mirrors writeLibraryModel field by field. The order here, not the declaration order in
 * LibraryModel, defines the parcel layout.
 */
private com.obmerix.models.LibraryModel readLibraryModel(Parcel parcel$$0)
{
  com.obmerix.models.LibraryModel libraryModel$$0 = new com.obmerix.models.LibraryModel();
    libraryModel$$0.numFollowers = parcel$$0.readInt();

    libraryModel$$0.visibility = (com.obmerix.models.LibraryModel.Visibility)parcel$$0.readSerializable();


    com.obmerix.models.LibraryModel.LibraryImage libraryImage$$1;

    if (parcel$$0.readInt() == -1) {
      libraryImage$$1 = null;
    } else {
      libraryImage$$1 = readLibraryImage(parcel$$0);
    }
    libraryModel$$0.image = libraryImage$$1;

    com.obmerix.data.AttributionData attributionData$$1;

    if (parcel$$0.readInt() == -1) {
      attributionData$$1 = null;
    } else {
      attributionData$$1 = readAttributionData(parcel$$0);
    }
    libraryModel$$0.attr = attributionData$$1;

    libraryModel$$0.access = (com.obmerix.models.LibraryAccess)parcel$$0.readSerializable();

    libraryModel$$0.kind = (com.obmerix.models.LibraryModel.Kind)parcel$$0.readSerializable();

    libraryModel$$0.url = parcel$$0.readString();

    // lastKept is written with writeLong, so it must be read with readLong. Reading an int here
    // would misalign every later field.
    libraryModel$$0.lastKept = parcel$$0.readLong();

    libraryModel$$0.id = parcel$$0.readString();

    // Collaborators, followers and keeps use the same count-then-marked-elements layout as
    // participants.
    java.util.ArrayList arrayList$$2;
    int int$$0;

    int$$0 = parcel$$0.readInt();
    if ((int$$0 < 0)) {
      arrayList$$2 = null;
    } else {
      arrayList$$2 = new java.util.ArrayList();
      for (int int$$0__el_$el$91 = 0; int$$0__el_$el$91 < int$$0 ; int$$0__el_$el$91++) {
        com.obmerix.models.UserModel userModel$$1__el_$el$92;

        if (parcel$$0.readInt() == -1) {
          userModel$$1__el_$el$92 = null;
        } else {
          userModel$$1__el_$el$92 = readUserModel(parcel$$0);
        }
        arrayList$$2.add(userModel$$1__el_$el$92);
      }
    }
    libraryModel$$0.collaborators = arrayList$$2;


    java.util.ArrayList arrayList$$3;
    int int$$1;

    int$$1 = parcel$$0.readInt();
    if ((int$$1 < 0)) {
      arrayList$$3 = null;
    } else {
      arrayList$$3 = new java.util.ArrayList();
      for (int int$$1__el_$el$92 = 0; int$$1__el_$el$92 < int$$1 ; int$$1__el_$el$92++) {
        com.obmerix.models.UserModel userModel$$1__el_$el$93;

        if (parcel$$0.readInt() == -1) {
          userModel$$1__el_$el$93 = null;
        } else {
          userModel$$1__el_$el$93 = readUserModel(parcel$$0);
        }
        arrayList$$3.add(userModel$$1__el_$el$93);
      }
    }
    libraryModel$$0.followers = arrayList$$3;

    // following is a nullable Boolean. A lone -1 means null. Otherwise a marker is followed by the
    // value, and only 1 reads as true.
    Boolean boolean$$0;
    int int$$2;

    int$$2 = parcel$$0.readInt();
    if ((int$$2 < 0)) {
      boolean$$0 = null;
    } else {
      boolean$$0 = (parcel$$0.readInt() == 1);
    }
    // following, color and name are set by field name through InjectionUtil rather than by
    // assignment, matching the getField calls on the write side.
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "following", boolean$$0);

    // The color uses the same -1/1 presence marker, followed by one int when present.
    com.obmerix.extras.HexColor hexColor$$1;

    if (parcel$$0.readInt() == -1) {
      hexColor$$1 = null;
    } else {
      hexColor$$1 = readHexColor(parcel$$0);
    }
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "color", hexColor$$1);

    libraryModel$$0.shortDescription = parcel$$0.readString();

    libraryModel$$0.description = parcel$$0.readString();

    // name is read as a plain string and set by name. A null name round-trips as null.
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "name", parcel$$0.readString());

    com.obmerix.models.UserModel userModel$$2;

    if (parcel$$0.readInt() == -1) {
      userModel$$2 = null;
    } else {
      userModel$$2 = readUserModel(parcel$$0);
    }
    libraryModel$$0.owner = userModel$$2;

    libraryModel$$0.numCollaborators = parcel$$0.readInt();

    // Plain booleans are stored as ints, and only 1 reads back as true.
    libraryModel$$0.invited = (parcel$$0.readInt() == 1);

    java.util.ArrayList arrayList$$4;
    int int$$4;

    int$$4 = parcel$$0.readInt();
    if ((int$$4 < 0)) {
      arrayList$$4 = null;
    } else {
      arrayList$$4 = new java.util.ArrayList();
      for (int int$$4__el_$el$94 = 0; int$$4__el_$el$94 < int$$4 ; int$$4__el_$el$94++) {
        com.obmerix.models.KeepModel keepModel$$1__el_$el$95;

        if (parcel$$0.readInt() == -1) {
          keepModel$$1__el_$el$95 = null;
        } else {
          keepModel$$1__el_$el$95 = readKeepModel(parcel$$0);
        }
        arrayList$$4.add(keepModel$$1__el_$el$95);
      }
    }
    libraryModel$$0.keeps = arrayList$$4;

    libraryModel$$0.numKeeps = parcel$$0.readInt();
  return libraryModel$$0;
}

/**
 * The two position ints surround the path and url strings. Those strings are set through
 * LibraryImage's package helper accessors.
 */
private com.obmerix.models.LibraryModel.LibraryImage readLibraryImage(Parcel parcel$$0)
{
  com.obmerix.models.LibraryModel.LibraryImage libraryImage$$0 = new com.obmerix.models.LibraryModel.LibraryImage();
  libraryImage$$0.yPercent = parcel$$0.readInt();
  com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$path(libraryImage$$0, parcel$$0.readString());
  libraryImage$$0.xPercent = parcel$$0.readInt();
  com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$url(libraryImage$$0, parcel$$0.readString());
  return libraryImage$$0;
}

/**
 * Attribution holds only an optional Twitter part, guarded by its own -1/1 marker.
 */
private com.obmerix.data.AttributionData readAttributionData(Parcel parcel$$0)
{
  com.obmerix.data.AttributionData attributionData$$0 = new com.obmerix.data.AttributionData();
  com.obmerix.data.AttributionData.Twitter twitter$$1;

  if (parcel$$0.readInt() == -1) {
    twitter$$1 = null;
  } else {
    twitter$$1 = readTwitter(parcel$$0);
  }
  attributionData$$0.twitter = twitter$$1;
  return attributionData$$0;
}

/**
 * handle and screenName are set by name through InjectionUtil, while idString is assigned
 * directly. The order matches writeTwitter.
 */
private com.obmerix.data.AttributionData.Twitter readTwitter(Parcel parcel$$0)
{
  com.obmerix.data.AttributionData.Twitter twitter$$0 = new com.obmerix.data.AttributionData.Twitter();
  InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "handle", parcel$$0.readString());
  InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "screenName", parcel$$0.readString());
  twitter$$0.idString = parcel$$0.readString();
  return twitter$$0;
}

/**
 * Each user takes eight values: five strings, the unfriended flag, firstName, then the
 * searchFriend flag. writeUserModel writes the same sequence, and every user slot in participants,
 * collaborators, followers, keepers and owner uses it.
 */
private com.obmerix.models.UserModel readUserModel(Parcel parcel$$0)
{
  com.obmerix.models.UserModel userModel$$0 = new com.obmerix.models.UserModel();
  userModel$$0.id = parcel$$0.readString();
  userModel$$0.lastName = parcel$$0.readString();
  userModel$$0.username = parcel$$0.readString();
  userModel$$0.pictureName = parcel$$0.readString();
  userModel$$0.description = parcel$$0.readString();
  userModel$$0.unfriended = (parcel$$0.readInt() == 1);
  userModel$$0.firstName = parcel$$0.readString();
  userModel$$0.searchFriend = (parcel$$0.readInt() == 1);
  return userModel$$0;
}

/**
 * A color travels as a single int passed to setColor.
 */
private com.obmerix.extras.HexColor readHexColor(Parcel parcel$$0)
{
  com.obmerix.extras.HexColor hexColor$$0 = new com.obmerix.extras.HexColor();
  hexColor$$0.setColor(parcel$$0.readInt());
  return hexColor$$0;
}

/**
 * Mirrors writeKeepModel: summary, others count, related keeps, keepers and attribution, then the
 * string and flag fields, the hashtag list, note and siteName.
 */
private com.obmerix.models.KeepModel readKeepModel(Parcel parcel$$0)
{
  com.obmerix.models.KeepModel keepModel$$0 = new com.obmerix.models.KeepModel();
    com.obmerix.models.KeepModel.Summary summary$$1;

    if (parcel$$0.readInt() == -1) {
      summary$$1 = null;
    } else {
      summary$$1 = readKeepSummary(parcel$$0);
    }
    keepModel$$0.summary = summary$$1;

    keepModel$$0.others = parcel$$0.readInt();

    java.util.ArrayList arrayList$$5;
    int int$$6;

    int$$6 = parcel$$0.readInt();
    if ((int$$6 < 0)) {
      arrayList$$5 = null;
    } else {
      arrayList$$5 = new java.util.ArrayList();
      for (int int$$6__el_$el$96 = 0; int$$6__el_$el$96 < int$$6 ; int$$6__el_$el$96++) {
        com.obmerix.models.BasicKeepModel basicKeepModel$$1__el_$el$97;

        if (parcel$$0.readInt() == -1) {
          basicKeepModel$$1__el_$el$97 = null;
        } else {
          basicKeepModel$$1__el_$el$97 = readBasicKeepModel(parcel$$0);
        }
        arrayList$$5.add(basicKeepModel$$1__el_$el$97);
      }
    }
    keepModel$$0.relatedKeeps = arrayList$$5;


    java.util.ArrayList arrayList$$6;
    int int$$7;

    int$$7 = parcel$$0.readInt();
    if ((int$$7 < 0)) {
      arrayList$$6 = null;
    } else {
      arrayList$$6 = new java.util.ArrayList();
      for (int int$$7__el_$el$98 = 0; int$$7__el_$el$98 < int$$7 ; int$$7__el_$el$98++) {
        com.obmerix.models.UserModel userModel$$1__el_$el$99;

        if (parcel$$0.readInt() == -1) {
          userModel$$1__el_$el$99 = null;
        } else {
          userModel$$1__el_$el$99 = readUserModel(parcel$$0);
        }
        arrayList$$6.add(userModel$$1__el_$el$99);
      }
    }
    keepModel$$0.keepers = arrayList$$6;

    com.obmerix.data.AttributionData attributionData$$2;

    if (parcel$$0.readInt() == -1) {
      attributionData$$2 = null;
    } else {
      attributionData$$2 = readAttributionData(parcel$$0);
    }
    keepModel$$0.sourceAttribution = attributionData$$2;

    keepModel$$0.url = parcel$$0.readString();

    keepModel$$0.id = parcel$$0.readString();

    keepModel$$0.title = parcel$$0.readString();

    keepModel$$0.isPrivate = (parcel$$0.readInt() == 1);

    keepModel$$0.createdAt = parcel$$0.readString();

    java.util.ArrayList arrayList$$7;
    int int$$9;

    // Hashtag elements are plain strings with no per-element marker. Each string can still be null
    // on its own.
    int$$9 = parcel$$0.readInt();
    if ((int$$9 < 0)) {
      arrayList$$7 = null;
    } else {
      arrayList$$7 = new java.util.ArrayList();
      for (int int$$9__el_$el$100 = 0; int$$9__el_$el$100 < int$$9 ; int$$9__el_$el$100++) {
        arrayList$$7.add(parcel$$0.readString());
      }
    }
    keepModel$$0.hashtags = arrayList$$7;

    keepModel$$0.note = parcel$$0.readString();

    keepModel$$0.siteName = parcel$$0.readString();
  return keepModel$$0;
}

/**
 * title goes through the package helper, and the other fields are read directly in
 * writeKeepSummary's order.
 */
private com.obmerix.models.KeepModel.Summary readKeepSummary(Parcel parcel$$0)
{
  com.obmerix.models.KeepModel.Summary summary$$0 = new com.obmerix.models.KeepModel.Summary();
  summary$$0.imageHeight = parcel$$0.readInt();
  com.obmerix.models.KeepModel$Summary$$PackageHelper.accessKeepModel$Summary$FS$title(summary$$0, parcel$$0.readString());
  summary$$0.imageUrl = parcel$$0.readString();
  summary$$0.description = parcel$$0.readString();
  summary$$0.wordCount = parcel$$0.readInt();
  summary$$0.imageWidth = parcel$$0.readInt();
  return summary$$0;
}

/**
 * Mirrors writeBasicKeepModel: two strings, the visibility enum as a Serializable, then two int
 * flags.
 */
private com.obmerix.models.BasicKeepModel readBasicKeepModel(Parcel parcel$$0)
{
  com.obmerix.models.BasicKeepModel basicKeepModel$$0 = new com.obmerix.models.BasicKeepModel();
  basicKeepModel$$0.id = parcel$$0.readString();
  basicKeepModel$$0.libraryId = parcel$$0.readString();
  basicKeepModel$$0.visibility = (com.obmerix.models.LibraryModel.Visibility)parcel$$0.readSerializable();
  basicKeepModel$$0.removable = (parcel$$0.readInt() == 1);
  basicKeepModel$$0.mine = (parcel$$0.readInt() == 1);
  return basicKeepModel$$0;
}

/**
 * Returns 0 because none of the written values is a file descriptor.
 */
@Override public int describeContents() {
  return 0;
}

/**
 * Writes the layout that the Parcel constructor reads. A field added to ChatInfo needs a matching
 * write here and a read there, in the same position.
 */
@Override public void writeToParcel(Parcel parcel$$5, int flags)
{
  parcel$$5.writeString(chatInfo$$0.threadId);
  // A null nested object becomes a single -1. A present one gets 1 and then its fields.
  if ((chatInfo$$0.page == null)) {
    parcel$$5.writeInt(-1);
  } else {
    parcel$$5.writeInt(1);
    writePageModel(chatInfo$$0.page, parcel$$5, flags);
  }
  if ((chatInfo$$0.library == null)) {
    parcel$$5.writeInt(-1);
  } else {
    parcel$$5.writeInt(1);
    writeLibraryModel(chatInfo$$0.library, parcel$$5, flags);
  }
  // A null type is written as a null Serializable, and the reader casts it back to null.
  parcel$$5.writeSerializable(chatInfo$$0.type);
  if ((chatInfo$$0.participants == null)) {
    parcel$$5.writeInt(-1);
  } else {
    // The size comes first so the reader knows how many element slots follow. Each element still
    // gets its own marker, so null users inside the list survive the round trip.
    parcel$$5.writeInt(chatInfo$$0.participants.size());
    for (com.obmerix.models.UserModel userModel$$5__el_$el$71 : chatInfo$$0.participants) {
      if ((userModel$$5__el_$el$71 == null)) {
        parcel$$5.writeInt(-1);
      } else {
        parcel$$5.writeInt(1);
        writeUserModel(userModel$$5__el_$el$71, parcel$$5, flags);
      }
    }
  }
  if ((chatInfo$$0.user == null)) {
    parcel$$5.writeInt(-1);
  } else {
    parcel$$5.writeInt(1);
    writeUserModel(chatInfo$$0.user, parcel$$5, flags);
  }
}

/**
 * Three strings, in the order readPageModel reads them.
 */
private void writePageModel(com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeString(pageModel$$2.title);
  parcel$$6.writeString(pageModel$$2.imageUrl);
  parcel$$6.writeString(pageModel$$2.url);
}

/**
 * The order must match readLibraryModel exactly, including the long for lastKept and the two-int
 * form of following.
 */
private void writeLibraryModel(com.obmerix.models.LibraryModel libraryModel$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeInt(libraryModel$$2.numFollowers);
    parcel$$6.writeSerializable(libraryModel$$2.visibility);
    if ((libraryModel$$2.image == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeLibraryImage(libraryModel$$2.image, parcel$$6, flags);
    }
    if ((libraryModel$$2.attr == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeAttributionData(libraryModel$$2.attr, parcel$$6, flags);
    }
    parcel$$6.writeSerializable(libraryModel$$2.access);
    parcel$$6.writeSerializable(libraryModel$$2.kind);
    parcel$$6.writeString(libraryModel$$2.url);
    parcel$$6.writeLong(libraryModel$$2.lastKept);
    parcel$$6.writeString(libraryModel$$2.id);
    if ((libraryModel$$2.collaborators == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(libraryModel$$2.collaborators.size());
      for (com.obmerix.models.UserModel userModel$$3__el_$el$72 : libraryModel$$2.collaborators) {
        if ((userModel$$3__el_$el$72 == null)) {
          parcel$$6.writeInt(-1);
        } else {
          parcel$$6.writeInt(1);
          writeUserModel(userModel$$3__el_$el$72, parcel$$6, flags);
        }
      }
    }
    if ((libraryModel$$2.followers == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(libraryModel$$2.followers.size());
      for (com.obmerix.models.UserModel userModel$$4__el_$el$73 : libraryModel$$2.followers) {
        if ((userModel$$4__el_$el$73 == null)) {
          parcel$$6.writeInt(-1);
        } else {
          parcel$$6.writeInt(1);
          writeUserModel(userModel$$4__el_$el$73, parcel$$6, flags);
        }
      }
    }
    // following is fetched by name. A null value writes only -1. Otherwise 1 is followed by 1 or
    // 0, giving the three states that readLibraryModel restores.
    if ((((Boolean)(InjectionUtil.getField(java.lang.Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$2, "following"))) == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      parcel$$6.writeInt(((Boolean)(InjectionUtil.getField(java.lang.Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$2, "following"))) ? 1 : 0);
    }
    // The color is fetched by name. When present it is written as its int value after the marker.
    if ((((com.obmerix.extras.HexColor)(InjectionUtil.getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$2, "color"))) == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeHexColor(((com.obmerix.extras.HexColor)(InjectionUtil.getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$2, "color"))), parcel$$6, flags);
    }
    parcel$$6.writeString(libraryModel$$2.shortDescription);
    parcel$$6.writeString(libraryModel$$2.description);
    // name has no marker because writeString accepts null.
    parcel$$6.writeString((String)(InjectionUtil.getField(java.lang.String.class, com.obmerix.models.LibraryModel.class, libraryModel$$2, "name")));
    if ((libraryModel$$2.owner == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeUserModel(libraryModel$$2.owner, parcel$$6, flags);
    }
    parcel$$6.writeInt(libraryModel$$2.numCollaborators);
    // Booleans are written as 1 or 0, and the reader treats only 1 as true.
    parcel$$6.writeInt(((libraryModel$$2.invited) ? (1) : (0)));
    if ((libraryModel$$2.keeps == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(libraryModel$$2.keeps.size());
      for (com.obmerix.models.KeepModel keepModel$$3__el_$el$74 : libraryModel$$2.keeps) {
        if ((keepModel$$3__el_$el$74 == null)) {
          parcel$$6.writeInt(-1);
        } else {
          parcel$$6.writeInt(1);
          writeKeepModel(keepModel$$3__el_$el$74, parcel$$6, flags);
        }
      }
    }
    parcel$$6.writeInt(libraryModel$$2.numKeeps);
}

/**
 * The path and url strings are read through the package helper accessors, interleaved with the
 * position ints in readLibraryImage's order.
 */
private void writeLibraryImage(com.obmerix.models.LibraryModel.LibraryImage libraryImage$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeInt(libraryImage$$2.yPercent);
    parcel$$6.writeString(com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$path(libraryImage$$2));
    parcel$$6.writeInt(libraryImage$$2.xPercent);
    parcel$$6.writeString(com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$url(libraryImage$$2));
}

/**
 * Only the Twitter part is written, behind a presence marker.
 */
private void writeAttributionData(com.obmerix.data.AttributionData attributionData$$2, Parcel parcel$$6, int flags)
{
  if ((attributionData$$2.twitter == null)) {
    parcel$$6.writeInt(-1);
  } else {
    parcel$$6.writeInt(1);
    writeTwitter(attributionData$$2.twitter, parcel$$6, flags);
  }
}

/**
 * handle and screenName are fetched by name, then idString is written directly.
 */
private void writeTwitter(com.obmerix.data.AttributionData.Twitter twitter$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeString((String)(InjectionUtil.getField(java.lang.String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$2, "handle")));
    parcel$$6.writeString((String)(InjectionUtil.getField(java.lang.String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$2, "screenName")));
    parcel$$6.writeString(twitter$$2.idString);
}

/**
 * Writes the eight-value user layout that readUserModel expects.
 */
private void writeUserModel(com.obmerix.models.UserModel userModel$$4, Parcel parcel$$6, int flags)
{
  parcel$$6.writeString(userModel$$4.id);
    parcel$$6.writeString(userModel$$4.lastName);
    parcel$$6.writeString(userModel$$4.username);
    parcel$$6.writeString(userModel$$4.pictureName);
    parcel$$6.writeString(userModel$$4.description);
    parcel$$6.writeInt(((userModel$$4.unfriended) ? (1) : (0)));
    parcel$$6.writeString(userModel$$4.firstName);
    parcel$$6.writeInt(((userModel$$4.searchFriend) ? (1) : (0)));
}

/**
 * The whole color is one int from getColor.
 */
private void writeHexColor(com.obmerix.extras.HexColor hexColor$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeInt(hexColor$$2.getColor());
}

/**
 * The order must match readKeepModel, which ends with note and siteName.
 */
private void writeKeepModel(com.obmerix.models.KeepModel keepModel$$3, Parcel parcel$$6, int flags)
{
  if ((keepModel$$3.summary == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeKeepSummary(keepModel$$3.summary, parcel$$6, flags);
    }
    parcel$$6.writeInt(keepModel$$3.others);
    if ((keepModel$$3.relatedKeeps == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(keepModel$$3.relatedKeeps.size());
      for (com.obmerix.models.BasicKeepModel basicKeepModel$$3__el_$el$75 : keepModel$$3.relatedKeeps) {
        if ((basicKeepModel$$3__el_$el$75 == null)) {
          parcel$$6.writeInt(-1);
        } else {
          parcel$$6.writeInt(1);
          writeBasicKeepModel(basicKeepModel$$3__el_$el$75, parcel$$6, flags);
        }
      }
    }
    if ((keepModel$$3.keepers == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(keepModel$$3.keepers.size());
      for (com.obmerix.models.UserModel userModel$$5__el_$el$76 : keepModel$$3.keepers) {
        if ((userModel$$5__el_$el$76 == null)) {
          parcel$$6.writeInt(-1);
        } else {
          parcel$$6.writeInt(1);
          writeUserModel(userModel$$5__el_$el$76, parcel$$6, flags);
        }
      }
    }
    if ((keepModel$$3.sourceAttribution == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(1);
      writeAttributionData(keepModel$$3.sourceAttribution, parcel$$6, flags);
    }
    parcel$$6.writeString(keepModel$$3.url);
    parcel$$6.writeString(keepModel$$3.id);
    parcel$$6.writeString(keepModel$$3.title);
    parcel$$6.writeInt(((keepModel$$3.isPrivate) ? (1) : (0)));
    parcel$$6.writeString(keepModel$$3.createdAt);
    // Hashtags are written as a count followed by bare strings, or -1 for a null list.
    if ((keepModel$$3.hashtags == null)) {
      parcel$$6.writeInt(-1);
    } else {
      parcel$$6.writeInt(keepModel$$3.hashtags.size());
      for (java.lang.String String$$4__el_$el$79 : keepModel$$3.hashtags) {
        parcel$$6.writeString(String$$4__el_$el$79);
      }
    }
    parcel$$6.writeString(keepModel$$3.note);
    parcel$$6.writeString(keepModel$$3.siteName);
}

private void writeKeepSummary(com.obmerix.models.KeepModel.Summary summary$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeInt(summary$$2.imageHeight);
    parcel$$6.writeString(com.obmerix.models.KeepModel$Summary$$PackageHelper.accessKeepModel$Summary$FG$title(summary$$2));
    parcel$$6.writeString(summary$$2.imageUrl);
    parcel$$6.writeString(summary$$2.description);
    parcel$$6.writeInt(summary$$2.wordCount);
    parcel$$6.writeInt(summary$$2.imageWidth);
}

/**
 * Matches readBasicKeepModel: id, libraryId, visibility, removable, mine.
 */
private void writeBasicKeepModel(com.obmerix.models.BasicKeepModel basicKeepModel$$2, Parcel parcel$$6, int flags)
{
  parcel$$6.writeString(basicKeepModel$$2.id);
    parcel$$6.writeString(basicKeepModel$$2.libraryId);
    parcel$$6.writeSerializable(basicKeepModel$$2.visibility);
    parcel$$6.writeInt(((basicKeepModel$$2.removable) ? (1) : (0)));
    parcel$$6.writeInt(((basicKeepModel$$2.mine) ? (1) : (0)));
}

/**
 * Returns the wrapped ChatInfo: the one passed in, or the one rebuilt from the parcel.
 */
@Override
public com.obmerix.fragments.chat.ChatFragment.ChatInfo getParcel() {
  return chatInfo$$0;
}

}
