package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.conversation.Assembler;
import com.talnonor.conversation.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Locator class is used for searching for
 * @link com.talnonor.businessobject.BusinessObject BusinessObjects.
 * You can specify multiple keys to limit the scope of the search.
 * This class also allows you to specify criteria for sorting the
 * BusinessObjects and also set limits on the retrieval size of the
 * search.
 */
public class Locator implements Serializable {

	// ----------------------------------------------------------
	// Instance variables
	// ----------------------------------------------------------

	/**
	 * The name of the BusinessObject that we are locating.
	 */
	private final String businessObjectName;

	/**
	 * List of LocatorKeys used to limit the search.
	 */
	private List keys;

	/**
	 * List of field names to sort by and how to sort.
	 */
	private List sortFields;

	/**
	 * Boolean flag indicating whether this Locator should allow
	 * keys with field names which are not mapped on a specific
	 * Assembler
	 */
	private boolean ignoreUnmappedFields = false;

	/**
	 * Boolean flag indicating whether this Locator will perform
	 * case sensitive searches on String values<br><br>
	 * Defaults to true
	 */
	private boolean caseSensitive = true;

	/**
	 * The maximum number of results to be returned from a given locate
	 * statement.  Defaults to -1, which indicates that no maximum size
	 * has been set and this locator should return all records.
	 */
	private int maxReturnSize = -1;

	/**
	 * Boolean to indicate that children objects should be put into
	 * instant use when brought down from the assembler. (true)<br>
	 * If set to false, then just as much as is necessary to do a locate
	 * or a pullAll will be brought down and marked as portable.
	 */
	private boolean locateChildren = true;

	// ----------------------------------------------------------
	// Constants
	// ----------------------------------------------------------


	/** The field value must be less than the key value. */
	public static final int LESS_THAN = -3;

	/** The field value must be less than or equal to the key value. */
	public static final int LESS_THAN_OR_EQUAL_TO = -2;

	/** The field value must not equal the key value. */
	public static final int NOT_EQUALS = -1;

	/** The field value must equal the key value. */
	public static final int EQUALS = 1;

	/** The field value must be greater than or equal to the key value. */
	public static final int GREATER_THAN_OR_EQUAL_TO = 2;

	/** The field value must be greater than the key value. */
	public static final int GREATER_THAN = 3;

	/** The field value must start with the key value. */
	public static final int STARTS_WITH = 4;

	/** The field value must end with the key value. */
	public static final int ENDS_WITH = 5;

	/** The field value must contain the key value. */
	public static final int CONTAINS = 6;

	/** The field value must contain the key value as a whole word. */
	public static final int CONTAINS_WORD = 7;



	/**
	 * Sort the locator results based on the field position
	 * in ascending order.
	 */
	public static final int SORT_ASCENDING = 1;


	/**
	 * Sort the locator results based on the field position
	 * in descending order.
	 */
	public static final int SORT_DESCENDING = -1;


	// ----------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------

	/**
	 * Construct a new Locator object with no keys added.
	 *
	 * @param businessObjectName The name of the BusinessObject type
	 * we wish to locate
	 */
	public Locator(String businessObjectName) {
        // keys is always a non-null list, while sortFields stays null until the first sort field
        // is added.
        super();
		this.businessObjectName = businessObjectName;
		this.keys = new ArrayList();
	}


	/**
	 * Construct a new Locator object with no keys added.
	 *
	 * @param businessObjectClass The BusinessObject we wish to locate
	 */
	public Locator(Class businessObjectClass) {
		// The fully qualified class name becomes the business object name.
		this(businessObjectClass.getName());
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObjectName The name of the BusinessObject type
	 * we wish to locate
	 *
	 * @param key A key that can be used by the locator to help
	 * find a specific BusinessObject.
	 */
	public Locator(String businessObjectName, Field key) {
		this(businessObjectName);
		// The key uses EQUALS with the field's current value, and goes through the duplicate check
		// below.
		addKey(key);
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObjectClass The BusinessObject class we wish to locate
	 *
	 * @param key A key that can be used by the locator to help
	 * find a specific BusinessObject.
	 */
	public Locator(Class businessObjectClass, Field key) {
		this(businessObjectClass.getName(), key);
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObjectName the name of the BusinessObject type
	 * we wish to locate
	 *
	 * @param keyFieldName the field name to be used as the key
	 *
	 * @param operator Must be one of the comparison operators
	 *                 defined in this Locator class
	 *
	 * @param keyFieldValue the value to be used as the key
	 */
	public Locator(String businessObjectName, String keyFieldName,
			int operator, Object keyFieldValue) {
		this(businessObjectName);
		// The key is built here and not through addKey(String, int, Object). It keeps its own case
		// sensitive default, which matches this Locator's default of true at this point.
		LocatorKey key = new LocatorKey(keyFieldName, operator, keyFieldValue);
		addKey(key);
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObject The class for the business object that we
	 * wish to locate.
	 *
	 * @param keyFieldName the field name to be used as the key
	 *
	 * @param operator Must be one of the comparison operators
	 *                 defined in this Locator class
	 *
	 * @param keyFieldValue the value to be used as the key
	 */
	public Locator(Class businessObject, String keyFieldName,
			int operator, Object keyFieldValue) {
		this(businessObject.getName(), keyFieldName, operator, keyFieldValue);
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObjectName the name of the BusinessObject type
	 * we wish to locate
	 *
	 * @param keyFieldName the field name to be used as the key
	 *
	 * @param keyFieldValue the value to be used as the key
	 */
	public Locator(String businessObjectName, String keyFieldName,
			Object keyFieldValue) {
		// EQUALS is the default operator when none is given.
		this(businessObjectName, keyFieldName, EQUALS, keyFieldValue);
	}


	/**
	 * Construct a new Locator object with a single key added.
	 *
	 * @param businessObject The class for the business object that we
	 * wish to locate.
	 *
	 * @param keyFieldName the field name to be used as the key
	 *
	 * @param keyFieldValue the value to be used as the key
	 */
	public Locator(Class businessObject, String keyFieldName,
			Object keyFieldValue) {
		this(businessObject.getName(), keyFieldName, keyFieldValue);
	}


	// ----------------------------------------------------------
	// Instance methods
	// ----------------------------------------------------------

	/**
	 * Add a key to the Locator using a comparison operator of EQUALS.
	 *
	 * @param fieldDef the definition of the field used as the key.
	 * @param fieldValue the value used to search for a BusinessObject.
	 */
	public void addKey(FieldDefinition fieldDef, Object fieldValue) {
		addKey(fieldDef.getName(), EQUALS, fieldValue);
	}


	/**
	 * Add a key to the Locator using a comparison operator of EQUALS.
	 *
	 * @param key the field used to search for a BusinessObject.
	 */
	public void addKey(Field key) {
		// A null field value is accepted here, because LocatorKey allows null with EQUALS, which
		// becomes IS NULL.
		addKey(key.getName(), EQUALS, key.getValue());
	}


	/**
	 * Add a key to the Locator, unless a key with the same field name
	 * and operator has already been added.
	 *
	 * @param key the key used to search for a BusinessObject.
	 */
	public void addKey(LocatorKey key) {

		// A null key is silently ignored.
		if (key == null) {
			return;
		}

		// Only the first key per field name and operator is kept. For example, adding age EQUALS 5
		// and then age EQUALS 7 leaves only 5. Age GREATER_THAN 5 plus age LESS_THAN 9 are both
		// kept, which allows ranges.
		for (int ii = 0; ii < this.keys.size(); ii++) {

			LocatorKey existingLocatorKey = (LocatorKey) this.keys.get(ii);
			// getFieldName() is never null, because the LocatorKey constructor rejects a null
			// name.
			if (existingLocatorKey.getFieldName().equals(key.getFieldName()) &&
				existingLocatorKey.getOperator() == key.getOperator()) {
				return; //do not add to the locator
			}

		}
		this.keys.add(key);
	}


 	/**
	 * Add a key to the Locator.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param operator the comparison operator (e.g., EQUALS, GREATER_THAN)
	 * @param keyValue The value used to search for a BusinessObject.
	 */
	public void addKey(String keyName, int operator, Object keyValue) {
        LocatorKey key = new LocatorKey(keyName, operator, keyValue);
        // The Locator's case flag is copied at the time of adding. setCaseSensitive later updates
        // every key in the list as well.
        key.setCaseSensitive(this.isCaseSensitive());
		addKey(key);
	}


 	/**
	 * Add a key to the Locator using a comparison operator of EQUALS.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param keyValue The value used to search for a BusinessObject.
	 */
	public void addKey(String keyName, Object keyValue) {
		addKey(keyName, EQUALS, keyValue);
	}


	/**
	 * Add a key to the Locator with the given date comparison type.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param operator the comparison operator (e.g., EQUALS, GREATER_THAN)
	 * @param keyValue The value used to search for a BusinessObject.
	 * @param compareType How do we compare this date object.
	 */
	public void addDateTimeKey(String keyName, int operator, Object keyValue, int compareType) {
		LocatorKey key = new LocatorKey(keyName, operator, keyValue);
        key.setCaseSensitive(this.isCaseSensitive());
        // The date compare type only takes effect when SQL is built for a DateTimeFieldDefinition.
        key.setDateCompare(compareType);
		addKey(key);
	}


	/**
	 * Add a key to the Locator with the given date comparison type,
	 * using a comparison operator of EQUALS.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param keyValue The value used to search for a BusinessObject.
	 * @param compareType How do we compare this date object.
	 */
	public void addDateTimeKey(String keyName, Object keyValue, int compareType) {
		addDateTimeKey(keyName, EQUALS, keyValue, compareType);
	}


 	/**
	 * Add a key to the Locator using LocatorKey.COMPARE_DATETIME
	 * for the date comparison flag.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param operator the comparison operator (e.g., EQUALS, GREATER_THAN)
	 * @param keyValue The value used to search for a BusinessObject.
	 */
	public void addDateTimeKey(String keyName, int operator, Object keyValue) {
		addDateTimeKey(keyName, operator, keyValue, LocatorKey.COMPARE_DATETIME);
	}


 	/**
	 * Add a key to the Locator using the default comparison operator
	 * of EQUALS and the date comparison field flag of
	 * LocatorKey.COMPARE_DATETIME.
	 *
	 * @param keyName The name of the field to be used as the key.
	 * @param keyValue The value used to search for a BusinessObject.
	 */
	public void addDateTimeKey(String keyName, Object keyValue) {
		addDateTimeKey(keyName, EQUALS, keyValue, LocatorKey.COMPARE_DATETIME);
	}


	/**
	 * Add a set of keys to the locator.  The keys are read from
	 * the contents of the collection; entries which are not
	 * LocatorKeys are skipped.
	 *
	 * @param keyCollection the collection of locator keys.
	 */
	public void addKeys(Collection keyCollection) {

		Iterator iterator = keyCollection.iterator();

		while (iterator.hasNext()) {
            Object tempObject = iterator.next();
			// Nulls and other types fail instanceof and are skipped without error.
			if (tempObject instanceof LocatorKey) {
                addKey((LocatorKey)tempObject);
            }
		}
	}


	/**
	 * Add a sort field name to this locator, sorted in ascending order.
	 *
	 * @param fieldName The name of the field to sort by.
	 */
	public void addSortField(String fieldName) {
		addSortField(fieldName, SORT_ASCENDING);
	}


	/**
	 * Add a sort field name and sort order to this locator.
	 *
	 * @param fieldName The name of the field to sort by.
	 * @param sortOrder The order to sort in.  It can be
	 * Locator.SORT_DESCENDING or Locator.SORT_ASCENDING.  If
	 * no sort order is specified then SORT_ASCENDING is used.
	 */
	public void addSortField(String fieldName, int sortOrder) {
		// The list is created lazily, so getSortFields must handle null.
		if (sortFields == null) {
			sortFields = new ArrayList();
        }
        // Sort keys are kept in the order added, and duplicates are not removed.
        sortFields.add( new LocatorSortKey(fieldName, sortOrder) );
	}


	/**
	 * Builds a new Locator suitable to finding the BusinessObjectPOJO
	 * represented by these values.  Note that this means that the
	 * Locator will use keys for every field considerted part of the
	 * identity of the object.
	 */
	public static Locator buildIdentityLocatorForBusinessObjectValues(BusinessObjectValues values) {
		Locator identityLocator = new Locator(values.getName());
		// One EQUALS key is added per identity field. A repeated identity field name is collapsed
		// by the duplicate check in addKey.
		String identityFields[] = values.getBehavior().getIdentityFields();
		for(int i=0; i<identityFields.length; i++) {
			identityLocator.addKey(identityFields[i],values.getFieldValue(identityFields[i]));
		}
		return identityLocator;
	}


	/**
	 * Builds a new Locator suitable to finding the BusinessObject
	 * represented by the object passed in.  Note that this means
	 * that the Locator will use keys for every field considered part
	 * of the identity of the object (this is determined by the
	 * BusinessObjectBehavior's getIdentityFields() method).
	 */
	public static Locator buildIdentityLocatorForBusinessObject(BusinessObject obj) {
		Conversation conv = obj.getConversation();
		Assembler assembler = conv.getAssembler();
		// The values are pulled through the object's conversation assembler. The cast throws
		// ClassCastException if obj is not a ServiceableBusinessObject.
		return buildIdentityLocatorForBusinessObjectValues(assembler.pullAllValues((ServiceableBusinessObject)obj));
	}



	/**
	 * Method returning the name of the BusinessObject that
	 * this Locator is looking for.
	 *
	 * @return Returns the name of the BusinessObject that
	 * this Locator is looking for.  If the BusinessObjectDefinition
	 * is based on Java class, then this is returns the name of the
	 * Java class.
	 */
	final public String getBusinessObjectName() {
		return this.businessObjectName;
	}


	/**
	 * Get the collection of keys that will be used to
	 * locate a specific BusinessObject
	 *
	 * @return Returns a list of keys that will be used
	 * by this locator to find a specific
         * BusinessObject.
	 */
	public List getKeys() {
		// This is the live list. Callers who add to it bypass the duplicate check and the case
		// flag.
		return keys;
	}


	/**
	 * Returns the list of fields that will be used to
	 * help sort the result set returned by this Locator.
	 *
	 * @return Returns a list of the fields used to sort the
	 * result set, returned by this Locator.
	 */
	public List getSortFields() {
		if (sortFields == null) {
				// A fresh empty list is returned, so adding to it does not change this Locator.
				return new ArrayList(0);
		}
		return sortFields;
	}


	/**
	 * Simplified set method for setting a list of simple sort fields
	 * in a locator.
	 *
	 * @param newSortFields the names of the fields to sort by
	 */
	public void setSortFields(String[] newSortFields) {
		// A null array is ignored. The names are appended after any existing sort fields, not used
		// to replace them.
		if (newSortFields == null) {
			return;
		}

		for (int ii = 0; ii < newSortFields.length; ii++) {
			addSortField(newSortFields[ii], SORT_ASCENDING);
		}
	}


	/**
	 * Static helper method for getting the LocatorKey
     * strings from common formats generally entered
     * in non code accessible user interfaces.
     *
     * Here are the formats this method currently supports.
     *
     * 1. null, empty, % or %% : Equals the value as given
     * 2. foo                  : Equals foo
     * 3. foo%                 : Starts With foo
     * 4. %foo%                : Contains foo
     * 5. %foo                 : Ends With foo
	 *
	 * @param fieldname the fieldname used to create the LocatorKey
	 * @param stringValue the string value of the field value
	 * @return LocatorKey the created locator key
	 */
	public static LocatorKey getLocatorKeyForStringValue(String fieldname, String stringValue) {
		// These cases must be caught first. For "%" the CONTAINS branch would call substring(1, 0)
		// and throw. Empty input would fail on charAt(0). A null value is allowed because the key
		// uses EQUALS.
		if ((stringValue == null) || (stringValue.length() == 0) || stringValue.equals("%") || stringValue.equals("%%")) {
			return new LocatorKey(fieldname, EQUALS, stringValue);
		} else if (stringValue.charAt(0) == '%') {
			if (stringValue.charAt(stringValue.length()-1) == '%') {
				// For example, "%abc%" gives CONTAINS "abc".
				return new LocatorKey(fieldname, CONTAINS, stringValue.substring(1, stringValue.length()-1));
			} else {
				// For example, "%abc" gives ENDS_WITH "abc".
				return new LocatorKey(fieldname, ENDS_WITH, stringValue.substring(1));
			}
		} else if (stringValue.charAt(stringValue.length()-1) == '%') {
			// For example, "abc%" gives STARTS_WITH "abc". A % in the middle, as in "a%b", is kept
			// as part of an EQUALS value.
			return new LocatorKey(fieldname, STARTS_WITH, stringValue.substring(0, stringValue.length()-1));
		} else {
			return new LocatorKey(fieldname, EQUALS, stringValue);
		}
	}


	/**
	 * Returns a String description of this Locator in the form:
	 *
	 * <pre>
	 *    Locator: BusinessObjectName [fieldName=fieldValue[, ...]]
	 * </pre>
	 */
	public String toString() {

		StringBuffer buff = new StringBuffer();
		buff.append("Locator: ").append(this.getBusinessObjectName()).append(" [");

		// Operators are not printed, so age GREATER_THAN 5 shows as age=5.
		for (int ii = 0; ii < this.getKeys().size(); ii++) {
			LocatorKey key = (LocatorKey) this.getKeys().get(ii);
			buff.append(key.getFieldName()).append("=").append(key.getValue());
			if (ii < this.getKeys().size() - 1) {
				buff.append(", ");
			}
		}

		buff.append("]");
		return buff.toString();
	}


	/**
	 * Simplified set method for setting a list of simple sort fields
	 * in a locator.
	 *
	 * @param newSortFields the comma delimited list of sort field names
	 */
	public void setSortFields(String newSortFields) {
		if ((newSortFields == null) || (newSortFields.length() == 0)) {
			return;
		}

		// Empty tokens are skipped, so "name,,age" yields two names. Each token is trimmed, so "
		// name , age" gives "name" and "age". A token of only spaces becomes an empty name.
		StringTokenizer st = new StringTokenizer(newSortFields, ",");
        String[] temp = new String[st.countTokens()];

        int ii = 0;
        while (st.hasMoreTokens()) {
            temp[ii++] = st.nextToken().trim();
        }
        // The names are appended in ascending order after any existing sort fields.
        setSortFields(temp);
	}

    public boolean ignoreUnmappedFields() {
        return this.ignoreUnmappedFields;
    }

    public void setIgnoreUnmappedFields(boolean ignoreUnmappedFields) {
        this.ignoreUnmappedFields = ignoreUnmappedFields;
    }

    public boolean isLocatingChildren() {
        return this.locateChildren;
    }

    public void setLocateChildren(boolean locateChildren) {
        this.locateChildren = locateChildren;
    }


	public boolean isCaseSensitive() {
		return caseSensitive;
	}


	/**
	 * Sets case sensitivity for this Locator and all keys already added.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;

		List keys = this.getKeys();

		// Keys already in the list are updated here. Keys added later through addKey(String, int,
		// Object) pick up the flag when added.
		for (int ii = 0; ii < keys.size(); ii++) {
			((LocatorKey) keys.get(ii)).setCaseSensitive(caseSensitive);
		}
	}


	public int getMaxReturnSize() {
		return maxReturnSize;
	}


	/**
	 * Sets the maximum number of records that the Locator will return from
	 * it's locate method.
	 */
	public void setMaxReturnSize(int maxReturnSize) {
		// The value is not validated. The default -1 means no limit.
		this.maxReturnSize = maxReturnSize;
	}

}
