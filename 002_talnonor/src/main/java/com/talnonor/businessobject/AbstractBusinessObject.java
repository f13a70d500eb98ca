/*
 * Base for business objects whose state lives in named fields, grouped into subsystems held by a
 * FieldSubSystemManager: the defined fields from the behavior, a private-field subsystem created
 * on demand, and fields joined in from parents. initializeForUse must run once after construction,
 * since almost every accessor goes through the manager it creates. It also builds the optional
 * services and validator subsystems and attaches the precreated private fields and observers.
 * Parent links are kept as a set of parent Fields, which drive the copying of common fields,
 * joining and lookups by type. Undo points snapshot all values through the Conversation's
 * Assembler and write them back the same way.
 */
package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.ValidationError;
import com.talnonor.conversation.Assembler;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractBusinessObject extends BusinessObjectBuilder implements ServiceableBusinessObject {
    public static interface FieldNames {
    }
    /**
     * Names of the fields whose values make up getIdentity. It stays null when there is no
     * behavior.
     */
    private String[] identityFields;
    private Conversation conversation;
    /**
     * Parent Fields that hold this object, either directly or as a collection item. The set is
     * created with the first parent, so null means there are none.
     */
    private HashSet parentFields;
    /**
     * Null until initializeForUse runs, and most field methods dereference it, so they must not be
     * called before initialization.
     */
    private FieldSubSystemManager fieldSubSystemManager;
    /**
     * Created by the first addObserver, so it stays null for an object with no observers. Every
     * reader here checks for null.
     */
    private ObserverSubSystem observerSubSystem;
    /**
     * Present only when the behavior reports services.
     */
    private ServicesSubSystem servicesSubSystem;
    /**
     * Present only when the behavior reports validators.
     */
    private ValidatorSubSystem validatorSubSystem;
    /**
     * Changed only through setHasBeenStored.
     */
    private boolean hasBeenStored = false;
    /**
     * Snapshot taken by setUndoPoint. It is null when no undo point is set or after
     * clearUndoPoint.
     */
    private BusinessObjectValues undoValues;

    public AbstractBusinessObject(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * This method must be called once after construction, before the object
     * is used.
     */
    final void initializeForUse() {
        // The manager must exist before any step below, because addPrivateField and every
        // subsystem lookup go through it.
        fieldSubSystemManager = new FieldSubSystemManager(this);
        BusinessObjectBehavior behavior = this.getBehavior();
        if (behavior != null) {
            // Add fields, then services, then validators
            fieldSubSystemManager.addSubsystem(FieldSubSystemManager.DEFINED_FIELDS, behavior);
            // Identity fields come only from the behavior, so without one getIdentity falls back
            // to the bare name.
            identityFields = behavior.getIdentityFields();

            if (behavior.hasServices()) {
                servicesSubSystem = new ServicesSubSystem(this, behavior);
            }

            if (behavior.hasValidators()) {
                validatorSubSystem = new ValidatorSubSystem(this, behavior);
            }
        }

        // Private fields are added after the defined fields, so addPrivateField can reject a name
        // that clashes with a defined field.
        List privateFields = getPreCreatedPrivateFieldDefinitions();
        FieldDefinition def = null;
        if (privateFields != null && privateFields.size() > 0) {
            for (int i = 0; i < privateFields.size(); i++) {
                def = (FieldDefinition) privateFields.get(i);
                addPrivateField(def);
            }
        }

        // Observers are attached last, and the first one creates the observer subsystem.
        List observers = getPreCreatedObservers();
        BusinessObjectObserver ob = null;
        if (observers != null && observers.size() > 0) {
            for (int i = 0; i < observers.size(); i++) {
                ob = (BusinessObjectObserver) observers.get(i);
                addObserver(ob);
            }
        }

    }

    /**
     * This maintenance method saves a lot of repetative code.
     * It will pull a CollectionField out of this object and add the specified item
     * to it.
     * If the field isn't a collection field (or doesn't exist) it will throw
     * a PortalFrameworkRuntimeException
     * 
     * @param collectionFieldName
     * @param item
     */
    public void addItemToCollection(String collectionFieldName, Object item) {
        // getField searches every subsystem. A missing field comes back null and fails the
        // instanceof check, so it gets the same exception as a non-collection field.
        Field field = this.getField(collectionFieldName);
        if (!(field instanceof CollectionField)) {
            throw new PortalFrameworkRuntimeException(
                "Field: " + collectionFieldName + " is not a collection field, unable to add an item to it");
        }
        ((CollectionField) field).addItem(item);
    }

    public void addObserver(BusinessObjectObserver observer) {
        if (observerSubSystem == null) {
            observerSubSystem = new ObserverSubSystem(this);
        }
        observerSubSystem.addObserver(observer);
    }

    /**
     * Records a parent link. When the parent field holds business objects, it also copies common
     * fields from the parents and, if that definition joins children, joins every field of the
     * parent object into this one.
     */
    public void addParentFieldReference(Field parentField) {
        if (parentFields == null) {
            parentFields = new HashSet(1); // we have to have at least one, and probably only one
        }
        parentFields.add(parentField);

        // Retrieve common fields from the parent object
        FieldDefinition parentFieldDef = parentField.getFieldDefinition();
        // For a collection field, the item type rather than the collection's own definition
        // decides whether the items are business objects.
        if (parentField instanceof CollectionField) {
            parentFieldDef = ((CollectionField) parentField).getCollectionType();
        }

        if (parentFieldDef instanceof BusinessObjectFieldDefinition) {
            // Recomputes common fields from every recorded parent, not only the new one, and
            // pushes them down to the children.
            getCommonFieldsFromParents();
            if (((BusinessObjectFieldDefinition) parentFieldDef).joinsChildren()) {
                this.joinBusinessObject(parentField.getParentBusinessObject());
            }
        }
    }

    /**
     * This is used to add private fields to an instance of this business object.
     * If a defined field of the same name already exists, a
     * PortalFrameworkRuntimeException is thrown.
     *
     * @param fieldDefinition
     */
    public Field addPrivateField(FieldDefinition fieldDefinition) {
        // Only a clash with a defined field is rejected. A repeated private name is left to the
        // private subsystem's addField.
        if (getDefinedFieldSubSystem() != null && getDefinedFieldSubSystem().getField(fieldDefinition.getName()) != null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to add private field "
                    + fieldDefinition.getName()
                    + " to "
                    + "business object "
                    + this.getName()
                    + ": A defined field of that name already exists");
        }

        if (getPrivateFieldSubSystem() == null) {
            // Then we need to create a private field subsystem
            fieldSubSystemManager.addSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
        }
        return getPrivateFieldSubSystem().addField(fieldDefinition);
    }

    public final void clearUndoPoint() {
        undoValues = null;
    }

    public final void clearValidation() {
        // Clears validation on every field from every subsystem, joined fields included.
        List allFields = this.getAllFields();
        for (int i = 0; i < allFields.size(); i++) {
            ((Field) allFields.get(i)).clearValidation();
        }
    }

    /**
     * With no services subsystem, every name is reported as missing. Otherwise lookup and failures
     * are handled by ServicesSubSystem.
     */
    public final Object executeService(String serviceName) throws BusinessObjectServiceException {
        if (servicesSubSystem == null) {
            throw new BusinessObjectServiceException("Service: " + serviceName + " does not exist on object: " + this.getName());
        }
        return servicesSubSystem.executeService(serviceName);
    }

    public List getAllFields() {
        return fieldSubSystemManager.getAllFields();
    }

    public CollectionField getCollectionField(String fieldname) {
        return fieldSubSystemManager.getCollectionField(fieldname);
    }

    /**
     * For each parent field, reads each common field name from the parent's definition. When the
     * parent object has that field, it passes the parent's Field to addField: into the defined
     * subsystem when a defined field of that name exists, otherwise into a private subsystem
     * created on demand. Example: common field currency, with the child defining currency, goes to
     * the defined subsystem; without that definition it becomes private.
     */
    private void getAllMyCommonFieldsFromParents() {
        if (parentFields == null) {
            return;
        }
        Iterator parents = parentFields.iterator();
        while (parents.hasNext()) {
            Field parentField = (Field) parents.next();
            FieldDefinition parentFieldDef = null;
            if (parentField instanceof CollectionField) {
                parentFieldDef = ((CollectionField) parentField).getCollectionType();
            } else {
                parentFieldDef = parentField.getFieldDefinition();
            }

            if (parentFieldDef instanceof BusinessObjectFieldDefinition) {
                Iterator commonFields = ((BusinessObjectFieldDefinition) parentFieldDef).getCommonFields().iterator();
                while (commonFields.hasNext()) {
                    String fieldname = (String) commonFields.next();
                    Field parentCommonField = parentField.getParentBusinessObject().getField(fieldname);
                    if (parentCommonField != null) {
                        if (getDefinedFieldSubSystem() != null && getDefinedFieldSubSystem().getField(fieldname) != null) {

                            getDefinedFieldSubSystem().addField(parentCommonField);
                        } else {
                            if (getPrivateFieldSubSystem() == null) {
                                // Then we need to create a private field subsystem
                                fieldSubSystemManager.addSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
                            }
                            getPrivateFieldSubSystem().addField(parentCommonField);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pulls common fields for this object first, then recurses into each child business object, so
     * the whole subtree picks them up. Children are reached through collection items or through
     * single business-object fields.
     */
    public void getCommonFieldsFromParents() {
        getAllMyCommonFieldsFromParents();
        List allFields = this.getAllFields();
        for (int i = 0; i < allFields.size(); i++) {
            Field field = (Field) allFields.get(i);
            // Propagate to child business objects held in collections or object fields
            if (field instanceof CollectionField
                && (((CollectionField) field).getCollectionType() instanceof BusinessObjectFieldDefinition)) {
                // Collections whose children are not yet initialized are skipped, so getAllItems
                // is only called once the items exist.
                if (((CollectionField) (field)).hasChildrenInitialized()) {
                    List allitems = ((CollectionField) field).getAllItems();
                    for (int k = 0; k < allitems.size(); k++) {
                        if (allitems.get(k) instanceof ServiceableBusinessObject) {
                            ((ServiceableBusinessObject) allitems.get(k)).getCommonFieldsFromParents();
                        }
                    }
                }
            } else {
                if (field.getFieldDefinition() instanceof BusinessObjectFieldDefinition
                    && (field.getValue() instanceof ServiceableBusinessObject)) {
                    ((ServiceableBusinessObject) (field.getValue())).getCommonFieldsFromParents();
                }
            }
        }

    }

    public Conversation getConversation() {
        return conversation;
    }

    public FieldSubSystem getDefinedFieldSubSystem() {
        return fieldSubSystemManager.getSubsystem(FieldSubSystemManager.DEFINED_FIELDS);
    }

    public Field getField(String fieldname) {
        return fieldSubSystemManager.getField(fieldname);
    }

    /**
     * This getter and the typed ones below throw for an unknown field name instead of returning
     * null or zero. Converting the value is left to the Field.
     */
    public String getFieldDisplayValue(String fieldName) {
        Field field = getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to retrieve display value from field: " + fieldName + ": no such field in " + this.getName());
        }
        return field.getDisplayValue();
    }

    public double getFieldDoubleValue(String fieldName) {
        Field field = getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to retrieve double value from field: " + fieldName + ": no such field in " + this.getName());
        }
        return field.getDoubleValue();
    }

    public int getFieldIntValue(String fieldName) {
        Field field = getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to retrieve integer value from field: " + fieldName + ": no such field in " + this.getName());
        }
        return field.getIntValue();
    }

    public boolean getFieldBooleanValue(String fieldName) {
        Field field = getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to retrieve boolean value from field: " + fieldName + ": no such field in " + this.getName());
        }
        
        return field.getBooleanValue();
    }

    public FieldSubSystemManager getFieldSubSystemManager() {
        return fieldSubSystemManager;
    }

    public Object getFieldValue(String fieldName) {
        Field field = getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Unable to retrieve value from field: " + fieldName + ": no such field in " + this.getName());
        }
        return field.getValue();
    }

    /**
     * Builds the name followed by " field:value" for each identity field present, and skips absent
     * identity fields without comment. Example: name Vehicle, identity fields {vin, year}, with
     * only vin present holding X1, gives "Vehicle vin:X1".
     */
    public String getIdentity() {
        if (identityFields == null) {
            return this.getName();
        }
        StringBuffer identity = new StringBuffer(this.getName());
        for (int i = 0; i < identityFields.length; i++) {
            if (this.hasField(identityFields[i])) {
                identity.append(
                    new StringBuffer(" ").append(identityFields[i]).append(":").append(this.getFieldValue(identityFields[i])).toString());
            }
        }

        return identity.toString();
    }

    /**
     * Returns the stored array itself, so callers share it.
     */
    public String[] getIdentityFields() {
        return identityFields;
    }

    public ObserverSubSystem getObserverSubSystem() {
        return observerSubSystem;
    }

    /**
     * Returns the live set when parents exist. With none, it returns a new empty set on each call,
     * and adding to that set does not record a parent.
     */
    public Set getParentFieldReferences() {
        if (parentFields == null) {
            return new HashSet(0); // We have none, so return an empty set.
        } else {
            return parentFields;
        }
    }

    /**
     * retrieves a parent business object from this business object's hierarchy
     * by looking through each reference to "parent" objects and asking for the object
     * type that matches the parameter.
     * 
     * @param parentType the parent business object type to search for
     * @return the parent BusinessObject in the hierarchy, or null if no objects match.
     */
    public BusinessObject getParentOfType(String parentType) {
        // Matches the parent's getName exactly and case-sensitively. When several parents share a
        // name, HashSet iteration order decides which one is returned.
        Set parentFieldReferences = getParentFieldReferences();
        Iterator parentFieldIterator = parentFieldReferences.iterator();
        BusinessObject parent;
        while (parentFieldIterator.hasNext()) {
            Field parentField = (Field) (parentFieldIterator.next());
            parent = parentField.getParentBusinessObject();
            if (parent.getName().equals(parentType)) {
                return parent;
            }
        }
        return null;
    }

    /**
     * this method is similar to getParentOfType, but is used to find the specific
     * type of parent.
     * Example:
     * <pre>VehicleBOB vbob = (VehicleBOB)omb.getParentOfType(VehicleBOB.class);</pre>
     * 
     * @param parentClass the parent class of the parent to search for
     * @return the parent business object, or null if no objects match
     */
    public BusinessObject getParentOfType(Class parentClass) {
        // Uses isInstance, so a parent whose class is a subclass of parentClass also matches.
        Set parentFieldReferences = getParentFieldReferences();
        Iterator parentFieldIterator = parentFieldReferences.iterator();
        BusinessObject parentOfField;
        while (parentFieldIterator.hasNext()) {
            Field parentField = (Field) parentFieldIterator.next();
            parentOfField = parentField.getParentBusinessObject();
            if (parentClass.isInstance(parentOfField)) {
                return parentOfField;
            }
        }
        return null;
    }

    public FieldSubSystem getPrivateFieldSubSystem() {
        return fieldSubSystemManager.getSubsystem(FieldSubSystemManager.PRIVATE_FIELDS);
    }

    public List getValidationErrors() {
        // Field errors come first, then validator errors are appended to the same list object.
        List errors = fieldSubSystemManager.getValidationErrors();
        if (this.getValidatorSubSystem() != null) {
            errors.addAll(this.getValidatorSubSystem().getValidationErrors());
        }
        return errors;
    }

    public String getValidationErrorsForDisplay() {
        StringBuffer errorString = new StringBuffer();

        // Field errors are ValidationError objects shown through getMessage, while validator
        // errors are cast to String and used directly. Each message ends with a newline, and with
        // no errors the result is an empty string.
        List fieldErrors = fieldSubSystemManager.getValidationErrors();
        if (fieldErrors.size() > 0) {
            for (int i = 0; i < fieldErrors.size(); i++) {
                errorString.append(((ValidationError) fieldErrors.get(i)).getMessage());
                errorString.append("\n");
            }
        }

        if (this.getValidatorSubSystem() != null) {
            List businessObjectErrors = this.getValidatorSubSystem().getValidationErrors();
            if (businessObjectErrors.size() > 0) {
                for (int i = 0; i < businessObjectErrors.size(); i++) {
                    errorString.append((String) businessObjectErrors.get(i));
                    errorString.append("\n");
                }
            }
        }

        return errorString.toString();
    }

    public ValidatorSubSystem getValidatorSubSystem() {
        return validatorSubSystem;
    }

    public final boolean hasBeenStored() {
        return hasBeenStored;
    }

    public final boolean hasChanged() {
        // An object with no behavior has no defined-field subsystem, so it reports no change.
        if (getDefinedFieldSubSystem() == null) return false;
        if (getDefinedFieldSubSystem().hasChangedFields()) return true;

        // Only the direct children of defined fields are checked here. Each child's own hasChanged
        // repeats the check below it, so a changed descendant at any depth makes this true.
        List childObjects = (List) getDefinedFieldSubSystem().getAllChildObjects();
        for (int i = 0; i < childObjects.size(); i++) {
            Object child = childObjects.get(i);
            if (child instanceof BusinessObject) {
                if (((BusinessObject) child).hasChanged()) return true;
            }
        }

        return false;
    }

    public boolean hasField(String fieldName) {
        if (this.getField(fieldName) != null) {
            return true;
        }
        return false;
    }

    public final boolean hasObserver(BusinessObjectObserver thisObserver) {
        if (observerSubSystem == null) {
            return false;
        }
        return observerSubSystem.hasObserver(thisObserver);
    }

    public final boolean hasService(String serviceName) {
        if (servicesSubSystem == null) {
            return false;
        }
        return servicesSubSystem.hasService(serviceName);
    }

    /**
     * Pulls the current values and compares them with the snapshot. With no undo point,
     * equals(null) is false under the equals contract, so this reports a change.
     */
    public boolean hasUndoPointChanged() {
        Assembler assembler = this.getConversation().getAssembler();
        BusinessObjectValues currentValues = assembler.pullAllValues(this);
        if (currentValues.equals(undoValues)) {
            return false;
        }
        return true;
    }

    public boolean isValid() {
        // Valid only when every field subsystem is valid and, if validators exist, they pass as
        // well. Without validators, only the fields count.
        if (fieldSubSystemManager.isValid() && (validatorSubSystem == null || validatorSubSystem.isValid())) {
            return true;
        }
        return false;
    }

    public void joinBusinessObject(BusinessObject businessObject) {
        // join every field of the given business object into this one
        Iterator allFields = businessObject.getAllFields().iterator();
        Field field;
        while (allFields.hasNext()) {
            field = (Field) allFields.next();
            joinField(field);
        }
    }

    /**
     * A joined field goes to the manager itself, not into the defined or private subsystems.
     */
    public void joinField(Field fieldToJoin) {
        getFieldSubSystemManager().addJoinedField(fieldToJoin);
    }

    /**
     * Also drops the observers the manager registered on child objects, not only this object's own
     * observers.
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
     * Removes the link and lets the parent's definition strip the common fields that parent
     * supplied. It then reapplies common fields from the remaining parents, so a field still
     * offered by another parent is added again.
     */
    public void removeParentFieldReference(Field parentField) {
        if (parentFields == null) {
            return;
        }
        parentFields.remove(parentField);

        // update common fields as they were included by the removed parent field
        // relationship
        FieldDefinition parentFieldDef = parentField.getFieldDefinition();
        if (parentField instanceof CollectionField) {
            parentFieldDef = ((CollectionField) parentField).getCollectionType();
        }
        if (parentFieldDef instanceof BusinessObjectFieldDefinition) {
            ((BusinessObjectFieldDefinition) parentFieldDef).removeCommonFieldsInChild(parentField.getParentBusinessObject(), this);
            getCommonFieldsFromParents();
        }
    }

    /**
     * Does nothing when no private subsystem has been created.
     */
    public void removePrivateField(String fieldname) {
        if (getPrivateFieldSubSystem() == null) {
            return;
        }
        getPrivateFieldSubSystem().removeField(fieldname);
    }

    /**
     * Does nothing without a conversation or an undo point. Otherwise it writes the snapshot taken
     * by setUndoPoint back through the Assembler's putValues.
     */
    public final void revertToUndoPoint() {
        if (getConversation() == null) return;
        if (undoValues == null) return;
        Assembler assembler = getConversation().getAssembler();
        assembler.putValues(this, undoValues);
    }

    /**
     * The primitive is boxed and routed through the three-argument setter with a null observer to
     * ignore.
     */
    public final void setFieldValue(String fieldName, double fieldValue) {
        this.setFieldValue(fieldName, new Double(fieldValue), null);
    }

    public final void setFieldValue(String fieldName, int fieldValue) {
        this.setFieldValue(fieldName, new Integer(fieldValue), null);
    }

    public void setFieldValue(String fieldName, Object fieldValue) {
        this.setFieldValue(fieldName, fieldValue, null);
    }

    /**
     * An unknown name throws instead of creating a field. observerToIgnore is passed unchanged to
     * Field.setValue.
     */
    public void setFieldValue(String fieldName, Object value, BusinessObjectObserver observerToIgnore) {
        Field field = this.getField(fieldName);
        if (field == null) {
            throw new PortalFrameworkRuntimeException(
                "Field: " + fieldName + " does not exist in BusinessObject: " + this.getName());
        }
        field.setValue(value, observerToIgnore);
    }

    public void setHasBeenStored(boolean newHasBeenStored) {
        hasBeenStored = newHasBeenStored;
    }

    /**
     * Package-private, so only code in this package can replace the observer subsystem.
     */
    void setObserverSubSystem(ObserverSubSystem newObserverSubSystem) {
        observerSubSystem = newObserverSubSystem;
    }

    /**
     * Without a conversation, no snapshot is taken and any earlier snapshot is kept.
     */
    public final void setUndoPoint() {
        if (getConversation() == null) return;
        Assembler assembler = getConversation().getAssembler();
        undoValues = assembler.pullAllValues(this);
    }

    public String toString() {
        return this.getIdentity();
    }

    /**
     * This hook and the four below each return a fresh empty list unless a subclass overrides
     * them.
     */
    protected List getBehaviorServices() {
        return new ArrayList();
    };

    protected List getBehaviorValidators() {
        return new ArrayList();
    };

    protected List getBehaviorFieldDefintions() {
        return new ArrayList();
    };

    protected List getPrivateFieldDefintions() {
        return new ArrayList();
    };

    protected List getBusinessObjectObservers() {
        return new ArrayList();
    };

    /**
     * Replaces the conversation used by setUndoPoint, revertToUndoPoint and hasUndoPointChanged.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

}
