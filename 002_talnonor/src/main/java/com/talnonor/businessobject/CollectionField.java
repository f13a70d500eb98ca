package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.NumberFieldDefinition;
import com.talnonor.businessobject.field.ValidationError;
import com.talnonor.conversation.ConversationException;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type of {@link Field} that holds a collection of similar Objects.
 * The collection holds an assortment of values or {@link BusinessObject} instances,
 * each wrapped in a Field. If the collection is keyed, items are stored under the value
 * of their key field; otherwise they are stored under their position.
 * @see com.talnonor.businessobject.field.FieldDefinition
 * @see com.talnonor.businessobject.field.CollectionFieldDefinition
 * @see com.talnonor.businessobject.field.BusinessObjectFieldDefinition
 * @see com.talnonor.businessobject.BusinessObject
 * @see com.talnonor.businessobject.ServiceableBusinessObject
 */
public class CollectionField extends Field {
	
	private Set observers = null;

	/**
	 * It starts true, so nothing is fetched until someone calls setChildrenInitialized(false).
	 */
	private boolean childrenInitialized = true;
	
    /**
     * Creates a new CollectionField with the provided fieldDefinition and FieldSubSystem.
     * @param fieldSubSystem The factory that spawned the field 
     * @param fieldDefinition The field specification
     */
    CollectionField(FieldSubSystem fieldSubSystem, CollectionFieldDefinition fieldDefinition) {
        super(fieldSubSystem, fieldDefinition);
    }
    
    /**
     * Adds all of the items in the array to the collection.
     * @param items The array with items to add
     */    
    public void addAllItems(Object[] items) {
    	ArrayList itemList = new ArrayList(items.length);
    	for (int i = 0; i < items.length; i++) {
    		itemList.add(i, items[i]);
    	}
    	addAllItems(itemList);
    }
    
    /**
     * Adds all of the items in the collection to the collection
     * @param items The collection with items to add
     */
    public void addAllItems(Collection items) {
    	for(Iterator allItems = items.iterator(); allItems.hasNext();)
    	addItem(allItems.next());
    }
    
    /**
     * Adds an observer that is notified when BusinessObjects are added to or removed
     * from the collection field.
     * @param newObserver The object to monitor changes
     */
    public void addCollectionObserver(CollectionFieldObserver newObserver) {
    	if (this.observers == null) {
    		this.observers = new HashSet(5);
    	}
    	this.observers.add(newObserver);
    }
    
    /**
     * Adds the item to the collection. If the collection is keyed, the item is stored under its key and
     * replaces an existing item with the same key; a BusinessObject without a key but with a numeric key
     * field is given the next possible key, and any other item without a key is rejected. If the collection
     * is not keyed, the item is appended to the collection.
     * <p>
     * Items that are not Fields are wrapped in a new Field of the collection type; Fields are stored as they are.
     * </p>
     * @param value The object, field or primitive to add
     */    
    public synchronized void addItem(Object value) {    	
    	Map map = getMapValue();
    	Field valueField = null;
    	if (value instanceof Field) {
    		valueField = (Field) value;
    	} else {
    		valueField = Field.createPortableField(getCollectionType(), value);
    	}
    	Object key = null;
    	if (isKeyed()) {
    		Object item = (value instanceof Field) ? ((Field) value).getValue() : value;
    		key = getKey(item);
    		// A BusinessObject with no valid key but with a numeric key field is given one more
    		// than the highest key present. Any other keyless item falls through to the exception
    		// below.
    		if (key == null && item instanceof BusinessObject) {
    			Field keyField = ((BusinessObject) item).getField(getKeyFieldName());
				if (keyField != null && keyField.getFieldDefinition() instanceof NumberFieldDefinition) {
					keyField.setValue(getNextPossibleKeyValue());
					key = keyField.getValue();										
				}
    		}
    		if (key == null)
    			throw new RuntimeException("Attempt was made to add an item to BusinessObject Collection: " +
    					getName() + " without a valid key.");
    	} else {
    		// Unkeyed items are keyed by position, so the new item gets the next index: with 3
    		// items stored under 0, 1 and 2 it goes under 3. This holds only while the keys stay
    		// contiguous, which removeItemUsingHashKey restores after every removal.
    		key = new Integer(map.size());
    	}    	
    	// A keyed item with an existing key replaces the old one. The old item goes through
    	// removeItemByKey first, so its parent reference is dropped and removal observers are told
    	// before the new item is put in.
    	if (map.containsKey(key)) {
    		removeItemByKey(key);
    	}
    	map.put(key, valueField);
    	// Only ServiceableBusinessObject children learn their parent field. That back-reference is
    	// what reportRemovedBusinessObject later removes.
    	if (valueField.getValue() instanceof ServiceableBusinessObject) {
    		ServiceableBusinessObject busObj = 
    			(ServiceableBusinessObject) valueField.getValue();
    	    busObj.addParentFieldReference(this);
    		busObj.clearValidation();
    	}
    	if (this.observers != null && valueField.getValue() instanceof BusinessObject) {
    		// The loop walks a copy of the observer set, so an observer may add or remove
    		// observers while being notified without disturbing the iteration.
    		List observerList = new ArrayList(this.observers);
    		for (int i = 0; i < observerList.size(); i++) {
    			CollectionFieldObserver observer = (CollectionFieldObserver) observerList.get(i);
    			observer.receiveChildAddedNotification(this, (BusinessObject) valueField.getValue());
    		}
    	}
    	notifyParentBOObservers();    	
    }

    /**
     * Gets the next possible key (number) given the current keys of the items in the collection.
     * If the collection is typed as a BusinessObjectFieldDefinition, the key field within the child BusinessObjects is
     * inspected, and the next key is one more than the highest numeric key found. See <code>getKeyFieldName</code> on
     * how to define the name of the field. If the collection isn't typed as a BusinessObjectFieldDefinition or has no
     * key field name, null is returned.
     * @return Number The next key
     */
    public Number getNextPossibleKeyValue() {
        if (!(getCollectionType() instanceof BusinessObjectFieldDefinition))
            return null;
            
        if (getKeyFieldName() == null)
        	return null;
            
        // The search starts at 0, so an empty collection, or one whose keys are all zero or
        // negative, yields 1. With keys 3, 7 and 5 the result is 8.0. The result is always a
        // Double, whatever the key field's own number type.
        double highNumber = 0;
        for (int i = 0; i < size(); i++) {
            if (getItemByIndex(i) instanceof BusinessObject) {
                BusinessObject bObject = (BusinessObject) getItemByIndex(i);
                if (bObject.hasField(getKeyFieldName())
                		&& bObject.getFieldValue(getKeyFieldName()) instanceof Number) {
                	Number number = (Number) bObject.getFieldValue(getKeyFieldName());
                	if (number.doubleValue() > highNumber) {
                		highNumber = number.doubleValue();
                	}
                }            
            }
        }
        return new Double(highNumber + 1);
    }    

    /**
     * Checks to see if the collection contains an item equal to the Object.
     * @param object The instance to search for
     * @return boolean True is the object is in the collection
     */
    public boolean contains(Object object) {
        if (getIndexOfItem(object) >= 0)
            return true;
        return false;
    }
    
    /**
     * Lookup keys must match the stored key's type. For example, an Integer 5 may need to become
     * the Double 5.0 to hit a map entry. The first item's key field does the conversion. A null
     * return tells the callers to treat the key as not found.
     */
    private Object convertKey(Object key) {
        if (!(getCollectionType() instanceof BusinessObjectFieldDefinition)) { 
        	return key;
        }
        // With no items there is no key field to convert with, so the key is passed on unchanged.
        if (getMapValue().size() == 0) {
        	return key;
        }
        Object firstValue = getItemByIndex(0);
        if (!(firstValue instanceof BusinessObject)) {
        	return null;
        } else {
        	Field keyField = ((BusinessObject) firstValue).getField(getKeyFieldName());
        	Object newKey = keyField.convertValueToFieldType(key);
        	return newKey;
        }
    }
    
    /**
     * Unsupported, do not use.
     * @param valueToConvert The object to convert
     * @return Object Always null
     */
    public Object convertValueToFieldType(Object valueToConvert) {
        return null;
    }
    
	/**
	 * Creates a version of the CollectionField that corresponds to the Collection Definition.
	 * @param fieldDefinition The CollectionFieldDefinition indicating the name and contained type
	 * @param subSystem The FieldSubSystem that produced the Field for future reference
	 * @return CollectionField The CollectionField instance
	 */    
    public final static CollectionField createField(FieldSubSystem subSystem,
    		CollectionFieldDefinition fieldDefinition) {
        return new CollectionField(subSystem, fieldDefinition);
    }
    
    /**
     * Gives you a list of all of the items in the collection (values, not Fields).
     * @return List The list of items held by the collection
     */
 	public List getAllItems() {
 	    // The order follows the map's own value order. Index-based methods rely on that order
 	    // staying the same between calls.
 	    List returnList = new ArrayList(getMapValue().values());
    	for (int i = 0; i < returnList.size(); i++) {
    		returnList.set(i, ((Field) returnList.get(i)).getValue());
    	}
    	return returnList;
 	}
    
 	/**
 	 * Warning: you are seeing this method because CollectionField extends Field, not because
 	 * it should be used to manipulate the contents of the collection. Use the getAllItems
 	 * method instead. In particular, do not use the setValue method to modify the 
 	 * CollectionField. 
 	 * @see #getAllItems()
 	 */
 	public Object getValue() {
 	    return getAllItems();
 	}

 	CollectionFieldDefinition getCollectionFieldDefinition() {
        return (CollectionFieldDefinition) super.getFieldDefinition();
    }
    
    /**
     * Gets the FieldDefinition representing the type of children
     * @return FieldDefinition The type of field or objects stored
     * @see com.talnonor.businessobject.field.CollectionFieldDefinition
     */
    public FieldDefinition getCollectionType() {
        return ((CollectionFieldDefinition) getFieldDefinition()).getCollectionType();
    }    
    
    /**
     * Gets the index of the first item equal to the supplied object, or a -1 indicating that
     * it was not found in the collection.
     * @param item The object to locate
     * @return int The index or -1
     */
    public int getIndexOfItem(Object item) {
    	List allItems = getAllItems();
    	if (!allItems.contains(item))
    		return -1;
    		
    	return allItems.indexOf(item);
    }
        
    /**
     * Gets the item by the index (0 indexed), null if the index is past the end of the collection.
     * @param index The index of the item
     * @return Object The object at the index or null
     */
    public Object getItemByIndex(int index) {
        // Only indexes past the end return null. A negative index is not caught here and reaches
        // values.get.
        if (index > getMapValue().values().size() - 1)
            return null;
        ArrayList values = new ArrayList(getMapValue().values());
        Object value = values.get(index);
        if (value instanceof Field)
        	return ((Field) value).getValue();
        else 
        	return value;
    }

    /**
     * Gets the item by the matching key, returning Null if there is no match.
     * @param key The key to search for
     * @return Object The item or null
     */
    public Object getItemByKey(Object key) {
    	Object convertedKey = convertKey(key);
        if (convertedKey == null) {
        	return null;
        }
        Object value = getMapValue().get(convertedKey);
        if (value instanceof Field)
        	return ((Field) value).getValue();
        else 
        	return value;
    }

    /**
     * Gets the key for the supplied value. If the collection is keyed and the value is a BusinessObject
     * with a valid key field, then the key is looked up in the value. If the 
     * value is a BusinessObjectValues, then the key is extracted from there. Other values are
     * returned as null.
     * @param value The item for which we want to find the key
     * @return Object The key or null
     */
    public Object getKey(Object value) {
    	if (!isKeyed())
    		return null;
    		
    	if (!(value instanceof BusinessObject) && 
    			!(value instanceof BusinessObjectValues))
    			return null;
    			
    	if (value instanceof BusinessObject) {
    			BusinessObject bo = (BusinessObject) value;
    			// An invalid key field is treated as no key at all, which lets addItem assign a
    			// generated key.
    			if (!bo.hasField(getKeyFieldName()) || !bo.getField(getKeyFieldName()).isValid()) {
    				return null;
    			}
    			return bo.getFieldValue(getKeyFieldName());
    		
    	} else if (value instanceof BusinessObjectValues) {
    			BusinessObjectValues bov = (BusinessObjectValues) value;
    			if (!bov.hasField(getKeyFieldName())) {
    				return null;
    			}
    			return bov.getFieldValue(getKeyFieldName());
    		}
    	return null;
    }
    
    /**
     * Gets the name of the field where the key for each of the entries is stored.
     * @return String The field used to key the collection
     */
    public String getKeyFieldName() {
        return getCollectionFieldDefinition().getKeyFieldName();
    }
        
    /*
     * Gets the Map representing the collection
     */
    private Map getMapValue() {
        // Every map access goes through here, so the first read of a lazily loaded collection
        // triggers the server fetch.
        if (!valueIsMap())
        	throw new PortalFrameworkRuntimeException("Collection field: " + getName() +
        			" in BusinessObject: " + getParentBusinessObject().getName() +
        			" is not a valid Map.");
        			
        if (!hasChildrenInitialized()) {
        	fetchChildrenFromServer();
        }
        	
        return (Map) super.getValue();
    }

	/*
	 * Loads the child BusinessObjects of a stored parent from the server, located by the
	 * fields the parent shares with the child type.
	 */
	private synchronized void fetchChildrenFromServer() {
		// This is checked again inside the synchronized method, so two threads racing past the
		// unsynchronized check in getMapValue fetch only once.
		if (hasChildrenInitialized()) {
			return;
		}
		BusinessObject parent = getParentBusinessObject();
		if (parent.hasBeenStored() && 
				getCollectionType() instanceof BusinessObjectFieldDefinition) {
			BusinessObjectFieldDefinition childBODef = (BusinessObjectFieldDefinition) getCollectionType();
			if (childBODef.getBusinessObjectType() == null) {
				throw new PortalFrameworkRuntimeException(
						"Unable to retrieve collection field children from the server: The " +
						"BusinessObjectFieldDefinition for collection field " + getName() + 
						" does not specify a type of BusinessObject to hold");
			}
			Locator childObjectLocator = new Locator(childBODef.getBusinessObjectType());
			childObjectLocator.setIgnoreUnmappedFields(true);
			Iterator commonFieldNames = childBODef.getCommonFields().iterator();
			while(commonFieldNames.hasNext()) {
				String commonField = (String) commonFieldNames.next();
				// The child locator is keyed only by the common fields the parent actually has.
				// Names the parent lacks are skipped.
				if (parent.hasField(commonField)) {
					childObjectLocator.addKey(parent.getField(commonField));
				}
			}
			BusinessObject [] childObjects;
			try {
				childObjects = parent.getConversation().locate(childObjectLocator);
			} catch (ConversationException e) {
				throw new PortalFrameworkRuntimeException(
						"Unable to retrieve collection field children from the server: " +
						"Locate failed", e);
			}
			// The flag is set before the merge. Merging calls back into getMapValue, and with the
			// flag still false that call would start another fetch.
			setChildrenInitialized(true);
			ArrayList list = new ArrayList(childObjects.length);
			for (int i = 0; i < childObjects.length; i++) {
				list.add(childObjects[i]);
			}
			parent.getConversation().getAssembler().mergeValuesIntoCollectionField(list, this);
		} else {
			// Unstored parents and non-BusinessObject collections have nothing on the server, so
			// they are simply marked as loaded.
			setChildrenInitialized(true);
		}
	}
    
    /**
     * Gets all of the validation errors listed for the child objects of the collection, as well
     * as errors for the field itself.
     * @return List A list of validation errors
     */
    public List getValidationErrors() {
        
        ArrayList validationErrors = new ArrayList(super.getValidationErrors());
        
        // If the value is not a Map, the child scan below is skipped and only the field's own
        // errors are returned. Calling getMapValue here would throw.
        if (!valueIsMap())
            return validationErrors;
        
        Iterator mapKeys = getMapValue().keySet().iterator();
        while (mapKeys.hasNext()) {
        	Object key = mapKeys.next();
        	Object field = getMapValue().get(key);
        	if (field instanceof Field) {
		        List fieldErrors = ((Field) field).getValidationErrors();
		        for (int i = 0; i < fieldErrors.size(); i++) {
					ValidationError error = (ValidationError) fieldErrors.get(i);
					validationErrors.add(new ValidationError(getFieldValue(),
							1, 
							"keyed item " + key + " error: " + error.getMessage()));
		        }
        	}
        }
        return validationErrors;
    }

    /**
     * Determines if an observer has previously been added to the collection.
     * @param newObserver The observer to find
     * @return boolean True if the requested observer is in the collection.
     */
    public boolean hasCollectionObserver(CollectionFieldObserver newObserver) {
    	if (this.observers == null) {
    		return false;
    	}
    	return this.observers.contains(newObserver);
    }
     
    /**
     * Determines if the items in the collection are stored in the collection
     * according to their keys
     * @return boolean True if the collection is keyed, false otherwise
     */
    public boolean isKeyed() {
    	return getCollectionFieldDefinition().isKeyed();
    }
    
    /**
     * Will determine if each of the items in the collection is valid, as well as checking
     * the collection itself.
     * @return boolean True if everything in the collections and the collection is valid
     */
    public boolean isValid() {
        
        if (!super.isValid())
            return false;
            
        if (!valueIsMap())
            return false;
            
        // Children that have not been fetched count as valid. Checking them would force a server
        // load.
        if (!hasChildrenInitialized()) {
        	return true;
        }
        	
        Iterator values = getMapValue().values().iterator();
        while (values.hasNext()) {
        	Object value = values.next();
        	// Any map entry that is not a Field makes the whole collection invalid.
        	if (!(value instanceof Field))
        		return false;
        	if (!((Field) value).isValid())
        		return false;
        }
        
        return true;
    }
    
    /**
     * Removes all of the items from the collection, and reports the event.
     */
    public synchronized void removeAllItems() {
    	Map map = getMapValue();
    	// Removal is reported for every child before the map is cleared. No reindexing is needed
    	// because everything goes.
    	ArrayList values = new ArrayList(map.values());
        for (int i = 0; i < values.size(); i++) {
            Field field = (Field) values.get(i);
            reportRemovedBusinessObject(field.getValue());
        }
        map.clear();
    }

    /**
     * Removes the observer of events on objects in the collection field.
     * @param newObserver The observer to remove
     */
    public void removeCollectionObserver(CollectionFieldObserver newObserver) {
    	if (this.observers == null) {
    		return;
    	}
    	this.observers.remove(newObserver);
    }
    
    /**
     * Removes the first item equal to the specified object from the collection, using its index.
     * 
     * @param itemToRemove The item to remove
     */
    public void removeItem(Object itemToRemove) {
        int index = getIndexOfItem(itemToRemove);
        if (index >= 0) {
            removeItemByIndex(index);
        }
    }
    
    /**
     * Removes the item using the index position. If the CollectionField is keyed, then the 
     * key will still be used to remove the item (e.g. the index won't be used by the CollectionField).
     * @param key The integer index of the item
     */
    public void removeItemByIndex(int key) {
    	if (isKeyed()) {
    		Object value = getItemByIndex(key);
    		// In a keyed collection the index only picks which item to remove. The map entry is
    		// then found by that item's own key.
    		removeItemUsingHashKey(getKey(value));
    	} else {
    		removeItemUsingHashKey(new Integer(key));
    	}
    }
    
    /**
     * Removes the item using the key value. Does nothing if the collection is not keyed.
     * @param key The key value
     */
    public void removeItemByKey(Object key) {
    	if (isKeyed()) {
    		Object convertedKey = convertKey(key);
    		if (convertedKey != null) {
    			removeItemUsingHashKey(convertedKey);
    		}
    	}
    }
        
    /*
     * Removes the item by the hashkey value
     */
    private synchronized void removeItemUsingHashKey(Object key) {
        Map map = getMapValue();
        if (!map.containsKey(key)) 
            return;
            
        Field field = (Field) map.get(key);
        map.remove(key);
        
        if (!isKeyed()) {
	        // After removing from an unkeyed collection, the items are re-added so positions stay
	        // 0..n-1. Removing index 1 of [a,b,c] gives a at 0 and c at 1. Each re-add also
	        // repeats the add notifications and clearValidation.
	        Collection values = new ArrayList(map.values());
	        map.clear();
	        for (Iterator allValues = values.iterator(); allValues.hasNext();) {
	        	addItem(allValues.next());
	        }
        }
                
        // The report comes last, so observers see the collection already without the item.
        reportRemovedBusinessObject(field.getValue());
    }
    
    private void reportRemovedBusinessObject(Object candidateObject) {
        if (candidateObject instanceof ServiceableBusinessObject) {
            ServiceableBusinessObject child = (ServiceableBusinessObject) candidateObject;
            child.removeParentFieldReference(this);
            // The child is queued in the parent subsystem as a removal, on top of being detached
            // from this field.
            getParentSubSystem().addChildToRemove(child);
            child.clearValidation();
            if (this.observers != null) {
            	// This loop iterates the live observer set, unlike addItem. An observer that
            	// changes the set during this callback will disturb the iteration.
            	Iterator observerIt = this.observers.iterator();
            	while(observerIt.hasNext()) {
                    CollectionFieldObserver observer = (CollectionFieldObserver) observerIt.next();
                    observer.receiveChildRemovedNotification(this, child);            		
            	}
            }
            notifyParentBOObservers();
        }
    }

	private void notifyParentBOObservers() {
		// The cast assumes the parent, when present, is a ServiceableBusinessObject.
		ServiceableBusinessObject parent = (ServiceableBusinessObject) getParentBusinessObject();
    	if (parent != null && parent.getObserverSubSystem() != null) {
    		parent.getObserverSubSystem().notifyObservers(this, null);
    	}
	}

	/**
     * Indicates the number of items in the field.
     * @return int The size of the collection
     */
    public int size() {
    	return getMapValue().size();
    }    

    /**
     * Returns a String representation of the CollectionField
     */
    public String toString() {
        return super.toString();
    }
    
    /**
	 * If the field's underlying collection is typed as a BusinessObject this creates a BusinessObject 
	 * for you and lets the collection field maker adjust it. To add it to the collection,
	 * call the <code>addItem</code> method with the result.
	 * @return BusinessObject The new BusinessObject
	 * @throws ConversationMakeException Thrown when the collection does not hold typed BusinessObjects
	 */
	public BusinessObject makeNewBusinessObject() throws ConversationMakeException {
	    //Look inside the collection at the getCollectionType to see if we have enough info
	    if (!(getCollectionType() instanceof BusinessObjectFieldDefinition))
	    	throw new ConversationMakeException("Cannot make BusinessObject child for collection field " + 
	    			getName() +
	    			": Collection field is not holding objects of type BusinessObject");
	    BusinessObjectFieldDefinition boDef = (BusinessObjectFieldDefinition) getCollectionType();
	
	    String businessObjectName = boDef.getBusinessObjectType();
	    
	    // An empty type name is rejected the same way as a missing one.
	    if (businessObjectName == null || businessObjectName.length() == 0)
	    	throw new ConversationMakeException("Cannot make BusinessObject child for collection field " +
	    			getName() +
	    			": The BusinessObject definition held by the CollectionField is not typed");
	    
		BusinessObject candidateObject = getParentBusinessObject().getConversation().make(businessObjectName);
		
		// The optional maker can prefill the new child. The child is not added here; the caller
		// decides whether to add it.
		if (((CollectionFieldDefinition) getFieldDefinition()).getCollectionFieldMaker() != null) {
			((CollectionFieldDefinition) getFieldDefinition())
			.getCollectionFieldMaker().adjustNewBusinessObject(this, candidateObject);
		}
		return candidateObject;
	}
    
    /**
    * Helper method to make and add in one step.
    */
    public BusinessObject makeAndAddNewBusinessObject() throws ConversationMakeException {
        BusinessObject object = this.makeNewBusinessObject();
        // makeNewBusinessObject either throws or returns what make produced, so adding is skipped
        // only when make returns null.
        if (object != null) {
            this.addItem(object);
        }
        return object;
    }
    
    private boolean valueIsMap() {
        return (super.getValue() instanceof Map);
    }

	public boolean hasChildrenInitialized() {
		return this.childrenInitialized;
	}

	public void setChildrenInitialized(boolean childrenInitialized) {
		this.childrenInitialized = childrenInitialized;
	}   
	
	void setChanged(boolean changed) {
		super.setChanged(changed);
	}

}
