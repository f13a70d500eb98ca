package com.talnonor.conversation;

/**
 * A locate could not be carried out.
 */
public class ConversationLocateException extends ConversationException {

	public ConversationLocateException(String message) {
		super(message);
	}

	/**
	 * The root's message serves as this exception's message.
	 */
	public ConversationLocateException(Exception rootException) {
		super(rootException);
	}
}
