/*
 * Adapts a business object class, named by its fully qualified class name, into a
 * BusinessObjectDefinition. When first needed it builds one reference instance by reflection,
 * passing the stored Conversation to a one-argument constructor and running initializeForUse, and
 * then keeps that instance. The behavior, the assembly and the warehouse assembly instructions all
 * come from that single instance. Reflection failures surface as PortalFrameworkRuntimeException
 * carrying the class name.
 */
package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;

import java.lang.reflect.InvocationTargetException;

public class AbstractBODefintionWrapper extends BusinessObjectDefinition {
	private final Conversation conversation;
	private final String className;
	private AbstractBusinessObject referenceObject;
	/**
	 * Shared by every wrapper: it holds the Conversation Class after the first lookup, so later
	 * instantiations skip Class.forName for it.
	 */
	static Class conversationClass;

	public AbstractBODefintionWrapper(Conversation conv, String className) {
		this.conversation = conv;
		this.className = className;
	}

	public BusinessObjectBehavior defineObjectBehavior() {
		AbstractBusinessObject referenceObject = getReferenceObject();
		if (referenceObject == null) {
			return null;
		}
		return referenceObject.getBehavior();
	}

	/**
	 * Synchronized so that concurrent first callers on one wrapper get a single reference
	 * instance. Later calls return the cached object.
	 */
	private synchronized AbstractBusinessObject getReferenceObject() {
		if (referenceObject == null) {
			referenceObject = instantiateBusinessObject(conversation);
		}
		return referenceObject;
	}

	/**
	 * Each call builds a fresh, initialized instance, unlike getReferenceObject. The class needs a
	 * public constructor taking exactly one Conversation, or NoSuchMethodException is rethrown
	 * unchecked. An exception thrown inside that constructor arrives as InvocationTargetException.
	 */
	public AbstractBusinessObject instantiateBusinessObject(Conversation conv) {
		try {
			Class boClass = Class.forName(className);
			Class[] parameterTypes = new Class[1];
			Class cachedClass = conversationClass;
			if (cachedClass == null) {
				try {
					cachedClass = Class.forName("com.talnonor.conversation.Conversation");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				conversationClass = cachedClass;
			}
			parameterTypes[0] = cachedClass;
			AbstractBusinessObject bo = (AbstractBusinessObject) boClass.getConstructor(parameterTypes).newInstance(conv);
			bo.initializeForUse();
			return bo;
		} catch (ClassNotFoundException e) {
			throw new PortalFrameworkRuntimeException(new StringBuffer("Unable to find class for AbstractBusinessObject ").append(className).toString(), e);
		} catch (InvocationTargetException e) {
			throw new PortalFrameworkRuntimeException(new StringBuffer("Unable to instantiate AbstractBusinessObject ").append(className).toString(), e);
		} catch (NoSuchMethodException e) {
			throw new PortalFrameworkRuntimeException(new StringBuffer("Unable to instantiate AbstractBusinessObject ").append(className).toString(), e);
		} catch (InstantiationException e) {
			throw new PortalFrameworkRuntimeException(new StringBuffer("Unable to instantiate AbstractBusinessObject ").append(className).toString(), e);
		} catch (IllegalAccessException e) {
			throw new PortalFrameworkRuntimeException(new StringBuffer("Unable to instantiate AbstractBusinessObject ").append(className).toString(), e);
		}
	}

	public String getName() {
		return className;
	}

	/**
	 * Lets the reference instance fill the given assembly. A checked WarehouseException is
	 * rethrown wrapped as unchecked.
	 */
	protected void defineWarehouseAssemblyInstructions(BusinessObjectAssembly businessObjectAssembly) {
		if (getReferenceObject() == null) {
			return;
		}
		try {
			getReferenceObject().buildAssembly(businessObjectAssembly);
		} catch (WarehouseException e) {
			throw new PortalFrameworkRuntimeException(e);
		}
	}

	protected BusinessObjectAssembly getAssembly() {
		AbstractBusinessObject referenceObject = getReferenceObject();
		if (referenceObject == null) {
			return null;
		}
		return referenceObject.getAssembly();
	}
}
