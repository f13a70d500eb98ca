package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.conversation.Conversation;

import java.util.List;
import java.util.Set;

/**
 * Business object - a representation of data that can be accessed,
 * manipulated as a single entity or broken down to handle more
 * granular, primitive pieces.  The primary responsibilities of this
 * object type are:
 * <ul>
 * <li> To provide a flexible means of accessing/manipulating data
 * <li> To observe data changes
 * <li> To hold and validate its own data
 * <li> To interact with its data source
 * <li> To provide service methods that act on the object as a whole
 * rather than a component
 * <li> To keep track of "undo" points
 * </ul>
 * The operations available on any object are defined by the class of
 * the object implementing this interface.
 */
public interface BusinessObject extends ReadOnlyBusinessObject {

	/**
	 * Add an item to a collection.
	 */
	public void addItemToCollection (String name, Object value);

	/**
	 * Add an observer to this BusinessObject, so that it gets
	 * called when fields on this object change. 
	 */
	public void addObserver(BusinessObjectObserver o);
		
	/**
	 * Add a private field to this businessobject.
     * @param myFieldDef - definition of the private field to add
     * @return the field
	 */
	public Field addPrivateField(FieldDefinition myFieldDef);

	/**
	 * Clears the current undo point.
	 */
	public void clearUndoPoint();
	
	/**
	 * Removes any validation information from this object.
	 */
	public void clearValidation();

	/**
	 * Execute a service.
	 */
	public Object executeService (String name) throws BusinessObjectServiceException;

	/**
	 * Retrieves a List of the Fields defined on the BusinessObject.
	 * 
     * @return List of Field
	 */
	public List getAllFields();
		
	/**
	 * Retrieves a Collection from the BusinessObject.
	 */
	public CollectionField getCollectionField (String name);
	
	/**
	 * Returns the Conversation associated with this BusinessObject
	 * instance.
	 */
	public Conversation getConversation();

	/**
	 * Retrieve a field value from this BusinessObject.
	 */
	public Field getField (String name);
	
	/**
	 * Get the field reference for a joined BusinessObject.
	 * 
     * @return a Set of BusinessObjectFieldReferenceField
	 */
	public Set getParentFieldReferences();
	
	/**
	 * Get a specific parent BusinessObject.  This method travels up
	 * the tree of joined objects until it finds one of the same class
	 * type as the class name parameter, and returns that parent. Walks
	 * up the tree by travelling through joins as well as containment.
	 * thisis really only useful if the child joined object is the only
	 * one of its class in the path to the root.  In other cases, the
	 * first matching parent is returned.
	 * 
	 * If no parent object of the given class type were be found, returns null.
	 * 
     * @param boName - fully qualified BusinessObject name
     * @return the parent object or null
	 */
	public BusinessObject getParentOfType(String boName);
	
	/**
	 * Get a specific parent BusinessObject.  This method travels up
	 * the tree of joined objects until it finds one of the same class
	 * type as the class name parameter, and returns that parent. Walks
	 * up the tree by travelling through joins as well as containment.
	 * thisis really only useful if the child joined object is the only
	 * one of its class in the path to the root.  In other cases, the
	 * first matching parent is returned.
	 * 
	 * If no parent object of the given class type were be found, returns null.
	 * 
     * @param type - Class of the businessobject to find
     * @return the parent object if found, or null
	 */
	public BusinessObject getParentOfType(Class type);
	
	/**
	 * Return the collection of validation errors associated
	 * with this object.  Returns null if isValid has not been called
	 * (error information only generated on isValid call).
	 */
	public List getValidationErrors();
	
	/**
	 * Return a HTML formated String containing all of the validation errors 
	 * associated with this object.  If there are no errors, then String is empty.  
     * (error information only generated on isValid call).
	 */
	public String getValidationErrorsForDisplay();
	
	/**
	 * Return TRUE if this object has been stored.
	 */
	public boolean hasBeenStored();

	/**
	 * Check to see if any fields on the business object have been changed and will
	 * need to be retransmitted to the database as part of next save operation.
	 */
	public boolean hasChanged();
	
	/**
	 * Returns true if the given BusinessObjectObserver exists within 
	 * this BusinessObject's observers.
	 */
	public boolean hasObserver(BusinessObjectObserver o);

	/**
	 * Figure out if this BusinessObject has a specific service available.
	 * 
     * @param name - name of the service
     * @return true if the object has the requested service
	 */
	public boolean hasService (String name);

	/**
	 * Tests to see whether or not this object has changed since the
	 * last call to setUndoPoint.
	 */
	public boolean hasUndoPointChanged();
	
	/**
	 * Check to see if this object is valid or not.
	 * 
     * @return true if the object has no validation errors
	 */
	public boolean isValid();	
	
	/**
	 * Join another BusinessObject. Join means there is a relationship
	 * between the this object and the joined object, and that they
	 * should be saved as a unit to the warehouse.
	 */
	public void joinBusinessObject (BusinessObject joinBO);
		
	/**
	 * Adds a relationship between this BusinessObject and another
	 * BusinessObject, marked by a field reference.  This
	 * relationship does not imply a need to retrieve/save the objects
	 * at the same time.
	 */
	public void joinField(Field field);

	/**
	 * Removes all observers from this object, including internal observers, 
	 * rules and validators.
	 */
	public void removeAllObservers();

	/**
	 * Removes one observer so it is no longer called when fields on this object change. Compare
	 * removeAllObservers, which also drops internal observers, rules and validators.
	 */
	public void removeObserver(BusinessObjectObserver o);
	
	/**
	 * Remove the specified private field from the BusinessObject
     * @param key - key of the field in the data map to remove
	 */
	public void removePrivateField (String key);

	/**
	 * Revert an object to the last undo point.  Causes a reload of
	 * the values in the object fields.
	 */
	public void revertToUndoPoint();

	/**
	 * Set a field value on the BusinessObject.
	 */
	public void setFieldValue(String key, double val);
	
	/**
	 * Set a field value on the BusinessObject.
	 */
	public void setFieldValue(String key, int val);

	/**
	 * Set a field value on the BusinessObject.
	 */
	public void setFieldValue(String key, Object value);
	
	/**
	 * Set a field value on the BusinessObject.
	 * 
     * @param key - name of the field
     * @param value - new value for the field
     * @param source - observer that originated the change
	 */
	public void setFieldValue(String key, Object value, BusinessObjectObserver source);
		
	/**
	 * Set an undo point.  Can be later used to "undo" edits made to
	 * the object and reset the undo point.
	 */
	public void setUndoPoint();
}
