/*
 * Signals that reconnecting gave up. It keeps the retry count and the timeout, in milliseconds, as
 * public fields and writes both into the message.
 */
package com.talnonor.conversation.resilient;

import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.exception.PortalFrameworkException;

public class ConversationDisconnectedWithRetriesException
	extends ConversationDisconnectedException {
	
	public final int retries;
	public final int timeout;

	/**
	 * The cause's message is appended on a new line; for a PortalFrameworkException
	 * getMessageWithRootMessage is used so the root cause's text shows too. For example, retries 3
	 * and timeout 500 give "Conversation failed to reconnect after 3 retries, 500 ms timeout."
	 * followed by that text.
	 */
	public ConversationDisconnectedWithRetriesException(int retries, int timeout, Exception caughtException) {
		super(new StringBuffer("Conversation failed to reconnect after ")
			.append(retries)
			.append(" retries, ")
			.append(timeout)
			.append(" ms timeout.")
			.append("\nExceptionMessage: ")
			.append(caughtException instanceof PortalFrameworkException 
				? ((PortalFrameworkException) caughtException).getMessageWithRootMessage()
				: caughtException.getMessage())
			.toString(), caughtException);
		this.retries = retries;
		this.timeout = timeout;
	}

	/**
	 * Used where no single cause is kept, as when RetryingConversation's reconnect loop runs out
	 * of connect attempts.
	 */
	public ConversationDisconnectedWithRetriesException(int retries, int timeout) {
		super(new StringBuffer("Conversation failed to reconnect after ")
			.append(retries)
			.append(" retries, ")
			.append(timeout)
			.append(" ms timeout.")
			.toString());
		this.retries = retries;
		this.timeout = timeout;
	}

}
