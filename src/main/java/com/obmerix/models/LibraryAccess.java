package com.obmerix.models;

import com.google.gson.annotations.SerializedName;

/**
 * Library access levels read by Gson from lowercase names; UNKNOWN has no serialized name of its
 * own.
 */
public enum LibraryAccess {
    UNKNOWN,
    @SerializedName("none") NONE,
    @SerializedName("owner") OWNER,
    @SerializedName("read_only") READ_ONLY,
    @SerializedName("read_write") READ_WRITE,
    @SerializedName("read_insert") READ_INSERT
}
