/*
 * Wraps an ARGB colour int and converts it to and from #AARRGGBB text. The nested Gson TypeAdapter
 * uses these conversions to read and write colours as JSON strings. Parceler serializes the colour
 * through its getter and setter.
 */
package com.obmerix.extras;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.parceler.Parcel;

@Parcel (Parcel.Serialization.METHOD)
public class HexColor {
	private int color;

	public String toHexString() {
		// %08X pads to eight upper-case hex digits, so alpha is always included; 0x80FF0000
		// becomes #80FF0000.
		return String.format("#%08X", color);
	}

	public static HexColor fromHexString(String hexString) {
		try {
			// parsed as long so that #AARRGGBB with a high alpha does not overflow
			int n = (int) Long.parseLong(hexString.substring(1), 16);

			// In case #RRGGBB without alpha... set alpha to full
			if (hexString.length() == 7) {
				// For #RRGGBB the parsed value has zero alpha. OR-ing in 0xFF000000 makes it
				// opaque, so #336699 becomes 0xFF336699.
				n = n | (0xff << 24);
			}

			return new HexColor(n);
		} catch (Exception e) {
			// Null input or unparsable text falls back to alpha 0xFF with zero RGB instead of
			// throwing.
			return new HexColor((0xff << 24));
		}

	}

	public static class HexColorAdapter extends TypeAdapter<HexColor> {

		public void write(JsonWriter writer, HexColor value) throws IOException {
			// Null colours are written as JSON null, and read maps JSON null back to null, so null
			// survives a round trip.
			if (value == null) {
				writer.nullValue();
				return;
			}

			writer.value(value.toHexString());
		}

		public HexColor read(JsonReader reader) throws IOException {
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				return null;
			}

			String hexString = reader.nextString();
			return HexColor.fromHexString(hexString);
		}
	}

	public HexColor() {
		this.color = 0xff << 24;
	}

	public HexColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
