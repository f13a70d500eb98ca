/*
 * Holds one message about a field value, with the FieldValue it refers to and its severity, all in
 * final fields set by the constructor.
 */
package com.talnonor.businessobject.field;

import java.io.Serializable;

/**
 * A message about a field value; severity 1 is an error, 2 a warning.
 */
public class ValidationError implements Serializable
{
    private final FieldValue fieldValue;
    private final int severity;
    private final String message;

    public ValidationError(FieldValue fieldValue, int severity, String message)
    {
        this.fieldValue = fieldValue;
        this.severity = severity;
        this.message = message;
    }

    public FieldValue getFieldValue()
    {
        return fieldValue;
    }

    public int getSeverity()
    {
        return severity;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Gives only the message, without the severity or the field.
     */
    public String toString()
    {
        return message;
    }
}
