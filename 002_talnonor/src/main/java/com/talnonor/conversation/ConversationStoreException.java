package com.talnonor.conversation;

/**
 * A business object could not be stored.
 */
public class ConversationStoreException extends ConversationException {

	public ConversationStoreException(String message) {
		super(message);
	}

	/**
	 * Takes only a root exception, whose message becomes this one's.
	 */
	public ConversationStoreException(Exception rootException) {
		super(rootException);
	}
}
