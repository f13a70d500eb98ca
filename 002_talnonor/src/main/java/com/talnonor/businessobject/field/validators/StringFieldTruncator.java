package com.talnonor.businessobject.field.validators;

import com.talnonor.businessobject.field.CustomValidator;
import com.talnonor.businessobject.field.FieldValue;

/**
 * Cuts a String value down to maxLength characters ("ABCDEFG" becomes
 * "ABCDE" with 5); never reports an error.
 */
public class StringFieldTruncator implements CustomValidator
{
    private final int maxLength;

    public StringFieldTruncator(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public String checkForValidationError(FieldValue fieldValue)
    {
        Object value = fieldValue.getValue();
        if (value instanceof String && ((String) value).length() > maxLength)
        {
            // Validation changes the stored value in place. It returns null, so the cut never
            // appears as an error.
            fieldValue.setValue(((String) value).substring(0, maxLength));
        }
        return null;
    }
}
