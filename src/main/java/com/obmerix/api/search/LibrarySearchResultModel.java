/*
 * Carries one library hit from a search response, converts it into a LibraryModel, and derives a
 * default color from visibility when none is set.
 */
package com.obmerix.api.search;

import com.obmerix.extras.HexColor;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.UserModel;

import lib.core.Model;

public class LibrarySearchResultModel extends Model {

    public String id;
    public String name;
    public int memberCount;
    public int keepCount;
    public String description;
    public LibraryModel.Visibility visibility;
    String imageUrl;
    public double score;
    public KeepModel mostReleventKeep;
    public UserModel owner;

    private HexColor color;

    @Override
    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return "http:" + imageUrl;
    }

    public LibraryModel toLibrary() {
        LibraryModel model = new LibraryModel();
        model.id = id;
        model.setName(name);
        model.description = description;
        // Followers are one less than members, e.g. memberCount 5 gives numFollowers 4.
        model.numFollowers = memberCount - 1;
        model.numKeeps = keepCount;
        model.owner = owner;
        // Passes the cached field rather than getColor(), so the library gets null unless a color
        // was already set or getColor() ran first.
        model.setColor(color);
        return model;
    }

    public HexColor getColor() {
        // Fills the cache once from visibility, which must be non-null at that point; later calls
        // return the cached color unchanged.
        if (color == null) {
            if (visibility.isPublic()) {
                color = LibraryModel.MAIN_LIBRARY_COLOR;
            } else {
                color = LibraryModel.SECRET_LIBRARY_COLOR;
            }
        }
        return color;
    }
}
