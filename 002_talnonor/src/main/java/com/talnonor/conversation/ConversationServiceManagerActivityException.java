package com.talnonor.conversation;

/**
 * A service manager activity failed or is not defined.
 */
public class ConversationServiceManagerActivityException extends ConversationException {

	/**
	 * Keeps both message and root. Either may be null.
	 */
	public ConversationServiceManagerActivityException(String message, Exception rootException) {
		super(message, rootException);
	}
}
