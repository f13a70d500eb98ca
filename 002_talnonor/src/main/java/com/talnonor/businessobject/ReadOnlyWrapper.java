/*
 * Exposes a ReadOnlyBusinessObject through the full BusinessObject interface, so code that expects
 * a BusinessObject can read it but cannot edit it. Value reads (display, double, boolean, int and
 * Object values, identity, names, hasField) pass straight to the wrapped object. Calls that would
 * change data, run services, join objects or hand out Field objects throw
 * PortalFrameworkRuntimeException. Observer, undo and validation calls do nothing, and status
 * queries give fixed answers: stored, unchanged, valid, with no parent, conversation or services.
 */
package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to enforce read-only access to business objects.
 * Use this class when your code must not edit the object it defends, but
 * does not need to prevent modifications to the object from elsewhere.
 */
public class ReadOnlyWrapper implements BusinessObject {

	/**
	 * The wrapped object is kept as given; a null argument is accepted here but makes every
	 * delegating getter fail with NullPointerException.
	 */
	public ReadOnlyWrapper(ReadOnlyBusinessObject object) {
		readOnlyObject = object;
	}

	public void addItemToCollection(String collectionFieldName, Object item) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * Observers are discarded rather than registered, so hasObserver stays false and no change
	 * notifications ever reach them through this wrapper.
	 */
	public void addObserver(BusinessObjectObserver observer) {
		return;
	}

	public Field addPrivateField(FieldDefinition newField) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	public void clearUndoPoint() {
		return;
	}

	public void clearValidation() {
		return;
	}

	/**
	 * Fixed answer: the wrapper always reports itself as already stored, and hasChanged always
	 * reports no changes.
	 */
	public boolean hasBeenStored() {
		return true;
	}

	public boolean hasChanged() {
		return false;
	}

	public Object executeService(String serviceName) throws BusinessObjectServiceException {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * No parent is ever found, whether the lookup is by type name or by class.
	 */
	public BusinessObject getParentOfType(String parentType) {
		return null;
	}

	public BusinessObject getParentOfType(Class parentClass) {
		return null;
	}

	public boolean hasObserver(BusinessObjectObserver thisObserver) {
		return false;
	}

	public boolean hasService(String serviceName) {
		return false;
	}


	public boolean hasUndoPointChanged() {
		return false;
	}

	/**
	 * Always valid, which fits the empty list from getValidationErrors and the null from
	 * getValidationErrorsForDisplay.
	 */
	public boolean isValid() {
		return true;
	}

	public void joinBusinessObject(BusinessObject businessObjectToJoin) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	public void joinField(Field fieldToJoin) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	public void removeAllObservers() {
		return;
	}

	public void removeObserver(BusinessObjectObserver observer) {
		return;
	}

	/**
	 * Removing a private field quietly does nothing, while adding one throws.
	 */
	public void removePrivateField(String fieldName) {
		return;
	}

	public void revertToUndoPoint() {
		return;
	}

	/**
	 * Throws PortalFrameworkRuntimeException. Use ReadOnlyBusinessObject for
	 * read-only access to associated data.
	 *
	 * @param fieldName
	 * @param fieldValue
	 */
	public void setFieldValue(String fieldName, double fieldValue) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * Throws PortalFrameworkRuntimeException. Use ReadOnlyBusinessObject for
	 * read-only access to associated data.
	 *
	 * @param fieldName
	 * @param fieldValue
	 */
	public void setFieldValue(String fieldName, int fieldValue) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * Throws PortalFrameworkRuntimeException. Use ReadOnlyBusinessObject for
	 * read-only access to associated data.
	 *
	 * @param fieldValueName
	 * @param value
	 */
	public void setFieldValue(String fieldValueName, Object value) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * Throws PortalFrameworkRuntimeException. Use ReadOnlyBusinessObject for
	 * read-only access to associated data.
	 *
	 * @param fieldName
	 * @param value
	 * @param observerToIgnore
	 */
	public void setFieldValue(String fieldName, Object value, BusinessObjectObserver observerToIgnore) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	public void setUndoPoint() {
		return;
	}

	public void getCommonFieldsFromParents() {
		return;
	}

	/**
	 * Returns null rather than an empty list, so callers that iterate the result must check for
	 * null first.
	 */
	public List getAllFields() {
		return null;
	}

	public CollectionField getCollectionField(String fieldName) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	public Conversation getConversation() {
		return null;
	}

	/**
	 * Throws even when hasField returns true for the same name; read values through getFieldValue
	 * and the typed getters instead of Field objects.
	 */
	public Field getField(String name) {
		throw new PortalFrameworkRuntimeException("Method unavailable with ReadOnlyBusinessObject");
	}

	/**
	 * A new empty set on each call, so changes a caller makes to it are not seen anywhere else.
	 */
	public Set getParentFieldReferences() {
		return new HashSet();
	}

	public List getValidationErrors() {
		return new ArrayList(0);
	}

	public String getValidationErrorsForDisplay() {
		return null;
	}

	/**
	 * Each getter from here on returns the wrapped object's answer unchanged, so its exceptions
	 * and null results pass through as they are.
	 */
	public String getFieldDisplayValue(String fieldName) {
		return readOnlyObject.getFieldDisplayValue(fieldName);
	}

	public double getFieldDoubleValue(String fieldName) {
		return readOnlyObject.getFieldDoubleValue(fieldName);
	}

	public boolean getFieldBooleanValue(String fieldName) {
		return readOnlyObject.getFieldBooleanValue(fieldName);
	}

	public int getFieldIntValue(String fieldName) {
		return readOnlyObject.getFieldIntValue(fieldName);
	}

	public Object getFieldValue(String fieldName) {
		return readOnlyObject.getFieldValue(fieldName);
	}

	public String getIdentity() {
		return readOnlyObject.getIdentity();
	}

	public String getName() {
		return readOnlyObject.getName();
	}

	public String getShortName() {
		return readOnlyObject.getShortName();
	}

	public boolean hasField(String fieldName) {
		return readOnlyObject.hasField(fieldName);
	}

	private final ReadOnlyBusinessObject readOnlyObject;

	/**
	 * Returns the wrapped object itself, not a copy.
	 */
	public ReadOnlyBusinessObject getReadOnlyObject() {
		return readOnlyObject;
	}
}
