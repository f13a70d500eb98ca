package com.talnonor.businessobject.field;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**********************************************************************
 * A field definition whose values are java.util.Date objects holding
 * both a date and a time. It validates values, converts strings into
 * dates, formats dates for display and builds the SQL used to store
 * and locate them.
 **********************************************************************/
public class DateTimeFieldDefinition extends FieldDefinition
{
    /**
     * One SimpleDateFormat is shared by parsing, display and SQL building, and each use reapplies
     * its own pattern first, so a call that skips applyPattern would reuse whatever mask ran last.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat();
	protected String[] formatMasks;
	private int locateMethod;
	
	protected static final String JAVA_DATE_FORMAT = "MM/dd/yyyy";
	protected static final String JAVA_TIME_FORMAT = "HH:mm:ss";
	protected static final String JAVA_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
		protected static final String SQL_DATE_FORMAT = "MM/DD/YYYY";
	protected static final String SQL_TIME_FORMAT = "HH24:MI:SS";
    protected static final String SQL_DATE_TIME_FORMAT = "MM/DD/YYYY HH24:MI:SS";

    public DateTimeFieldDefinition(String name) {
        super(name , null);
		init();
    }
    public DateTimeFieldDefinition(String name , Date initialValue) {
        super(name, initialValue);
		init();
    }
    /**********************************************************************
     * The initial expression may be "SYSDATE" or "TODAY", in which case
     * the default value resolves to the current date and time when it
     * is read.
     **********************************************************************/
    public DateTimeFieldDefinition(String name , String initialExpressionValue) {
        super(name, initialExpressionValue);
		init();
    }
	protected void init()
	{
		// Any value other than 2 or 3 makes locating compare the full date and time.
		setLocateMethod(1);
		setFormatMask(JAVA_DATE_TIME_FORMAT);
		
		// Order matters: parsing stops at the first mask that succeeds, so fuller masks with a
		// time part come before date-only and time-only masks, and two-digit-year masks are tried
		// before four-digit ones.
		formatMasks = new String[]{
	"MM/dd/yy hh:mm:ss a", "MM/dd/yyyy hh:mm:ss a", "MM-dd-yy hh:mm:ss a", "MM-dd-yyyy hh:mm:ss a",
	"MMM dd, yy hh:mm:ss a", "MMM dd, yyyy hh:mm:ss a", "MMM dd yy hh:mm:ss a", "MMM dd yyyy hh:mm:ss a", 
	"MM/dd/yy HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM-dd-yy HH:mm:ss", "MM-dd-yyyy HH:mm:ss",
	"MMM dd, yy HH:mm:ss", "MMM dd, yyyy HH:mm:ss", "MMM dd yy HH:mm:ss", "MMM dd yyyy HH:mm:ss",
	"MM/dd/yy", "MM/dd/yyyy", "MM-dd-yy", "MM-dd-yyyy",
	"MMM dd, yy", "MMM dd, yyyy", "MMM dd yy", "MMM dd yyyy",
	"hh:mm:ss a", "hh:mm a",
	"HH:mm:ss", "HH:mm"
	};
	}
	public void setLocateMethod(int locateMethod){
		this.locateMethod = locateMethod;
	}
	/********************************************************************
	 * Checks if the string passed in is a date that has enough information
	 * to make a Date object. 
	 * If yes, then the Date object is proposed as the new value, and other 
	 * checks are made on it.
	 *********************************************************************/
    public void checkFieldSpecificValidation(FieldValue fieldValue)
    {
        super.checkFieldSpecificValidation(fieldValue);

		if (fieldValue.hasFailedValidation())return;

        Object value = fieldValue.getValue();

        if (isValueCorrectType(value)) // we're cool for this one.
        {
            return;
        }
        if (!isValueCorrectType(value)) // problem?
        {
                fieldValue.addValidationError(getValidationErrorMessage());
        }

    }

    /**********************************************************************
     * This method returns a custom type-conversion error for dates
     *********************************************************************/
    protected String getValidationErrorMessage()
    {
        return("Unable to create a valid date/time from this value.");
    }

    /**********************************************************************
     * Tries to take something that was sent in
     * and convert it into a valid Date object.  If it can't, returns
     * the object passed in, so that a validation error on the field can be
     * done.
     **********************************************************************/
    public Object convertValueToCorrectType(Object value)
    {
        // only convert Strings that look like dates
        if ((value != null) && !(value instanceof Date))
        {
            // handle this special case.
            if (value instanceof String)
            {
            	// An empty string converts to null, which isValueCorrectType accepts, so a blank
            	// entry clears the field instead of failing validation.
            	if(value.equals(""))return null;
            	Date newValue = null;
            	for(int i=0;i<formatMasks.length;i++){
                    newValue = tryDateFormat(formatMasks[i], value);
                    if (newValue != null) return newValue;

                }
                // No mask matched, so the original string is handed back and
                // checkFieldSpecificValidation reports it as a type error.
                return(value);
            }
            else // not a string, so must not look like a date.
            {
                return(value);
            }
        }
        else // already a date object
        {
            return(value);
        }
    }

/**
 * Parses the string value with the given format mask.
 * Returns null if the value does not match the mask.
 */
private Date tryDateFormat(String formatString, Object value){
	try{
		// The shared formatter is made strict, and the whole value must match the mask apart
		// from trailing whitespace, so out-of-range parts and extra text are rejected.
		formatter.applyPattern(formatString);
		formatter.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date parsed = formatter.parse((String) value, position);
		if (parsed == null || ((String) value).substring(position.getIndex()).trim().length() != 0)
			throw new ParseException((String) value, position.getIndex());
        return parsed;

	}
	catch(ParseException dateFailure){
		// ok. nothing else to do. this is expected behavior since masks may not match.

	}
	return null;
}
    /**********************************************************************
     * Overrides to check for sysdate value and other possible values, also
     * clones correctly.
     **********************************************************************/
    public Object getDefaultValue()
    {
        if (defaultValue == null)
        {
            return(null);
        }

        if (defaultValue instanceof String)
        {
            // Both keywords are compared case-insensitively and give a fresh current date and time
            // on every read, not a value fixed when the field was built.
            if (((String) defaultValue).toUpperCase().equals("SYSDATE") ||
                ((String) defaultValue).toUpperCase().equals("TODAY"))
            {
                return(new java.util.Date());
            }
        }

        Object convertedValue = convertValueToCorrectType(defaultValue);
        if (convertedValue instanceof java.util.Date)
        {
            // A clone is returned so a caller who changes the Date cannot change the stored
            // default.
            return(((Date)convertedValue).clone());
        }
        else
        {
            // A default that no mask can parse yields null rather than the raw string.
            return(null); // bad default value
        }
    }
	
public String getDisplayStringValue(Object value)
{
	if (value instanceof Date) {
		formatter.applyPattern(getFormatMask()); 
		return formatter.format((Date)value);
	}
	return super.getDisplayStringValue(value);
}

    /**********************************************************************
     * Use the date format object to generate a TO_DATE expression.
     **********************************************************************/
    public String getSQLStringValue(FieldValue fieldValue)
    {
        if (valueIsInvalidOrNull(fieldValue))
        {
            return "null";
        }
        Object value = fieldValue.getValue();
        // now that we know the value is good
        if (value instanceof java.util.Date)
        {
            Date valueAsDate = (Date) value;
			// Stored values always use the full date-time mask whatever the locate method, so the
			// time part is kept; for example 3:05:09 PM on 7 March 2021 becomes
			// TO_DATE('03/07/2021 15:05:09','MM/DD/YYYY HH24:MI:SS').
			formatter.applyPattern(getStoreJavaMask());
            StringBuffer sql = new StringBuffer("TO_DATE('");
			sql.append(formatter.format(valueAsDate));
			sql.append("','");
			sql.append(getStoreSQLMask());
			sql.append("')");
			return sql.toString();
        }
        else
        {
            // A value that is not a Date is quoted as a string literal, with single quotes doubled
            // so they stay inside it.
            return("'" + value.toString().replace("'", "''") + "'");
        }
    }
/***************************************
Returns the format-mask-string describing the date pattern
to use for updates to Oracle
 ****************************************/
protected String getStoreJavaMask(){
	return JAVA_DATE_TIME_FORMAT;
}
/*****************************************
 * Returns the OracleSQL mask describing the format to use for
 * TO_DATE conversions to the database
 ******************************************/
protected String getStoreSQLMask(){
	return SQL_DATE_TIME_FORMAT;	
}
	/**************************************
	 * returns the format mask which applies to the currently set locate method
	 **************************************/
	protected String getLocateJavaMask(){
		switch(locateMethod){
			case 3: // locate by time
				return JAVA_TIME_FORMAT;
			case 2: // locate by day
				return JAVA_DATE_FORMAT;
				default:
				return JAVA_DATE_TIME_FORMAT;
		}
	}
	
	/**************************************
	 * returns the format mask which applies to the currently set locate method
	 **************************************/
	protected String getLocateSQLMask(){
		switch(locateMethod){
			case 3: // locate by time
				return SQL_TIME_FORMAT;
			case 2: // locate by day
				return SQL_DATE_FORMAT;
				default:
				return SQL_DATE_TIME_FORMAT;
		}
	}
	/*************************************************************
	 * Wraps the bin expression for datetime locating at the database
	 * level, depending on the locate method.
	 ************************************************************/

	public String getLocatorBinValue(String binName)
	{
		switch(locateMethod){
			case 3: // locate by time
				// Formatting the column as time only and converting it back puts every row on the
				// same default date, so only the time of day is compared with a value built by
				// getLocatorSQLValue using the same time mask.
				StringBuffer sql =new StringBuffer("TO_DATE(TO_CHAR(");
				sql.append(binName);
				sql.append(",'");
				sql.append(SQL_TIME_FORMAT);
				sql.append("'),'");
				sql.append(SQL_TIME_FORMAT);
				sql.append("')");
				return sql.toString();
			case 2: // locate by day
				// TRUNC removes the time of day, matching the date-only literal that
				// getLocatorSQLValue builds for method 2.
				StringBuffer sql2 =new StringBuffer("TRUNC(");
				sql2.append(binName);
				sql2.append(")");			
				return sql2.toString();
			default:
		return binName;
		}
	}

/**********************************
* Returns this value for datetime=datetime bind variable substitution at the 
*  database level. Since Dates and datetimes are actually the same ColumnType
*  we must handle things differently depending on the LocatorMethod
*
************************************/
public String getLocatorSQLValue(Object value)
{
	// The Java mask and SQL mask must come from the same locate method, or the literal would not
	// parse against its own mask.
	if (value instanceof java.util.Date) {
			Date valueAsDate = (Date) value;
			formatter.applyPattern(getLocateJavaMask());
            StringBuffer sql = new StringBuffer("TO_DATE('");
			sql.append(formatter.format(valueAsDate));
			sql.append("','");
			sql.append(getLocateSQLMask());
			sql.append("')");
			return sql.toString();
	}
	else {
		// A null value is not handled here and would fail on toString.
		return("'" + value.toString().replace("'", "''") + "'");
	}
	}


/*******************************
 * We store our contents here as java.sql.Timestamps, not java.util.Dates,
 * so that the time component is kept.
 **********************************/
    public Object getBinContent(long decodedStringValue)
    {
        // A Timestamp is used so the time part is kept when the value reaches the database layer.
        return(new java.sql.Timestamp(decodedStringValue));
    }

    /**
     * Only null and Date pass; a date string must go through convertValueToCorrectType first.
     */
    public boolean isValueCorrectType(Object value)
    {
        // data must be null or an instance of a Date.
        // Strings are NOT acceptable.
        if (value == null) return(true); // everything else is wrong.
        if (!(value instanceof java.util.Date))
        {
            return(false);
        }
        return(true);
    }
}
