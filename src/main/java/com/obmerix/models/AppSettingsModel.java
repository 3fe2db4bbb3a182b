/*
 * Holds the app's saved cookie strings, starting with an empty list rather than null.
 */
package com.obmerix.models;

import java.util.ArrayList;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class AppSettingsModel extends Model {
    public ArrayList<String> cookies;

    public AppSettingsModel() {
        cookies = new ArrayList<>();
    }
}
