/*
 * Moves a LibraryData into and out of an Android Parcel field by field, as the wrapper that
 * Parceler's Parcels.wrap and unwrap use. writeToParcel writes the fields in a fixed order, and
 * the parcel constructor reads them back in exactly that order. The two must change together,
 * because a mismatch shifts every later read. A marker int precedes each nullable object (-1 for
 * null, 1 for present), the follower list is preceded by its size or -1, booleans go as 1 or 0,
 * and enums go through Java serialization. Private helpers write and read the nested user, color
 * and image objects.
 */
package com.obmerix.fragments.library;

import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class LibraryFragment$LibraryData$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.fragments.library.LibraryFragment.LibraryData> {

  /**
   * The wrapped object: both constructors set it and getParcel returns it.
   */
  private com.obmerix.fragments.library.LibraryFragment.LibraryData libraryData$$1;

  /**
   * Builds a fresh LibraryData from the parcel; the reads must follow writeToParcel field for
   * field.
   */
  public LibraryFragment$LibraryData$$Parcelable(android.os.Parcel parcel$$4) {
    libraryData$$1 = new com.obmerix.fragments.library.LibraryFragment.LibraryData();
    int int$$1 = parcel$$4.readInt();
    ArrayList<com.obmerix.models.UserModel> list$$1;
    // A negative count means the list itself was null, while zero gives an empty list, so null and
    // empty come back as different values.
    if (int$$1 < 0) {
      list$$1 = null;
    } else {
      list$$1 = new ArrayList<com.obmerix.models.UserModel>();
      for (int int$$0 = 0; int$$0 < int$$1; int$$0++) {
        com.obmerix.models.UserModel userModel$$1;
        // Each element has its own marker, so null entries keep their place. Followers [A, null]
        // are written as 2, 1, A's fields, -1 and read back as [A, null].
        if (parcel$$4.readInt() == -1) {
          userModel$$1 = null;
        } else {
          userModel$$1 = readUserModel(parcel$$4);
        }
        list$$1.add(userModel$$1);
      }
    }
    libraryData$$1.followers = list$$1;
    libraryData$$1.username = parcel$$4.readString();
    libraryData$$1.numFollowers = parcel$$4.readInt();
    libraryData$$1.libraryId = parcel$$4.readString();
    com.obmerix.extras.HexColor hexColor$$1;
    if (parcel$$4.readInt() == -1) {
      hexColor$$1 = null;
    } else {
      hexColor$$1 = readHexColor(parcel$$4);
    }
    libraryData$$1.libraryColor = hexColor$$1;
    // readSerializable returns a plain object that is cast back to the enum type; a null enum
    // comes back as null.
    libraryData$$1.visibility = (com.obmerix.models.LibraryModel.Visibility)parcel$$4.readSerializable();
    com.obmerix.models.UserModel userModel$$4;
    if (parcel$$4.readInt() == -1) {
      userModel$$4 = null;
    } else {
      userModel$$4 = readUserModel(parcel$$4);
    }
    libraryData$$1.owner = userModel$$4;
    libraryData$$1.libraryName = parcel$$4.readString();
    com.obmerix.models.LibraryModel.LibraryImage libraryImage$$3;
    if (parcel$$4.readInt() == -1) {
      libraryImage$$3 = null;
    } else {
      libraryImage$$3 = readLibraryModelLibraryImage(parcel$$4);
    }
    libraryData$$1.image = libraryImage$$3;
    libraryData$$1.access = (com.obmerix.models.LibraryAccess)parcel$$4.readSerializable();
    // Booleans are stored as ints, and any value other than 1 reads as false.
    libraryData$$1.shouldFollow = parcel$$4.readInt() == 1;
    libraryData$$1.invited = parcel$$4.readInt() == 1;
    libraryData$$1.kind = (com.obmerix.models.LibraryModel.Kind)parcel$$4.readSerializable();
    libraryData$$1.numKeeps = parcel$$4.readInt();
  }

  /**
   * Wraps an existing object without copying it. writeToParcel reads the fields only when it is
   * called, so later changes to the object are what get written.
   */
  public LibraryFragment$LibraryData$$Parcelable(com.obmerix.fragments.library.LibraryFragment.LibraryData libraryData$$3) {
    libraryData$$1 = libraryData$$3;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$5, int flags$$1) {
    // -1 marks a null list. Otherwise the size comes first, so the reader knows how many elements
    // follow.
    if (libraryData$$1.followers == null) {
      parcel$$5.writeInt(-1);
    } else {
      parcel$$5.writeInt(libraryData$$1.followers.size());
      for (com.obmerix.models.UserModel userModel$$2 : libraryData$$1.followers) {
        if (userModel$$2 == null) {
          parcel$$5.writeInt(-1);
        } else {
          parcel$$5.writeInt(1);
          writeUserModel(userModel$$2, parcel$$5, flags$$1);
        }
      }
    }
    parcel$$5.writeString(libraryData$$1.username);
    parcel$$5.writeInt(libraryData$$1.numFollowers);
    parcel$$5.writeString(libraryData$$1.libraryId);
    if (libraryData$$1.libraryColor == null) {
      parcel$$5.writeInt(-1);
    } else {
      parcel$$5.writeInt(1);
      writeHexColor(libraryData$$1.libraryColor, parcel$$5, flags$$1);
    }
    // Enums are written through Java serialization, which is the form the constructor reads back.
    parcel$$5.writeSerializable(libraryData$$1.visibility);
    if (libraryData$$1.owner == null) {
      parcel$$5.writeInt(-1);
    } else {
      parcel$$5.writeInt(1);
      writeUserModel(libraryData$$1.owner, parcel$$5, flags$$1);
    }
    parcel$$5.writeString(libraryData$$1.libraryName);
    if (libraryData$$1.image == null) {
      parcel$$5.writeInt(-1);
    } else {
      parcel$$5.writeInt(1);
      writeLibraryModelLibraryImage(libraryData$$1.image, parcel$$5, flags$$1);
    }
    parcel$$5.writeSerializable(libraryData$$1.access);
    parcel$$5.writeInt(libraryData$$1.shouldFollow ? 1 : 0);
    parcel$$5.writeInt(libraryData$$1.invited ? 1 : 0);
    parcel$$5.writeSerializable(libraryData$$1.kind);
    parcel$$5.writeInt(libraryData$$1.numKeeps);
  }

  /**
   * Reads the user fields into a new UserModel in the same order that writeUserModel writes them.
   */
  private com.obmerix.models.UserModel readUserModel(android.os.Parcel parcel$$5) {
    com.obmerix.models.UserModel userModel$$3 = new com.obmerix.models.UserModel();
    userModel$$3.id = parcel$$5.readString();
    userModel$$3.lastName = parcel$$5.readString();
    userModel$$3.username = parcel$$5.readString();
    userModel$$3.pictureName = parcel$$5.readString();
    userModel$$3.description = parcel$$5.readString();
    userModel$$3.unfriended = parcel$$5.readInt() == 1;
    userModel$$3.firstName = parcel$$5.readString();
    userModel$$3.searchFriend = parcel$$5.readInt() == 1;
    return userModel$$3;
  }

  /**
   * A HexColor travels as the single int from getColor and is restored through setColor.
   */
  private com.obmerix.extras.HexColor readHexColor(android.os.Parcel parcel$$5) {
    com.obmerix.extras.HexColor hexColor$$0 = new com.obmerix.extras.HexColor();
    hexColor$$0.setColor(parcel$$5.readInt());
    return hexColor$$0;
  }

  private com.obmerix.models.LibraryModel.LibraryImage readLibraryModelLibraryImage(android.os.Parcel parcel$$5) {
    com.obmerix.models.LibraryModel.LibraryImage libraryImage$$2 = new com.obmerix.models.LibraryModel.LibraryImage();
    libraryImage$$2.yPercent = parcel$$5.readInt();
    // path and url are set and read through package helper methods instead of direct field access.
    // The order is y, path, x, url on both sides.
    com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$path(libraryImage$$2, parcel$$5.readString());
    libraryImage$$2.xPercent = parcel$$5.readInt();
    com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FS$url(libraryImage$$2, parcel$$5.readString());
    return libraryImage$$2;
  }

  private void writeUserModel(com.obmerix.models.UserModel userModel$$4, android.os.Parcel parcel$$5, int flags$$1) {
    parcel$$5.writeString(userModel$$4.id);
    parcel$$5.writeString(userModel$$4.lastName);
    parcel$$5.writeString(userModel$$4.username);
    parcel$$5.writeString(userModel$$4.pictureName);
    parcel$$5.writeString(userModel$$4.description);
    parcel$$5.writeInt(userModel$$4.unfriended ? 1 : 0);
    parcel$$5.writeString(userModel$$4.firstName);
    parcel$$5.writeInt(userModel$$4.searchFriend ? 1 : 0);
  }

  private void writeHexColor(com.obmerix.extras.HexColor hexColor$$1, android.os.Parcel parcel$$5, int flags$$1) {
    parcel$$5.writeInt(hexColor$$1.getColor());
  }

  private void writeLibraryModelLibraryImage(com.obmerix.models.LibraryModel.LibraryImage libraryImage$$2, android.os.Parcel parcel$$5, int flags$$1) {
    parcel$$5.writeInt(libraryImage$$2.yPercent);
    parcel$$5.writeString(com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$path(libraryImage$$2));
    parcel$$5.writeInt(libraryImage$$2.xPercent);
    parcel$$5.writeString(com.obmerix.models.LibraryModel$LibraryImage$$PackageHelper.accessLibraryModel$LibraryImage$FG$url(libraryImage$$2));
  }

  /**
   * writeToParcel writes no file descriptors, so there are no special contents to report.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.obmerix.fragments.library.LibraryFragment.LibraryData getParcel() {
    return libraryData$$1;
  }

  /**
   * Android uses CREATOR to rebuild the wrapper from a parcel; newArray supplies typed arrays for
   * parcelled collections.
   */
  public static final Parcelable.Creator<com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable> CREATOR = new Parcelable.Creator<com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable>() {
    @Override
    public com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable createFromParcel(android.os.Parcel parcel$$5) {
      return new com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable(parcel$$5);
    }

    @Override
    public com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable[] newArray(int size) {
      return new com.obmerix.fragments.library.LibraryFragment$LibraryData$$Parcelable[size];
    }
  };
}
