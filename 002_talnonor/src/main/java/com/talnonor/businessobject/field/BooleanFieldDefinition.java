package com.talnonor.businessobject.field;

import com.talnonor.businessobject.util.StringUtil;

/**********************************************************************
 * A field definition whose values are Boolean objects. Booleans are
 * stored as "Y"/"N", so those strings read back as true/false.
 **********************************************************************/
public class BooleanFieldDefinition extends FieldDefinition
{
    /**
     * Strings (compared ignoring case) that mean true.
     */
    public static final String[] trueStrings = {"true", "t", "yes", "y", "1"};

    /**
     * Strings (compared ignoring case) that mean false.
     */
    public static final String[] falseStrings = {"false", "f", "no", "n", "0"};

    public BooleanFieldDefinition(String name)
    {
        super(name);
    }

    public BooleanFieldDefinition(String name, boolean initialValue)
    {
        super(name, Boolean.valueOf(initialValue));
    }

    public BooleanFieldDefinition(String name, Boolean initialValue)
    {
        super(name, initialValue);
    }

    public void checkFieldSpecificValidation(FieldValue fieldValue)
    {
        super.checkFieldSpecificValidation(fieldValue);
        // A value that already failed the general checks gets no second message.
        if (fieldValue.hasFailedValidation())
        {
            return;
        }
        // Anything still not Boolean is invalid, for example an unknown string. Null passes.
        if (!isValueCorrectType(fieldValue.getValue()))
        {
            fieldValue.addValidationError("Unable to create a valid true/false value from this value.");
        }
    }

    /**
     * Strings are looked up in trueStrings/falseStrings ("" gives null);
     * Numbers greater than zero are true. Anything else comes back unchanged.
     */
    public Object convertValueToCorrectType(Object value)
    {
        if (value instanceof String)
        {
            // Trimmed, so " yes " is true. Case is ignored, so "YES" is true too.
            String text = ((String) value).trim();
            if (text.length() == 0)
            {
                // A blank string means no value.
                return null;
            }
            if (StringUtil.arrayContainsValue(trueStrings, text))
            {
                return Boolean.TRUE;
            }
            if (StringUtil.arrayContainsValue(falseStrings, text))
            {
                return Boolean.FALSE;
            }
            // An unknown string comes back unchanged, so validation then reports it.
            return value;
        }
        if (value instanceof Number)
        {
            // 0 and negatives are false. Any positive value is true, for example 0.5.
            return Boolean.valueOf(((Number) value).doubleValue() > 0);
        }
        return value;
    }

    /**
     * 'Y' or 'N', as the warehouses store Booleans.
     */
    public String getSQLStringValue(FieldValue fieldValue)
    {
        // An invalid or null value is written as SQL null.
        if (valueIsInvalidOrNull(fieldValue))
        {
            return "null";
        }
        return ((Boolean) fieldValue.getValue()).booleanValue() ? "'Y'" : "'N'";
    }

    public boolean isValueCorrectType(Object value)
    {
        return (value == null) || (value instanceof Boolean);
    }
}
