/*
 * Tag model sorted by name and given a list row type through modelType, which stays out of both
 * Java and Parceler serialization.
 */
package com.obmerix.models;

import lib.core.Model;

import org.parceler.Parcel;
import org.parceler.Transient;

@SuppressWarnings("unused,WeakerAccess")
@Parcel
public class TagModel extends Model {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TAGFROMKEEP_ADDED = 1;
    public static final int TYPE_TAGFROMKEEP_AVAILABLE = 2;

    @Transient
    public transient int modelType = TYPE_TAGFROMKEEP_AVAILABLE;

    public String id;
    public String name;
    public int keeps;

    public TagModel() {
    }


    @Override
    public int compareTo(Model tagModel) {
        // Tags order by name ignoring case, e.g. apple before Banana; a null name throws, and
        // other Model types fall back to the parent order.
        if(tagModel instanceof TagModel) {
            return name.toLowerCase().compareTo(((TagModel) tagModel).name.toLowerCase());
        } else {
            return super.compareTo(tagModel);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getType() {
        return modelType;
    }
}
