package com.talnonor.businessobject.field;

/**********************************************************************
 * A time of day: displayed as HH:mm:ss and located by time. It is
 * stored with the full date-time masks, since it lives in a DATE column.
 **********************************************************************/
public class TimeFieldDefinition extends DateTimeFieldDefinition
{
    public TimeFieldDefinition(String name)
    {
        super(name);
    }

    protected void init()
    {
        // super.init() runs first, so the time locate method and mask set here win. The store
        // masks are inherited, so a time keeps the full date-time masks.
        super.init();
        setLocateMethod(3);
        setFormatMask(JAVA_TIME_FORMAT);
    }

    protected String getValidationErrorMessage()
    {
        return "Unable to create a valid time from this value.";
    }
}
