package com.talnonor.businessobject.util;

import com.talnonor.businessobject.BusinessObject;

import java.util.Comparator;
import java.util.Date;

/**
 * For sorting businessobjects based on a field value.
 */
public class BusinessObjectComparator implements Comparator
{

	/**
	 * Static constant for sorting in ascending order
	 */
    public final static int SORT_ASCENDING = 1;
	/**
	 * Static constant for sorting in descending order
	 */
    public final static int SORT_DESCENDING = -1;

    /**
     * The array is kept by reference, not copied, so later changes to the caller's array change
     * the sort.
     */
    final String[] sortFields;
    final int sortOrder;
   /**
    * Constructor.
    *
    * @param sortFields  The names of the fields that should be used, in
    * 					 the order specified, to determine the sort order
    * 					 (ascending).  Objects that are equal on the first
    * 					 field are compared on the following fields.
    */
    public BusinessObjectComparator(String[] sortFields)
    {
    	this(sortFields,SORT_ASCENDING);
    }
    
   /**
    * Constructor.
    *
    * @param sortFields  The names of the fields that should be used, in
    * 					 the order specified, to determine the sort order.
    * 					 Objects that are equal on the first field are
    * 					 compared on the following fields.
    * @param sortOrder   The order to sort.  Use <code>SORT_ASCENDING</code> or 
    * 					 <code>SORT_DESCENDING</code>.
    */
    public BusinessObjectComparator(String[] sortFields, int sortOrder)
    {
    	this.sortFields = sortFields;
 		this.sortOrder = sortOrder;
   }

   /**
    * Constructor.
    *
    * @param sortField  The name of the field that should be used 
    * 				    to determine the sort order (ascending).
    */
    public BusinessObjectComparator(String sortField)
    {
    	this(sortField,SORT_ASCENDING);
    }
   /**
    * Constructor.
    *
    * @param sortField  The name of the field that should be used to
    * 					determine the sort order.
    * @param sortOrder  The order to sort.  Use <code>SORT_ASCENDING</code> or
    * 					<code>SORT_DESCENDING</code>.
    */
    public BusinessObjectComparator(String sortField, int sortOrder)
    {
    	this(new String[] {sortField},sortOrder);
    }

    public int compare(Object bo1, Object bo2)
    {
 		// The sort order multiplies the result, so any value other than 1 or -1 scales the result
 		// or, with 0, makes every pair compare equal.
 		return sortOrder * compareFields(bo1,bo2,sortFields);
    }
	
	/**
	 * Actual compare method.  Called recursively if multiple 
	 * fields were passed in to the constructor.
	 * 
	 * @param bo1 first business object in comparison
	 * @param bo2 second business object in comparison
	 * @param fields the fields in the BO that if contain a value would be
	 * 	compared.  Sort by those in order.
	 * @return the value represents the comparison order (0 if objects equivalent
	 * 			on those fields, positive number is bo1 > bo2, negative number if
	 * 			bo1 < bo2).
	 */
	private int compareFields(Object bo1, Object bo2, String[] fields)
	{
		// Each recursion drops the first field, so an empty array ends the tie-break chain.
		if (fields.length == 0)
			{ return 0; }  // if no field to evaluate defaults to equal ...

		if (bo1 instanceof BusinessObject && bo2 instanceof BusinessObject)
		{
			// get the BO versions ...
			BusinessObject boa = (BusinessObject)bo1;
			BusinessObject bob = (BusinessObject)bo2;

			if (!boa.hasField(fields[0]) || !bob.hasField(fields[0]))
			{
				// if either object lack the needed field, then the one
				// with the field is considered greater
				if (boa.hasField(fields[0])) return 1;
				// An object that lacks the field sorts before one that has it; the sign is flipped
				// for descending order.
				if (bob.hasField(fields[0])) return -1;
				return 0;  // both af them lack the field so consider them equal
			}

			// get values for the field to compare
			Object value1 = boa.getFieldValue(fields[0]);
			Object value2 = bob.getFieldValue(fields[0]);

			// check for null first ... works fine whether either of both null
			if (value1 == null || value2 == null)
			{
				// the non-null one is considered greater
				if (value2 == null) return 1;
				// Null values sort before non-null ones in ascending order.
				if (value1 == null) return -1;
				return 0; // both are null!
			}

			int value = 0;
			// if values are numbers, then do a comparison using numeric context
			if (value1 instanceof Number && value2 instanceof Number)
			{
				// Numbers are compared as doubles, so an Integer and a Long or BigDecimal can be
				// compared, at the cost of precision for very large values.
				double context1 = ((Number)value1).doubleValue();
				double context2 = ((Number)value2).doubleValue();
				if (context1 > context2) return 1;
				if (context2 > context1) return -1;
			}
			else if (value1 instanceof Date && value2 instanceof Date)
			{
				Date date1 = (Date) value1, date2 = (Date) value2;

				value = date1.compareTo(date2);
				if(value != 0) return value; //else
			}
			else // otherwise sort based on the display value
			{
				// Mixed types, such as a Number against a String, are compared by upper-cased
				// display value, which must not be null.
				String sort1 = (boa.getFieldDisplayValue(fields[0])).toUpperCase();
				String sort2 = (bob.getFieldDisplayValue(fields[0])).toUpperCase();

				value = sort1.compareTo(sort2);
				if(value != 0) return value; //else
			}
			// apparently these two are the same on the current field so see if
			// there are remaining fields to evaluate
			if (value == 0 && fields.length > 1)
			{
				// Example: for fields {a, b, c}, after a tie on a the recursion sees {b, c}.
				String[] newFields = new String[fields.length - 1];
				for (int i = 1; i < fields.length; i++) newFields[i-1] = fields[i];
				value = compareFields(bo1,bo2,newFields);
				return value;
			}
			return value;
		}
		else
		{
			// the BusinessObject is considered greater
			if (bo1 instanceof BusinessObject) return 1;
			// Non-BusinessObject arguments sort before BusinessObjects, and two of them compare
			// equal.
			if (bo2 instanceof BusinessObject) return -1;
		}
		return 0;
	}
}
