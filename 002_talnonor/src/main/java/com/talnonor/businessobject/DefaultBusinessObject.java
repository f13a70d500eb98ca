/*
 * Base business object that keeps its named fields in subsystems owned by a FieldSubSystemManager,
 * and adds observer, services and validator subsystems when a behavior asks for them. Typed
 * getters and setters look fields up by name and throw PortalFrameworkRuntimeException for unknown
 * names. When a field of another object points at this one, that field is kept as a parent
 * reference. If its definition is a business object field definition, named common fields are
 * pulled from the parent, the pull recurses into child business objects, and joining parents share
 * all their fields. Undo points snapshot every value through the conversation's Assembler for
 * later restore or comparison.
 */
package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.ValidationError;
import com.talnonor.conversation.Assembler;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//the default implementation of a business object also implements 
//the serviceable businessobject interface.
public abstract class DefaultBusinessObject implements ServiceableBusinessObject {
	/**
	 * Business object name; getName, getShortName, getIdentity and toString all derive from it.
	 */
	public final String type;

	/**
	 * Taken from the behavior; stays null without one, and getIdentity then returns only the name.
	 */
	private String[] identityFields;
	private Conversation conversation;

	/**
	 * Fields of other objects that reference this object; created on first add, so null means no
	 * parents.
	 */
	private HashSet parentFields;

	/**
	 * Every field lookup, validity check and join goes through this manager, which the constructor
	 * creates before anything else.
	 */
	private FieldSubSystemManager fieldSubSystemManager;
	private ObserverSubSystem observerSubSystem;
	private ServicesSubSystem servicesSubSystem;
	private ValidatorSubSystem validatorSubSystem;

	/**
	 * Changed only through setHasBeenStored; nothing in this class sets it on its own.
	 */
	private boolean hasBeenStored = false;

	/**
	 * Snapshot from setUndoPoint; null means no undo point, which makes revertToUndoPoint do
	 * nothing.
	 */
	private BusinessObjectValues undoValues;

	/**
	 * With a null behavior there is no defined field subsystem, no identity fields, no services
	 * and no validators; private fields and observers can still be added later on demand.
	 */
	public DefaultBusinessObject(String bo_name, Conversation conversation, BusinessObjectBehavior behavior) {
		this.conversation = conversation;
		type = bo_name;

		fieldSubSystemManager = new FieldSubSystemManager(this);

		if (behavior != null) {
			fieldSubSystemManager.addSubsystem(FieldSubSystemManager.DEFINED_FIELDS, behavior);

			identityFields = behavior.getIdentityFields();

			if (behavior.hasServices()) {
				servicesSubSystem = new ServicesSubSystem(this, behavior);
			}
			if (behavior.hasValidators()) {
				validatorSubSystem = new ValidatorSubSystem(this, behavior);
			}
		}
	}

	/**
	 * An unknown name also ends here, because getField returns null and null fails the instanceof
	 * test.
	 */
	public void addItemToCollection(String childname, Object item) {
		Field childField = getField(childname);
		if (!(childField instanceof CollectionField)) {
			throw new PortalFrameworkRuntimeException(
					"Field: " + childname + " is not a collection field, unable to add an item to it");
		}
		CollectionField myCollection = (CollectionField) childField;

		myCollection.addItem(item);
	}

	/**
	 * The observer subsystem is created lazily on the first observer, so hasObserver and
	 * removeObserver must allow it to be null.
	 */
	public void addObserver(BusinessObjectObserver observer) {
		if (observerSubSystem == null) {
			observerSubSystem = new ObserverSubSystem(this);
		}
		observerSubSystem.addObserver(observer);
	}

	public void addParentFieldReference(Field field) {
		if (parentFields == null) {
			parentFields = new HashSet(1);
		}
		parentFields.add(field);

		FieldDefinition parent_fielddef = field.getFieldDefinition();
		// For a collection field the element type, not the collection's own definition, decides
		// whether common fields and joins apply.
		if (field instanceof CollectionField) {
			parent_fielddef = ((CollectionField) field).getCollectionType();
		}

		if (parent_fielddef instanceof BusinessObjectFieldDefinition) {
			// Common fields are pulled before any join, so names shared with all parents are in
			// place first.
			getCommonFieldsFromParents();

			BusinessObjectFieldDefinition bofield = (BusinessObjectFieldDefinition) parent_fielddef;
			if (bofield.joinsChildren()) {
				joinBusinessObject(field.getParentBusinessObject());
			}
		}
	}

	/**
	 * A name already used by a defined field is rejected; the private subsystem is created on
	 * first use, and a clash with an existing private field is left to its addField.
	 */
	public Field addPrivateField(FieldDefinition def) {
		if ((getDefinedFieldSubSystem() != null) && (getDefinedFieldSubSystem().getField(def.getName()) != null)) {
			throw new PortalFrameworkRuntimeException("Unable to add private field " + def.getName() + " to "
					+ "business object " + getName() + ": A defined field of that name already exists");
		}

		if (getPrivateFieldSubSystem() == null) {
			fieldSubSystemManager.addSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
		}
		return getPrivateFieldSubSystem().addField(def);
	}

	public final void clearUndoPoint() {
		undoValues = null;
	}

	public final void clearValidation() {
		List myfields = getAllFields();
		for (int i = 0; i < myfields.size(); i++) {
			Field fld = (Field) myfields.get(i);
			fld.clearValidation();
		}
	}

	public final Object executeService(String method_name) throws BusinessObjectServiceException {
		if (servicesSubSystem == null) {
			throw new BusinessObjectServiceException("Service: " + method_name + " does not exist on object: " + getName());
		}

		return servicesSubSystem.executeService(method_name);
	}

	public List getAllFields() {
		return fieldSubSystemManager.getAllFields();
	}

	public CollectionField getCollectionField(String fieldname) {
		return fieldSubSystemManager.getCollectionField(fieldname);
	}

	/**
	 * A common field name missing on the parent is skipped. The parent's own Field object is what
	 * gets passed to addField.
	 */
	private void getAllMyCommonFieldsFromParents() {
		//For each parent field that is a BOF, look up each of its common
		//fields on the parent's bo and add that Field to our defined
		//field subsystem if we define it, otherwise to our private one.
		if (parentFields == null) {
			return;
		}

		Iterator itr = parentFields.iterator();
		while (itr.hasNext()) {
			Field field = (Field) itr.next();
			FieldDefinition fielddef = null;
			if (field instanceof CollectionField) {
				fielddef = ((CollectionField) field).getCollectionType();
			} else {
				fielddef = field.getFieldDefinition();
			}

			if (fielddef instanceof BusinessObjectFieldDefinition) {
				BusinessObjectFieldDefinition bofield = (BusinessObjectFieldDefinition) fielddef;
				Set joinedFields = bofield.getCommonFields();
				Iterator joinedItr = joinedFields.iterator();

				while (joinedItr.hasNext()) {
					String join_fieldname = (String) joinedItr.next();
					Field joined_field = field.getParentBusinessObject().getField(join_fieldname);
					if (joined_field != null) {
						// Only names this object already defines go to the defined subsystem; any
						// other common field lands in the private subsystem, created here if
						// needed.
						if ((getDefinedFieldSubSystem() != null) && (getDefinedFieldSubSystem().getField(join_fieldname) != null)) {
							getDefinedFieldSubSystem().addField(joined_field);
						} else {
							if (getPrivateFieldSubSystem() == null) {
								fieldSubSystemManager.addSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
							}
							getPrivateFieldSubSystem().addField(joined_field);
						}
					}
				}
			}
		}
	}

	/**
	 * After pulling its own common fields, this object tells each child business object to do the
	 * same, so the pull spreads down the whole tree below it.
	 */
	public void getCommonFieldsFromParents() {
		getAllMyCommonFieldsFromParents();
		//Now for each field on myself, we handle joins for children that are also BOs.  
		//we have to tell them to go find their common fields, too
		List myfields = getAllFields();

		for (int i = 0; i < myfields.size(); i++) {
			Field fld = (Field) myfields.get(i);
			if (fld instanceof CollectionField && ((CollectionField) fld).getCollectionType() instanceof BusinessObjectFieldDefinition) {
				// Collections whose children are not initialized are skipped, so their items are
				// not touched here.
				if (((CollectionField) fld).hasChildrenInitialized()) {
					CollectionField mycollection = (CollectionField) fld;
					List allitems = mycollection.getAllItems();

					for (int k = 0; k < allitems.size(); k++) {
						if (allitems.get(k) instanceof ServiceableBusinessObject) {
							ServiceableBusinessObject sbo = (ServiceableBusinessObject) allitems.get(k);
							sbo.getCommonFieldsFromParents();
						}
					}
				}
			} else if (fld.getFieldDefinition() instanceof BusinessObjectFieldDefinition) {
				// A null or non-serviceable value fails the instanceof test and is not recursed
				// into.
				if (fld.getValue() instanceof ServiceableBusinessObject) {
					ServiceableBusinessObject sbo = (ServiceableBusinessObject) fld.getValue();
					sbo.getCommonFieldsFromParents();
				}
			}
		}

	}

	public Conversation getConversation() {
		return conversation;
	}

	public FieldSubSystem getDefinedFieldSubSystem() {
		return ((FieldSubSystem) fieldSubSystemManager.getSubsystem(FieldSubSystemManager.DEFINED_FIELDS));
	}

	public Field getField(String fieldname) {
		return fieldSubSystemManager.getField(fieldname);
	}

	/**
	 * All typed getters share one pattern: look up the field, throw with the field and object
	 * names if absent, and leave any conversion to Field.
	 */
	public String getFieldDisplayValue(String fieldname) {
		Field myfield = getField(fieldname);

		if (myfield == null) {
			throw new PortalFrameworkRuntimeException(
					"Unable to retrieve display value from field: " + fieldname + ": no such field in " + getName());
		}
		return myfield.getDisplayValue();
	}

	public double getFieldDoubleValue(String fieldname) {
		Field myfield = getField(fieldname);

		if (myfield == null) {
			throw new PortalFrameworkRuntimeException(
					"Unable to retrieve double value from field: " + fieldname + ": no such field in " + getName());
		}
		return myfield.getDoubleValue();

	}

	public boolean getFieldBooleanValue(String fieldname) {
		Field myfield = getField(fieldname);
		if (myfield == null) {
			throw new PortalFrameworkRuntimeException(
					"Unable to retrieve boolean value from field: " + fieldname + ": no such field in " + getName());
		}
		return myfield.getBooleanValue();
	}

	public int getFieldIntValue(String fieldname) {
		Field myfield = getField(fieldname);
		if (myfield == null) {
			throw new PortalFrameworkRuntimeException(
					"Unable to retrieve integer value from field: " + fieldname + ": no such field in " + getName());
		}
		return myfield.getIntValue();
	}

	public FieldSubSystemManager getFieldSubSystemManager() {
		return fieldSubSystemManager;
	}

	public Object getFieldValue(String fieldname) {
		Field myfield = getField(fieldname);

		if (myfield == null) {
			throw new PortalFrameworkRuntimeException(
					"Unable to retrieve value from field: " + fieldname + ": no such field in " + getName());
		}
		return myfield.getValue();
	}

	/**
	 * Identity fields the object does not have are skipped. Example: name "a.b.Order", identity
	 * fields {"id","code"}, only id present with value 7, gives "a.b.Order id:7".
	 */
	public String getIdentity() {
		if (identityFields == null) {
			return getName();
		}

		StringBuffer sb = new StringBuffer(getName());
		for (int i = 0; i < identityFields.length; i++) {
			if (hasField(identityFields[i])) {
				sb.append(" " + identityFields[i] + ":" + getFieldValue(identityFields[i]));
			}
		}
		return sb.toString();
	}

	public final String getName() {
		return type;
	}

	/**
	 * The part after the last dot: "a.b.Order" gives "Order"; a name with no dot is returned
	 * whole.
	 */
	public final String getShortName() {
		if (getName().lastIndexOf('.') < 0) {
			return getName();
		}

		return getName().substring(getName().lastIndexOf('.') + 1);
	}

	public ObserverSubSystem getObserverSubSystem() {
		return observerSubSystem;
	}

	/**
	 * When references exist, the object's own set is returned, so changes made by a caller change
	 * parentFields; otherwise a new empty set.
	 */
	public Set getParentFieldReferences() {
		if (parentFields == null) {
			return new HashSet(0);
		}

		return parentFields;
	}

	/**
	 * Returns the first parent whose name equals type exactly. The order of a HashSet is
	 * unspecified, so which one wins among several matches is not fixed.
	 */
	public BusinessObject getParentOfType(String type) {
		Set parents = getParentFieldReferences();
		BusinessObject parent;
		Iterator itr = parents.iterator();
		while (itr.hasNext()) {
			Field parent_field = (Field) itr.next();
			parent = parent_field.getParentBusinessObject();
			if (parent.getName().equals(type)) {
				return parent;
			}
		}

		return null;
	}

	/**
	 * Matches by isInstance, so a parent whose class is a subclass of type also qualifies.
	 */
	public BusinessObject getParentOfType(Class type) {
		Set parents = getParentFieldReferences();
		BusinessObject parent;
		Iterator itr = parents.iterator();
		while (itr.hasNext()) {
			Field parent_field = (Field) itr.next();
			parent = parent_field.getParentBusinessObject();
			if (type.isInstance(parent)) {
				return parent;
			}
		}

		return null;
	}

	public FieldSubSystem getPrivateFieldSubSystem() {
		return (FieldSubSystem) fieldSubSystemManager.getSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
	}

	/**
	 * Field errors come first, followed by the validator subsystem's errors when one exists.
	 */
	public List getValidationErrors() {

		List errors = fieldSubSystemManager.getValidationErrors();

		if (getValidatorSubSystem() != null) {
			errors.addAll(getValidatorSubSystem().getValidationErrors());
		}
		return errors;
	}

	/**
	 * Field errors are ValidationError objects while validator errors are cast to String; each
	 * message ends with a newline, and the result is empty when there are none.
	 */
	public String getValidationErrorsForDisplay() {
		StringBuffer returnedErrors = new StringBuffer();
		List errors = fieldSubSystemManager.getValidationErrors();
		ValidationError error;
		String validationError;
		if (errors.size() > 0) {
			for (int i = 0; i < errors.size(); i++) {
				error = (ValidationError) errors.get(i);
				returnedErrors.append(error.getMessage());
				returnedErrors.append("\n");
			}
		}
		if (getValidatorSubSystem() != null) {
			errors = getValidatorSubSystem().getValidationErrors();
			if (errors.size() > 0) {
				for (int i = 0; i < errors.size(); i++) {
					validationError = (String) errors.get(i);
					returnedErrors.append(validationError);
					returnedErrors.append("\n");
				}
			}
		}
		return returnedErrors.toString();
	}

	public ValidatorSubSystem getValidatorSubSystem() {
		return validatorSubSystem;
	}

	public final boolean hasBeenStored() {
		return hasBeenStored;
	}

	/**
	 * Only the defined field subsystem is asked, so changes to private fields alone do not count.
	 */
	public final boolean hasChanged() {
		return getDefinedFieldSubSystem() != null && getDefinedFieldSubSystem().hasChangedFields();
	}

	public boolean hasField(String fieldname) {
		if (getField(fieldname) != null) {
			return true;
		}

		return false;
	}

	public final boolean hasObserver(BusinessObjectObserver observer) {
		if (observerSubSystem == null) {
			return false;
		}

		return observerSubSystem.hasObserver(observer);
	}

	public final boolean hasService(String service_name) {
		if (servicesSubSystem == null) {
			return false;
		}

		return servicesSubSystem.hasService(service_name);
	}

	/**
	 * A fresh snapshot is pulled through the Assembler and compared with undoValues using equals
	 * on BusinessObjectValues.
	 */
	public boolean hasUndoPointChanged() {
		Assembler assembler = getConversation().getAssembler();
		BusinessObjectValues stored_data = assembler.pullAllValues(this);
		if (stored_data.equals(undoValues)) {
			return false;
		}

		return true;
	}

	public boolean isValid() {
		// A missing validator subsystem counts as valid, so validity then rests on the fields
		// alone.
		if (fieldSubSystemManager.isValid() && ((validatorSubSystem == null) ? true : validatorSubSystem.isValid())) {
			return true;
		}
		return false;
	}

	/**
	 * Each field of the given object is handed to the manager's addJoinedField; this object's own
	 * fields are not passed to the other object.
	 */
	public void joinBusinessObject(BusinessObject busobj) {
		Iterator itr = busobj.getAllFields().iterator();
		while (itr.hasNext()) {
			Field myfield = (Field) itr.next();
			joinField(myfield);
		}
	}

	public void joinField(Field toJoin) {
		getFieldSubSystemManager().addJoinedField(toJoin);
	}

	/**
	 * The manager also removes observers on child objects, even when this object has no observer
	 * subsystem.
	 */
	public void removeAllObservers() {
		if (observerSubSystem != null) {
			observerSubSystem.removeAllObservers();
		}
		fieldSubSystemManager.removeAllChildObjectObservers();
	}

	public void removeObserver(BusinessObjectObserver observer) {
		if (observerSubSystem != null) {
			observerSubSystem.removeObserver(observer);
		}
	}

	/**
	 * Mirrors addParentFieldReference: the definition first removes its common fields from this
	 * child, then the pull runs again from the remaining parents, so names that another parent
	 * still shares come back.
	 */
	public void removeParentFieldReference(Field field) {
		if (parentFields == null) {
			return;
		}
		parentFields.remove(field);

		FieldDefinition parent_fielddef = field.getFieldDefinition();
		if (field instanceof CollectionField) {
			parent_fielddef = ((CollectionField) field).getCollectionType();
		}

		if (parent_fielddef instanceof BusinessObjectFieldDefinition) {
			BusinessObjectFieldDefinition bofield = (BusinessObjectFieldDefinition) parent_fielddef;
			bofield.removeCommonFieldsInChild(field.getParentBusinessObject(), this);
			getCommonFieldsFromParents();
		}
	}

	public void removePrivateField(String fieldname) {
		if (getPrivateFieldSubSystem() == null) {
			return;
		}
		getPrivateFieldSubSystem().removeField(fieldname);
	}

	/**
	 * A no-op without a conversation or an undo point. The snapshot is kept after restoring, so
	 * the same point can be restored again.
	 */
	public final void revertToUndoPoint() {
		if (getConversation() == null) {
			return;
		}

		if (undoValues == null) {
			return;
		}
		Assembler assembler = getConversation().getAssembler();
		assembler.putValues(this, undoValues);
	}

	/**
	 * The primitive overloads box the value and pass no observer to ignore.
	 */
	public final void setFieldValue(String fieldname, double fieldValue) {
		setFieldValue(fieldname, new Double(fieldValue), null);
	}

	public final void setFieldValue(String fieldname, int fieldValue) {
		setFieldValue(fieldname, new Integer(fieldValue), null);
	}

	public void setFieldValue(String fieldname, Object value) {
		setFieldValue(fieldname, value, null);
	}

	/**
	 * Unknown names throw. A field owned by another object, such as a joined or common field, is
	 * silently left unchanged here.
	 */
	public void setFieldValue(String fieldname, Object value, BusinessObjectObserver observerToIgnore) {
		Field myfield = getField(fieldname);
		if (myfield == null) {
			throw new PortalFrameworkRuntimeException("Field: " + fieldname + " does not exist in BusinessObject: " + getName());
		}

		if (myfield.getParentBusinessObject() != this) {
			return;
		}
		// observerToIgnore is passed on, so the caller that made the change can be left out of the
		// change notice.
		myfield.setValue(value, observerToIgnore);
	}

	public void setHasBeenStored(boolean newHasBeenStored) {
		hasBeenStored = newHasBeenStored;
	}

	void setObserverSubSystem(ObserverSubSystem system) {
		observerSubSystem = system;
	}

	/**
	 * A no-op without a conversation; otherwise it replaces any earlier snapshot.
	 */
	public final void setUndoPoint() {
		if (getConversation() == null) {
			return;
		}

		Assembler assembler = getConversation().getAssembler();
		undoValues = assembler.pullAllValues(this);

	}

	public String toString() {
		return getIdentity();
	}

	/**
	 * The new conversation's Assembler is the one used by later undo calls.
	 */
	public void setConversation(Conversation _session) {
		this.conversation = _session;
	}

}
