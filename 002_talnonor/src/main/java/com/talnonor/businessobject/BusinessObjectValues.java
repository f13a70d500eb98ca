package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An Array used by BusinessObjectBehavior to store individual fields.
 * Fields not defined by the behavior are stored separately and can be
 * set using setFieldValue(String, Object)
 */
public class BusinessObjectValues 
	extends ArrayList 
	implements ReadOnlyBusinessObject, Serializable {

    /**
     * This flag is only true if this BusinessObjectValues has been
     * stored in the datastore. This flag signals to
     * the BusinessObjectService operations if they should perform an Insert
     * or try to perform an Update on the business object.
     */
    private boolean hasBeenStored = false;

    /**
     * This is the name string of the BusinessObject definition where behavior
     * data can be found for this BusinessObjectValues instance. This name must
     * remain constant throughout the lifespan of any given BusinessObjectValues
     * instance.
     */
    private final String className;

    /**
     * This contains the names of the fields on this object that have
     * changed since the object was last stored.
     */
    private Set changedFields;
    
    /**
     * Set only through setChildFieldsInitialized; nothing in this class sets it by itself.
     */
    private boolean childFieldsInitialized = false;

    /**
     * Stores values attached to the current object that are NOT part of the
     * BusinessObjectBehavior object value array.
     */
    private Map otherFields;
    
    /**
     * Transient, so after deserialization it is null until setBehavior is called, and every field
     * is then read and written as an other field.
     */
    private transient BusinessObjectBehavior behavior;
    
    /**
     *  Cache of the field names shared with contained business objects.
     */
    private transient Set commonFieldnames;
    
    /**
     * Kept so that removed children still show up in getChildObjectValues and get the same
     * stored-flag changes as current children.
     */
    private List removedChildObjectValues;
    
    /**
     * Flag that controls whether or not setting a field value sets the
     * corresponding field in the changedFields set.  It is false by default;
     * some services might want to manage their own changedFields set.
     */
    private boolean setFieldShouldMarkChangedField = false;
    
    public BusinessObjectValues(BusinessObjectBehavior bb) {
        // Reserves room for one slot per behavior field; the list index matches the behavior's
        // field position.
        super(bb.getFields().size());

        // Fill the list with one null slot per field so that values can be
        // set by field position.
        for (int i = 0; i < bb.getFields().size(); i++) {
            add(null);
        }
        className = bb.getName();
        setBehavior(bb);
    }
    
    /**
     * Constructs a BusinessObjectValues instance directly from a BusinessObjectType name.
     * No BusinessObjectBehavior is set; all values are stored as other fields
     * until a behavior is supplied.
     */
    public BusinessObjectValues(String businessObjectType)
    {
        // With no behavior, the list stays empty and every value goes into otherFields.
        super(0);
        className = businessObjectType;
        setBehavior(null);
    }

    /**
     * Use this method to tell the BusinessObject that this BOV used to reference another BOV
     * that has since been removed.  By keeping track of all children that used to be part of the object
     * graph we can get rid of algorithms that walk the set of all keys and compare previous states to current
     * states.
     */
    public final void addRemovedChildObjectValues(BusinessObjectValues removedChildObjectValues) {
        if(this.removedChildObjectValues==null){
           this.removedChildObjectValues = new ArrayList();
        }
        // Duplicates are skipped, so a child removed twice is listed once.
        if (!this.removedChildObjectValues.contains(removedChildObjectValues))
        {       	
        	this.removedChildObjectValues.add(removedChildObjectValues);
        }

    }
 
    public BusinessObjectBehavior getBehavior(){
        return behavior;
    }
    
    
    /**
     *  Returns a Set containing the names of the fields
     *  that have been changed from the last store of the object.
     * @return Set All changed field names
     */
    public final Set getChangedFields() {
    	if(changedFields==null){
    		// A new empty set is returned while nothing has changed, so adding to it does not
    		// record anything; use setChangedField.
    		return new HashSet(0);
    	}else{
    		return changedFields;
    	}
    }

    /**
     * Returns all direct child BusinessObjectValues objects belonging to the parent
     * BusinessObjectValues, whether it is containment (owned) or associative
     * (non-owned), followed by the children that have been removed.
     * @return List of all child business object values
     */
    public final List getChildObjectValues() {
        List retval = new ArrayList();
        Iterator i = getFieldNames().iterator();
        while (i.hasNext()) {
            String elementName = (String) i.next();
            Object nextValue = getFieldValue(elementName);
            if (nextValue instanceof BusinessObjectValues) {
                retval.add(nextValue);
            }else if(nextValue instanceof List){
            	List valueList = (List)nextValue;
            	// Only BusinessObjectValues items in a list field count as children; other items
            	// are skipped.
            	for(int index=0; index<valueList.size(); index++){
            		if(valueList.get(index) instanceof BusinessObjectValues){
            			retval.add(valueList.get(index));
            		}
            	}
            }
        }
        if(removedChildObjectValues!=null){
             i = removedChildObjectValues.iterator();
             while (i.hasNext()) {
                 Object nextValue = i.next();
                 if (nextValue instanceof BusinessObjectValues) {
                     retval.add(nextValue);
                 }
             }
        }
        return retval;
    }
    
    /**
     * Gets the value of the field and formats it for display using the
     * field's definition.
     */
    public String getFieldDisplayValue(String fieldName) {
        Object value = getFieldValue(fieldName);
        // Fails with a NullPointerException when there is no behavior or the field is not defined
        // by it.
        return getBehavior().getField(fieldName).getDisplayStringValue(value);
    }

    /** 
     * Retrieves the value of a field that corresponds to a Number in the getFieldValue method,
     * then calls its doubleValue() method and returns that value. Throws an exception if the
     * value is not a Number.
     * @param fieldName the field to get the value of
     * @return The doubleValue of the corresponding field. 
     */
    public double getFieldDoubleValue(String fieldName)
    {
        Object value = getFieldValue(fieldName);
        if (value instanceof Number)
        {
            return ((Number)value).doubleValue();
        }
        else
        {
            throw new PortalFrameworkRuntimeException("field " + fieldName + " is not a number");
        }
    }

    /** 
     * Retrieves the value of a field that corresponds to a Number in the getFieldValue method,
     * then calls its intValue() method and returns that value. Throws an exception if the
     * value is not a Number.
     * @param fieldName the field to get the value of
     * @return The int Value of the corresponding field. 
     */
    public int getFieldIntValue(String fieldName)
    {
        Object value = getFieldValue(fieldName);
        if (value instanceof Number)
        {
            return ((Number)value).intValue();
        }
        else
        {
            throw new PortalFrameworkRuntimeException("field " + fieldName + " is not a number");
        }
    }

    /** 
     * Retrieves the value of a field that corresponds to a Boolean, a Number or a String in the getFieldValue method.
     * Throws an exception if the value is not a Boolean, Number or String.
     * @param fieldName the field to get the value of
     * @return the value of the Boolean, the result of doubleValue() > 0 on the Number,
     *  or whether the String is one of the accepted true strings
     */
    public boolean getFieldBooleanValue(String fieldName)
    {
        Object value = getFieldValue(fieldName);
        if (value instanceof Boolean)
        {
            return ((Boolean)value).booleanValue();
        }
        else if (value instanceof Number)
        {
            // Any positive number means true; zero and negative numbers mean false. For example,
            // 0.5 gives true and -1 gives false.
            return ((Number)value).doubleValue() > 0;
        }
        else if (value instanceof String) {
            // A String is true only if it is one of the accepted true strings; any other text
            // gives false.
            return StringUtil.arrayContainsValue(BooleanFieldDefinition.trueStrings, (String)value);
        }
        else
        {
            throw new PortalFrameworkRuntimeException("field " + fieldName + " cannot be converted to boolean");
        }
    }

    /**
     * This method performs a name lookup to find the correct field index to store the given field.
     * @return field position of named field (-1 if no such field)
     */
    private int getFieldIndex(String fieldName) {
        if(getBehavior()==null){
        	return -1;
        }
        return getBehavior().getFieldPosition(fieldName);
    }

    /**
     * Returns a set of field names for this business object.
     * @return set of strings with names of fields stored in this business object. 
     *  This may return an empty set if no valid names exist.
     */
    public Set getFieldNames() {
    	Set set;
    	// Returns a new set each time, so changing it does not change this object.
    	if(getBehavior()==null){
    		set = new HashSet();
    	}else{
    		set = new HashSet(getBehavior().getFieldNames());
    	}

    	if (otherFields != null) {
            set.addAll(otherFields.keySet());
        }
        return set;
    }
    
    /**
     * Returns a String key-based value for this business object.
     * @param fieldName
     * @return returns the field's value
     */
    public Object getFieldValue(String fieldName) {
        int index = getFieldIndex(fieldName);
        Object baseValue;
        // Position -1 means the behavior does not define the field, or there is no behavior.
        if (index == -1) {
            // Get the value from the "other" fields.
            baseValue = getOtherFieldValue(fieldName);
        }
        else {
            // Get the business object value from the array at the field index.
            baseValue = get(index);
        }
        
        // If there is a definition and the value is not of the type it
        // specifies, then convert and store the converted value.  This means 
        // that if we have set it as a String but the system expects an Integer 
        // then we support auto-conversion.
       if(getBehavior()==null){
    	   return baseValue;
       }
        FieldDefinition fieldDef = getBehavior().getField(fieldName);
        if (fieldDef == null)
        {
            return baseValue;
        }
        else if (fieldDef.isValueCorrectType(baseValue))
        {
            return baseValue;
        }
        else
        {
            // Reading can change stored state: the converted value is written back, and with
            // change marking on, the read also marks the field changed and passes the value on to
            // children with the same field.
            Object convertedValue = fieldDef.convertValueToCorrectType(baseValue);
            setFieldValue(fieldName, convertedValue);
            return convertedValue; 
        }
    }

    /**
     * Returns an identityString for this business object.
     * @return String
     */
    public final String getIdentity() {
    	if(getBehavior()==null){
    		return className;
    	}
        BusinessObjectBehavior objectBehavior = getBehavior();
        // An empty or missing identity field list makes every instance of the type share one
        // identity string, the behavior name.
        if ((objectBehavior.getIdentityFields() == null) || (objectBehavior.getIdentityFields().length == 0)) {
            return objectBehavior.getName();
        }
        String[] identityFields = objectBehavior.getIdentityFields();
        StringBuffer workingIdentity = new StringBuffer(objectBehavior.getName());
        for (int i = 0; i < identityFields.length; i++) {
            // Each identity field adds " name:value". For example, fields id=7 and site=3 on type
            // X give "X id:7 site:3".
            workingIdentity.append(
                new StringBuffer(" ").append(identityFields[i]).append(":").append(getFieldValue(identityFields[i])).toString());
        }
        return workingIdentity.toString();
    }

    /**
     * Gets the name(String) of the BusinessObject of this BusinessObjectValues
     * instance This value specificies the BusinessObjectBehavior instance that
     * defines this BusinessObjectValues
     * @return BusinessObjectBehavior name String
     */
    public final String getName() {
        return className;
    }
    
    public final String getShortName() {
        // With no dot in the name, lastIndexOf returns -1 and the whole name is returned.
        return getName().substring(getName().lastIndexOf('.') + 1);
    }

    /**
     * Gets a String key-based value for custom fields not managed by the
     * BusinessObjectBehavior instance.
     * 
     * @param fieldName String representing a custom field
     * @return the custom field of the given name 
     */
    private Object getOtherFieldValue(String fieldName) {
        if (otherFields == null) {
            return null;
        }
        return otherFields.get(fieldName);
    }
    
    public List getRemovedChildObjectValues(){
        // Returns a copy, or null rather than an empty list when nothing was removed.
        return (removedChildObjectValues==null)? null : new ArrayList(removedChildObjectValues);
    }
    
    /**
     * Checks to see if there is something present in the changedFields set.
     * @return boolean Field changes exists	
     */
    public boolean hasChangedFields(){
        if(changedFields!=null && changedFields.size()>0){
            return true;
        }
        return false;
    }
    
    /**
     * Checks if a given field is a member of this BusinessObjectValues instance.
     * This method will return TRUE if the field exists either in the
     * BusinessObjectBehavior instance or as a custom field.
     * @param fieldName String name of the field
     * @return boolean Field exists
     */
    public boolean hasField(String fieldName) {
        if (getBehavior()!=null && getBehavior().hasField(fieldName)) {
            return true;
        } else if (otherFields != null && otherFields.containsKey(fieldName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accessor for the flag hasBeenStored. True if this BusinessObjectValues
     * instance has already been operated on by a BusinessObjectService.
     * @return boolean instance has been saved to a data source
     */
    public boolean hasBeenStored() {
        return hasBeenStored;
    }

    /**
     * Set the BusinessObjectBehavior of this BusinessObjectValues
     * @param newBehavior BusinessObjectBehavior object that defines this instance
     */
    public void setBehavior(BusinessObjectBehavior newBehavior) {
    	// The cached common field names belong to the old behavior, so they are cleared before the
    	// behavior changes.
    	commonFieldnames = null;
    	if(newBehavior==null){
    		behavior = null;
    	}else if (!newBehavior.getName().equals(className)) {
            throw new PortalFrameworkRuntimeException("Unable to set behavior in BusinessObjectValues using behavior type " + newBehavior.getName()+": Type should be "+className);
        }else{
            behavior = newBehavior;
        }
    }
    
    /**
     * Public method to allow external entities to track that something has changed.
     **/
    public void setChangedField(String fieldName){
    	if(changedFields==null){
    		changedFields = new HashSet();
    	}
        changedFields.add(fieldName);
    }
    
    /**
     * Sets the value in the specified field location to the given value and, if
     * enabled, adds the field to the changedFields set.
     */
    public void setFieldValue(String fieldName, Object fieldValue) {
        int index = getFieldIndex(fieldName);
        // Other fields are never marked as changed and never passed on to children.
        if (index == -1) {
        	//The field doesn't exist in the BOD but is required for the BOS
            setOtherFieldValue(fieldName, fieldValue);
            return;
        } else {
            set(index, fieldValue);

            // Track changed fields
            if (setFieldShouldMarkChangedField) {
                setChangedField(fieldName);
            }
            
            // Change all child BusinessObjectValues whose corresponding field
            // has the same name.
            if (getCommonFieldnames().contains(fieldName)) {
            	List boFieldDefs = getBehavior().getBusinessObjectFieldDefinitions();
            	for (int i = 0; i < boFieldDefs.size(); i++) {
            		if (boFieldDefs.get(i) instanceof BusinessObjectFieldDefinition) {
            			BusinessObjectFieldDefinition fieldDef = (BusinessObjectFieldDefinition) boFieldDefs.get(i);
                        BusinessObjectValues childValues = (BusinessObjectValues) getFieldValue(fieldDef.getName());
                        if (childValues != null && childValues.hasField(fieldName)) {
                        	childValues.setFieldValue(fieldName, fieldValue);
                        }
                	} else {
            			// Every definition that is not a single business object field is treated
            			// as a collection of BusinessObjectValues; any other item type throws
            			// ClassCastException.
            			CollectionFieldDefinition containerDef = (CollectionFieldDefinition) boFieldDefs.get(i);
            			Collection childValuesCollection = (Collection) getFieldValue(containerDef.getName());
                        if (childValuesCollection != null) {
                            Iterator children = childValuesCollection.iterator();
                            while (children.hasNext()) {
                            	BusinessObjectValues childValues = (BusinessObjectValues) children.next();
                                if (childValues != null && childValues.hasField(fieldName)) {
                                	childValues.setFieldValue(fieldName, fieldValue);
                                }
                        	}
                        }
            		}
                }
            }
        }
    }

    /**
     * Sets the flag this BusinessObjectValues instance to TRUE. This flag is
     * set by the dataportal when the BusinessObjectValues instance has been
     * operated on by a BusinessObjectService.
     */
    public void setHasBeenStored() {
       setHasBeenStored(true);
    }
    /**
     * Sets the stored flag of this BusinessObjectValues instance and of all
     * its children to the given value.
     */
    public void setHasBeenStored(boolean newHasBeenStoredValue) {
       hasBeenStored = newHasBeenStoredValue;
        // Recurses through current and removed children. A cycle in the object graph would recurse
        // without end.
        List childValues = getChildObjectValues();
        for (int i = 0; i < childValues.size(); i++) {
            BusinessObjectValues nextValue = (BusinessObjectValues)(childValues.get(i));
            nextValue.setHasBeenStored(newHasBeenStoredValue);
        }    
    }    

    /**
     * This recursively sets the value of a field on all related BusinessObject
     * values having a matching field name
     * @param elementName String name of key
     */
    public void setFieldRecursively(String elementName, Object elementValue) {
        // Stops at an object that lacks the field, so descendants below it are not updated even if
        // they have the field.
        if (!hasField(elementName)) {
            return;
        }
        setFieldValue(elementName, elementValue);
        List childValues = getChildObjectValues();
        for (int i = 0; i < childValues.size(); i++) {
            BusinessObjectValues nextValue =
                (BusinessObjectValues)(childValues.get(i));
            nextValue.setFieldRecursively(elementName, elementValue);
        }
        return;
    }

    /**
     * This is a convenience method for setting a series of fields at once.
     * @param fieldValuePairs
     */
    public void setMultipleFieldValues(Map fieldValuePairs) {
        Iterator iter = fieldValuePairs.keySet().iterator();
        while (iter.hasNext()) {
            String nextName = (String) iter.next();
            Object nextValue = fieldValuePairs.get(nextName);
            setFieldValue(nextName, nextValue);
        }
    }
    
    /**
     * Sets a custom field other than those managed by the
     * BusinessObjectBehavior instance.
     * @param fieldName String representing the custom field to attach
     * @param newValue the value to set to
     */
    private void setOtherFieldValue(String fieldName, Object newValue) {
        if (otherFields == null) {
            // Created on first use, so objects with no other fields carry no map.
            otherFields = new HashMap(5);
        }
        otherFields.put(fieldName, newValue);
    }

    /**
     * Returns the string version of this BusinessObjectValues instance.
     * @return String name of this BusinessObjectValues
     */
    public String toString() {
        return getIdentity();
    }

    /**
     * Query the total number of fields in this BusinessObjectValues instance.
     * This number is the total of the number of fields managed by the
     * BusinessObjectBehavior class plus the number of secondary values managed
     * by this instance.
     * @return int number of fields in this BusinessObjectValues
     */
    public int totalSize() {
        if (otherFields == null) {
            return size();
        } else {
            // Counts the behavior slots, including empty ones, plus the other fields.
            return (size() + otherFields.size());
        }
    }

	/**
	 * Checks to see if child fields for this object have been initialized 
	 * to an empty value (all relationship fields have been checked) or
	 * if there are values for all child fields
	 */
	public boolean hasChildFieldsInitialized() {
		return childFieldsInitialized;
	}

	/**
	 * Sets the flag in this object to initialized if all child fields
	 * have been initialized to an empty value  
	 * @param childFieldsInitialized
	 */
	public void setChildFieldsInitialized(boolean childFieldsInitialized) {
		this.childFieldsInitialized = childFieldsInitialized;
	}
	
	/**
     * Builds a cache of common fields for all contained business objects.
     * These are used for propagation of common fields.
     * @return Set of common fields
     */
    private Set getCommonFieldnames() {
    	// With no behavior nothing is cached, so later calls keep returning a new empty set.
    	if(behavior==null){
    		return new HashSet(0);
    	}else if (commonFieldnames != null) {
            return commonFieldnames;
        }

        commonFieldnames = new HashSet();
        List boFieldDefs = behavior.getBusinessObjectFieldDefinitions();
        for (int i = 0; i < boFieldDefs.size(); i++) {
        	if (boFieldDefs.get(i) instanceof BusinessObjectFieldDefinition) {
        		BusinessObjectFieldDefinition fieldDef = (BusinessObjectFieldDefinition) boFieldDefs.get(i);
                commonFieldnames.addAll(fieldDef.getCommonFields());
        	} else {
        		CollectionFieldDefinition containerDef = (CollectionFieldDefinition) boFieldDefs.get(i);
                // Assumes each collection holds business objects; any other element type throws
                // ClassCastException here.
                BusinessObjectFieldDefinition fieldDef = (BusinessObjectFieldDefinition) containerDef.getCollectionType();
                commonFieldnames.addAll(fieldDef.getCommonFields());
        	}
        }
            
        return commonFieldnames;
    }
    
    /**
     * BusinessObjectValues will be successfully compared if the entire underlying BusinessObjectValues array
     * are equal and if the otherFields map is the same size and has the same objects stored there.
     * @return boolean representing the success of the comparison.
     * @param o Object to perform the comparison on
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof BusinessObjectValues))
        {
            return false;
        }
        else if (!super.equals(o))
        {
            return false;
        }
        else
        {
            BusinessObjectValues compareValues = (BusinessObjectValues) o;
            if (otherFields == null && compareValues.otherFields == null)
            {
                return true;
            }
            else if (otherFields != null && compareValues.otherFields != null)
            {
                return otherFields.equals(compareValues.otherFields);
            }
            else
            {
                // A null map and an empty map are not equal, so whether otherFields has ever been
                // created affects equality.
                return false;
            }
        }
    }

    /**
     * Public method to set the indication of whether or not changing a field value
     * automatically sets that field name in the changedFields set. This is false
     * by default, so a service can explicitly control what gets added to the
     * changedFields set. 
     */
    public void setFieldShouldMarkChangedField(boolean yes) {
        setFieldShouldMarkChangedField = yes;
    }
}
