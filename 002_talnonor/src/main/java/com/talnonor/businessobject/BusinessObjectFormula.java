package com.talnonor.businessobject;

import java.util.List;

/**
 * Business object fields can have formulas to determine their value.
 * This interfaces is implemented by Business Object fields to allow
 * the fields to interact with the business object.
 */
public interface BusinessObjectFormula {

	/**
	 * Get the value of the field.
     * @param businessObject - object containing the field
     * @return the value of the field
	 */
	public Object getValue (BusinessObject businessObject);

	/**
	 * Get the display value of the field.
     * @param object - value to display
     * @return the displayable value of the field
	 */
	public String getDisplayValue (Object object);
	
	/**
	 * Names of the fields the formula depends on.
	 */
	public List getParticipatingFieldNames();
}
