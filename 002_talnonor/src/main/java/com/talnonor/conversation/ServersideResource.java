package com.talnonor.conversation;

import java.io.Serializable;
import java.util.List;

/**
 * The bytes of a resource read on the server side; it crosses the connector, so it is
 * serializable.
 */
public class ServersideResource implements Serializable {

	/**
	 * The array passed in is held without a copy, and getResource returns that same array.
	 */
	private final byte[] resource;

	/**
	 * @param resourcePath the path asked for
	 * @param locationsTried the locations searched, in order
	 * @param resource the resource's bytes
	 */
	public ServersideResource(String resourcePath, List locationsTried, byte[] resource) {
		this.resource = resource;
	}

	public byte[] getResource() {
		return resource;
	}
}
