/*
 * Flattens InviteConnectionsData and the whole object graph under it into an Android Parcel, and
 * rebuilds it, so the data can travel in an Intent or in saved state. writeToParcel walks the
 * library through the private write helpers, and the Parcel constructor, reached through CREATOR,
 * reads it back through the matching read helpers. Every nullable reference is preceded by an int
 * marker, -1 for null and 1 for present, and every list by its size or -1. Reader and writer must
 * therefore visit fields in exactly the same order. Some fields are reached through InjectionUtil
 * or the package helpers instead of direct field access.
 */
package com.obmerix.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmerix.models.KeepModel$Summary$$PackageHelper;
import com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class InviteConnectionsActivity$InviteConnectionsData$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.activities.InviteConnectionsActivity.InviteConnectionsData> {

  /**
   * The wrapped instance: either the one passed in for writing or the one built by the Parcel
   * constructor; getParcel hands it back.
   */
  private com.obmerix.activities.InviteConnectionsActivity.InviteConnectionsData inviteConnectionsData$$0;

  public InviteConnectionsActivity$InviteConnectionsData$$Parcelable(com.obmerix.activities.InviteConnectionsActivity.InviteConnectionsData inviteConnectionsData$$2) {
    inviteConnectionsData$$0 = inviteConnectionsData$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$3, int flags) {
    // Top-level layout is the library marker and library, then the startPage marker and value.
    // Example: no library and startPage 2 give the ints -1, 1, 2, and the Parcel constructor reads
    // the same sequence back.
    if (inviteConnectionsData$$0.library == null) {
      parcel$$3.writeInt(-1);
    } else {
      parcel$$3.writeInt(1);
      writeLibraryModel(inviteConnectionsData$$0.library, parcel$$3, flags);
    }
    if (inviteConnectionsData$$0.startPage == null) {
      parcel$$3.writeInt(-1);
    } else {
      parcel$$3.writeInt(1);
      parcel$$3.writeInt(inviteConnectionsData$$0.startPage);
    }
  }

  /**
   * Mirror of writeLibraryModel. Each read must sit in the same position as its write, or every
   * later field is read from the wrong bytes, so a new field has to be added at the same spot in
   * both methods.
   */
  private com.obmerix.models.LibraryModel readLibraryModel(Parcel parcel$$1) {
    com.obmerix.models.LibraryModel libraryModel$$0;
    libraryModel$$0 = new com.obmerix.models.LibraryModel();
    libraryModel$$0.numFollowers = parcel$$1.readInt();
    libraryModel$$0.visibility = (com.obmerix.models.LibraryModel.Visibility) parcel$$1.readSerializable();
    // The marker int comes first. -1 means the writer stored null and nothing more follows for
    // this field; any other value means the nested object's fields come next.
    libraryModel$$0.image = parcel$$1.readInt() == -1 ? null : readLibraryImage(parcel$$1);
    libraryModel$$0.attr = parcel$$1.readInt() == -1 ? null : readAttributionData(parcel$$1);
    libraryModel$$0.access = (com.obmerix.models.LibraryAccess) parcel$$1.readSerializable();
    libraryModel$$0.kind = (com.obmerix.models.LibraryModel.Kind) parcel$$1.readSerializable();
    libraryModel$$0.url = parcel$$1.readString();
    libraryModel$$0.lastKept = parcel$$1.readLong();
    libraryModel$$0.id = parcel$$1.readString();
    {
      // Size prefix written by writeLibraryModel: a negative value (-1) restores a null list, and
      // 0 gives an empty list. Each element then has its own marker, so a list written as [user,
      // null] reads back as two entries with the second one null.
      int count$$3 = parcel$$1.readInt();
      if (count$$3 < 0) {
        libraryModel$$0.collaborators = null;
      } else {
        java.util.ArrayList<com.obmerix.models.UserModel> list$$3;
        list$$3 = new java.util.ArrayList<com.obmerix.models.UserModel>();
        for (int i$$3 = 0; i$$3 < count$$3; i$$3++) {
          com.obmerix.models.UserModel userModel$$0;
          userModel$$0 = (parcel$$1.readInt() == -1) ? null : readUserModel(parcel$$1);
          list$$3.add(userModel$$0);
        }
        libraryModel$$0.collaborators = list$$3;
      }
    }
    {
      int count$$4 = parcel$$1.readInt();
      if (count$$4 < 0) {
        libraryModel$$0.followers = null;
      } else {
        java.util.ArrayList<com.obmerix.models.UserModel> list$$4;
        list$$4 = new java.util.ArrayList<com.obmerix.models.UserModel>();
        for (int i$$4 = 0; i$$4 < count$$4; i$$4++) {
          com.obmerix.models.UserModel userModel$$1;
          userModel$$1 = (parcel$$1.readInt() == -1) ? null : readUserModel(parcel$$1);
          list$$4.add(userModel$$1);
        }
        libraryModel$$0.followers = list$$4;
      }
    }
    Boolean boolean$$0;
    // The writer stores -1 for a null Boolean, or 1 followed by 1 or 0 for the value. The second
    // readInt runs only on the non-negative branch, so a null field consumes one int and a set
    // field consumes two.
    boolean$$0 = (parcel$$1.readInt() < 0) ? null : parcel$$1.readInt() == 1;
    // following, color and name are assigned through InjectionUtil.setField by field name on
    // LibraryModel rather than by plain field access.
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "following", boolean$$0);
    com.obmerix.extras.HexColor hexColor$$0;
    hexColor$$0 = (parcel$$1.readInt() == -1) ? null : readHexColor(parcel$$1);
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "color", hexColor$$0);
    libraryModel$$0.shortDescription = parcel$$1.readString();
    libraryModel$$0.description = parcel$$1.readString();
    String string$$0;
    string$$0 = parcel$$1.readString();
    InjectionUtil.setField(com.obmerix.models.LibraryModel.class, libraryModel$$0, "name", string$$0);
    libraryModel$$0.owner = parcel$$1.readInt() == -1 ? null : readUserModel(parcel$$1);
    libraryModel$$0.numCollaborators = parcel$$1.readInt();
    // Plain booleans are stored as ints with no null marker: 1 reads as true and any other value
    // as false.
    libraryModel$$0.invited = parcel$$1.readInt() == 1;
    {
      int count$$5 = parcel$$1.readInt();
      if (count$$5 < 0) {
        libraryModel$$0.keeps = null;
      } else {
        java.util.ArrayList<com.obmerix.models.KeepModel> list$$5;
        list$$5 = new java.util.ArrayList<com.obmerix.models.KeepModel>();
        for (int i$$5 = 0; i$$5 < count$$5; i$$5++) {
          com.obmerix.models.KeepModel keepModel$$0;
          keepModel$$0 = (parcel$$1.readInt() == -1) ? null : readKeepModel(parcel$$1);
          list$$5.add(keepModel$$0);
        }
        libraryModel$$0.keeps = list$$5;
      }
    }
    // numKeeps is the last value writeLibraryModel writes, so this read ends the library block and
    // the caller moves on to startPage.
    libraryModel$$0.numKeeps = parcel$$1.readInt();
    return libraryModel$$0;
  }

  /**
   * Reads yPercent, path, xPercent and url in the order writeLibraryImage writes them; path and
   * url are set through the package helper's access methods.
   */
  private com.obmerix.models.LibraryModel.LibraryImage readLibraryImage(Parcel parcel$$2) {
    com.obmerix.models.LibraryModel.LibraryImage libraryImage$$0;
    libraryImage$$0 = new com.obmerix.models.LibraryModel.LibraryImage();
    libraryImage$$0.yPercent = parcel$$2.readInt();
    LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$path(libraryImage$$0, parcel$$2.readString());
    libraryImage$$0.xPercent = parcel$$2.readInt();
    LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$url(libraryImage$$0, parcel$$2.readString());
    return libraryImage$$0;
  }

  /**
   * Only the twitter member is carried; a -1 marker leaves it null.
   */
  private com.obmerix.data.AttributionData readAttributionData(Parcel parcel$$3) {
    com.obmerix.data.AttributionData attributionData$$0;
    attributionData$$0 = new com.obmerix.data.AttributionData();
    attributionData$$0.twitter = parcel$$3.readInt() == -1 ? null : readTwitter(parcel$$3);
    return attributionData$$0;
  }

  /**
   * handle and screenName are set through InjectionUtil by field name, while idString is assigned
   * directly, matching the order in writeTwitter.
   */
  private com.obmerix.data.AttributionData.Twitter readTwitter(Parcel parcel$$4) {
    com.obmerix.data.AttributionData.Twitter twitter$$0;
    twitter$$0 = new com.obmerix.data.AttributionData.Twitter();
    InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "handle", parcel$$4.readString());
    InjectionUtil.setField(com.obmerix.data.AttributionData.Twitter.class, twitter$$0, "screenName", parcel$$4.readString());
    twitter$$0.idString = parcel$$4.readString();
    return twitter$$0;
  }

  /**
   * Shared by collaborators, followers, owner and keepers. The caller has already consumed the
   * null marker, so this reads only the eight user fields.
   */
  private com.obmerix.models.UserModel readUserModel(Parcel parcel$$5) {
    com.obmerix.models.UserModel userModel$$2;
    userModel$$2 = new com.obmerix.models.UserModel();
    userModel$$2.id = parcel$$5.readString();
    userModel$$2.lastName = parcel$$5.readString();
    userModel$$2.username = parcel$$5.readString();
    userModel$$2.pictureName = parcel$$5.readString();
    userModel$$2.description = parcel$$5.readString();
    userModel$$2.unfriended = parcel$$5.readInt() == 1;
    userModel$$2.firstName = parcel$$5.readString();
    userModel$$2.searchFriend = parcel$$5.readInt() == 1;
    return userModel$$2;
  }

  /**
   * A color is carried as a single int: the value getColor returned on write is passed to setColor
   * on a new HexColor.
   */
  private com.obmerix.extras.HexColor readHexColor(Parcel parcel$$6) {
    com.obmerix.extras.HexColor hexColor$$0;
    hexColor$$0 = new com.obmerix.extras.HexColor();
    hexColor$$0.setColor(parcel$$6.readInt());
    return hexColor$$0;
  }

  /**
   * Follows writeKeepModel: summary, others, related keeps, keepers, source attribution, five
   * scalar fields, hashtags, note and siteName.
   */
  private com.obmerix.models.KeepModel readKeepModel(Parcel parcel$$7) {
    com.obmerix.models.KeepModel keepModel$$2;
    keepModel$$2 = new com.obmerix.models.KeepModel();
    keepModel$$2.summary = parcel$$7.readInt() == -1 ? null : readSummary(parcel$$7);
    keepModel$$2.others = parcel$$7.readInt();
    {
      int count$$6 = parcel$$7.readInt();
      if (count$$6 < 0) {
        keepModel$$2.relatedKeeps = null;
      } else {
        java.util.ArrayList<com.obmerix.models.BasicKeepModel> list$$6;
        list$$6 = new java.util.ArrayList<com.obmerix.models.BasicKeepModel>();
        for (int i$$6 = 0; i$$6 < count$$6; i$$6++) {
          com.obmerix.models.BasicKeepModel basicKeepModel$$0;
          basicKeepModel$$0 = (parcel$$7.readInt() == -1) ? null : readBasicKeepModel(parcel$$7);
          list$$6.add(basicKeepModel$$0);
        }
        keepModel$$2.relatedKeeps = list$$6;
      }
    }
    {
      int count$$7 = parcel$$7.readInt();
      if (count$$7 < 0) {
        keepModel$$2.keepers = null;
      } else {
        java.util.ArrayList<com.obmerix.models.UserModel> list$$7;
        list$$7 = new java.util.ArrayList<com.obmerix.models.UserModel>();
        for (int i$$7 = 0; i$$7 < count$$7; i$$7++) {
          com.obmerix.models.UserModel userModel$$3;
          userModel$$3 = (parcel$$7.readInt() == -1) ? null : readUserModel(parcel$$7);
          list$$7.add(userModel$$3);
        }
        keepModel$$2.keepers = list$$7;
      }
    }
    keepModel$$2.sourceAttribution = parcel$$7.readInt() == -1 ? null : readAttributionData(parcel$$7);
    keepModel$$2.url = parcel$$7.readString();
    keepModel$$2.id = parcel$$7.readString();
    keepModel$$2.title = parcel$$7.readString();
    keepModel$$2.isPrivate = parcel$$7.readInt() == 1;
    keepModel$$2.createdAt = parcel$$7.readString();
    {
      // Hashtag strings have no per-element marker, unlike the model lists; readString itself
      // returns null for a string that was written as null.
      int count$$8 = parcel$$7.readInt();
      if (count$$8 < 0) {
        keepModel$$2.hashtags = null;
      } else {
        java.util.ArrayList<String> list$$8;
        list$$8 = new java.util.ArrayList<String>();
        for (int i$$8 = 0; i$$8 < count$$8; i$$8++) {
          String string$$1;
          string$$1 = parcel$$7.readString();
          list$$8.add(string$$1);
        }
        keepModel$$2.hashtags = list$$8;
      }
    }
    keepModel$$2.note = parcel$$7.readString();
    keepModel$$2.siteName = parcel$$7.readString();
    return keepModel$$2;
  }

  /**
   * title is set through the package helper; the image size and word count are plain int fields.
   */
  private com.obmerix.models.KeepModel.Summary readSummary(Parcel parcel$$8) {
    com.obmerix.models.KeepModel.Summary summary$$0;
    summary$$0 = new com.obmerix.models.KeepModel.Summary();
    summary$$0.imageHeight = parcel$$8.readInt();
    KeepModel$Summary$$PackageHelper.accessKeepModel$Summary$FS$title(summary$$0, parcel$$8.readString());
    summary$$0.imageUrl = parcel$$8.readString();
    summary$$0.description = parcel$$8.readString();
    summary$$0.wordCount = parcel$$8.readInt();
    summary$$0.imageWidth = parcel$$8.readInt();
    return summary$$0;
  }

  /**
   * visibility travels through writeSerializable and readSerializable, so the enum goes as Java
   * serialized data and is cast back here.
   */
  private com.obmerix.models.BasicKeepModel readBasicKeepModel(Parcel parcel$$9) {
    com.obmerix.models.BasicKeepModel basicKeepModel$$0;
    basicKeepModel$$0 = new com.obmerix.models.BasicKeepModel();
    basicKeepModel$$0.id = parcel$$9.readString();
    basicKeepModel$$0.libraryId = parcel$$9.readString();
    basicKeepModel$$0.visibility = (com.obmerix.models.LibraryModel.Visibility) parcel$$9.readSerializable();
    basicKeepModel$$0.removable = parcel$$9.readInt() == 1;
    basicKeepModel$$0.mine = parcel$$9.readInt() == 1;
    return basicKeepModel$$0;
  }

  /**
   * Writes the library fields in a fixed order that readLibraryModel replays. Scalars go straight
   * in; each nullable object gets a -1 or 1 marker; each list gets its size or -1, then a marker
   * per element.
   */
  private void writeLibraryModel(com.obmerix.models.LibraryModel libraryModel$$1, Parcel parcel$$10, int flags$$0) {
    parcel$$10.writeInt(libraryModel$$1.numFollowers);
    parcel$$10.writeSerializable(libraryModel$$1.visibility);
    if (libraryModel$$1.image == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(1);
      writeLibraryImage(libraryModel$$1.image, parcel$$10, flags$$0);
    }
    if (libraryModel$$1.attr == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(1);
      writeAttributionData(libraryModel$$1.attr, parcel$$10, flags$$0);
    }
    parcel$$10.writeSerializable(libraryModel$$1.access);
    parcel$$10.writeSerializable(libraryModel$$1.kind);
    parcel$$10.writeString(libraryModel$$1.url);
    parcel$$10.writeLong(libraryModel$$1.lastKept);
    parcel$$10.writeString(libraryModel$$1.id);
    // Example: collaborators [a, null, b] produce 3, then 1 and a's fields, then -1, then 1 and
    // b's fields.
    if (libraryModel$$1.collaborators == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(libraryModel$$1.collaborators.size());
      for (com.obmerix.models.UserModel userModel$$4 : libraryModel$$1.collaborators) {
        if (userModel$$4 == null) {
          parcel$$10.writeInt(-1);
        } else {
          parcel$$10.writeInt(1);
          writeUserModel(userModel$$4, parcel$$10, flags$$0);
        }
      }
    }
    if (libraryModel$$1.followers == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(libraryModel$$1.followers.size());
      for (com.obmerix.models.UserModel userModel$$5 : libraryModel$$1.followers) {
        if (userModel$$5 == null) {
          parcel$$10.writeInt(-1);
        } else {
          parcel$$10.writeInt(1);
          writeUserModel(userModel$$5, parcel$$10, flags$$0);
        }
      }
    }
    // Example: following = false writes 1 then 0, and null writes only -1. The field is fetched
    // twice, once for the null check and once for the value.
    if (InjectionUtil.getField(Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$1, "following") == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(1);
      parcel$$10.writeInt(InjectionUtil.<Boolean>getField(Boolean.class, com.obmerix.models.LibraryModel.class, libraryModel$$1, "following") ? 1 : 0);
    }
    // Same marker scheme for color: -1 alone, or 1 followed by the single int from writeHexColor.
    if (InjectionUtil.getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$1, "color") == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(1);
      writeHexColor(InjectionUtil.<com.obmerix.extras.HexColor>getField(com.obmerix.extras.HexColor.class, com.obmerix.models.LibraryModel.class, libraryModel$$1, "color"), parcel$$10, flags$$0);
    }
    parcel$$10.writeString(libraryModel$$1.shortDescription);
    parcel$$10.writeString(libraryModel$$1.description);
    parcel$$10.writeString(InjectionUtil.<String>getField(String.class, com.obmerix.models.LibraryModel.class, libraryModel$$1, "name"));
    if (libraryModel$$1.owner == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(1);
      writeUserModel(libraryModel$$1.owner, parcel$$10, flags$$0);
    }
    // numCollaborators is written on its own, separately from the collaborators list, and the two
    // values are not compared here.
    parcel$$10.writeInt(libraryModel$$1.numCollaborators);
    parcel$$10.writeInt(libraryModel$$1.invited ? 1 : 0);
    if (libraryModel$$1.keeps == null) {
      parcel$$10.writeInt(-1);
    } else {
      parcel$$10.writeInt(libraryModel$$1.keeps.size());
      for (com.obmerix.models.KeepModel keepModel$$3 : libraryModel$$1.keeps) {
        if (keepModel$$3 == null) {
          parcel$$10.writeInt(-1);
        } else {
          parcel$$10.writeInt(1);
          writeKeepModel(keepModel$$3, parcel$$10, flags$$0);
        }
      }
    }
    parcel$$10.writeInt(libraryModel$$1.numKeeps);
  }

  private void writeLibraryImage(com.obmerix.models.LibraryModel.LibraryImage libraryImage$$1, Parcel parcel$$11, int flags$$1) {
    parcel$$11.writeInt(libraryImage$$1.yPercent);
    parcel$$11.writeString(LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$path(libraryImage$$1));
    parcel$$11.writeInt(libraryImage$$1.xPercent);
    parcel$$11.writeString(LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$url(libraryImage$$1));
  }

  private void writeAttributionData(com.obmerix.data.AttributionData attributionData$$1, Parcel parcel$$12, int flags$$2) {
    if (attributionData$$1.twitter == null) {
      parcel$$12.writeInt(-1);
    } else {
      parcel$$12.writeInt(1);
      writeTwitter(attributionData$$1.twitter, parcel$$12, flags$$2);
    }
  }

  /**
   * Writes handle and screenName through InjectionUtil.getField by field name, then idString, in
   * the order readTwitter reads them.
   */
  private void writeTwitter(com.obmerix.data.AttributionData.Twitter twitter$$1, Parcel parcel$$13, int flags$$3) {
    parcel$$13.writeString(InjectionUtil.<String>getField(String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$1, "handle"));
    parcel$$13.writeString(InjectionUtil.<String>getField(String.class, com.obmerix.data.AttributionData.Twitter.class, twitter$$1, "screenName"));
    parcel$$13.writeString(twitter$$1.idString);
  }

  /**
   * Writes no null marker of its own: every caller writes the marker first and calls this only for
   * a non-null user.
   */
  private void writeUserModel(com.obmerix.models.UserModel userModel$$6, Parcel parcel$$14, int flags$$4) {
    parcel$$14.writeString(userModel$$6.id);
    parcel$$14.writeString(userModel$$6.lastName);
    parcel$$14.writeString(userModel$$6.username);
    parcel$$14.writeString(userModel$$6.pictureName);
    parcel$$14.writeString(userModel$$6.description);
    parcel$$14.writeInt(userModel$$6.unfriended ? 1 : 0);
    parcel$$14.writeString(userModel$$6.firstName);
    parcel$$14.writeInt(userModel$$6.searchFriend ? 1 : 0);
  }

  private void writeHexColor(com.obmerix.extras.HexColor hexColor$$1, Parcel parcel$$15, int flags$$5) {
    parcel$$15.writeInt(hexColor$$1.getColor());
  }

  /**
   * summary and sourceAttribution get null markers; others and isPrivate are stored as ints;
   * relatedKeeps and keepers use size-prefixed lists with a marker per element.
   */
  private void writeKeepModel(com.obmerix.models.KeepModel keepModel$$4, Parcel parcel$$16, int flags$$6) {
    if (keepModel$$4.summary == null) {
      parcel$$16.writeInt(-1);
    } else {
      parcel$$16.writeInt(1);
      writeSummary(keepModel$$4.summary, parcel$$16, flags$$6);
    }
    parcel$$16.writeInt(keepModel$$4.others);
    if (keepModel$$4.relatedKeeps == null) {
      parcel$$16.writeInt(-1);
    } else {
      parcel$$16.writeInt(keepModel$$4.relatedKeeps.size());
      for (com.obmerix.models.BasicKeepModel basicKeepModel$$2 : keepModel$$4.relatedKeeps) {
        if (basicKeepModel$$2 == null) {
          parcel$$16.writeInt(-1);
        } else {
          parcel$$16.writeInt(1);
          writeBasicKeepModel(basicKeepModel$$2, parcel$$16, flags$$6);
        }
      }
    }
    if (keepModel$$4.keepers == null) {
      parcel$$16.writeInt(-1);
    } else {
      parcel$$16.writeInt(keepModel$$4.keepers.size());
      for (com.obmerix.models.UserModel userModel$$7 : keepModel$$4.keepers) {
        if (userModel$$7 == null) {
          parcel$$16.writeInt(-1);
        } else {
          parcel$$16.writeInt(1);
          writeUserModel(userModel$$7, parcel$$16, flags$$6);
        }
      }
    }
    if (keepModel$$4.sourceAttribution == null) {
      parcel$$16.writeInt(-1);
    } else {
      parcel$$16.writeInt(1);
      writeAttributionData(keepModel$$4.sourceAttribution, parcel$$16, flags$$6);
    }
    parcel$$16.writeString(keepModel$$4.url);
    parcel$$16.writeString(keepModel$$4.id);
    parcel$$16.writeString(keepModel$$4.title);
    parcel$$16.writeInt(keepModel$$4.isPrivate ? 1 : 0);
    parcel$$16.writeString(keepModel$$4.createdAt);
    // Hashtags are written as the size, or -1 for a null list, followed by each string as is.
    if (keepModel$$4.hashtags == null) {
      parcel$$16.writeInt(-1);
    } else {
      parcel$$16.writeInt(keepModel$$4.hashtags.size());
      for (String string$$3 : keepModel$$4.hashtags) {
        parcel$$16.writeString(string$$3);
      }
    }
    parcel$$16.writeString(keepModel$$4.note);
    parcel$$16.writeString(keepModel$$4.siteName);
  }

  private void writeSummary(com.obmerix.models.KeepModel.Summary summary$$1, Parcel parcel$$17, int flags$$7) {
    parcel$$17.writeInt(summary$$1.imageHeight);
    parcel$$17.writeString(KeepModel$Summary$$PackageHelper.accessKeepModel$Summary$FG$title(summary$$1));
    parcel$$17.writeString(summary$$1.imageUrl);
    parcel$$17.writeString(summary$$1.description);
    parcel$$17.writeInt(summary$$1.wordCount);
    parcel$$17.writeInt(summary$$1.imageWidth);
  }

  private void writeBasicKeepModel(com.obmerix.models.BasicKeepModel basicKeepModel$$1, Parcel parcel$$18, int flags$$8) {
    parcel$$18.writeString(basicKeepModel$$1.id);
    parcel$$18.writeString(basicKeepModel$$1.libraryId);
    parcel$$18.writeSerializable(basicKeepModel$$1.visibility);
    parcel$$18.writeInt(basicKeepModel$$1.removable ? 1 : 0);
    parcel$$18.writeInt(basicKeepModel$$1.mine ? 1 : 0);
  }

  /**
   * 0 declares that the flattened data holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.obmerix.activities.InviteConnectionsActivity.InviteConnectionsData getParcel() {
    return inviteConnectionsData$$0;
  }

  /**
   * Android looks up this static CREATOR field to rebuild the wrapper. createFromParcel hands the
   * parcel to the Parcel constructor; newArray only allocates an array.
   */
  public static final android.os.Parcelable.Creator<com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable>() {

    @Override
    public com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable createFromParcel(Parcel parcel$$19) {
      return new com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable(parcel$$19);
    }

    @Override
    public com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable[] newArray(int size) {
      return new com.obmerix.activities.InviteConnectionsActivity$InviteConnectionsData$$Parcelable[size];
    }

  };

  /**
   * Reads what writeToParcel wrote: the library marker and body, then the startPage marker and
   * value. A fresh InviteConnectionsData is built, so the result is a new object, not the instance
   * that was written.
   */
  public InviteConnectionsActivity$InviteConnectionsData$$Parcelable(Parcel parcel$$0) {
    inviteConnectionsData$$0 = new com.obmerix.activities.InviteConnectionsActivity.InviteConnectionsData();
    inviteConnectionsData$$0.library = parcel$$0.readInt() == -1 ? null : readLibraryModel(parcel$$0);
    // startPage is tested with < 0 where library is tested with == -1; both cases accept the -1
    // the writer emits for null.
    int int$$0 = parcel$$0.readInt();
    inviteConnectionsData$$0.startPage = (int$$0 < 0) ? null : parcel$$0.readInt();
  }

}
