package com.talnonor.conversation;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.FieldSubSystem;
import com.talnonor.businessobject.FieldSubSystemManager;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.SummaryField;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.util.Profiler;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Title: Assembler </p>
 * <p>Description: Converts BusinessObjects into BusinessObjectValues and back,
 * so that a BusinessObject can be reconstructed after a warehousing operation.</p>
 *
 */

public class Assembler {

    /***********************************************************************************************
     * CLASS PROPERTIES
     **********************************************************************************************/


    private final Conversation conversation;
    private final FrameFactory factory;
    /**
     * These flags select the mode for translateObjectIntoBOValue: true pulls only persistable
     * (defined) fields from nested objects, and false pulls every field.
     */
    public final boolean PERSISTABLES_ONLY = true;
    public final boolean ALL_VALUES = false;

    /***********************************************************************************************
     * PUBLIC METHODS
     **********************************************************************************************/

    /**
     * Creates a new Assembler
     */
    public Assembler(Conversation hostConversation, FrameFactory factory) {
	this.conversation = hostConversation;
	this.factory = factory;
    }

    /**
     * Will add the behavior for thes values to be able to create a BusinessObject
     * instance of these.
     */
    public void addBehaviorToValues(BusinessObjectValues values) {

	// A null values object is ignored, so callers may pass unset child values.
	if (values == null) return;

	// If a behavior is already set, the values and all their children are left untouched. This
	// stops the recursion, and children of values that already have a behavior are not revisited.
	if (values.getBehavior() != null) {
	    return;
	}

	// Get the behavior
	BusinessObjectBehavior behavior = factory.getBehavior(conversation, values.getName());
	// The factory may return null for an unknown name. That null is stored as-is.
	values.setBehavior(behavior);

	List childObjectValues = values.getChildObjectValues();
	// Recurses into child values so the whole tree can later be turned into BusinessObjects.
	for (int i = 0; i < childObjectValues.size(); ++i) {
	    addBehaviorToValues((BusinessObjectValues)childObjectValues.get(i));
	}
    }

    /**
     * Will create a new business object, filled from the given BusinessObjectValues object.
     * @return The business object associated with the passed in set of BusinessObjectValues
     */
    public ServiceableBusinessObject
	makeBusinessObjectFromValues(BusinessObjectValues values) {

	// A null input gives a null object rather than an empty one.
	if (values == null) {
	    return null;
	}

	// Construct the empty business object
	ServiceableBusinessObject newBO = makeEmptyBusinessObject(values.getName());

	// Fill it appropriately from the values object
	putValues(newBO, values);

	// Return the newly contructed business object
	return newBO;
    }

    /**
     * Used to create a BusinessObjectValues object for the given
     * ServiceableBusinessObject
     *
     * @return The BusinessObjectValues that were created.
     */
    private BusinessObjectValues makeBusinessObjectValues(ServiceableBusinessObject bo) {
	BusinessObjectBehavior behavior = factory.getBehavior(conversation, bo.getName());
	// Without a known behavior, the values carry only the name; behavior can be attached later by
	// addBehaviorToValues.
	if (behavior == null) {
	    return new BusinessObjectValues(bo.getName());
	}
	return new BusinessObjectValues(behavior);
    }

    /**
     * Creates an Empty, Yet Instantiated, Base Business Object
     *
     * @param businessObjectName The name of the Business Object to be created.
     * @return ServiceableBusinessObject the Instantiated Business Object
     */
    private ServiceableBusinessObject makeEmptyBusinessObject(String businessObjectName)
	{

	// A null name yields null. Callers that then call getFieldSubSystemManager() on the result
	// would throw NullPointerException.
	if (businessObjectName == null) {
	    return null;
	}

	Profiler.start("ASSEMBLER - makeEmptyBusinessObject", businessObjectName);

	// Construct the business object
	ServiceableBusinessObject newBO = null;
	try {
	    // If the factory cannot make a defined object for the name, an ad-hoc object of that name
	    // is made instead, so assembly never fails for an unknown type.
	    newBO = factory.make(conversation, businessObjectName);
	} catch (ConversationMakeException e) {
	    //Create ad-hoc instead
	    newBO = factory.makeAdHocBusinessObject(conversation, businessObjectName);
	}
    	Profiler.finish("ASSEMBLER - makeEmptyBusinessObject", businessObjectName);

    	return newBO;
    }

    /**
     * Will pull all of the values of the businessObject to the BusinessObjectValues.
     *
     * @param object The object to pull the values out of.
     *
     * @return The BusinessObjectValues pulled out of <object>.
     */
    public BusinessObjectValues pullAllValues(ServiceableBusinessObject object) {

	if (object == null) {
	    return null;
	}

	Profiler.start("ASSEMBLER - pullAllValues", object.getName());
	BusinessObjectValues values = makeBusinessObjectValues(object);

	// The stored flag is copied so that a later putValues restores it through setHasBeenStored.
	if (object.hasBeenStored()) {
	    values.setHasBeenStored();
	}

	// All of the values have been set already, so make sure we don't do lazy off db stuff
	values.setChildFieldsInitialized(true);

	 // Includes all fields, not just defined ones, so private or ad-hoc fields survive the round
	 // trip.
	 Iterator allFields = object.getAllFields().iterator();

	while (allFields.hasNext()) {
	    Field field = (Field)allFields.next();
	    values.setFieldValue(field.getName(),
	    translateObjectIntoBOValue(field.getValue(), ALL_VALUES));
	    // Changed markers are carried across so the receiver knows which fields were modified.
	    if (field.hasChanged()) {
		values.setChangedField(field.getName());
	    }
	}

	// Removed children are pulled with all their values so their removal can be reported along
	// with the parent.
	Iterator removedChildObjects = object.getFieldSubSystemManager().getRemovedChildObjects().iterator();

	while (removedChildObjects.hasNext()) {
	    ServiceableBusinessObject child = (ServiceableBusinessObject)removedChildObjects.next();
	    BusinessObjectValues childVals = pullAllValues(child);
	    values.addRemovedChildObjectValues(childVals);
	}

	// Set last, after all field values are filled in, so the filling itself is not recorded as
	// changes.
	values.setFieldShouldMarkChangedField(true);

	Profiler.finish("ASSEMBLER - pullAllValues", object.getName());

	return values;
    }

    /**
     * This method is used to pull only the persistable fields (defined fields) out
     * of the given BusinessObject and put them into a new BusinessObjectValues
     *
     * @param object The object to pull the values out of.
     *
     * @return The BusinessObjectValues pulled out of <object>.
     */
    public BusinessObjectValues pullPersistableValues(ServiceableBusinessObject object) {
	// Only the defined field subsystem counts as persistable. With none, only an empty values
	// object carrying the name or behavior is returned.
	FieldSubSystem fieldSubSystem = object.getDefinedFieldSubSystem();
	if (fieldSubSystem == null) {
	    return makeBusinessObjectValues(object);
	}
    	Profiler.start("ASSEMBLER - pullPersistableValues", object.getName());
	BusinessObjectValues values = makeBusinessObjectValues(object);

	if (object.hasBeenStored()) {
	    values.setHasBeenStored();
	}
	// All of the values have been set already, so make sure we don't do lazy off db stuff
	values.setChildFieldsInitialized(true);
	Iterator allFields = fieldSubSystem.getAllFields().iterator();

	while (allFields.hasNext()) {
	    Field field = (Field)allFields.next();

	    values.setFieldValue(field.getName(),
	    translateObjectIntoBOValue(field.getValue(), PERSISTABLES_ONLY));
	    if (field.hasChanged()) {
		values.setChangedField(field.getName());
	    }
	}
	// The null check matters because this subsystem may have no removed-children list. Removed
	// children are still pulled with all values, not just persistable ones.
	if (fieldSubSystem.getRemovedChildObjects() != null) {
	    Iterator removedChildObjects = fieldSubSystem.getRemovedChildObjects().iterator();

	    while (removedChildObjects.hasNext()) {
		ServiceableBusinessObject child = (ServiceableBusinessObject)removedChildObjects.next();
		BusinessObjectValues childVals = pullAllValues(child);
		values.addRemovedChildObjectValues(childVals);
	    }
	}

	// When pulled, these values should care about changed fields (in case they are put back in)
	values.setFieldShouldMarkChangedField(true);

      	Profiler.finish("ASSEMBLER - pullPersistableValues", object.getName());

	return values;
    }

    /**
     * Will copy all of the field values from <values> to <object>.
     * This putValues pulls out the BusinessObjectValues stored within the values and
     * gives the assembler a chance to put the values.
     * NOTE: This DOESN't add any of the child objects to the removedObjects.
     */
    public void putValues(ServiceableBusinessObject object, BusinessObjectValues values) {

	// Objects without a field subsystem manager cannot accept values and are left unchanged.
	FieldSubSystemManager fieldSubSystemMgr = object.getFieldSubSystemManager();

	if (fieldSubSystemMgr == null) {
	    return;
	}

	recursablePutValues(object, values);
        Profiler.start("ASSEMBLER - Execute field events after putValues", object.getName());
	// Field events queued during the recursive put are fired once, only after every value is in
	// place. The changed markers that puts set are then cleared, so a freshly assembled object
	// looks unchanged.
	fieldSubSystemMgr.releaseFieldEventQueue();
	fieldSubSystemMgr.clearChangedFields();
        Profiler.finish("ASSEMBLER - Execute field events after putValues", object.getName());
    }

    /**
     * Will copy all of the field values from <values> to <object>.
     * This putValues pulls out the BusinessObjectValues stored within the values and
     * gives the assembler a chance to put the values.
     *
     * This is the method that carries out the actual putting of the values into the
     * object.
     *
     */

    private void recursablePutValues(ServiceableBusinessObject object, BusinessObjectValues values) {
	// Behaviors are attached first so nested values can be turned into BusinessObjects during the
	// put.
	addBehaviorToValues(values);

	FieldSubSystemManager fieldSubSystemMgr = object.getFieldSubSystemManager();

	if (fieldSubSystemMgr == null) {
	    return;
	}

	Profiler.start("ASSEMBLER - putValues", object.getName());

	// Putting values is refused if any removed child has already been stored, since a put cannot
	// reconcile those removals.
	if(values.getRemovedChildObjectValues() != null && values.getRemovedChildObjectValues().size() > 0) {
	    List removedObjects = values.getRemovedChildObjectValues();
	    BusinessObjectValues removedObject = null;
	    for(int i=0;i<removedObjects.size();i++) {
		removedObject = (BusinessObjectValues)removedObjects.get(i);
		if(removedObject.hasBeenStored()) {
		    throw new PortalFrameworkRuntimeException("cannot put fieldValues into BusinessObject that "+
			    "contains previously stored removed childObjects.");
		}
	    }

	}

	//clear the removed fields and queue field events.
	fieldSubSystemMgr.clearRemovedFields();
	// Events are queued for the duration of the put and released by putValues on the top-level
	// object.
	fieldSubSystemMgr.queueFieldEvents();

	//check each field for the presence of a nested BO or CollectionField
	//if so then recurse, if not then replace the value

	Iterator fieldNames = values.getFieldNames().iterator();

	while (fieldNames.hasNext()) {

	    String fieldName = (String)fieldNames.next();

	    // Figure out the type of field with the given field name. Also,
	    // for each nested BusinessObjectValue instance,
	    // recursably putValues on the appropriate field.
	    Object value = values.getFieldValue(fieldName);

            // If the field is not defined in the object, then we have to add it to the
            // object.
	    if (fieldSubSystemMgr.getField(fieldName) == null) {
		// Add the definedField to the object
		object.addPrivateField(FieldDefinition.createDefinitionFromValue(fieldName, value));
	    }

	    // Only a real CollectionField is merged. A Collection value for any other field type falls
	    // through to plain replacement.
	    if ((value instanceof Collection)
	            && (fieldSubSystemMgr.getField(fieldName) instanceof CollectionField)) {

		CollectionField collectionField = (CollectionField)fieldSubSystemMgr.getField(fieldName);
		if (collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition) {
		    // When children were never loaded, the collection is marked uninitialized instead of
		    // being cleared by an empty merge.
		    if (!values.hasChildFieldsInitialized()) {
		    	collectionField.setChildrenInitialized(false);
		    } else {
			collectionField.setChildrenInitialized(true);
		        mergeValuesIntoCollectionField((Collection)value, collectionField);
		    }
		} else {
		    // Collections of non-BusinessObject items are replaced wholesale; there is no identity
		    // to match on.
		    collectionField.removeAllItems();
		    collectionField.addAllItems((Collection)value);
		}
	    } else {
		// Handle each situation!
		if (value instanceof BusinessObjectValues) {

		    BusinessObjectValues sourceBOValues = (BusinessObjectValues)value;
		    // Since the values coming from the serverside may or may not have behaviors on them
		    addBehaviorToValues(sourceBOValues);
		    ServiceableBusinessObject sourceBO = null;

		    // Handle the fact that the field value may be null for some reason
		    Field workField = fieldSubSystemMgr.getField(fieldName);

		    // An existing nested object is updated in place so references to it stay valid;
		    // otherwise a new one is built.
		    if ( workField.getValue() instanceof  ServiceableBusinessObject) {
			sourceBO = (ServiceableBusinessObject)workField.getValue();
			recursablePutValues(sourceBO, sourceBOValues);
		    } else {
			// Create a new object and then set all of the values on it
			sourceBO = makeEmptyBusinessObject(sourceBOValues.getName());

			// In order to putvalues onto that object we must also queue field events for it.
			sourceBO.getFieldSubSystemManager().queueFieldEvents();
			recursablePutValues(sourceBO, sourceBOValues);
		    }
		    fieldSubSystemMgr.replaceValue(fieldName, sourceBO);
		} else {

		    // Apply the value with the help of the replaceValue() method.
		    // SpecialCase1-1: The field in question is a SummaryField.
		    Field field = fieldSubSystemMgr.getField(fieldName);

		    // SummaryField values are never copied; the field is flagged to recalculate instead.
		    if ( field instanceof SummaryField ) {
			((SummaryField)field).setRecalc(true);
		    // SpecialCase1-2: A null value for a CollectionField marks its children as not initialized.
		    } else if ( field instanceof CollectionField && value == null ) {
			((CollectionField)field).setChildrenInitialized(false);
		    } else {
		        fieldSubSystemMgr.replaceValue(fieldName, value);
		    }
		}
	    }
	}
	// The stored state of the values always overrides the object's own.
	object.setHasBeenStored(values.hasBeenStored());

	// Observers of defined fields are notified for every defined field, changed or not, because
	// the queued events alone do not cover them.
	notifyDefinedFieldObservers(object);
	Profiler.finish("ASSEMBLER - putValues", object.getName());
    }

    /**
     * This will notify all of the observers who are listening to fields in the "Defined" field subsystem.  This
     * goes against the grane what other field events might be doing, but when the values come across we have
     * to do any changed field observation that was setup on the fields.
     */
    private void notifyDefinedFieldObservers(ServiceableBusinessObject object) {
	if (object == null) {
	    return;
	}
	FieldSubSystemManager fieldSubSystemMgr = object.getFieldSubSystemManager();


	FieldSubSystem definedSubsystem = fieldSubSystemMgr.getSubsystem(FieldSubSystemManager.DEFINED_FIELDS);

	if (definedSubsystem == null) {
	    return;
	}

	if (object.getObserverSubSystem() == null) {
	    return;
	}

	List definedFields = definedSubsystem.getAllFields();

	for (int i = 0; i < definedFields.size(); ++i) {
	    Field field = (Field)definedFields.get(i);
	    object.getObserverSubSystem().notifyObservers(field, null);
	}
    }

    /*
     * HANDLER METHODS FOR TYPE-BASED PUT VALUE UPDATES
     *
     * These methods are used to help "put" new field values from a set of
     * BusinessObjectValues into a defined BusinessObject in a manner appropriate
     * to the type of field. In some cases this might be "invisible" replacement of
     * values, however in the case of say a CollectionField we'll need to do a more
     * subtle "reconciliation" of one list into another.
     */

    /**
     * Handles merging a set of BusinessObjectValues into a CollectionField with
     * BusinessObjectField values.
     */
     public void mergeValuesIntoCollectionField(Collection newItems, CollectionField collectionField) {
	// Only collections of BusinessObjects are merged; any other collection is left as it was.
	if (!(collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition)) {
		return;
	}
	List currentFieldValues = collectionField.getAllItems();
	Set collectedObjects = new HashSet();

	Iterator i = newItems.iterator();
	while (i.hasNext()) {
	    Object newItem = i.next();
	    // Items that are neither values nor objects are skipped, and so end up absent from the
	    // merged collection.
	    if (!(newItem instanceof BusinessObjectValues) &&
	    !(newItem instanceof BusinessObject)) {
		continue;
	    }

	    ServiceableBusinessObject sourceBO = null;
	    BusinessObjectValues sourceBOValues = null;
	    if (newItem instanceof BusinessObject) {
		sourceBO = (ServiceableBusinessObject)newItem;
		sourceBOValues = pullAllValues(sourceBO);
	    } else  {
		sourceBOValues = (BusinessObjectValues)newItem;
	    }
	    addBehaviorToValues(sourceBOValues);

	    ServiceableBusinessObject targetBO = null;

	    // Unkeyed collections match by identity. collectedObjects ensures each existing item is
	    // matched at most once, so two incoming items with equal identity map to two separate
	    // targets.
	    if (!collectionField.isKeyed()) {
	        for (int f = 0; f < currentFieldValues.size(); f++) {
		    if (currentFieldValues.get(f) instanceof ServiceableBusinessObject) {
			targetBO = (ServiceableBusinessObject)currentFieldValues.get(f);
			if (!collectedObjects.contains(targetBO) &&
				targetBO.getIdentity().equals(sourceBOValues.getIdentity())) {
			    recursablePutValues(targetBO, sourceBOValues);
			    collectedObjects.add(targetBO);
			    break;
			} else {
			    targetBO = null;
			}
		    }
	        }
	    } else {
	        // Keyed collections match by key. A null key or a missing item falls through to adding
	        // a new item.
	        Object key = collectionField.getKey(sourceBOValues);

		if (key != null) {
		    Object item = collectionField.getItemByKey(key);
		    if (item instanceof ServiceableBusinessObject) {
			targetBO = (ServiceableBusinessObject)item;
			recursablePutValues(targetBO, sourceBOValues);
		        collectedObjects.add(targetBO);
		    }
		} else {
		    targetBO = null;
		}
	    }

	    // Unmatched incoming BusinessObjects are added as the same instance, while incoming values
	    // get a freshly built object.
	    if (targetBO == null) {
		if (sourceBO == null) {
		    targetBO = makeEmptyBusinessObject(sourceBOValues.getName());
		    // In order to putvalues onto that object we must also queue field events for it.
		    targetBO.getFieldSubSystemManager().queueFieldEvents();
		    recursablePutValues(targetBO, sourceBOValues);
		} else {
		    targetBO = sourceBO;
		}

	        collectionField.addItem(targetBO);
	        collectedObjects.add(targetBO);
	    }
	}

	// Items are re-read after the adds so that new items are also checked. Anything not collected,
	// including non-BusinessObject entries, is removed, leaving exactly the incoming set.
	currentFieldValues = collectionField.getAllItems();
	ServiceableBusinessObject item = null;
	// Remove every item that was not matched or added above
	for (int j = 0; j < currentFieldValues.size(); j++) {
	    if (currentFieldValues.get(j) instanceof ServiceableBusinessObject) {
		item = (ServiceableBusinessObject)currentFieldValues.get(j);

		if (!collectedObjects.contains(item)) {
		    collectionField.removeItem(item);
		}
	    } else {
		collectionField.removeItem(currentFieldValues.get(j));
	    }
	}
    }


    /**
     * This method is used to take a potential BusinessObjectValues field
     * and return either a BusinessObjectValues object or a value
     * of the type deterimned by the field, whether that is a simple type
     * or a collection type. It should only be used for objects and bo
     * fields held by collections.
     */
    private Object translateObjectIntoBOValue(Object object, boolean persistablesOnly) {
	// A Field is unwrapped to its value before translation.
	if (object instanceof Field) {
	    object = ((Field)object).getValue();
	}

	if (object instanceof ServiceableBusinessObject) {
	    if (persistablesOnly) {
		return pullPersistableValues((ServiceableBusinessObject)object);
	    } else {
		return pullAllValues((ServiceableBusinessObject)object);
	    }
	}

	if (object instanceof Collection) {

	    Collection origValues = (Collection)object;
	    // Collections are translated element by element into a new ArrayList, keeping order and
	    // nesting. For example, a list of two objects becomes a list of two values objects.
	    Collection newValues = new ArrayList(origValues.size());
	    Iterator i = origValues.iterator();
	    Object val = null;

	    while (i.hasNext()) {
		val = i.next();
		val = translateObjectIntoBOValue(val, persistablesOnly);
		newValues.add(val);
	    }
	    return newValues;
	}

	// Simple values are returned as the same instance, untranslated.
	return object;
    }
}
