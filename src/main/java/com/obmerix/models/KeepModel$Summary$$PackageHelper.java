/*
 * Static getter and setter for Summary's package-private title, so callers outside the class can
 * reach that field.
 */
package com.obmerix.models;

public class KeepModel$Summary$$PackageHelper {
    public static String accessKeepModel$Summary$FG$title(KeepModel.Summary summary) {
        return summary.title;
    }

    public static void accessKeepModel$Summary$FS$title(KeepModel.Summary summary, String title) {
        summary.title = title;
    }
}
