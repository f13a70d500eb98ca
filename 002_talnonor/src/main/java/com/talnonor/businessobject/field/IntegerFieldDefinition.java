package com.talnonor.businessobject.field;

/**********************************************************************
 * A number field definition whose values are Integer objects.
 **********************************************************************/
public class IntegerFieldDefinition extends NumberFieldDefinition
{
    public IntegerFieldDefinition(String name)
    {
        super(name);
    }

    public IntegerFieldDefinition(String name, int initialValue)
    {
        super(name, Integer.valueOf(initialValue));
    }

    public IntegerFieldDefinition(String name, Integer initialValue)
    {
        super(name, initialValue);
    }

    /**
     * Ensures that the value of this field is an Integer.
     */
    public void checkFieldSpecificValidation(FieldValue fieldValue)
    {
        super.checkFieldSpecificValidation(fieldValue);
        // A type error is added only when the inherited checks found none, so a value never gets
        // two messages.
        if (fieldValue.hasFailedValidation())
        {
            return;
        }
        if (!isValueCorrectType(fieldValue.getValue()))
        {
            fieldValue.addValidationError("Unable to create a valid integer from this value.");
        }
    }

    public Object getDefaultValue()
    {
        // A default that cannot be converted gives null rather than the raw value, so "abc" yields
        // null.
        Object convertedValue = convertValueToCorrectType(defaultValue);
        return (convertedValue instanceof Integer) ? convertedValue : null;
    }

    /**
     * Whole numbers, no separators: 1234 displays as 1234.
     */
    public void setDefaultFormat()
    {
        setFormatMask("#######0");
    }

    /**
     * Other Numbers (JDBC BigDecimals, generated Double keys) become Integers;
     * Strings are parsed with their commas removed, so "1,234" gives 1234.
     * Unparsable values come back unchanged for validation to report.
     */
    public Object convertValueToCorrectType(Object value)
    {
        if ((value == null) || (value instanceof Integer))
        {
            return value;
        }
        if (value instanceof Number)
        {
            // intValue() drops the fraction toward zero, so 12.9 gives 12 and -12.9 gives -12.
            // Values beyond the int range wrap.
            return Integer.valueOf(((Number) value).intValue());
        }
        if (value instanceof String)
        {
            try
            {
                // Every comma is removed, so "1,2,3" gives 123. Integer.valueOf rejects
                // surrounding blanks, which trim() removes. "12.5" fails and is returned as the
                // String.
                return Integer.valueOf(((String) value).replace(",", "").trim());
            }
            catch (NumberFormatException cantConvert)
            {
                return value;
            }
        }
        return value;
    }

    public String getSQLStringValue(FieldValue fieldValue)
    {
        if (valueIsInvalidOrNull(fieldValue))
        {
            // Invalid and null values are both written as the SQL null literal.
            return "null";
        }
        Object value = fieldValue.getValue();
        if (value instanceof Integer)
        {
            return value.toString();
        }
        // A value that is not an Integer goes out as a quoted literal with each single quote
        // doubled, so O'Neil becomes 'O''Neil'.
        return "'" + value.toString().replace("'", "''") + "'";
    }

    public boolean isValueCorrectType(Object value)
    {
        return (value == null) || (value instanceof Integer);
    }
}
