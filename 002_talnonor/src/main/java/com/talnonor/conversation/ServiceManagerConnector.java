package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;

import java.util.List;
import java.util.Set;

/**
 * A conversation's link to the service manager. Business objects cross it as
 * BusinessObjectValues.
 */
public interface ServiceManagerConnector {

	/**
	 * Business objects cross as BusinessObjectValues, and the conversation rebuilds the objects on
	 * its side.
	 */
	BusinessObjectValues doServiceManagerActivityWithValues(String activityName, BusinessObjectValues values)
			throws ConversationServiceManagerActivityException, ConversationDisconnectedException;

	String getAppHomeURLString();

	String getServerBuildNumber();

	/**
	 * Releases the connector's place in the service manager.
	 */
	void terminate();

	/**
	 * Throws when the service manager is gone or no longer holds this connector.
	 */
	void checkAlive() throws Exception;

	int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException;

	List locateValues(Locator locator) throws ConversationLocateException, ConversationDisconnectedException;

	/**
	 * @return a List of ReadOnlyBusinessObject values holding the given fields
	 */
	List locateReadOnlyValues(Locator locator, Set fieldNames)
			throws ConversationLocateException, ConversationDisconnectedException;

	BusinessObjectValues locateUniqueObjectValues(Locator locator)
			throws ConversationLocateException, ConversationDisconnectedException;

	void removeValues(BusinessObjectValues values) throws ConversationRemoveException, ConversationDisconnectedException;

	void removeValues(Locator locator) throws ConversationRemoveException, ConversationDisconnectedException;

	BusinessObjectValues storeValues(BusinessObjectValues values)
			throws ConversationStoreException, ConversationDisconnectedException;

	void storeValuesAsTransaction(BusinessObjectValues[] values)
			throws ConversationStoreException, ConversationDisconnectedException;

	BusinessObjectValues getUserValues();

	void setUserValues(BusinessObjectValues userValues);

	/**
	 * Unlike Conversation's version, this does not declare ConversationDisconnectedException.
	 */
	ServersideResource getServersideResource(String resourcePath) throws ServersideResourceException;
}
