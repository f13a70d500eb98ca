package com.talnonor.businessobject.field;

import java.util.Date;

/**********************************************************************
 * A date without a time of day: displayed and stored as MM/dd/yyyy and
 * located by day.
 **********************************************************************/
public class DateFieldDefinition extends DateTimeFieldDefinition
{
    public DateFieldDefinition(String name)
    {
        super(name);
    }

    public DateFieldDefinition(String name, Date initialValue)
    {
        super(name, initialValue);
    }

    /**
     * The initial expression may be "SYSDATE" or "TODAY".
     */
    public DateFieldDefinition(String name, String initialExpressionValue)
    {
        super(name, initialExpressionValue);
    }

    protected void init()
    {
        // super.init() runs first, so the locate method and the date mask set here override the
        // ones it sets.
        super.init();
        setLocateMethod(2);
        setFormatMask(JAVA_DATE_FORMAT);
    }

    protected String getValidationErrorMessage()
    {
        return "Unable to create a valid date from this value.";
    }

    protected String getStoreJavaMask()
    {
        // Storage uses the date-only masks; TimeFieldDefinition instead keeps the inherited
        // date-time masks.
        return JAVA_DATE_FORMAT;
    }

    protected String getStoreSQLMask()
    {
        return SQL_DATE_FORMAT;
    }
}
