/*
 * Pairs a keep with whether it was kept, unkept or modified; its id is the wrapped keep's id.
 */
package com.obmerix.models;

import lib.core.Model;

public class AlteredKeep extends Model {
	public KeepModel keep;
	public Type type;

	public static enum Type {
		UNKEPT,
		MODIFIED,
		KEPT,
	}

	public AlteredKeep(KeepModel keep, Type type) {
		this.type = type;
		this.keep = keep;
	}

	@Override public String getId() {
		return keep.getId();
	}
}
