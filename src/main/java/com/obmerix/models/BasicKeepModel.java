/*
 * A light record of where one keep sits: the keep's id, its library's id and visibility, and
 * whether it belongs to the user and can be removed.
 */
package com.obmerix.models;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class BasicKeepModel extends Model {
	public String id;
	public boolean mine;
	public LibraryModel.Visibility visibility;
	public String libraryId;
	public boolean removable;

	@Override
	public String getId() {
		return id;
	}

    /**
     * Copies the ids and the library's visibility; removable keeps its default of false.
     */
    public static BasicKeepModel fromKeepAndLibrary(KeepModel keepModel, LibraryModel libraryModel, boolean mine) {
        BasicKeepModel basicKeepModel = new BasicKeepModel();
        basicKeepModel.id = keepModel.getId();
        basicKeepModel.mine = mine;
        basicKeepModel.visibility = libraryModel.visibility;
        basicKeepModel.libraryId = libraryModel.getId();
        return basicKeepModel;
    }
}
