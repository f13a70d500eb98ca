/*
 * Serves the ServersideServiceManagerConnector calls with each argument and result copied through
 * Java serialization. As a result, the caller and the ServiceManager do not share object
 * instances, and any value that cannot be serialized fails at once. Each override copies its
 * inputs, delegates to the superclass, then copies the result, and serializeThis makes every copy.
 * Methods not overridden here, such as locateReadOnlyValues and storeValuesAsTransaction, pass
 * objects through unchanged.
 */
package com.talnonor.conversation.serverside;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationRemoveException;
import com.talnonor.conversation.ConversationServiceManagerActivityException;
import com.talnonor.conversation.ConversationStoreException;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class MockEJBSerializingConnector extends ServersideServiceManagerConnector {

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#doServiceManagerActivityWithValues(java.lang.String, com.talnonor.businessobject.BusinessObjectValues)
	 */
	public BusinessObjectValues doServiceManagerActivityWithValues(String activityName, BusinessObjectValues values) throws ConversationServiceManagerActivityException, ConversationDisconnectedException {
		// The superclass's addBehaviorToValues then acts on this copy, so the caller's values are
		// left untouched.
		values = (BusinessObjectValues) serializeThis(values);
		BusinessObjectValues returnThing = super.doServiceManagerActivityWithValues(activityName, values);
		// The caller gets a fresh copy, so later changes to it cannot reach the instance the
		// ServiceManager returned.
		return (BusinessObjectValues) serializeThis(returnThing);
	}

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#getSite()
	 */
	public Object getSite() {
		Object returnThing = super.getSite();
		// Copies the siteNo field value that the superclass reads from userValues.
		return serializeThis(returnThing);
	}

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#locateCount(com.talnonor.businessobject.Locator)
	 */
	public int locateCount(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
		locator = (Locator)serializeThis(locator);
		// The int result is a primitive, so only the locator needs copying.
		return super.locateCount(locator);
	}

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#locateUniqueObjectValues(com.talnonor.businessobject.Locator)
	 */
	public BusinessObjectValues locateUniqueObjectValues(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
		locator = (Locator)serializeThis(locator);
		BusinessObjectValues returnThing = super.locateUniqueObjectValues(locator);
		return (BusinessObjectValues) serializeThis(returnThing);
	}



	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#locateValues(com.talnonor.businessobject.Locator)
	 */
	public List locateValues(Locator locator) throws ConversationLocateException, ConversationDisconnectedException {
		locator = (Locator)serializeThis(locator);
		List returnThing = super.locateValues(locator);
		return (List) serializeThis(returnThing);
	}

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#removeValues(com.talnonor.businessobject.BusinessObjectValues)
	 */
	public void removeValues(BusinessObjectValues values) throws ConversationRemoveException, ConversationDisconnectedException {
		// The superclass adds behaviour to this copy before removing, not to the caller's object.
		values = (BusinessObjectValues)serializeThis(values);
		super.removeValues(values);
	}

	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#removeValues(com.talnonor.businessobject.Locator)
	 */
	public void removeValues(Locator locator) throws ConversationRemoveException, ConversationDisconnectedException {
		locator = (Locator)serializeThis(locator);
		super.removeValues(locator);
	}

	/**
	 * Deep-copies the object by writing it to an in-memory byte array and reading it back; a null
	 * argument comes back as null. Any failure, including a class that is not Serializable,
	 * becomes a PortalFrameworkRuntimeException naming the object's class.
	 */
	private Object serializeThis(Object object) {
		// serialize & deserialize the initial data
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(object);
			// Closing flushes the stream's buffered data, so toByteArray then holds the whole
			// object.
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			object = ois.readObject();
			ois.close();
		} catch (Exception e) {
			throw new PortalFrameworkRuntimeException("MockConversation unable to serialize object of type " + object.getClass().getName(),e);
		}
		return object;
	}




	/* (non-Javadoc)
	 * @see com.talnonor.conversation.serverside.ServersideServiceManagerConnector#storeValues(com.talnonor.businessobject.BusinessObjectValues)
	 */
	public BusinessObjectValues storeValues(BusinessObjectValues values) throws ConversationStoreException, ConversationDisconnectedException {
		values = (BusinessObjectValues)serializeThis(values);
		// The superclass adds behaviour to the copy, and the stored values it returns are copied
		// again on the way out.
		BusinessObjectValues returnThing = super.storeValues(values);
		return (BusinessObjectValues) serializeThis(returnThing);
	}

	public BusinessObjectValues getUserValues() {
		Object returnThing = super.getUserValues();
		// Each call returns a new copy, so changing it does not alter the stored user values.
		return (BusinessObjectValues)serializeThis(returnThing);
	}

	public void setUserValues(BusinessObjectValues userValues) {
		// Stores a copy, so later changes the caller makes to its own object are not seen here.
		userValues = (BusinessObjectValues)serializeThis(userValues);
		super.setUserValues(userValues);
	}
}
