package com.talnonor.exception;

/**
 * Checked framework exception. The root exception is also the cause, so stack traces show it.
 */
public class PortalFrameworkNamedException extends Exception implements PortalFrameworkException {

	private final Exception rootException;

	public PortalFrameworkNamedException(String message) {
		this(message, null);
	}

	public PortalFrameworkNamedException(Exception rootException) {
		// The message is null here, so getMessage falls back to the root's message.
		this(null, rootException);
	}

	/**
	 * Either argument may be null.
	 */
	public PortalFrameworkNamedException(String message, Exception rootException) {
		// Passing the root as cause puts it into printed stack traces.
		super(message, rootException);
		this.rootException = rootException;
	}

	public Exception getRootException() {
		return rootException;
	}

	/**
	 * Without a message of its own, the root exception's message is used.
	 */
	public String getMessage() {
		String message = super.getMessage();
		if (message == null && rootException != null) {
			return rootException.getMessage();
		}
		return message;
	}

	public String getMessageWithRootMessage() {
		// Uses super.getMessage(). With no own message, getMessage() would return the root's text
		// and it would appear twice.
		return PortalFrameworkRuntimeException.joinMessages(super.getMessage(), rootException);
	}
}
