package com.talnonor.businessobject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract implementation of BusinessObjectFormula, this is the recommended base
 * class for allowing automated update of Fields in a BusinessObject.
 *
 */
public abstract class AbstractBusinessObjectFormula implements BusinessObjectFormula {

	private final List fieldsToWatch;
	private DecimalFormat decimalformat;
	private String decimalformatPattern;
	private final String numberFormatString;

	/**
	 * The constructor takes a snapshot of the field list, so the array of
	 * field names may be reused or modified once the call completes, if
	 * needed.
	 * 
	 * @param fieldsToWatch array of field names that will trigger this formula to be applied
	 */
	public AbstractBusinessObjectFormula(String[] fieldsToWatch) {
		this(fieldsToWatch, null);
	}

	/**
	 * Similar to the fields-only constructor, this formula implementation will
	 * automatically format the result according to the format string for any
	 * Number objects, and treat any others as Strings.
	 * 
	 * The String should follow the convention of DecimalFormat's format specifications.
	 * 
	 * @see #getDisplayValue(Object)
	 * 
	 * @param fieldsToWatch
	 * @param numberFormat
	 */
	public AbstractBusinessObjectFormula(String[] fieldsToWatch, String numberFormat) {
		// The copy keeps duplicates and order. A null array throws NullPointerException here.
		this.fieldsToWatch = new ArrayList(fieldsToWatch.length);
		for (int i = 0; i < fieldsToWatch.length; i++) {
			this.fieldsToWatch.add(fieldsToWatch[i]);
		}
		this.numberFormatString = numberFormat;
	}

	public abstract Object getValue(BusinessObject owningBusinessObject);

	public String formatNumber(Number number) {
		// The default pattern always shows two decimals. Example: 3.14159 becomes "3.14", and 5
		// becomes "5.00".
		return formatNumber("######0.00", number);
	}

	public String formatNumber(String format, Number number) {
		if (number == null) return "";
		// the cached formatter is rebuilt whenever a different pattern is requested
		if (decimalformat == null || (format != null && !format.equals(decimalformatPattern))) {
			// The cached DecimalFormat is not thread-safe, so one instance must not be used from
			// several threads at once.
			decimalformat = new DecimalFormat(format);
			decimalformatPattern = format;
		}
		return decimalformat.format(number);
	}

	public String getDisplayValue(Object value) {
		if (value == null) return "";

		// If we have a number format and the object is a Number, go ahead
		// and format the value.  There's no need to return a decimal without
		// a number format, as we don't know the precision requirements.
		if (numberFormatString != null && value instanceof Number) {
			return formatNumber(numberFormatString, (Number) value);
		}
		return value.toString();
	}

	public List getParticipatingFieldNames() {
		// Returns the internal list, so a caller that changes it changes this formula's watched
		// fields.
		return fieldsToWatch;
	}

}
