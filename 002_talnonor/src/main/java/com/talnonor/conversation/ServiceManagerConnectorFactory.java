package com.talnonor.conversation;

/**
 * A source of ServiceManagerConnectors for the ConversationStarter.
 */
public interface ServiceManagerConnectorFactory {

	/**
	 * @return a new connector, or null when this factory cannot or may not make one
	 */
	ServiceManagerConnector getServiceManagerConnector();
}
