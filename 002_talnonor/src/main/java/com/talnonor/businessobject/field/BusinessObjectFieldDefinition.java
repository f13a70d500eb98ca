package com.talnonor.businessobject.field;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.FieldSubSystem;
import com.talnonor.businessobject.ServiceableBusinessObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**********************************************************************
 * A field holding a child BusinessObject (or its BusinessObjectValues).
 * The business object type names the child (null: untyped). Common
 * fields are parent fields shared with the child; a definition that
 * joins its children shares all parent fields with them.
 **********************************************************************/
public class BusinessObjectFieldDefinition extends FieldDefinition
{
    private final String businessObjectType;
    /**
     * Starts as an empty set, so getCommonFields never returns null. setCommonFields replaces the
     * set rather than clearing it, so a set handed out earlier keeps the old names.
     */
    private Set commonFields = new LinkedHashSet();
    private boolean joinsChildren = false;

    public BusinessObjectFieldDefinition(String name)
    {
        this(name, null);
    }

    public BusinessObjectFieldDefinition(String name, String businessObjectType)
    {
        super(name);
        this.businessObjectType = businessObjectType;
    }

    public String getBusinessObjectType()
    {
        return businessObjectType;
    }

    /**
     * The names of the common fields; never null.
     */
    public Set getCommonFields()
    {
        return commonFields;
    }

    public void setCommonFields(String[] fieldNames)
    {
        // Each call starts from a new set, and a null array leaves it empty. Duplicate names
        // collapse, keeping their first position.
        commonFields = new LinkedHashSet();
        if (fieldNames != null)
        {
            commonFields.addAll(Arrays.asList(fieldNames));
        }
    }

    public boolean joinsChildren()
    {
        return joinsChildren;
    }

    /**
     * Undoes the sharing of this definition's common fields between parent
     * and child: a shared private field is removed from the child, a shared
     * defined field is replaced by the child's own field with the same value.
     */
    public void removeCommonFieldsInChild(BusinessObject parent, ServiceableBusinessObject child)
    {
        for (Iterator names = commonFields.iterator(); names.hasNext();)
        {
            String fieldName = (String) names.next();
            Field parentField = parent.getField(fieldName);
            if (parentField == null)
            {
                // The parent has no field of this name, so there is nothing to undo.
                continue;
            }
            FieldSubSystem privateFields = child.getPrivateFieldSubSystem();
            FieldSubSystem definedFields = child.getDefinedFieldSubSystem();
            // This is an identity test: only a child field that is the parent's own Field object
            // counts as shared. A child field with an equal value but its own object is left
            // alone.
            if (privateFields != null && privateFields.getField(fieldName) == parentField)
            {
                privateFields.removeField(fieldName);
            }
            else if (definedFields != null && definedFields.getField(fieldName) == parentField)
            {
                // The child gets a field of its own with the parent's definition, set to the
                // parent's current value.
                definedFields.addField(parentField.getFieldDefinition()).setValue(parentField.getValue());
            }
        }
    }

    /**
     * A BusinessObject value must itself be valid.
     */
    public void checkFieldSpecificValidation(FieldValue fieldValue)
    {
        super.checkFieldSpecificValidation(fieldValue);
        // Later checks assume the inherited checks passed, and the value keeps a single error.
        if (fieldValue.hasFailedValidation())
        {
            return;
        }
        Object value = fieldValue.getValue();
        if (!isValueCorrectType(value))
        {
            fieldValue.addValidationError("Unable to create a valid business object from this value.");
        }
        else if (value instanceof BusinessObject && !((BusinessObject) value).isValid())
        {
            fieldValue.addValidationError("The business object in this field is not valid.");
        }
    }

    public boolean isValueCorrectType(Object value)
    {
        return (value == null) || (value instanceof BusinessObject) || (value instanceof BusinessObjectValues);
    }
}
