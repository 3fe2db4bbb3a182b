/*
 * A fixed palette of library colors, each holding an ARGB int and a Gson name used when it is
 * serialised. GRAY is the only hidden entry, so it is left out of getVisibleColorValues, but
 * fromValue still matches it.
 */
package com.obmerix.extras;

import com.google.gson.annotations.SerializedName;

public enum LibraryColor {

	@SerializedName("blue")
	BLUE(0xff447ab7),
	
	@SerializedName("sky_blue")
	SKY_BLUE(0xff5ab7e7),

	@SerializedName("green")
	GREEN(0xff4fc49e),
	
	@SerializedName("orange")
	ORANGE(0xfff99457),
	
	@SerializedName("red")
	RED(0xffdd5c60),
	
	@SerializedName("magenta")
	MAGENTA(0xffc16c9e),
	
	@SerializedName("purple")
	PURPLE(0xff9166ac),

	@SerializedName("gray")
	GRAY(0xff808080, true);


	public static final LibraryColor DEFAULT = LibraryColor.BLUE;
	/**
	 * SECRET_LIBRARY and MAIN_LIBRARY both refer to GRAY.
	 */
	public static final LibraryColor SECRET_LIBRARY = LibraryColor.GRAY;
	public static final LibraryColor MAIN_LIBRARY = LibraryColor.GRAY;
	
	private LibraryColor(int value) {
		this.value = value;
	}
	
	private LibraryColor(int value, boolean hidden) {
		this.value = value;
		this.hidden = hidden;
	}

	private int value;
	private boolean hidden = false;
	
	public int getValue() {
		return value;
	}

	public boolean isHidden() {
		return hidden;
	}
	
	/**
	 * A first pass counts visible entries to size the array, and a second pass fills it in
	 * declaration order, giving the seven non-gray values.
	 */
	public static int[] getVisibleColorValues() {
		int n = 0;
		for(LibraryColor c : LibraryColor.values()) {
			if(!c.isHidden()) {
				n++;
			}
		}
		int[] result = new int[n];
		int i = 0;
		for(LibraryColor c : LibraryColor.values()) {
			if(!c.isHidden()) {
				result[i++] = c.getValue();
			}
		}
		return result;
	}
	
	/**
	 * A linear scan over all entries; an int that matches none, such as 0, returns DEFAULT (BLUE)
	 * rather than null.
	 */
	public static LibraryColor fromValue(int value) {
		for (LibraryColor c : LibraryColor.values()) {
			if (c.getValue() == value) {
				return c;
			}
		}
		return DEFAULT;
	}

}
