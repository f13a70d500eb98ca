/*
 * Removes a trailing percent sign from text input and passes the number in front of it to the
 * decimal conversion, without dividing by 100.
 */
package com.talnonor.businessobject.field;

/**********************************************************************
 * A decimal field holding a percentage as the number of percent: "12.5%"
 * gives 12.5 (not 0.125).
 **********************************************************************/
public class PercentageFieldDefinition extends DecimalFieldDefinition
{
    public PercentageFieldDefinition(String name)
    {
        super(name);
    }

    public Object convertValueToCorrectType(Object value)
    {
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            if (text.endsWith("%"))
            {
                // Because the text is trimmed first, "12.5 %" gives "12.5"; only one sign is
                // removed, so "5%%" leaves "5%".
                value = text.substring(0, text.length() - 1).trim();
            }
        }
        return super.convertValueToCorrectType(value);
    }
}
