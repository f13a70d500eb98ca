package com.talnonor.businessobject.field;

/**********************************************************************
 * A price kept as text (for example "3/1.00"); tables right-align it
 * like a number.
 **********************************************************************/
public class PriceStringFieldDefinition extends StringFieldDefinition
{
    public PriceStringFieldDefinition(String name)
    {
        super(name);
    }

    public PriceStringFieldDefinition(String name, Object initialValue)
    {
        // No numeric conversion is done, so "3/1.00" is stored unchanged as text.
        super(name, initialValue);
    }
}
