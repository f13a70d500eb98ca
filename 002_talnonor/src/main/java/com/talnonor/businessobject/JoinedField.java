package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FieldValue;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>A JoinedField is an implementation of the
 * com.talnonor.businessobject.Field interface which essentially
 * delegates all access and assignment of its values to another
 * Field. For example, you might have the following BusinessObjects:
 * <pre>
 *    Teacher (one-to-many Courses)
 *    Course  (many-to-one Teacher)
 * </pre>
 * <p>In this example, both the <code>teacher</code> field of Course
 * and the <code>courses</code> list field of teacher refer to the same
 * data (in this case stored as a single foreign key on the Course object).
 * To prevent having multiple fields storing this data, which could lead
 * to duplication, the <code>courses</code> field on <code>Teacher</code>
 * would be marked as a JoinedField, joined to the
 * Course.<code>teacher</code> field. This way, whenever this
 * JoinedField is accessed, the get/setFieldValue methods are delegated
 * to the <code>teacher</code> field of the Course object instead of the
 * <code>courses</code> field of the Teacher object.
 *
 * @see com.talnonor.businessobject.field.FieldValue
 */

public class JoinedField extends Field implements BusinessObjectObserver {

    // ----------------------------------------------------------
    // Instance variables
    // ----------------------------------------------------------

    /**
     * The Field to which this field should be joined
     */
    final Field joinedField;

    // ----------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------

    /**
     * Constructs a new JoinedField owned by the given FieldSubSystem
     * and joined to the given Field.
     *
     * @param parentSubSystem the FieldSubSystem instance that owns
     * this Field
     * @param joinedField the Field with which this JoinedField is joined
     */
    JoinedField(FieldSubSystem parentSubSystem, Field joinedField) {

        // The field definition passed up is null; getFieldDefinition() is overridden to return the
        // joined field's definition instead.
        super(parentSubSystem, null);
        this.joinedField = joinedField;

        // if the joined field is not portable, then we need to watch for
        // changes to it so we can notify our own observers when this happens.
        if (!getJoinedField().isPortable()) {
            // This must come after joinedField is assigned. addObserver calls
            // getObservedFieldNames(), which reads the joined field's name. This JoinedField is
            // registered only for changes to that one field.
            getJoinedField().getParentBusinessObject().addObserver(this);
        }

    }


    /**
     * Converts any object value to a value which can be assigned via
     * setValue, based on the FieldDefinition for this Field.
     *
     * @param valueToConvert the Object to convert
     *
     * @return Object value which can be assigned as the value of the Field
     */
    public Object convertValueToFieldType(Object valueToConvert) {
        return getJoinedField().convertValueToFieldType(valueToConvert);
    }


    /**
     * Returns true if the current value of this joined field
     * is equal to the object passed in
     */
    public boolean currentValueEquals(Object value) {
        return getJoinedField().currentValueEquals(value);
    }


    /**
     * Returns the display value of this Field.
     *
     * @return The display value of the field.
     */
    public String getDisplayValue() {
        return getJoinedField().getDisplayValue();
    }


    /**
     * Returns the FieldDefinition used by this Field
     *
     * @return the FieldDefinition of this field object.
     */
    public FieldDefinition getFieldDefinition() {
        return getJoinedField().getFieldDefinition();
    }


    /**
     * Returns the FieldValue associated with this Field
     *
     * @return the FieldValue of this field object.
     */
    public FieldValue getFieldValue() {
        return getJoinedField().getFieldValue();
    }


    /**
     * Returns the Field to which this field is joined
     */
    final Field getJoinedField() {
        return this.joinedField;
    }


    /**
     * Returns a Set of string names, representing the
     * field names of the Field objects within an associated
     * BusinessObject to which this Field should be notified of
     * changes.
     */
    public Set getObservedFieldNames() {
        // Exactly one name is returned, so the parent's ObserverSubSystem files this observer
        // under the joined field's name only, never under the null all-fields key.
        Set observedFieldNames = new HashSet(1);
        observedFieldNames.add(getJoinedField().getName());
        return observedFieldNames;
    }


    /**
     * Returns the Object contained as the value of this Field
     *
     * @return the value of this Field
     */
    public Object getValue() {
        return getJoinedField().getValue();
    }


    /**
     * Checks whether this Field object has changed
     *
     * @return boolean indicating whether this field has changed since
     * it was last loaded.
     */
    public boolean hasChanged() {
        return getJoinedField().hasChanged();
    }


    /**
     * Method automatically called by the associated BusinessObject
     * during a <code>setValue()</code> call on a Field that has been
     * enabled for observerability.
     *
     * @param businessObject the BusinessObject to which the observed
     * field belongs
     * @param changedFieldName the name of the Field object which
     * changed, triggering this notification
     */
    public void receiveChangeNotification(BusinessObject businessObject,
            String changedFieldName) {

        // Portable joined fields never forward notifications. Passing this as the observer to
        // ignore keeps this JoinedField from being called back about its own change.
        if (!isPortable()) {
            ObserverSubSystem observerSubSystem =
                    this.getParentSubSystem().getObserverSubSystem();

            if (observerSubSystem != null) {
                observerSubSystem.notifyObservers(this, this);
            }
        }
    }


    /**
     * Sets the changed state for this field
     *
     * @param changed true if changed, false otherwise
     */
    void setChanged(boolean changed) {
        getJoinedField().setChanged(changed);
    }


    /**
     * Sets the value for this Field to the specified Object
     *
     * @param val the Object to be set as the value of this Field
     * @param observerToIgnore the observer which is not notified of the change
     */
    public void setValue(Object val, BusinessObjectObserver observerToIgnore) {

        // If the value does not change, don't do anything
        if (currentValueEquals(val)) {
            // An unchanged value returns before any parent reference or observer is touched, so
            // repeated sets of the same value cause no notifications.
            return;
        }

        // The old value must be detached before the joined field is overwritten. After the set
        // below, getFieldValue() returns the new value and the old reference can no longer be
        // reached.
        if (!this.isPortable()) {
            // If the field currently contains a Service reference, then remove
            // this as a parent reference.
            if (getFieldValue().getValue() instanceof ServiceableBusinessObject) {
                ((ServiceableBusinessObject) getFieldValue()
                        .getValue()).removeParentFieldReference(this);
            }
        }

        // This JoinedField is passed as the observer to ignore, so the joined field's own
        // notifications skip it. Its observers are then notified once, below.
        getJoinedField().setValue(val, this);

        if (!this.isPortable()) {
            // If the field has been updated with a new Service reference, then
            // let it know who it's parent is.
            if (getFieldValue().getValue() instanceof ServiceableBusinessObject) {
                ((ServiceableBusinessObject) getFieldValue()
                        .getValue()).addParentFieldReference(this);
            }

            ObserverSubSystem observerSubSystem =
                    getParentSubSystem().getObserverSubSystem();
            if (observerSubSystem != null) {
                // The caller's observerToIgnore is passed on, not this, so the original source of
                // the change is not notified again.
                observerSubSystem.notifyObservers(this, observerToIgnore);
            }

        }
    }


    /**
     * @return A String representation of this field.
     */
    public String toString() {
        StringBuffer tempBuf = new StringBuffer();
        tempBuf.append("Joined ").append(getName()).append(": ");
        // String.valueOf prints a null value as "null".
        tempBuf.append(String.valueOf(getValue()));
        return tempBuf.toString();
    }

}
