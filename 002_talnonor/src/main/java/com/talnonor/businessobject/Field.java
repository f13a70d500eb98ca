/*
 * Holds one value of a business-object property together with the FieldDefinition that converts,
 * validates, formats and supplies defaults for it. A field belongs to a parent FieldSubSystem and
 * may be registered with further subsystems; while it has both a parent and registered subsystems
 * it counts as inside a business object, and otherwise it is portable. Writes go through setValue,
 * which converts the value through the definition, marks the field changed, links or unlinks child
 * ServiceableBusinessObject values, validates, clears validator subsystems and fires each
 * subsystem's handlers and observers. Static factories choose a subclass from the definition's
 * runtime type, and the portable factory rejects formula and summary definitions.
 */
package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FieldValue;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.NumberSummaryFieldDefinition;
import com.talnonor.businessobject.field.StringSummaryFieldDefinition;
import com.talnonor.businessobject.field.ValidationError;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents the 'value' part of a property
 * on a BusinessObject.  The FieldDefinition provides
 * the info about the component.
 */
public class Field
    implements Serializable {

    /**
     * Set to true by every setValue that actually stores a value, and cleared only through
     * setChanged; it starts false, so defaults applied in the constructors do not count as a
     * change.
     */
    private boolean changed = false;

    final private FieldDefinition fieldDefinition;
    private FieldSubSystem parentSubSystem;
    /**
     * Every subsystem the field is registered with, created lazily on the first non-null add; a
     * null or empty set makes the field portable.
     */
    private HashSet participatingSubSystems;
    final private FieldValue fieldValue;
    /**
     * Per-instance edit flag that can only narrow what the definition allows, because isEditable
     * checks the definition first.
     */
    private boolean editable = true;

    //------------------------------------------------------------------
    Field(FieldSubSystem parentSubSystem, FieldDefinition fieldDefinition) {
        // The parent is registered before the value exists; a null parent leaves the set null, so
        // the field starts out portable. A null definition skips the default and leaves the value
        // as FieldValue creates it.
        this.fieldDefinition = fieldDefinition;
        this.parentSubSystem = parentSubSystem;
        addParticipatingSubSystem(parentSubSystem);
        this.fieldValue = new FieldValue(this);

        if( fieldDefinition != null ) {
            fieldDefinition.setDefaultValueInFieldValue(fieldValue);
        }
    }

    //------------------------------------------------------------------
    Field(FieldSubSystem parentSubSystem, FieldDefinition fieldDefinition, FieldValue defaultValue) {
        this.fieldDefinition = fieldDefinition;
        this.parentSubSystem = parentSubSystem;
        addParticipatingSubSystem(parentSubSystem);
        this.fieldValue = new FieldValue(this);
        // A supplied default is copied straight into the FieldValue, skipping conversion, the
        // changed flag, validation and observers; only when none is given does the definition
        // supply its default.
        if( defaultValue != null ) {
            fieldValue.setValue(defaultValue.getValue());
        } else if( fieldDefinition != null ) {
            fieldDefinition.setDefaultValueInFieldValue(fieldValue);
        }
    }

    //---------------------------------------------------------------
    void addParticipatingSubSystem(FieldSubSystem subSystem) {
        // Null subsystems are ignored, and adding the same subsystem twice keeps a single entry
        // because the collection is a set.
        if( subSystem != null ) {
            if( getParticipatingSubSystems() == null ) {
                participatingSubSystems = new HashSet();
            }
            getParticipatingSubSystems().add(subSystem);
        }
    }

    //---------------------------------------------------------------
    public Object convertValueToFieldType(Object value) {
        // Converts through a scratch FieldValue that is not tied to this field, so this field's
        // own value is untouched; the converted result is returned only if the definition accepts
        // its type, and null otherwise.
        FieldValue fv = new FieldValue(null);
        fv.setValue(getFieldDefinition().convertValueToCorrectType(value));
        if (getFieldDefinition().isValueCorrectType(fv.getValue())) {
            return fv.getValue();
        } else {
            return null;
        }
    }

    //------------------------------------------------------------------
    // Static methods for builders and stuff
    //------------------------------------------------------------------
    public static final Field createField(FieldSubSystem parentSubSystem, FieldDefinition fieldDefinition) {
        Field field = null;
        // The first matching definition type picks the subclass; anything unmatched, including a
        // null definition, gives a plain Field.
        if (fieldDefinition instanceof CollectionFieldDefinition) {
            field = CollectionField.createField(parentSubSystem, (CollectionFieldDefinition) fieldDefinition);
        } else if (fieldDefinition instanceof FormulaFieldDefinition) {
            field = FormulaField.createField(parentSubSystem, (FormulaFieldDefinition) fieldDefinition);
        } else if (fieldDefinition instanceof NumberSummaryFieldDefinition) {
            field = SummaryField.createField(parentSubSystem, (NumberSummaryFieldDefinition) fieldDefinition);
        } else if (fieldDefinition instanceof StringSummaryFieldDefinition) {
            field = SummaryField.createField(parentSubSystem, (StringSummaryFieldDefinition) fieldDefinition);
        } else {
            field = new Field(parentSubSystem, fieldDefinition);
        }
        return field;
    }

    //---------------------------------------------------------------
    public static final Field createPortableField(FieldDefinition fieldDefinition) {
        return createPortableField(fieldDefinition, null);
    }

    //---------------------------------------------------------------
    public static final Field createPortableField(FieldDefinition fieldDefinition, Object initialValue) {
        Field field = null;
        if (fieldDefinition instanceof CollectionFieldDefinition) {
            // A portable field has no parent subsystem; on this collection path the initialValue
            // is not applied.
            field = CollectionField.createField(null,
                                                (CollectionFieldDefinition)
                                                fieldDefinition);
        } else if (fieldDefinition instanceof FormulaFieldDefinition) {
            throw new PortalFrameworkRuntimeException("A portable field " +
                                                      "cannot be made from a" +
                                                      " FormulaFieldDefinition");
        } else if (fieldDefinition instanceof NumberSummaryFieldDefinition) {
            throw new PortalFrameworkRuntimeException("A portable field " +
                                                      "cannot be made from a" +
                                                      " SummaryFieldDefinition");
        } else if (fieldDefinition instanceof StringSummaryFieldDefinition) {
            throw new PortalFrameworkRuntimeException("A portable field " +
                                                      "cannot be made from a" +
                                                      " SummaryFieldDefinition");
        } else {
            field = new Field(null, fieldDefinition);
            // The initial value goes through setValue, so it is converted, marks the field changed
            // and is validated, unless it equals the default already present; observers are
            // skipped because the field is portable.
            if (initialValue != null) {
                field.setValue(initialValue);
            }
        }
        return field;
    }

    //---------------------------------------------------------------
    protected final boolean isInsideBusinessObject() {
        return !isPortable();
    }

    //---------------------------------------------------------------
    public boolean currentValueEquals(Object newValue) {
        Object currentValue = getValue();
        // Identity covers both values being null and both being the same instance.
        if (currentValue == newValue) {
            return true;
        }
        if (currentValue == null || newValue == null) {
            return false;
        }
        // Values of the same concrete class compare with equals directly; otherwise the new value
        // is first converted, so with a current Integer 5 and a new String "5" the result is true
        // only if the definition converts "5" to Integer 5, and false when conversion yields null.
        if (currentValue.getClass().getName().equals(newValue.getClass().
                                                     getName())) {
            return currentValue.equals(newValue);
        } else {
            Object newNormalized = convertValueToFieldType(newValue);
            return currentValue.equals(newNormalized);
        }
    }

    //---------------------------------------------------------------
    public String getDisplayValue() {
        return getFieldDefinition().getDisplayStringValue(getValue());
    }

    //---------------------------------------------------------------
    public double getDoubleValue() {
        Object value = getValue();
        if (value instanceof Number) {
            // Any Number subtype is widened to double; a null or non-numeric value throws.
            return ((Number) value).doubleValue();
        } else {
            throw new PortalFrameworkRuntimeException("field "+getName()+" is not a number");
        }
    }

    //---------------------------------------------------------------
    public int getIntValue() {
        Object value = getValue();
        if (value instanceof Number) {
            // intValue truncates toward zero, so a stored 2.9 yields 2; a null or non-numeric
            // value throws.
            return ((Number) value).intValue();
        } else {
            throw new PortalFrameworkRuntimeException("field "+getName()+" is not a number");
        }
    }

    //---------------------------------------------------------------
    public boolean getBooleanValue() {
        Object value = getValue();
        if (value instanceof Boolean) {
            return ( (Boolean) value).booleanValue();
        } else if (value instanceof Number) {
            // Only strictly positive numbers count as true: 0 and -1 give false, 0.5 gives true.
            if (((Number) value).doubleValue() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof String) {
            // A string is true only when StringUtil finds it in
            // BooleanFieldDefinition.trueStrings, and false otherwise; a null value falls through
            // to the exception.
            return StringUtil.arrayContainsValue(BooleanFieldDefinition.
                                                 trueStrings,
                                                 (String) value);
        } else {
            throw new PortalFrameworkRuntimeException("field " + getName() +
                " cannot be converted to boolean");
        }
    }

    //---------------------------------------------------------------
    public FieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    //---------------------------------------------------------------
    protected FieldValue getFieldValue() {
        return fieldValue;
    }

    //---------------------------------------------------------------
    public final String getName() {
        // A field without a definition has a null name.
        return (getFieldDefinition() == null)
                ? null
                : getFieldDefinition().getName();
    }

    //---------------------------------------------------------------
    public final BusinessObject getParentBusinessObject() {
        // A field whose parent subsystem was removed or never set has no business object.
        if (getParentSubSystem() == null)
            return null;
        return getParentSubSystem().getParentBusinessObject();
    }

    //---------------------------------------------------------------
    public final FieldSubSystem getParentSubSystem() {
        return parentSubSystem;
    }

    //---------------------------------------------------------------
    final Set getParticipatingSubSystems() {
        return participatingSubSystems;
    }

    //---------------------------------------------------------------
    public final Object getPreviousValue() {
        return getFieldValue().getPreviousValue();
    }

    //---------------------------------------------------------------
    public final String getSQLStringValue() {
        return getFieldDefinition().getSQLStringValue(getValue());
    }

    //---------------------------------------------------------------
    public List getValidationErrors() {
        return getFieldDefinition().getValidationErrors(getFieldValue());
    }

    //---------------------------------------------------------------
    public String getValidationErrorsForDisplay() {
        List errorList = getValidationErrors();
        // Returns null rather than an empty string when there are no errors; otherwise every
        // message is followed by a newline, including the last one.
        if (errorList.size() == 0) {
            return null;
        } else {
            StringBuffer errorString = new StringBuffer();
            Iterator errors = errorList.iterator();
            ValidationError error;
            while (errors.hasNext()) {
                error = (ValidationError) errors.next();
                errorString.append(error.getMessage() + "\n");
            }
            return errorString.toString();
        }
    }

    //---------------------------------------------------------------
    public Object getValue() {
        Object ret = getFieldValue().getValue();
        return ret;
    }

    //---------------------------------------------------------------
    public boolean hasChanged() {
        return changed;
    }

    //---------------------------------------------------------------
    public boolean isEditable() {
        // A definition marked non-editable overrides a true instance flag.
        if (!getFieldDefinition().isEditable()) {
            return false;
        }
        return editable;
    }

    //---------------------------------------------------------------
    public final boolean isPortable() {
        // Portable when never registered, when every subsystem was removed, or when only the
        // parent was removed; in that last case the field stays portable even though other
        // subsystems remain, so observers and validator clearing stop.
        if (getParticipatingSubSystems() == null) {
            return true;
        }
        if (getParticipatingSubSystems().size() == 0) {
            return true;
        }
        if (parentSubSystem == null) {
            return true;
        }
        return false;
    }

    //---------------------------------------------------------------
    public boolean isValid() {
        return getFieldDefinition().isValid(getFieldValue());
    }

    //---------------------------------------------------------------
    public void clearValidation() {
        getFieldValue().clearValidation();
    }

    //---------------------------------------------------------------
    final void removeParticipatingSubSystem(FieldSubSystem subSystem) {
        if (subSystem == null)
            return;
        if (getParticipatingSubSystems() == null)
            return;
        getParticipatingSubSystems().remove(subSystem);
        // Removing the parent subsystem also clears the parent reference, and that alone makes the
        // field portable.
        if( subSystem == getParentSubSystem() ) {
            parentSubSystem = null;
        }
    }

    //---------------------------------------------------------------
    void setChanged(boolean changed) {
        this.changed = changed;
    }

    //---------------------------------------------------------------
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    //---------------------------------------------------------------
    public void setValue(double newValue) {
        // The primitive overloads box the value and pass a null caller.
        this.setValue(new Double(newValue), null);
    }

    //---------------------------------------------------------------
    public void setValue(int newValue) {
        this.setValue(new Integer(newValue), null);
    }

    //---------------------------------------------------------------
    public void setValue(Object newValue) {
        setValue(newValue, null);
    }

    //---------------------------------------------------------------
    // Stores the converted value, keeps child business object parent
    // references in sync, then validates and notifies observers.
    public void setValue(Object newValue, BusinessObjectObserver caller) {
        // A value judged equal, after conversion where the classes differ, does nothing: no
        // changed flag, validation or notification.
        if (currentValueEquals(newValue))
            return;
        // The old child is unlinked before the write, because afterwards getValue no longer
        // returns it; the parent subsystem is then given the child as one to remove.
        if (!isPortable() && (this.getValue() instanceof ServiceableBusinessObject)) {
            ServiceableBusinessObject child = (ServiceableBusinessObject) this.getValue();
            child.removeParentFieldReference(this);
            this.getParentSubSystem().addChildToRemove(child);
        }
        // The stored value is whatever the definition produces for newValue, not newValue itself.
        getFieldValue().setValue(getFieldDefinition().
                                 convertValueToCorrectType(newValue));
        setChanged(true);
        // The stored, converted value is tested rather than newValue, so a child is linked only if
        // it is still a ServiceableBusinessObject after conversion.
        if (!isPortable() && (this.getFieldValue().getValue() instanceof ServiceableBusinessObject)) {
            ServiceableBusinessObject child = (ServiceableBusinessObject) this.getFieldValue().getValue();
            child.addParentFieldReference(this);
        }
        // Validation runs before handlers and observers are called, so they run after the
        // definition has validated the stored value.
        executeValidation();
        executeObservers(caller);
    }

    //---------------------------------------------------------------
    protected void executeObservers(BusinessObjectObserver caller) {
        // Portable fields have no subsystems to notify.
        if (!isInsideBusinessObject()) {
            return;
        }
        // Iterate over a copy, since handlers may change the participating subsystems.
        List subSystems = new ArrayList(getParticipatingSubSystems());
        for (int xx = 0; xx < subSystems.size(); xx++) {
            FieldSubSystem fss = (FieldSubSystem) subSystems.get(xx);
            // Within each subsystem the set-value handlers run before its observers are notified,
            // and caller is passed through to the observers.
            fss.doSetValueEventHandlersFor(this);
            ObserverSubSystem oss = fss.getObserverSubSystem();
            if (oss != null) {
                oss.notifyObservers(this, caller);
            }
        }
    }

    //---------------------------------------------------------------
    protected void executeValidation() {
        // The definition validates even a portable field; only the clearing of business-object
        // validators needs subsystems.
        getFieldDefinition().validate(getFieldValue());
        if (!isInsideBusinessObject()) {
            return;
        }
        // This walks the live set and reaches each subsystem's parent business object, so every
        // participating subsystem is expected to return a non-null parent business object.
        for (Iterator subSystems = getParticipatingSubSystems().iterator();
             subSystems.hasNext(); ) {
            FieldSubSystem fss = (FieldSubSystem) subSystems.next();
            ValidatorSubSystem vss = fss.getParentBusinessObject().
                    getValidatorSubSystem();
            if (vss != null) {
                vss.clearValidation();
            }
        }
    }

    //---------------------------------------------------------------
    public String toString() {
        // Uses the name and the display value, so a field named amount gives text starting with
        // "amount: ".
        return getName() + ": " + getDisplayValue();
    }

    //---------------------------------------------------------------
    public boolean equals(Object o) {
        // Fields are equal when their definitions have the same class and their values are equal
        // or both null; names and subsystems are not compared, so two different fields with
        // same-class definitions and equal values are equal.
        if (! (o instanceof Field))
            return false;
        if (o == this)
            return true;

        Field f = (Field) o;

        if (!f.getFieldDefinition().getClass().equals(this.getFieldDefinition().
                getClass()))
            return false;

        if (f.getValue() == null && this.getValue() == null)
            return true;
        if (f.getValue() == null)
            return false;
        if (this.getValue() == null)
            return false;

        return this.getValue().equals(f.getValue());
    }
}
