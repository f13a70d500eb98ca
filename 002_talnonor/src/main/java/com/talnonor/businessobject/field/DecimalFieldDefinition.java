package com.talnonor.businessobject.field;

/**********************************************************************
 * A number field definition whose values are Double objects.
 **********************************************************************/
public class DecimalFieldDefinition extends NumberFieldDefinition
{
  public DecimalFieldDefinition(String name)
  {
    super(name);
  }
  public DecimalFieldDefinition(String name, double initialValue)
  {
      // The primitive is boxed so every stored value is a Double, the only numeric type
      // isValueCorrectType accepts.
      super(name, new Double(initialValue));
  }
  public DecimalFieldDefinition(String name, double initialValue, String format)
  {
      super(name, new Double(initialValue), format);
  }
  /**********************************************************************
   * Builds a field def with a double object
   **********************************************************************/
  public DecimalFieldDefinition(String name, Double initialValue)
  {
      super(name, initialValue);
  }
  public DecimalFieldDefinition(String name, Double initialValue, String format)
  {
      super(name, initialValue, format);
  }
  /******************************************************
   * Ensures that the value of this field is a Double number or
   * can be converted to a Double number.
   *********************************************************/
    public void checkFieldSpecificValidation(FieldValue fieldValue) {
        super.checkFieldSpecificValidation(fieldValue);
        if (fieldValue.hasFailedValidation()) {
            return;
        }

        Object value = fieldValue.getValue();

        // Values are not converted here; a string or other Number must already have been converted
        // to a Double, or this error is added.
        if (!isValueCorrectType(value))

            fieldValue.addValidationError("Unable to create a valid decimal number from this value.");
        }
/***************************************************
* Overrides to ensure correct type and to correctly clone
****************************************************/
    public Object getDefaultValue()
    {

        if (defaultValue == null)
        {
            return(null);
        }
        // ensure correct object type or convertable value
        Object convertedValue = convertValueToCorrectType(defaultValue);

        if (convertedValue instanceof Double)
        {
            // A new Double is returned for each read, so the stored default object is never handed
            // out.
            return(new Double(((Double) convertedValue).doubleValue()));
        }
        else // have to return something
        {
            return(null);
        }
    }
	/*********************************************************
    * sets the default mask to display field being viewed to a user
    *********************************************************/
	public  void setDefaultFormat(){
				// Always shows at least one integer digit and exactly two decimals, so 1234.5
				// displays as 1234.50 with no thousands separator.
				setFormatMask("#######0.00");
	}
/*****************************************************************************
        * This is not a low-level conversion.  Thousands-separators are
        * stripped from strings before parsing, eg if user enters "1,000.34",
        * then we'll end up with 1000.34.
        *****************************************************************************/
       public Object convertValueToCorrectType(Object value)
       {
           if ((value == null) || (value instanceof Double))
           {
               return(value);
           }

           if (value instanceof Number)
           {
               // Any other Number is widened through doubleValue, so a Long beyond 2^53 may lose
               // precision.
               return(new Double(((Number) value).doubleValue()));
           }

           if (value instanceof String)
           {
               try
               {
                   String parsed = (String) value;
                   // Removes every comma, not only those in thousands positions, so "1,0,0" parses
                   // as 100 and "1,000.34" as 1000.34.
                   while(parsed.indexOf(',')!=-1){
                   	parsed =parsed.substring(0,parsed.indexOf(','))+parsed.substring(parsed.indexOf(',')+1);
                   }

                   double newValue =
                       Double.parseDouble(parsed);
                   return(new Double(newValue));
               }
               catch(NumberFormatException cantConvert)
               {
                   // An unparsable string comes back unchanged so validation can report it;
                   // Double.parseDouble also accepts forms such as "NaN" or "1e3".
                   return(value);
               }
           }

           return(value);
       }
       
/***********************************************************
 * Doubles are the only thing we accept to create SQL statements
 * from.
 ************************************************************/
public String getSQLStringValue(FieldValue fieldValue)
    {
        if (valueIsInvalidOrNull(fieldValue))
        {
            return("null");
        }
        Object value = fieldValue.getValue();
        if (value instanceof java.lang.Double)
        {
            // Double.toString may give exponent form, for example 1.0E10 for ten billion, which is
            // placed in the SQL as it is.
            return(value.toString());
        }
       // Any other value is sent as a quoted string literal with embedded single quotes doubled.
       return("'"+value.toString().replace("'", "''")+"'");
    }

public boolean isValueCorrectType(Object value){
    if (value == null) return(true); // everything else is wrong.
    if (!(value instanceof java.lang.Double))
    {
        return(false);
    }
    return(true);	
}

    }
