package com.talnonor.exception;

/**
 * Unchecked framework exception. The root exception is also the cause, so stack traces show it.
 */
public class PortalFrameworkRuntimeException extends RuntimeException implements PortalFrameworkException {

	private final Exception rootException;

	public PortalFrameworkRuntimeException(String message) {
		this(message, null);
	}

	public PortalFrameworkRuntimeException(Exception rootException) {
		this(null, rootException);
	}

	/**
	 * Either argument may be null.
	 */
	public PortalFrameworkRuntimeException(String message, Exception rootException) {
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
		return joinMessages(super.getMessage(), rootException);
	}

	/**
	 * The own message, then on a new line the root's message (with its own root's, if it is a
	 * framework exception); either part is left out when missing.
	 */
	static String joinMessages(String message, Exception root) {
		// Without a root, the result is the own message, which may itself be null.
		if (root == null) {
			return message;
		}
		// Recurses through framework roots, so the whole chain appears, one message per line.
		String rootMessage = root instanceof PortalFrameworkException
				? ((PortalFrameworkException) root).getMessageWithRootMessage()
				: root.getMessage();
		if (message == null) {
			return rootMessage;
		}
		if (rootMessage == null) {
			return message;
		}
		// For example, "Unable to make X" with the root "Shelf missing" gives "Unable to make
		// X\nShelf missing".
		return message + "\n" + rootMessage;
	}
}
