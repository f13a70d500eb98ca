package com.talnonor.conversation;

import java.util.List;

/**
 * No resource root nor the classpath holds the resource; the message lists every location tried.
 */
public class ResourceNotFoundException extends ServersideResourceException {

	public ResourceNotFoundException(String resourcePath, List resourceRoots, List locationsTried) {
		// No underlying exception: the search finished normally and simply found nothing.
		super(resourcePath, resourceRoots, "not found; locations tried: " + locationsTried, null);
	}
}
