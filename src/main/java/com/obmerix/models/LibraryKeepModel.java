/*
 * Pairs a keep with its library. getId joins libraryId, "_" and the keep's id, and both getId and
 * toString throw if keep is null.
 */
package com.obmerix.models;

import lib.core.Model;

public class LibraryKeepModel extends Model {
	String libraryId;
	KeepModel keep = null;

	@Override
	public String toString() {
		return keep.getTitle();
	}

	@Override
	public String getId() {
		return libraryId + "_" + keep.getId();
	}

	public String getLibraryId() {
		return libraryId;
	}

	public KeepModel getKeepModel() {
		return keep;
	}
}
