/*
 * Describes one user by id, names, picture name and description, with flags for unfriended and
 * searchFriend. It builds a picture URL and a full name from those fields, and
 * getFullNameComparator sorts users by full name without regard to case.
 */
package com.obmerix.models;

import java.util.Comparator;

import lib.core.Model;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class UserModel extends Model {
	public String id;
	public String firstName;
	public String lastName;
	public String username;
	public String pictureName;
	public String description;
    public boolean unfriended;
    public boolean searchFriend;

    public static final int TYPE_REQUEST = 1;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_EXTERNALMESSAGE_HEADER = 1;
	public static final int TYPE_EXTERNALMESSAGE_EMAIL = 2;
    /**
     * Not parceled, so it returns to TYPE_NORMAL after a round trip through UserModel$$Parcelable.
     */
    @Transient
	public transient int type = TYPE_NORMAL;

	public String getPictureURL() {
		return String.format("http://www.picture-host.example/users/%s/pics/200/%s", this.id, this.pictureName);
	}

	/**
	 * A null part prints as "null"; toString trims the result, so firstName "Ann" with lastName ""
	 * gives "Ann".
	 */
	public String getFullName() {
		return this.firstName + " " + this.lastName;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return getFullName().trim();
	}

	@Override
	public int getType() {
		return this.type;
	}

	public static Comparator<UserModel> getFullNameComparator() {
		return new Comparator<UserModel>() {
			@Override
			public int compare(UserModel lhs, UserModel rhs) {
				// Compares lowercased full names, so "ann lee" sorts before "Bob Ray".
				return lhs.getFullName().toLowerCase().compareTo(rhs.getFullName().toLowerCase());
			}
		};
	}
}
