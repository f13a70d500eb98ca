package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.SetValueEventHandler;
import com.talnonor.businessobject.util.FieldNameTokenizer;
import com.talnonor.businessobject.util.Profiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***********************************************************************************************
* A FieldSubSystem is used to combine a collection of logical fields into a useful grouping
* owned by a parent business object.
*/
public class FieldSubSystem
{
	// The parent business object that owns me.
	private final ServiceableBusinessObject parentBusinessObject;

	// The collection of child fields.
	private HashMap fields;

	// The collection of child objects removed.
	private Map removedChildren;

	// The names of fields whose SetValue event handlers were held
	// while event queueing was on for this subsystem.
	private Set fieldEventQueue = null;

	// Flag indicated whether or not to hold field events.
	private boolean queueFieldEventHandlers = false;

	public FieldSubSystem(ServiceableBusinessObject parentObject)
	{
		this.parentBusinessObject = parentObject;
	}

	public FieldSubSystem(ServiceableBusinessObject parentObject,
		BusinessObjectBehavior behavior)
	{
		this(parentObject);
		this.initializeWithBehavior(behavior);
	}


	/**
	 * Used to remember a child object that was previously stored
	 * but has had its reference removed from the parent object. This
	 * will allow this business object to persist this information in
	 * the event of a save.
	 * @param child The child business object to be removed.
	 */
	void addChildToRemove(ServiceableBusinessObject child)
	{
		// Children that were never stored have nothing to delete on save, so only stored children
		// are remembered here.
		if (!child.hasBeenStored())
		{
			return;
		}
		if (this.removedChildren == null)
		{
			this.removedChildren = new HashMap();
		}
		// Keyed by identity, so removing the same stored child twice keeps a single entry.
		this.removedChildren.put(child.getIdentity(), child);
	}


	/**
	 * Adds a field to this field subsystem
	 * @param fieldDefinition The FieldDefinition describing the field to be added.
	 * @return A complete Field based on the supplied FieldDefinition.
	 */
	public Field addField(FieldDefinition fieldDefinition)
	{
		if (this.fields == null)
		{
			this.fields = new HashMap();
		}
		// Replace existing fields.
		this.removeField(fieldDefinition.getName());
		// The old field is detached before the new one is created, so the new field never shares
		// the map slot with a field still registered to this subsystem.
		Field field = Field.createField(this, fieldDefinition);
		this.fields.put(field.getName(), field);
		return field;
	}


	/**
	 * Adds a field to this subsystem that is shared with another
	 * field subsystem.
	 * @param joinedField A field that is shared with another field
	 * subsystem.
	 */
	public Field addField(Field joinedField)
	{
		if (joinedField == null)
		{
			return null;
		}
		if (this.fields == null)
		{
			this.fields = new HashMap();
		}
		// The field is already present in this subsystem.
		Field tempField = this.getField(joinedField.getName());
		// Identity check, not equals: re-adding the very same shared field is a no-op and does not
		// re-register or re-notify.
		if (tempField == joinedField)
		{
			return tempField;
		}
		// Replace existing fields.
		this.removeField(joinedField.getName());
		// Let the field know about the new subsystem
		// if appropriate.
		joinedField.addParticipatingSubSystem(this);
		// Add it to our collection.
		this.fields.put(joinedField.getName(), joinedField);
		// Notify any observers.
		if (this.getObserverSubSystem() != null)
		{
			// Observers are told about a joined field only; fields built from a definition in
			// addField(FieldDefinition) send no notification.
			this.getObserverSubSystem().notifyObservers(
			        joinedField, null);
		}

		return joinedField;
	}


	/**
	 * Clears the Changed flag for all fields in
	 * this subsystem.
	 */
	public void clearChangedFields()
	{
		HashSet changedObjects = new HashSet();
		this.clearChangedFields(changedObjects);
	}


	/**
	 * Clears the Changed flag for all fields in
	 * this subsystem and any children of this subsystem's parent.
	 */
	void clearChangedFields(HashSet changedObjects)
	{
		// The parent is added before recursing so a child that refers back to this parent stops
		// the walk instead of looping forever.
		changedObjects.add(this.getParentBusinessObject());
		if (this.fields == null)
		{
			return;
		}
		Iterator allFields = this.fields.values().iterator();
		while (allFields.hasNext())
		{
			Field field = (Field)allFields.next();
			field.setChanged(false);
		}
		// Only children reachable through initialized collections and non-null one-to-one values
		// are visited, so unloaded children keep their changed flags.
		Iterator children = this.getAllChildObjects().iterator();
		while (children.hasNext())
		{
			ServiceableBusinessObject child = (ServiceableBusinessObject)children.next();
			if (!changedObjects.contains(child))
			{
				child.getFieldSubSystemManager().clearChangedFields(changedObjects);
			}
		}
	}


	/**
	 * Clears the map of children that were previously
	 * related to this parent business object.
	 */
	public void clearRemovedFields()
	{
		if (this.removedChildren != null)
		{
			this.removedChildren.clear();
		}
	}


	/**
	 * Processes any SetValue event handlers for the specified field. If the
	 * event queue is active, then the event handlers are not run. Instead,
	 * the field name is flagged as changed for processing when the queue is
	 * released.
	 *
	 * @param	changedField	The field that changed
	 */
	void doSetValueEventHandlersFor(Field changedField)
	{
		// Only process the event if the queue is off.
		if ( isQueueingFieldEvents() )
		{
			// Initialize the fieldEventQueue if necessary
			if ( this.fieldEventQueue == null )
			{
				// A set, so a field changed many times while queued runs its handlers once on
				// release, not once per change.
				this.fieldEventQueue = new HashSet();
			}

			// Mark the changed field
			this.fieldEventQueue.add( changedField.getName() );
		}
		else
		{
			// Work against a copy of the handler list so that changes to the
			// field definition while handlers run do not affect this pass.
			ArrayList setValueEventHandlers = new ArrayList( changedField.getFieldDefinition().getSetValueEventHandlers() );

		    // Handlers run last-registered first, for example with handlers A, B, C added in that
		    // order the calls are C, B, A.
		    SetValueEventHandler event = null;
		    // Iterate backwards through the handlers.
		    for ( int i = setValueEventHandlers.size() - 1 ; i >= 0 ; i-- )
		    {
		        event = (SetValueEventHandler) setValueEventHandlers.get( i );
		        String eventClass = event.getClass().getName();
		        // Keeps only the simple class name for the profiler label, for example
		        // "pkg.MyHandler" becomes "MyHandler"; a name with no dot is kept whole since
		        // lastIndexOf gives -1.
		        eventClass = eventClass.substring( eventClass.lastIndexOf( "." ) + 1 );
		        Profiler.start( "EVENTHANDLER (fieldname:handler class)", changedField.getName() + ":" + eventClass );
		        event.doOnSet( changedField );
		        Profiler.finish( "EVENTHANDLER (fieldname:handler class)", changedField.getName() + ":" + eventClass );
		    }
		}
	}


	/**
	 * Returns all of the child objects associated with the fields in this
	 * FieldSubSystem.
	 * @return All of the child objects associated with the fields in this
	 * FieldSubSystem.
	 */
	public Collection getAllChildObjects()
	{
		ArrayList children = new ArrayList();
		if (this.fields == null)
		{
			return children;
		}
		Iterator allFields = this.fields.values().iterator();
		while (allFields.hasNext())
		{
			Field field = (Field)allFields.next();
			// Only add one-to-many children if the collection has been initialized.
			if (field instanceof CollectionField)
			{
				CollectionField collectionField = (CollectionField)field;
				// Uninitialized collections are skipped so that listing children never forces a
				// collection to load.
				if ((collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition) && collectionField.hasChildrenInitialized())
				{
					children.addAll(collectionField.getAllItems());
				}
			}
			else if (field.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				// This allows one-to-one relationships.
				Object child = field.getValue();
				if (child != null)
				{
					// getValue is called a second time here; for a field whose value is recomputed
					// on read this may return a different object than the one checked for null.
					children.add(field.getValue());
				}
			}
		}
		return children;
	}


	/**
	 * Gets a list of fields contained in this subsystem.
	 * @return A list of the fields contained in this subsystem.
	 */
	public List getAllFields()
	{
		if (this.fields == null)
		{
			// A fresh list is returned each time, so callers may modify it without touching the
			// field map.
			return new ArrayList(0);
		}
		return new ArrayList(this.fields.values());
	}


	/**
	 * Returns the fields that hold a business object or a collection of business objects.
	 * @return The business object fields of this subsystem.
	 */
	public List getBusinessObjectFields()
	{
		ArrayList boFields = new ArrayList();
		if (this.fields == null)
		{
			return boFields;
		}
		Iterator allFields = this.fields.values().iterator();
		while (allFields.hasNext())
		{
			Field field = (Field)allFields.next();
			// Definition check comes first, so a collection whose own definition is a business
			// object definition is added without looking at its element type.
			if (field.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				boFields.add(field);
			}
			else if (field instanceof CollectionField)
			{
				CollectionField collectionField = (CollectionField)field;
				if (collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition)
				{
					boFields.add(field);
				}
			}
		}
		return boFields;
	}


	/**
	 * Returns the set of fields that have changed in this FieldSubSsytem.
	 * @return The set of fields that have changed in this FieldSubSsytem.
	 */
	public Set getChangedFields()
	{
		if (this.fields == null)
		{
			return new HashSet(0);
		}
		HashSet returnSet = new HashSet();
		Iterator allFields = this.fields.values().iterator();
		while (allFields.hasNext())
		{
			Field field = (Field)allFields.next();
			if (field.hasChanged())
			{
				returnSet.add(field);
			}
		}
		return returnSet;
	}


	/**
	 * Returns a Locator that can be used to fetch the referenced object
	 * from a business object field.
	 * @param businessObjectField The field containing a foreign key to
	 * another object.
	 * @return A Locator that can be used to fetch the referenced object
	 * from a business object field.
	 */
	public Locator getChildObjectLocatorFor(Field businessObjectField)
	{
		FieldDefinition definition = businessObjectField.getFieldDefinition();
		// Determine if the field we are dealing with is a collection field.
		if (definition instanceof CollectionFieldDefinition)
		{
			// Get the contained field definition type so we can get the type of the
			// business object locator we are seeking to create.
			definition = ((CollectionFieldDefinition)definition).getCollectionType();
		}
		// For a collection the element definition is tested, so a collection of business objects
		// yields a locator for the element type.
		if (!(definition instanceof BusinessObjectFieldDefinition))
		{
			return null;
		}
		BusinessObjectFieldDefinition boFieldDef = (BusinessObjectFieldDefinition)definition;
		String containedObjectType = boFieldDef.getBusinessObjectType();
		if (containedObjectType == null)
		{
			return null;
		}
		Locator childObjectLocator = new Locator(containedObjectType);
		Iterator commonFieldNames = boFieldDef.getCommonFields().iterator();
		while (commonFieldNames.hasNext())
		{
			// Common fields missing from this subsystem are skipped, giving a locator with fewer
			// keys rather than null.
			Field commonField = this.getField((String)commonFieldNames.next());
			if (commonField != null)
			{
				childObjectLocator.addKey(commonField);
			}
		}
		return childObjectLocator;
	}


	/**
	 * Gets the requested field contained in this subsystem.
	 * @param fieldname The name of the field desired.
	 * @return the named field if present, otherwise returns
	 * <code>null</code> if the field cannot be found.
	 */
	public Field getField(String fieldname)
	{
		if ( fieldname == null )
		{
			return null ;
		}

		if ( this.fields == null )
		{
			return null ;
		}

		// An exact match wins before any dotted-path parsing, so a field whose own name contains a
		// dot is still found directly.
		if ( this.fields.containsKey( fieldname ) )
		{
			return (Field) this.fields.get(fieldname);
		}

		int firstDotIndex = fieldname.indexOf('.');

		if ( firstDotIndex == -1 )
		{
			return null ;
		}
		else
		{
			// May be dealing with a one-to-one relationship, so field name structure might
			// look like: "parentField.childField".

			String parentFieldname;

			// Might also be dealing with a one-to-many relationship, in which case the
			// parent field name ends at a bracket that comes before the first dot.

			int firstBracketIndex = fieldname.indexOf('[');

			// A bracket only marks a collection when it comes before the first dot, for example
			// "items[2].price" uses "items" but "addr.lines[0]" uses "addr".
			if (firstBracketIndex!= -1 && firstBracketIndex < firstDotIndex)
			{
				// Get one-to-many parent field and return the requested
				// child out of the parent.

				parentFieldname = fieldname.substring(0, firstBracketIndex);
			}
			else
			{
				// Get parent field and return the requested child out of the parent.

				parentFieldname = fieldname.substring( 0, firstDotIndex );
			}

			// Recursive lookup of the parent name, which has no dot, so this recursion ends after
			// one level.
			Field parentField = this.getField( parentFieldname );

			if ( parentField == null )
			{
				return null;
			}

			if ( parentField instanceof CollectionField )
			{
				FieldNameTokenizer fieldToken = new FieldNameTokenizer( fieldname );

				// A name with no child part after the index or key cannot resolve to a field of a
				// collection element.
				if ( fieldToken.getFieldName().equals( fieldname ) )
				{
					// There are no children for a one-to-many field.
					return null;
				}

				CollectionField collection = (CollectionField) parentField;

				// The container for the element. This will either be a key
				// or an index.
				Object childObject = null;
				// An index of -1 means the child is accessed by key.
				if ( fieldToken.getIndex() == -1 )
				{
					childObject = collection.getItemByKey( fieldToken.getKey() );
				}
				else
				{
					childObject = collection.getItemByIndex( fieldToken.getIndex() );
				}

				if ( ( childObject != null ) && ( childObject instanceof BusinessObject ) )
				{
					// The rest of the path is resolved by the child object, so deeper paths
					// through collections are followed.
					return ( (BusinessObject) childObject ).getField( fieldToken.getChildFieldname() );
				}
				else
				{
					return null;
				}
			}

			// Check for a one to one relationship.

			if ( parentField.getFieldDefinition() instanceof BusinessObjectFieldDefinition )
			{
				// Covers a null value as well, since instanceof is false for null.
				if ( ! ( parentField.getValue() instanceof BusinessObject ) )
				{
					// No child for a one-to-one relationship
					return null ;
				}

				BusinessObject childObject = (BusinessObject) parentField.getValue() ;

				// Everything after the first dot is looked up in the child, so for "a.b.c" the
				// child resolves "b.c" and deeper paths are followed.
				return childObject.getField( fieldname.substring( firstDotIndex + 1 ) );
			}
			else
			{
				// The parent field does not hold a business object.
				return null ;
			}
		}
	}


	/**
	 * Gets the observer subsystem of this subsystem's parent business object.
	 * @return The parent's observer subsystem, or <code>null</code> if there is no parent.
	 */
	ObserverSubSystem getObserverSubSystem()
	{
		ServiceableBusinessObject parent = getParentBusinessObject();
		if (parent != null)
		{
			return parent.getObserverSubSystem();
		}
		else
		{
			return null;
		}
	}


	/**
	 * Get the parent business object that owns this subsystem.
	 * @return The parent business object that owns this subsystem.
	 */
	public final ServiceableBusinessObject getParentBusinessObject()
	{
		return this.parentBusinessObject;
	}


	/**
	 * Returns a set of child objects removed by a Collection or Set.
	 * @return A set of child objects removed by a Collection or Set.
	 */
	public Set getRemovedChildObjects()
	{
		if (this.removedChildren == null)
		{
			return null;
		}
		else
		{
			// A copy, so callers cannot alter the remembered children; null, not an empty set,
			// means nothing was ever removed.
			return new HashSet(this.removedChildren.values());
		}
	}


	/**
	 * Gets the validation errors associated with this subsystem.
	 * @return A collection of ValidationError objects.
	 */
	Collection getValidationErrors()
	{
		ArrayList validationErrors = new ArrayList();
		if (this.fields == null)
		{
			return validationErrors;
		}
		Iterator fieldList = this.fields.values().iterator();
		while (fieldList.hasNext())
		{
			Field field = (Field)fieldList.next();
			validationErrors.addAll(field.getValidationErrors());
		}
		return validationErrors;
	}


	/**
	 * Gets the validation errors associated with this subsystem in
	 * a text format for display.
	 * @return A the validation errors for this subsystem in a text format for display.
	 */
	String getValidationErrorsForDisplay()
	{
		StringBuffer validationErrors = new StringBuffer();
		if (this.fields == null)
		{
			return validationErrors.toString();
		}
		Iterator fieldList = this.fields.values().iterator();
		while (fieldList.hasNext())
		{
			Field field = (Field)fieldList.next();
			String errors = field.getValidationErrorsForDisplay();
			if (errors != null)
			{
				validationErrors.append(errors);
			}
		}
		return validationErrors.toString();
	}


	/**
	 * Returns the value of the named field.
	 * @param fieldName The name of the field whose value is desired.
	 * @return The value associated with the named field.
	 */
	public Object getValue(String fieldName)
	{
		Field field = this.getField(fieldName);
		if (field == null)
		{
			return null;
		}
		else
		{
			return field.getValue();
		}
	}


	/**
	 * Returns true if any of the fields in this field subsystem
	 * have changed. If this field subsystem has no fields, then
	 * this method returns false.
	 * @return true if any of the fields in this field subsystem
	 * have changed. If this field subsystem has no fields, then
	 * this method returns false.
	 */
	public boolean hasChangedFields()
	{
		if (this.fields == null)
		{
			return false;
		}
		Set changedFields = this.getChangedFields();
		if (changedFields.size() > 0)
		{
			return true;
		}
		return false;
	}


	/**
	 * Returns true if the named field is present in this field subsystem.
	 * @param fieldname The name of the field.
	 * @return true if the named field is present in this field subsystem.
	 */
	public boolean hasField(String fieldname)
	{
		if (this.getField(fieldname) != null)
		{
			return true;
		}
		return false;
	}


	/**
	 * Initializes this field subsystem using the supplied BusinessObjectBehavior.
	 * If the parameter is <code>null</code>, then the subsystem is initialized as
	 * an empty container for fields that will be added at a later time.
	 *
	 * @param behavior The business object behavior to use for this
	 * field subsystem.
	 */
	private void initializeWithBehavior(BusinessObjectBehavior behavior)
	{
		if (behavior == null)
		{
			return;
		}
		// Replaces any map already present, and sizes it to the number of definitions to be added.
		this.fields = new HashMap(behavior.getFields().size());
		Iterator fieldDefs = behavior.getFields().iterator();
		while (fieldDefs.hasNext())
		{
			FieldDefinition fieldDef = (FieldDefinition)fieldDefs.next();
			// Goes through addField so a later definition with a duplicate name replaces the
			// earlier one.
			this.addField(fieldDef);
		}
	}


	/**
	 * Queries the FieldSubSystem to see if it is in the process of queuing
	 * field events.
	 *
	 * @return	<code>true</code> if SetValue events will not be processed
	 * 			immediately.
	 */
	public final synchronized boolean isQueueingFieldEvents()
	{
		return this.queueFieldEventHandlers;
	}


	/**
	 * Returns true if all fields in this field subsystem are valid.
	 * @return true if all fields in this field subsystem are valid.
	 */
	boolean isValid()
	{
		if (this.fields == null)
		{
			return true;
		}
		Iterator fieldList = this.fields.values().iterator();
		while (fieldList.hasNext())
		{
			Field field = (Field)fieldList.next();
			if (!field.isValid())
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Holds (i.e. puts on a queue) any SetValue events from firing.
	 * Also holds events from firing for any children of this FieldSubSystem's
	 * Business Object until this FielSubSystem queueing is turned off with a
	 * call to {@link #releaseFieldEventQueue()}.
	 */
	public final void queueFieldEvents()
	{
		HashSet queuedChildren = new HashSet();
		this.queueFieldEvents( queuedChildren );
	}


	/**
	 * Holds (i.e. puts on a qeueu) any SetValue events from firing.
	 *
	 * @param	queuedChildren	A set current holding the Business Objects
	 * 							that have already been processed
	 */
	final synchronized void queueFieldEvents( Set queuedChildren )
	{
		// Turn on queuing
		this.queueFieldEventHandlers = true;

		// Turn on any business objects field queues too -
		Iterator children = this.getAllChildObjects().iterator() ;
		while ( children.hasNext() )
		{
			Object candidateChildBO = children.next();
			if ( candidateChildBO instanceof ServiceableBusinessObject )
			{
				ServiceableBusinessObject child = (ServiceableBusinessObject) candidateChildBO ;

				// See if we've already been down this path
				if ( queuedChildren.contains( child ) )
				{
					// The set carries visited objects across the whole tree, so cyclic parent and
					// child references do not recurse forever.
					continue;
				}

				// We'll do this one
				queuedChildren.add( child );
				// The child's manager is used so every subsystem of the child is queued, not just
				// the matching one.
				child.getFieldSubSystemManager().queueFieldEvents( queuedChildren );
			}
		}
	}


	/**
	 * Turns off event queuing and processes any events currently on the
	 * queue. Also turns off/processes all queued events for any children
	 * of this FieldSubSystem's Business Object
	 */
	public final void releaseFieldEventQueue()
	{
		HashSet releasedChildren = new HashSet();
		this.releaseFieldEventQueue( releasedChildren );
	}


	/**
	 * Turns off event queuing and processes any events currently on the queue.
	 *
	 * @param	releasedChildren	A set current holding the Business Objects
	 * 								that have already been processed
	 */
	final synchronized void releaseFieldEventQueue( Set releasedChildren )
	{
		// Turn off queuing
		this.queueFieldEventHandlers = false;

		// Process any queued events
		if ( this.fieldEventQueue != null )
		{
			// Process the event handler for each queued field
			Iterator fieldsWithEvents = this.fieldEventQueue.iterator();
			while ( fieldsWithEvents.hasNext() )
			{
				// Names are looked up again at release time; a field removed while queued resolves
				// to null and its handlers are skipped.
				Field field = this.getField( (String) fieldsWithEvents.next() );
				if ( field != null )
				{
					// Queueing is already off at this point, so this call runs the handlers
					// instead of queueing the field again.
					this.doSetValueEventHandlersFor( field );
				}
			}

			// Clear queue
			this.fieldEventQueue.clear();
		}

		// Turn off/process any queued events for the children -
		Iterator children = this.getAllChildObjects().iterator() ;
		while ( children.hasNext() )
		{
			// Unlike queueFieldEvents this cast has no type check, so every child object here must
			// be a ServiceableBusinessObject.
			ServiceableBusinessObject child = (ServiceableBusinessObject) children.next() ;

			// See if we've already been down this path
			if ( releasedChildren.contains( child ) )
			{
				continue;
			}

			// Do this one
			releasedChildren.add( child );
			child.getFieldSubSystemManager().releaseFieldEventQueue( releasedChildren );
		}
	}


	/**
	 * Removes a field from this subsystem.
	 * @param fieldname The name of the field to remove.
	 */
	public void removeField(String fieldname)
	{
		if (this.fields == null)
		{
			return;
		}
		Field field = (Field)this.fields.get(fieldname);
		if (field != null)
		{
			// The field is detached from this subsystem before removal, which matters for fields
			// shared with other subsystems.
			field.removeParticipatingSubSystem(this);
			this.fields.remove(fieldname);
		}
	}


	/**
	 * Sets the value of the named field, if it is present.
	 * @param fieldName The name of the field to replace the value.
	 * @param value The value to use.
	 */
	public void replaceValue(String fieldName, Object value)
	{
		Field field = this.getField(fieldName);
		if (field == null)
		{
			return;
		}
		// An unknown name is silently ignored.
		field.setValue(value);
	}

}
