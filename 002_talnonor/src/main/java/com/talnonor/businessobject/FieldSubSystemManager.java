package com.talnonor.businessobject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/***********************************************************************************************
* A FieldSubSsytemManager is used to create, store, and provide access to
* the FieldSubsystems contained in a {@link ServiceableBusinessObject}.
*/
public class FieldSubSystemManager
{
	/**
	 * The parent business object that owns me.
	 */
	private final ServiceableBusinessObject parentBusinessObject;

	/**
	 * The Integer keys for this class order the sub systems. Sub systems
	 * are searched in ascending key order.
	 */
	public static final Integer PRIVATE_FIELDS = new Integer(10);
	/**
	 * Gaps between ids leave room to insert further subsystems at any search position.
	 */
	public static final Integer DEFINED_FIELDS = new Integer(20);
	public static final Integer JOINED_FIELDS = new Integer(30);

	/**
	 * The field subsystems of the parent business object, keyed by subsystem id.
	 */
	private final TreeMap fieldSubsystems;

	FieldSubSystemManager(ServiceableBusinessObject parent)
	{
		this.parentBusinessObject = parent;
		// A TreeMap keeps iteration in ascending id order, so private fields are searched before
		// defined fields and defined before joined ones.
		this.fieldSubsystems = new TreeMap();
	}

	/**
	 * Adds the supplied field as a joined field. This field will
	 * be wrapped in a JoinedField and added to a JOINED_FIELDS field subsystem.
	 * @param fieldToJoin The field to join.
	 */
	public void addJoinedField(Field fieldToJoin)
	{
		// Make sure the JOINED_FIELDS field sub system exists.
		if (!this.fieldSubsystems.containsKey(JOINED_FIELDS))
		{
			// Created on first use without a behavior, so it starts empty.
			this.fieldSubsystems.put(JOINED_FIELDS,
				new FieldSubSystem(this.getParentBusinessObject()));
		}
		// Add the field.
		FieldSubSystem joinedFields = (FieldSubSystem)this.fieldSubsystems.get(JOINED_FIELDS);

		// The wrapper is a new object each call, so the identity check in FieldSubSystem.addField
		// never matches and any existing joined field with the same name is replaced.
		JoinedField f = new JoinedField(joinedFields, fieldToJoin);
		joinedFields.addField(f);

	}


	/**
	 * Adds an empty subsystem to the field manager.
	 * @param subsystemId The id of the subsystem to create. Typically this value comes from a
	 * static constant in the <code>FieldSubSystemManager</code> class.
	 */
	public void addSubsystem(Integer subsystemId)
	{
		this.addSubsystem(subsystemId, null);
	}


	/**
	 * Adds a field subsystem to this FieldSubSsytemManager. Each FieldSubsystem
	 * is assigned an id corresponding to some dimension of the context of the
	 * field group. For example, if the fields have different privacy levels,
	 * then the dimension could be the privacy level. This dimension should correspond
	 * to an Id in the range described by the static constant definitions for
	 * the subsystem Id.
	 * @param subsystemId The id of the subsystem to add.
	 * @param behavior A BusinessObjectBehavior to populate the subsystem with.
	 */
	public void addSubsystem(Integer subsystemId, BusinessObjectBehavior behavior)
	{
		// An existing subsystem with the same id is replaced outright, dropping its fields, queued
		// events and removed children.
		this.fieldSubsystems.put(subsystemId, new FieldSubSystem(this.getParentBusinessObject(), behavior));
	}


	/**
	 * Clears the Changed flag for all fields in
	 * this subsystem manager.
	 */
	public void clearChangedFields()
	{
		HashSet changedObjects = new HashSet();
		this.clearChangedFields(changedObjects);
	}


	/**
	 * Clears the Changed flag for all fields in
	 * this subsystem manager and any children of this subsystem's parent.
	 */
	void clearChangedFields(HashSet changedObjects)
	{
		// One visited set is shared across all subsystems so a child reached from two subsystems
		// is cleared once.
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			subsystem.clearChangedFields(changedObjects);
		}
	}


	/**
	 * Clears any removed fields from all subsystems.
	 */
	public void clearRemovedFields()
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			subsystem.clearRemovedFields();
		}
	}


	/**
	 * Return the entire list of fields managed by
	 * this manager.
	 * @return The list of fields managed by this manager.
	 */
	public List getAllFields()
	{
		ArrayList allFields = new ArrayList();
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			// Fields with the same name in several subsystems all appear, lowest id first.
			allFields.addAll(subsystem.getAllFields());
		}
		return allFields;
	}


	/**
	 * Return a set containing all the changed fields in all subsystems of this BusinessObject.
	 * @return <code>Set</code>.
	 */
	public Set getChangedFields()
	{
		Set changedFields = new HashSet();
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			// A field shared by several subsystems appears once since the result is a set.
			changedFields.addAll(((FieldSubSystem)subsystems.next()).getChangedFields());
		}
		return changedFields;
	}

	/**
	 * Returns the named collection field.
	 * @param fieldname The name of the field.
	 * @return The requested collection field or <code>null</code> if the
	 * field is not found.
	 */
	public CollectionField getCollectionField(String fieldname)
	{
		Field field = null;
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			// Unlike getField, a non-collection match does not end the search; later subsystems
			// are still checked for a collection field of that name.
			field = subsystem.getField(fieldname);
			if (field != null)
			{
				if (field instanceof CollectionField)
				{
					return (CollectionField)field;
				}
			}
		}
		return null;
	}


	/**
	 * Retrieve a field by name from the first subsystem that contains it.
	 * <p>Multiple levels of field name expansion can be used by supplying a <i>fully
	 * qualified</i> field name using the <code>.</code> (dot) as a separator. Using this
	 * technique it is possible to descend many levels in the field hierarchy to retrieve
	 * a field at some depth - e.g.
	 * <code>parentFieldName.childfieldName.grandchildFieldName</code>
	 * This call navigates this hierarchy for you to find the
	 * <i>fieldName</i><code>.grandchildFieldName</code>
	 * field candidates of a BusinessObject.
	 * </p>
	 * @param fieldName The name of the field.
	 * @return The <code>Field</code> or <code>null</code> if field is not present.
	 */
	public Field getField(String fieldName)
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();

		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			Field f = subsystem.getField(fieldName);
			if (f != null)
			{
				// The first subsystem by ascending id wins, so a private field hides a defined or
				// joined field of the same name.
				return f;
			}
		}
		return null;
	}


	/**
	 * Gets the parent business object that owns this subsystem manager.
	 * @return The parent business object that owns this subsystem manager.
	 */
	public ServiceableBusinessObject getParentBusinessObject()
	{
		return this.parentBusinessObject;
	}


	/**
	 * Returns a set of child objects removed by a Collection or Set.
	 * @return A set of child objects removed by a Collection or Set.
	 */
	public Set getRemovedChildObjects()
	{
		Set allRemovedChildren = new HashSet();

		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			Set removedChildren = subsystem.getRemovedChildObjects();
			if (removedChildren != null)
			{
				allRemovedChildren.addAll(removedChildren);
			}
		}

		return allRemovedChildren;
	}


	/**
	 * Retrieves the requested subsystem.
	 * @return The requested subsystem.
	 */
	public FieldSubSystem getSubsystem(Integer subsystemId)
	{
		if (this.fieldSubsystems == null)
		{
			return null;
		}
		else
		{
			return (FieldSubSystem)this.fieldSubsystems.get(subsystemId);
		}
	}


	/**
	 * Gets any errors that may have been incurred due to field validation.
	 * @return A collection of <code>ValidationError</code> corresponding to the
	 * fields in this BusinessObject that may have failed validation.
	 */
	public List getValidationErrors()
	{
		ArrayList errors = new ArrayList();
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			errors.addAll(subsystem.getValidationErrors());
		}
		return errors;
	}


	/**
	 * Returns true if any field in this field subsystem manager has a
	 * changed value. If no fields have changed then this method
	 * returns false.
	 * @return true if any field in this field subsystem manager has a
	 * changed value. If no fields have changed then this method
	 * returns false.
	 */
	public boolean hasChangedFields()
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			if (subsystem.hasChangedFields())
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Validates field values of all subsystems except the joined fields subsystem.
	 * @return <i>true</i> if this BusinessObject's field values are valid, <i>false</i> otherwise.
	 */
	public boolean isValid()
	{
		// May be null when no field has been joined, in which case every subsystem is validated.
		FieldSubSystem joinedFieldSubsystem = (FieldSubSystem)this.fieldSubsystems.get(JOINED_FIELDS);
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			// Do not validate the joined fields subsystem.
			if (subsystem != joinedFieldSubsystem)
			{
				if (!subsystem.isValid())
				{
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Holds (i.e. puts on a qeueu) any SetValue events from firing.
	 */
	public void queueFieldEvents()
	{
		HashSet queuedChildren = new HashSet();
		queueFieldEvents(queuedChildren);
	}

	/**
	 * Hold (i.e. puts on a qeueu) any SetValue events from firing.
	 *
	 * @param	queuedChildren	A set current holding the Business Objects
	 * 							that have already been processed
	 */
	void queueFieldEvents(Set queuedChildren)
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			// Each subsystem receives the same visited set, so child objects are queued only once
			// across subsystems.
			subsystem.queueFieldEvents(queuedChildren);
		}
	}

	/**
	 * Turns off event queuing and processes any events currently on the queue.
	 * Also turns off/processes queued events for any children of this
	 * FieldSubSystemManager's parent Business Object.
	 */
	public void releaseFieldEventQueue()
	{
		HashSet releasedChildren = new HashSet();
		releaseFieldEventQueue(releasedChildren);
	}

	/**
	 * Turns off event queuing and processes any events currently on the queue.
	 * @param	releasedChildren	A set current holding the Business Objects
	 * 								that have already been processed
	 */
	void releaseFieldEventQueue(Set releasedChildren)
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			// Sharing the set means children already released through an earlier subsystem are
			// skipped here.
			subsystem.releaseFieldEventQueue(releasedChildren);
		}
	}


	/**
	 * Removes all observers from all child objects associated with this BusinessObject.
	 */
	public void removeAllChildObjectObservers()
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subsystem = (FieldSubSystem)subsystems.next();
			Iterator children = subsystem.getAllChildObjects().iterator();
			while (children.hasNext())
			{
				((BusinessObject)children.next()).removeAllObservers();
			}
		}
	}


	/**
	 * Replaces the value of a field in the first subsystem that contains it.
	 * @param fieldName The name of the field.
	 * @param value The value of the field.
	 */
	public void replaceValue(String fieldName, Object value)
	{
		Iterator subsystems = this.fieldSubsystems.values().iterator();
		while (subsystems.hasNext())
		{
			FieldSubSystem subSystem = (FieldSubSystem)subsystems.next();
			if (subSystem.getField(fieldName) != null)
			{
				subSystem.replaceValue(fieldName, value);
				// Only the first matching subsystem is updated; same-named fields in higher-id
				// subsystems keep their values.
				return;
			}
		}
	}
}
