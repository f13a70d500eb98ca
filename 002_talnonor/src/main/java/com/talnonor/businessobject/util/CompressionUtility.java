/*
 * Deflates a whole byte array in one call at the default level, giving zlib-format bytes.
 */
package com.talnonor.businessobject.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compresses bytes with java.util.zip (deflate).
 */
public final class CompressionUtility {

	private CompressionUtility() {
	}

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buffer = new byte[4096];
		// Calling finish first lets this loop drain all output, at most 4096 bytes per deflate
		// call.
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return compressed.toByteArray();
	}
}
