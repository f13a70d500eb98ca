package com.talnonor.conversation;

/**
 * The conversation has no working connection to the service manager.
 */
public class ConversationDisconnectedException extends ConversationException {

	public ConversationDisconnectedException(String message) {
		super(message);
	}

	/**
	 * The root exception is kept as the cause as well.
	 */
	public ConversationDisconnectedException(String message, Exception rootException) {
		super(message, rootException);
	}
}
