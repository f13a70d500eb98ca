package com.talnonor.framefactory;

import com.talnonor.businessobject.AbstractBODefintionWrapper;
import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.AdHocBusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes business objects by name. A name is a class name: a BusinessObjectDefinition subclass,
 * or an AbstractBusinessObject subclass (described through an AbstractBODefintionWrapper).
 * Definitions and behaviors are cached by name.
 */
public class FrameFactory {

	private final Map definitions = new HashMap();

	private final Map behaviors = new HashMap();

	/**
	 * @return the definition for the name, or null when the name is no such class
	 */
	public synchronized BusinessObjectDefinition getDefinition(Conversation conversation, String name) {
		// containsKey instead of a null check, so a name with no definition caches null and is not
		// looked up again. A cached wrapper keeps the conversation it was first built with.
		if (!definitions.containsKey(name)) {
			definitions.put(name, loadDefinition(conversation, name));
		}
		// If loadDefinition throws, nothing is cached, so the next call tries again.
		return (BusinessObjectDefinition) definitions.get(name);
	}

	/**
	 * @return the behavior for the name, or null when there is no definition for it
	 */
	public synchronized BusinessObjectBehavior getBehavior(Conversation conversation, String name) {
		// A null behavior is never cached. A name without a definition returns before the put.
		BusinessObjectBehavior behavior = (BusinessObjectBehavior) behaviors.get(name);
		if (behavior == null) {
			BusinessObjectDefinition definition = getDefinition(conversation, name);
			if (definition == null) {
				return null;
			}
			// defineObjectBehavior runs once per name for this factory. Every later make reuses
			// the result.
			behavior = definition.defineObjectBehavior();
			behaviors.put(name, behavior);
		}
		return behavior;
	}

	/**
	 * Makes a new object of the named type for the conversation.
	 *
	 * @throws ConversationMakeException when the name has no definition or the object cannot be built
	 */
	public ServiceableBusinessObject make(Conversation conversation, String name) throws ConversationMakeException {
		try {
			BusinessObjectDefinition definition = getDefinition(conversation, name);
			if (definition == null) {
				// This checked exception passes through the catch below unchanged.
				throw new ConversationMakeException("FrameFactory: no business object definition for " + name);
			}
			// A wrapper builds the object itself, with no behavior from this factory.
			if (definition instanceof AbstractBODefintionWrapper) {
				return ((AbstractBODefintionWrapper) definition).instantiateBusinessObject(conversation);
			}
			return definition.createObjectFrame(conversation, getBehavior(conversation, name));
		}
		catch (PortalFrameworkRuntimeException e) {
			// Runtime failures, such as a definition that cannot be constructed, become a checked
			// make failure.
			throw new ConversationMakeException("FrameFactory: unable to make " + name, e);
		}
	}

	/**
	 * Makes an object without a behavior; its fields are added as private fields.
	 */
	public ServiceableBusinessObject makeAdHocBusinessObject(Conversation conversation, String name) {
		return new AdHocBusinessObject(name, conversation);
	}

	private static BusinessObjectDefinition loadDefinition(Conversation conversation, String name) {
		Class type;
		try {
			// The name must be fully qualified. An unknown class counts as having no definition.
			type = Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			return null;
		}
		// Checked first, so business object classes are wrapped rather than constructed as
		// definitions.
		if (AbstractBusinessObject.class.isAssignableFrom(type)) {
			return new AbstractBODefintionWrapper(conversation, name);
		}
		if (!BusinessObjectDefinition.class.isAssignableFrom(type)) {
			// A class of neither kind is treated the same as an unknown name.
			return null;
		}
		try {
			// Needs a no-argument constructor.
			return (BusinessObjectDefinition) type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e) {
			throw new PortalFrameworkRuntimeException("FrameFactory: unable to instantiate definition " + name, e);
		}
	}
}
