/*
 * Reports an error when a String value is shorter than minLength or longer than maxLength
 * characters; the minimum is checked first, so a value that breaks both bounds (minLength above
 * maxLength) gets only the minimum message.
 */
package com.talnonor.businessobject.field.validators;

import com.talnonor.businessobject.field.CustomValidator;
import com.talnonor.businessobject.field.FieldValue;

/**
 * Limits the length of a String value; null values are left to the
 * nullable check.
 */
public class StringMinMaxLengthValidator implements CustomValidator
{
    private final int minLength;
    private final int maxLength;

    /**
     * At most maxLength characters.
     */
    public StringMinMaxLengthValidator(int maxLength)
    {
        // A minimum of 0 lets any length up to maxLength pass, the empty string included, since a
        // length is never negative.
        this(0, maxLength);
    }

    public StringMinMaxLengthValidator(int minLength, int maxLength)
    {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String checkForValidationError(FieldValue fieldValue)
    {
        if (!(fieldValue.getValue() instanceof String))
        {
            return null;
        }
        int length = ((String) fieldValue.getValue()).length();
        if (length < minLength)
        {
            return "Value must be at least " + minLength + " characters long.";
        }
        if (length > maxLength)
        {
            return "Value may be at most " + maxLength + " characters long.";
        }
        return null;
    }
}
