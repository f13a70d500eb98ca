/*
 * Puts path, reason and resource roots into one message, e.g. "Resource x: not found (resource
 * roots: [r])"; the cause may be null.
 */
package com.talnonor.conversation;

import java.util.List;

/**
 * A server-side resource could not be read.
 */
public class ServersideResourceException extends ConversationException {

	public ServersideResourceException(String resourcePath, List resourceRoots, String message, Exception cause) {
		super("Resource " + resourcePath + ": " + message + " (resource roots: " + resourceRoots + ")", cause);
	}
}
