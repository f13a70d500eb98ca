/*
 * Base checked exception for conversation failures; each constructor passes its message, root
 * exception or both unchanged to PortalFrameworkNamedException, which also makes the root the
 * cause.
 */
package com.talnonor.conversation;

import com.talnonor.exception.PortalFrameworkNamedException;

/**
 * Base of the checked exceptions a Conversation throws.
 */
public class ConversationException extends PortalFrameworkNamedException {

	public ConversationException(String message) {
		super(message);
	}

	public ConversationException(Exception rootException) {
		super(rootException);
	}

	public ConversationException(String message, Exception rootException) {
		super(message, rootException);
	}
}
