package com.talnonor.conversation;

/**
 * A business object could not be removed.
 */
public class ConversationRemoveException extends ConversationException {

	/**
	 * Takes only a root exception, whose message becomes this one's.
	 */
	public ConversationRemoveException(Exception rootException) {
		super(rootException);
	}
}
