/*
 * Holds a page's keep id, normalized form, keepers and keep count, and uses keepId for both
 * identity and display.
 */
package com.obmerix.models;

import java.util.ArrayList;

import lib.core.Model;

import org.parceler.Parcel;

/**
 * Model describing details of a Page
 */
@Parcel
public class PageDetailsModel extends Model {

    public String keepId;
    public String normalized;

    public ArrayList<UserModel> keepers = new ArrayList<>();
    public int keeps;
    public String kept;

    @Override
    public String getId() {
        return keepId;
    }

    @Override
    public String toString() {
        return keepId;
    }
}
