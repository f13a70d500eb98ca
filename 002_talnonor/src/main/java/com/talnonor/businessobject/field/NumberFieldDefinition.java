package com.talnonor.businessobject.field;

import java.text.DecimalFormat;

/**********************************************************************
 * Base of the number field definitions. The format mask is kept as a
 * DecimalFormat, which displays Number values.
 **********************************************************************/
public abstract class NumberFieldDefinition extends FieldDefinition
{
    private DecimalFormat decimalFormat;

    public NumberFieldDefinition(String name)
    {
        super(name);
        // setDefaultFormat is called from this constructor, so a subclass override runs before the
        // subclass's own field initializers.
        setDefaultFormat();
    }

    public NumberFieldDefinition(String name, Object initialValue)
    {
        super(name, initialValue);
        setDefaultFormat();
    }

    /**
     * A null format gives the default format of the subclass.
     */
    public NumberFieldDefinition(String name, Object initialValue, String format)
    {
        super(name, initialValue);
        if (format == null)
        {
            setDefaultFormat();
        }
        else
        {
            setFormatMask(format);
        }
    }

    /**
     * Sets the format mask used when no other is given.
     */
    public abstract void setDefaultFormat();

    /**
     * Also rebuilds the DecimalFormat from the mask.
     */
    public void setFormatMask(String formatMask)
    {
        super.setFormatMask(formatMask);
        // The display format follows the mask only through this method. A mask changed any other
        // way leaves decimalFormat on the old pattern.
        decimalFormat = new DecimalFormat(formatMask);
    }

    /**
     * The DecimalFormat of the current format mask; never null.
     */
    public DecimalFormat getDecimalformat()
    {
        // It is non-null because every constructor sets a mask.
        return decimalFormat;
    }

    /**
     * Numbers are formatted with the DecimalFormat; anything else (such as
     * unparsable input) is shown as it is.
     */
    public String getDisplayStringValue(Object value)
    {
        if (value instanceof Number)
        {
            return decimalFormat.format(value);
        }
        return super.getDisplayStringValue(value);
    }
}
