package com.talnonor.businessobject.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads text files and classpath resources (UTF-8). Resource names are absolute, e.g.
 * "/tomax/default.xml". A missing or unreadable file or resource gives an IOException, never null.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static BufferedReader getTextFileAsBufferedReader(String path) throws IOException {
		// The caller owns the reader and must close it.
		return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
	}

	public static StringBuffer getTextFileAsStringBuffer(String path) throws IOException {
		return readAll(getTextFileAsBufferedReader(path));
	}

	public static BufferedReader getTextResourceAsBufferedReader(String resource) throws IOException {
		return new BufferedReader(new InputStreamReader(getResourceURL(resource).openStream(), StandardCharsets.UTF_8));
	}

	public static StringBuffer getTextResourceAsStringBuffer(String resource) throws IOException {
		return readAll(getTextResourceAsBufferedReader(resource));
	}

	public static URL getResourceURL(String resource) throws IOException {
		// Names starting with '/' resolve from the classpath root. A name without it resolves
		// against this class's package.
		URL url = FileUtil.class.getResource(resource);
		if (url == null) {
			// A missing resource becomes an IOException here, so callers never receive a null URL.
			throw new FileNotFoundException("Resource not found: " + resource);
		}
		return url;
	}

	/**
	 * Reads to the end, keeping line breaks, and closes the reader.
	 */
	private static StringBuffer readAll(Reader reader) throws IOException {
		StringBuffer text = new StringBuffer();
		try {
			char[] chars = new char[4096];
			// read() may fill only part of the buffer and returns -1 only at the end. That is why
			// only n chars are appended.
			for (int n = reader.read(chars); n != -1; n = reader.read(chars)) {
				text.append(chars, 0, n);
			}
		}
		finally {
			// Runs even when a read fails, so the reader is always closed.
			reader.close();
		}
		return text;
	}
}
