package com.talnonor.conversation;

/**
 * The user name and password given to ConversationStarter.start(user, password) were not accepted.
 */
public class InvalidUserOrPasswordException extends ConversationException {

	public InvalidUserOrPasswordException(String message) {
		super(message);
	}

	/**
	 * The root is the IllegalArgumentException that setUser threw.
	 */
	public InvalidUserOrPasswordException(String message, Exception rootException) {
		super(message, rootException);
	}
}
