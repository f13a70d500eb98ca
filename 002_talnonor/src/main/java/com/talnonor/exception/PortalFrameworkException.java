package com.talnonor.exception;

/**
 * Common type of the framework's checked (PortalFrameworkNamedException) and unchecked
 * (PortalFrameworkRuntimeException) exceptions, both of which may carry a root exception.
 */
public interface PortalFrameworkException {

	/**
	 * @return the exception this one was built around, or null
	 */
	Exception getRootException();

	/**
	 * @return this exception's message followed by the root exception's message
	 */
	String getMessageWithRootMessage();
}
