/*
 * Describes one invite recipient by id, defaulting to a user with read-only access; type and
 * access are plain strings, and getId and toString both return the id.
 */
package com.obmerix.models;

import lib.core.Model;

public class LibraryInviteRecipientModel extends Model {

	public static final String TYPE_EMAIL = "email";
	public static final String TYPE_USER = "user";

	public static final String ACCESS_READ_ONLY = "read_only";

	public String id;
	public String type = TYPE_USER;
	public String access = ACCESS_READ_ONLY;


	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public int getType() {
		return 0;
	}
}
