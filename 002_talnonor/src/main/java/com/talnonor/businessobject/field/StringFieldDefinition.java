/*
 * Text field definition: convertValueToCorrectType turns any non-null value into its toString(),
 * and the default value goes through the same conversion; validation adds an error when the value
 * is neither null nor a String.
 */
package com.talnonor.businessobject.field;

/**********************************************************************
 * A field definition whose values are Strings. Other values are turned
 * into their toString().
 **********************************************************************/
public class StringFieldDefinition extends FieldDefinition
{
    public StringFieldDefinition(String name)
    {
        super(name);
    }

    public StringFieldDefinition(String name, Object initialValue)
    {
        super(name, initialValue);
    }

    public void checkFieldSpecificValidation(FieldValue fieldValue)
    {
        super.checkFieldSpecificValidation(fieldValue);
        // Skips the type check once an inherited check has failed, so only the earlier error is
        // added.
        if (fieldValue.hasFailedValidation())
        {
            return;
        }
        if (!isValueCorrectType(fieldValue.getValue()))
        {
            fieldValue.addValidationError("Unable to create a valid text value from this value.");
        }
    }

    public Object convertValueToCorrectType(Object value)
    {
        if ((value == null) || (value instanceof String))
        {
            return value;
        }
        // For example, an Integer 42 becomes "42".
        return value.toString();
    }

    public Object getDefaultValue()
    {
        // A non-String default such as the Integer 5 is returned as "5".
        return convertValueToCorrectType(defaultValue);
    }

    public boolean isValueCorrectType(Object value)
    {
        return (value == null) || (value instanceof String);
    }
}
