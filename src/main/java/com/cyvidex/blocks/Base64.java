package com.cyvidex.blocks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Turns serializable objects into Base64 text for SharedPreferences and back.
 */
public class Base64 {

	/** Option flag: gzip the serialized bytes before they are encoded. */
	private static final int GZIP = 2;
	/** Option flag: break the encoded text into lines. */
	private static final int DO_BREAK_LINES = 8;

	/**
	 * @param options GZIP and DO_BREAK_LINES, or'ed together; callers pass 10 for both
	 */
	public static String encodeObject(Serializable object, int options) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(
				(options & GZIP) != 0 ? new GZIPOutputStream(bytes) : bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + object, e);
		}
		int flags = (options & DO_BREAK_LINES) != 0 ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP;
		return android.util.Base64.encodeToString(bytes.toByteArray(), flags);
	}

	/**
	 * Reads back an object written by {@link #encodeObject}, gzipped or not.
	 */
	public static Object decodeFromString(String encoded) {
		byte[] bytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
		boolean gzipped = bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
		InputStream source = new ByteArrayInputStream(bytes);
		try (ObjectInputStream in = new ObjectInputStream(gzipped ? new GZIPInputStream(source) : source)) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot decode a saved object", e);
		}
	}
}
