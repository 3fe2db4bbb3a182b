/*
 * Static accessors that read and assign the package-private path and url fields of
 * LibraryModel.LibraryImage. The url reader returns the raw field without getUrl's fallback to
 * path.
 */
package com.obmerix.models;

public class LibraryModel$LibraryImage$$PackageHelper {


  public static java.lang.String accessLibraryModel$LibraryImage$FG$path(com.obmerix.models.LibraryModel.LibraryImage libraryImage) { 
    return libraryImage.path;
  }


  public static java.lang.String accessLibraryModel$LibraryImage$FG$url(com.obmerix.models.LibraryModel.LibraryImage libraryImage) { 
    return libraryImage.url;
  }


  public static void accessLibraryModel$LibraryImage$FS$path(com.obmerix.models.LibraryModel.LibraryImage libraryImage, java.lang.String value) {
    libraryImage.path = value;
  }


  public static void accessLibraryModel$LibraryImage$FS$url(com.obmerix.models.LibraryModel.LibraryImage libraryImage, java.lang.String value) {
    libraryImage.url = value;
  }

}
