package com.talnonor.businessobject.field;

/**
 * An extra validation rule of a field definition. It runs only after the
 * null and type checks passed, so the value is null or of the definition's
 * type. The FieldValue may have no parent field.
 */
public interface CustomValidator extends java.io.Serializable
{
    /**
     * @return null when the value is valid, else the error message
     */
    String checkForValidationError(FieldValue fieldValue);
}
