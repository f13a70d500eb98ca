package com.talnonor.businessobject.field;

/**********************************************************************
 * An integer field holding a site number.
 **********************************************************************/
public class SiteFieldDefinition extends IntegerFieldDefinition
{
    public SiteFieldDefinition(String name)
    {
        // There is no initial value; conversion and validation come from IntegerFieldDefinition.
        super(name);
    }
}
