package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectNames;
import com.talnonor.exception.PortalFrameworkRuntimeException;

/**
 * Starts conversations. Connectors come from the ServiceManagerConnectorFactory classes named in
 * FACTORIES, asked in that order; the local factory starts the ServiceManager in this JVM from
 * tomax/default.xml.
 */
public final class ConversationStarter {

	/**
	 * Class names of the ServiceManagerConnectorFactory implementations to ask, in order.
	 */
	private static final String[] FACTORIES = { "com.talnonor.conversation.serverside.ServiceManagerConnectorFactory" };

	private ConversationStarter() {
	}

	/**
	 * Starts a conversation as the anonymous user. Without a connector the conversation starts
	 * unconnected and tries to connect again when it is used.
	 */
	public static Conversation start() {
		try {
			// A connector from the first factory that gives one.
			return new ClientConversation(getConnector());
		}
		catch (ConversationDisconnectedException e) {
			System.out.println("ConversationStarter: " + e.getMessage() + " - conversation starts unconnected");
			// The conversation still works offline and tries to connect when it is used.
			return new ClientConversation();
		}
	}

	/**
	 * Starts a conversation for the user, who must pass the Authenticate activity. When the
	 * connection drops while the user is set, the unconnected conversation is returned.
	 */
	public static Conversation start(String user, String password) throws InvalidUserOrPasswordException {
		Conversation conversation = start();
		BusinessObject userObject;
		try {
			// The conversation may be unconnected here, because make declares no disconnect
			// failure.
			userObject = conversation.make(BusinessObjectNames.USER);
		}
		catch (ConversationMakeException e) {
			throw new PortalFrameworkRuntimeException("ConversationStarter: unable to make the user object", e);
		}
		userObject.setFieldValue("uid", user);
		userObject.setFieldValue("password", password);

		try {
			conversation.setUser(userObject);
		}
		catch (IllegalArgumentException e) {
			throw new InvalidUserOrPasswordException("Invalid user or password", e);
		}
		catch (ConversationDisconnectedException e) {
			// A dropped connection is not a rejection. The unconnected conversation is returned
			// without the authentication check.
			return conversation;
		}

		if (!conversation.isUserAuthenticated()) {
			// Disconnects before rejecting, so a failed login keeps no connection open.
			conversation.disconnect();
			throw new InvalidUserOrPasswordException("Invalid user or password");
		}
		return conversation;
	}

	/**
	 * @return the first connector a factory gives; factories that fail are skipped
	 * @throws ConversationDisconnectedException when no factory gives one
	 */
	public static ServiceManagerConnector getConnector() throws ConversationDisconnectedException {
		for (int i = 0; i < FACTORIES.length; i++) {
			try {
				// Each named class needs a no-argument constructor and must implement
				// ServiceManagerConnectorFactory.
				ServiceManagerConnectorFactory factory = (ServiceManagerConnectorFactory) Class.forName(FACTORIES[i])
						.getDeclaredConstructor().newInstance();
				ServiceManagerConnector connector = factory.getServiceManagerConnector();
				// null means this factory cannot make a connector, so the next factory is asked.
				if (connector != null) {
					return connector;
				}
			}
			catch (Exception e) {
				// Covers a missing class, a failed constructor and a class of the wrong type. All
				// of them move on to the next factory.
				System.out.println("ConversationStarter: factory " + FACTORIES[i] + " failed - " + e);
			}
		}
		throw new ConversationDisconnectedException("No ServiceManagerConnector available");
	}
}
