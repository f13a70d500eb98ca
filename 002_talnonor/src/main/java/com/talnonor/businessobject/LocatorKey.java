package com.talnonor.businessobject;

import com.talnonor.businessobject.field.DateTimeFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.sql.Bin;
import com.talnonor.warehouse.sql.FormulaBin;
import com.talnonor.warehouse.sql.StorageBin;

import java.io.Serializable;
import java.sql.Types;

/**
 * This class maps to one key, or part of a key, in a Locator.
 * It simply puts together a field name, the value and the
 * operation for comparing the two.
 */
public class LocatorKey implements Serializable {

	/**
	 * The name of the field that we are locating.
	 */
	private final String fieldName;

	/**
	 * The value that should be in this key field of a record to
	 * match the locator.
	 */
	private final Object value;

	/**
	 * The operator that describes how the value and the
	 * existing value of the field should be compared.
	 */
	private final int operator;


	/**
	 * Boolean flag indicating whether this LocatorKey will perform
	 * case sensitive searches on String values<br><br>
	 * Defaults to true
	 */
	private boolean caseSensitive = true;


	/** Date comparison types passed to setDateCompare(). */
	public static final int COMPARE_DATETIME = 1;
	/**
	 * These values are passed to DateTimeFieldDefinition.setLocateMethod when SQL is built. 0
	 * means no type was set.
	 */
	public static final int COMPARE_DATE = 2;
	public static final int COMPARE_TIME = 3;


	/**
	 * How date/time values are compared; one of the COMPARE_ constants,
	 * or 0 if not set.
	 */
	private int dateCompare = 0;

	/**
	 * Constructs a new case sensitive LocatorKey with the specified
	 * field name, operator and key value.
	 *
	 * @param fieldName Field name to be used in locating the record
	 * @param operator must be one of the operators defined in
	 * <code>Locator</code>
	 * @param value the value that this field should match for this
	 * Locator
	 */
	public LocatorKey(String fieldName, int operator, Object value) {
		// Keys built this way are case sensitive until setCaseSensitive is called.
		this(fieldName, operator, value, true);
	}


	/**
	 * Constructs a new LocatorKey with the specified field name,
	 * operator, key value and case sensitivity.
	 *
	 * @param fieldName Field name to be used in locating the record
	 * @param operator must be one of the operators defined in
	 * <code>Locator</code>
	 * @param value the value that this field should match for this
	 * Locator
	 * @param caseSensitive whether String values are compared case sensitively
	 */
	public LocatorKey(String fieldName, int operator, Object value, boolean caseSensitive) {

		// The name must be non-null, because Locator.addKey compares names with equals.
		if (fieldName == null) {
			throw new IllegalArgumentException(
				"Fieldname given to locator key cannot be null");
		}

		// A null value is only allowed where it can become IS NULL or IS NOT NULL in
		// getSQLWhereClause. Any other operator, including an unknown one, is rejected here.
		if ((value == null) && (operator != Locator.EQUALS) && (operator != Locator.NOT_EQUALS)) {
			throw new PortalFrameworkRuntimeException("Cannot locate null value for field " + fieldName
					+ " if the locator operator is not EQUALS or NOT_EQUALS");
		}

		this.fieldName = fieldName;
		this.operator = operator;
		this.value = value;
		this.caseSensitive = caseSensitive;
	}


	/**
	 * Method used to access the field name to search on.
	 *
	 * @return Returns the field name.
	 */
	final public String getFieldName() {
		return fieldName;
	}


	/**
	 * Method used to access the operator to use for comparison
	 *
	 * @return Returns the operator.
	 */
	final public int getOperator() {
		return operator;
	}


	/**
	 * Returns a string for the SQL operator that will be used
	 * in a query, given our operator
	 *
	 * @return the String representation of this operator for SQL
	 */
	public String getSQLoperator() {
		return getSQLOperator(operator);
	}


    /**
	 * Returns a string for the SQL operator that will be used
	 * in a query, given our operator
	 *
     * @param operatorConstant The constant representing the operator
     *
	 * @return the String representation of this operator for SQL
	 */
	public static String getSQLOperator(int operatorConstant) {

		String returnVal;

		// All pattern operators map to "like", and getSQLvalue adds the % wildcards. Unknown
		// operator values fall back to "=".
		switch (operatorConstant) {

		case Locator.LESS_THAN: returnVal = "<"; break;
		case Locator.NOT_EQUALS: returnVal = "<>"; break;
		case Locator.EQUALS: returnVal = "="; break;
		case Locator.GREATER_THAN_OR_EQUAL_TO: returnVal = ">="; break;
		case Locator.LESS_THAN_OR_EQUAL_TO: returnVal = "<="; break;
		case Locator.GREATER_THAN: returnVal = ">"; break;
		case Locator.STARTS_WITH: returnVal = "like"; break;
		case Locator.ENDS_WITH: returnVal = "like"; break;
		case Locator.CONTAINS: returnVal = "like"; break;
		case Locator.CONTAINS_WORD: returnVal = "like"; break;
		default: returnVal = "="; break;

		}

		return returnVal;
	}



	/**
	 * Returns a String of the value to be used
	 * in an SQL statement, handling string types correctly.
	 */
	public String getSQLvalue(FieldDefinition fieldDef) {

		// The value is converted to the field's type before it is formatted as SQL.
		Object convertedObject = fieldDef.convertValueToCorrectType(this.value);

		String stringValue = null;
		// The locate method is set on the field definition itself, and must be set before
		// getLocatorSQLValue is called.
		if (fieldDef instanceof DateTimeFieldDefinition) {
			((DateTimeFieldDefinition)fieldDef).setLocateMethod(dateCompare);
			stringValue = ((DateTimeFieldDefinition)fieldDef).getLocatorSQLValue(convertedObject);
		} else {
			stringValue = fieldDef.getSQLStringValue(convertedObject);
			if ((fieldDef instanceof StringFieldDefinition) && (isCaseSensitive() == false)) {
				// Upper-casing the value pairs with the UPPER() put around the column in
				// getSQLWhereClause.
				stringValue = stringValue.toUpperCase();
			}
		}

		// wrap the quoted SQL value with the wildcards for the like operators
		switch (operator) {
		// The value is assumed to be quoted. For example, 'abc' becomes 'abc%'.
		case Locator.STARTS_WITH:
			return stringValue.substring(0, stringValue.length() - 1) + "%'";
		case Locator.ENDS_WITH:
			// For example, 'abc' becomes '%abc'.
			return "'%" + stringValue.substring(1, stringValue.length());
		case Locator.CONTAINS:
			// For example, 'abc' becomes '%abc%'.
			return "'%" + stringValue.substring(1, stringValue.length() - 1) + "%'";
		case Locator.CONTAINS_WORD:
			// For example, 'abc' becomes '% abc %'. This matches whole words because the column is
			// padded with a space on each side in getSQLWhereClause.
			return "'% " + stringValue.substring(1, stringValue.length() - 1) + " %'";
		default: return stringValue;
		}
	}


	/**
	 * Creates a String of this locator key as a SQL WHERE clause
	 * for use in a SQL SELECT statement.
	 *
	 * @param bin The bin for which to create a WHERE statement on.
	 * @param behavior The behavior of the BusinessObject for which to find the
	 * field using this bin.
	 */
	public String getSQLWhereClause(Bin bin, BusinessObjectBehavior behavior) {

		// get the field name and it's definition
		FieldDefinition fieldDef = behavior.getField(getFieldName());

		// A field unknown to the behavior throws, and no partial clause is returned.
		if (fieldDef == null) {
			throw new PortalFrameworkRuntimeException("Unable to build WHERE statement for field: "
					+ getFieldName() + " in BusinessObject: " + behavior.getName()
					+ ".  Field does not exist in the BusinessObjectBehavior.");
		}

		// build the select clause with some special cases
		String selectClause = bin.getSelectionName();

		// Formula bins compare against the formula itself. Date handling and TRUNC are skipped for
		// them.
		if (bin instanceof FormulaBin) { // check for formula bins
			selectClause = ((FormulaBin) bin).getFormula();
			if (getOperator() == Locator.CONTAINS_WORD) {
				// Spaces are concatenated around the formula so a word at either end still matches
				// '% word %'.
				selectClause = "(' '||(" + selectClause + ")||' ')";
			}

		} else if (fieldDef instanceof DateTimeFieldDefinition) { // for date time fields
			((DateTimeFieldDefinition) fieldDef).setLocateMethod(dateCompare);
			selectClause = ((DateTimeFieldDefinition) fieldDef).getLocatorBinValue(bin.getSelectionName());
		} else if ((bin instanceof StorageBin) && (((StorageBin) bin).getJDBCDataType() == Types.DATE)) {
			// DATE storage columns are truncated so that only the date part is compared.
			selectClause = "TRUNC(" + bin.getSelectionName() + ")";

		} else if (getOperator() == Locator.CONTAINS_WORD) {
			selectClause = "(' '||" + bin.getSelectionName() + "||' ')";
		}

		// Check to see if they're looking for null values
		if (getValue() == null) {
			if (getOperator() == Locator.EQUALS) {
				return selectClause + " IS NULL";
			}
			else if (getOperator() == Locator.NOT_EQUALS) {
				return selectClause + " IS NOT NULL";
			}
		}

		// If this is a string field and we're doing case insensitive, then we
		// need to surround the field name with UPPER()
		if ((!isCaseSensitive()) && (fieldDef instanceof StringFieldDefinition)) {
		    selectClause = "UPPER(" + selectClause + ")";
		}

		// get the value to compare against
		String value = getSQLvalue(fieldDef);

		// get the operator
		String operator = getSQLoperator();

		// build the where statement
		return selectClause + " " + operator + " " + value;
	}


	/**
	 * Returns the value of this locator key
	 *
	 * @return the value of this locator key
	 */
	public final Object getValue() {
		return value;
	}


	public boolean isCaseSensitive() {
		return caseSensitive;
	}


	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}


	public void setDateCompare(int dateCompare) {
		this.dateCompare = dateCompare;
	}


	public String toString() {
		return getFieldName() + ": " + getValue();
	}

}
