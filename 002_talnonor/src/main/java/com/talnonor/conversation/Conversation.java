package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.ReadOnlyBusinessObject;
import com.talnonor.framefactory.FrameFactory;

/**
 * A session with the service manager: makes business objects and locates, stores and removes
 * them, runs service manager activities and holds the session's user. Business object names are
 * class names.
 */
public interface Conversation {

	/**
	 * Failure to connect is reported as ConversationDisconnectedException, which every remote call
	 * below also declares.
	 */
	void connect() throws ConversationDisconnectedException;

	/**
	 * @param timeout milliseconds to wait for a connector; 0 or less waits without limit
	 */
	void connect(int timeout) throws ConversationDisconnectedException;

	void disconnect();

	/**
	 * Runs the activity (a class name) in the service manager with the given context.
	 */
	BusinessObject doServiceManagerActivity(String activityName, BusinessObject context)
			throws ConversationServiceManagerActivityException, ConversationDisconnectedException;

	String getAppHomeURLString();

	Assembler getAssembler();

	FrameFactory getFrameFactory();

	String getServerBuildNumber();

	ServersideResource getServersideResource(String resourcePath)
			throws ConversationDisconnectedException, ServersideResourceException;

	/**
	 * The resource named after the class: com.a.B is com/a/B.csv.
	 */
	ServersideResource getServersideResource(Class businessObjectClass)
			throws ConversationDisconnectedException, ServersideResourceException;

	Object getSite();

	BusinessObject getUser();

	/**
	 * ConversationStarter treats an IllegalArgumentException from this method as rejected
	 * credentials. It treats ConversationDisconnectedException as a dropped connection.
	 */
	void setUser(BusinessObject user) throws ConversationDisconnectedException;

	boolean isConnected();

	boolean isConnected(int timeoutMS);

	/**
	 * ConversationStarter checks this after setUser. When it is false, the starter disconnects and
	 * rejects the login.
	 */
	boolean isUserAuthenticated();

	void setConnectionCheckTimeout(int timeoutMS);

	BusinessObject[] locate(Locator locator) throws ConversationLocateException, ConversationDisconnectedException;

	int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException;

	/**
	 * The field names are sent as an array here, while the connector takes a Set.
	 */
	ReadOnlyBusinessObject[] locateReadOnly(Locator locator, String[] fieldNames)
			throws ConversationLocateException, ConversationDisconnectedException;

	BusinessObject locateUniqueObject(Locator locator)
			throws ConversationLocateException, ConversationDisconnectedException;

	/**
	 * The name is a class name, just as the Class overload below takes the class itself.
	 */
	BusinessObject locateUniqueObject(String businessObjectName, String fieldName, Object value)
			throws ConversationLocateException, ConversationDisconnectedException;

	BusinessObject locateUniqueObject(Class businessObjectClass, String fieldName, Object value)
			throws ConversationLocateException, ConversationDisconnectedException;

	/**
	 * Reloads the object's values from its warehouse into the same instance.
	 */
	BusinessObject relocate(BusinessObject businessObject)
			throws ConversationLocateException, ConversationDisconnectedException;

	BusinessObject make(String businessObjectName) throws ConversationMakeException;

	BusinessObject make(Class businessObjectClass) throws ConversationMakeException;

	/**
	 * Makes an object without a behavior; its fields are added as private fields.
	 */
	BusinessObject makeAdHocBusinessObject(String businessObjectName);

	void remove(BusinessObject objectToRemove) throws ConversationRemoveException, ConversationDisconnectedException;

	void remove(Locator locator) throws ConversationRemoveException, ConversationDisconnectedException;

	BusinessObject store(BusinessObject objectToStore) throws ConversationStoreException, ConversationDisconnectedException;

	/**
	 * Stores all objects or, when one fails, none.
	 */
	void storeAsTransaction(BusinessObject[] objectsToStore)
			throws ConversationStoreException, ConversationDisconnectedException;
}
