package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.SetValueEventHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines the behavior of a BusinessObject.  Maintains all of the
 * information regarding a particular class of BusinessObject.
 * BusinessObjects use these at runtime to define how they behave.
 */
public class BusinessObjectBehavior implements Serializable {
		
	/** name of this business object */
	public final String name;
	
	/** behavior type of this BusinessObject (see the type constants below) */
	public final int type;
		
	/** names of the identity fields */
	public String[] identityFields;
	
	/** all of the field definitions, by name and in insertion order */
	final Map fieldMap = new HashMap();
	/**
	 * Keeps the insertion order that fieldMap cannot give. getFieldPosition reports indexes into
	 * this list, so the two collections must always be changed together.
	 */
	final ArrayList fieldList = new ArrayList();
	
	/** services keyed by name */
	final Map objectServices = new HashMap();
	
	/** list of validators */
	final List businessObjectValidators = new ArrayList();
	
	/**
	 * Behavior type codes. createBehavior gives ACCUMULATOR and AGGREGATOR their own subclasses,
	 * and every other value, including unknown ones, gets the base class.
	 */
	public static final int NON_PERSISTABLE = 1;
	public static final int CONVENTIONAL = 2;
	public static final int TRANSACTION = 3;
	public static final int ACCUMULATOR = 4;
	public static final int AGGREGATOR = 5;
	
	/**
	 * Constructor, sets name and behaviorType
	 * @param type - type of BusinessObject
	 * @param name - name of the BusinessObject
	 */
	BusinessObjectBehavior(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * Add a BusinessObjectValidator to the list of validators
	 * for this behavior.
	 */
	public final void addBusinessObjectValidator(BusinessObjectValidator validator) {
		// Validators are deduplicated by equals, so adding the same validator twice leaves a
		// single entry.
		if (!businessObjectValidators.contains(validator)) {
			businessObjectValidators.add(validator);
		}
	}
	
	/**
	 * Adds all of the BusinessObjectValidators in the given list.
	 */
	public final void addBusinessObjectValidators (List validators) {
		
		// A null list adds nothing, and entries that are not BusinessObjectValidator are skipped
		// without error.
		if (validators == null) return;
		
		for (int i = 0; i < validators.size(); i++) {
			
			if (validators.get(i) instanceof BusinessObjectValidator) {
				addBusinessObjectValidator((BusinessObjectValidator)validators.get(i));
			}
		}		
	}
	
	public void addField(FieldDefinition newField) {
		addField(newField, null);
	}

	/**
	 * Add a FieldDefinition to business object behavior.  Also adds
	 * the given SetValueEventHandler to the field.
	 */
	public void addField(FieldDefinition newField, SetValueEventHandler eventHandler) {
		// The nullable flag defaults to whatever the definition already holds, so this overload
		// leaves it unchanged.
		addField(newField, eventHandler, newField.isNullable());
	}
	
	/**
	 * Add a FieldDefinition to business object behavior.  Also adds
	 * the given SetValueEventHandler to the field.
	 */
	public void addField(FieldDefinition newField, SetValueEventHandler eventHandler, boolean nullable) {
		
		// remove old field if it is already installed
		if (hasField(newField.getName())) {
			// Redefining an existing name first removes the old definition from both collections.
			// The replacement is then appended at the end of fieldList, so its position changes.
			removeField(newField.getName());
		}
		
		// add field information to the maps
		fieldMap.put(newField.getName(), newField);
		fieldList.add(newField);
		
		// add event handlers to field
		if (eventHandler != null) {
			newField.addSetValueEventHandler(eventHandler);
		}
		
		// This runs last, so the nullable argument overrides any nullable setting the definition
		// carried in.
		newField.setNullable(nullable);
	}

	public void addField(FieldDefinition newField, boolean nullable) {
		addField(newField, null, nullable);		
	}

	
	/**
	 * Add a bunch of FieldDefinitions to the busines objects behavior.
	 */
	public void addFields(Collection fieldCollection) {
		Iterator fields = fieldCollection.iterator();
		while(fields.hasNext()) {
			addField((FieldDefinition)fields.next());
		}
	}
	
	/**
	 * Adds a BusinessObjectService to the behavior
	 */
	public final void addService(BusinessObjectService service) {
		// Services are keyed by name, so a later service with the same name replaces the earlier
		// one.
		objectServices.put(service.getName(), service);
	}
	
	/**
	 * Adds all of the BusinessObjectServices in the given collection.
	 */
	public final void addServices (List services) {
		
		// A null list adds nothing, and entries that are not BusinessObjectService are skipped.
		if (services == null) return;
		
		for (int i = 0; i < services.size(); i++) {
			
			if (services.get(i) instanceof BusinessObjectService) {
				addService((BusinessObjectService)services.get(i));
			}
		}

	}
	
	/**
	 * creates the concrete instance for the correct behavior type
	 * @param type
	 * @param name
	 */
	public static BusinessObjectBehavior createBehavior(int type, String name) {
		switch (type) {
			
			case ACCUMULATOR:
					return new AccumulatorBehavior(name);
					
			case AGGREGATOR:
					return new AggregatorBehavior(name);
					
			default:
					return new BusinessObjectBehavior(type, name);
			
		}		
	}
	
	/**
	 * Collects plain business-object fields plus collections whose element type is a
	 * business-object field. Other collections are left out.
	 */
	public List getBusinessObjectFieldDefinitions() {
		//List of all field definitions
		List allFields = getFields();
		Iterator iterator = allFields.iterator();
		
		FieldDefinition definition = null;
		CollectionFieldDefinition collectionDefinition;
		
		//List of BusinessObjectFieldDefinitions
		ArrayList boFieldDefInstances = new ArrayList(2);
		
		while (iterator.hasNext()) {
			definition = (FieldDefinition)iterator.next();
			
			if (definition instanceof BusinessObjectFieldDefinition) {
				boFieldDefInstances.add(definition);
				
			} else if (definition instanceof CollectionFieldDefinition) {
				collectionDefinition = (CollectionFieldDefinition)definition;
				if (collectionDefinition.getCollectionType() instanceof BusinessObjectFieldDefinition)
					boFieldDefInstances.add(definition);				
			}			
		}

		return boFieldDefInstances;
	}
	
	/**
	 * Returns the live internal list, so changes made by the caller affect this behavior.
	 */
	public List getBusinessObjectValidators() {
		return businessObjectValidators;
	}

	public FieldDefinition getField (String name) {
		return (FieldDefinition)fieldMap.get(name);		
	}
	
	public final Collection getFieldNames() {
		return fieldMap.keySet();
	}

	/**
	 * Returns -1 for an unknown name. Otherwise it returns the zero-based index in insertion
	 * order.
	 */
	public int getFieldPosition (String name) {
		FieldDefinition field = (FieldDefinition)fieldMap.get(name);
		if (field == null) return -1;
		return fieldList.indexOf(field);
	}

	/**
	 * Returns the live internal list. Use addField and removeField so that fieldMap stays in step.
	 */
	public List getFields() {
		return fieldList;
	}

	public Map getFieldsMap() {
		return fieldMap;
	}

	public String[] getIdentityFields() {
		return identityFields;
	}
	
	public final String getName() {
		return name;
	}
	
	public final Collection getServices() {
		
		if (objectServices == null) return new ArrayList(0);
		
		return objectServices.values();
	}
	
	public final int getType() {
		return type;
	}

	public boolean hasField(String name) {
		return fieldMap.containsKey(name);
	}
	
	public final boolean hasServices() {
		
		if (objectServices == null) return false;
		
		if (objectServices.size() > 0) return true;
		
		return false;
	}
	
	public final boolean hasValidators() {
		
		if (businessObjectValidators.size() > 0) return true;
		
		return false;
	}
	
	/**
	 * Unknown names are ignored. The definition is removed from both collections so they stay
	 * consistent.
	 */
	public void removeField (String name) {
		if (!hasField(name)) return;
		FieldDefinition field = (FieldDefinition)fieldMap.get(name);
		fieldList.remove(field);
		fieldMap.remove(name);
	}

	/**
	 * Set the identity fields for the BusinessObject
     * @param identityFields - list of identity fields (persistence id)
	 */
	public void setIdentityFields (String[] identityFields) {
		this.identityFields = identityFields;
	}
	
	public String toString() {
		return new StringBuffer("BusinessObjectBehavior: ").append(getName()).toString();
	}
	
}
