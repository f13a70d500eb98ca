/*
 * Thrown by FrameFactory.make for a name without a definition, and wrapping any framework runtime
 * failure while building the object.
 */
package com.talnonor.conversation;

/**
 * A business object could not be made.
 */
public class ConversationMakeException extends ConversationException {

	public ConversationMakeException(String message) {
		super(message);
	}

	public ConversationMakeException(Exception rootException) {
		super(rootException);
	}

	public ConversationMakeException(String message, Exception rootException) {
		super(message, rootException);
	}
}
