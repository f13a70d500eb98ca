package com.talnonor.warehouse.memorywarehouse;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.LocatorKey;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Internal class that contains all memory data for a specific
 * bins and contains logic for manipulating data in those bins
 * when a Warehouse is using a memory storage strategy.
 *
 */
public class MemoryShelf {
    public final String shelfName;
    public final Warehouse parentWarehouse;

    final HashMap identityMap = new HashMap(); // BOE Identty => BusinessObjectValues
    /**
     * Index per field: each value maps to the set of objects holding it, so an equality lookup is
     * one map get.
     */
    final HashMap binMap = new HashMap(); // fieldName => Map(fieldValue=>Set(BusinessObjectValues))
    
    final Set insertedObjects = new HashSet(); // contains inserts
	final Set updatedObjects = new HashSet(); // contains updates
	final Set removedObjects = new HashSet(); // contains removes

    public MemoryShelf(String shelfName, Warehouse parentWarehouse) {
        this.shelfName = shelfName;
        this.parentWarehouse = parentWarehouse;
    }
    
    /**
     * The caller must ensure the identity is not already present; an existing entry would be
     * replaced while its old index entries remain.
     */
    private void insert(BusinessObjectValues values) {
		identityMap.put(values.getIdentity(),values);
		Iterator allFieldNames = values.getFieldNames().iterator();
		while (allFieldNames.hasNext()) {
			String fieldName = (String)allFieldNames.next();
			Object fieldValue = values.getFieldValue(fieldName);
			Map bin = (Map)binMap.get(fieldName);
			if (bin==null) {
				bin = new HashMap();
				binMap.put(fieldName, bin);
			}
			Set binContents = (Set)bin.get(fieldValue);
			if (binContents==null) {
				binContents = new HashSet();
				bin.put(fieldValue, binContents);
			}
			binContents.add(values);
		}
		insertedObjects.add(values);
		// Marks the values as stored so a later store is treated as an update.
		values.setHasBeenStored();
	}
    
	List locateValues(Locator locator, Set fieldnames) throws WarehouseException {		
		// Starts from every object on the shelf and narrows key by key, so a locator with no keys
		// returns all.
		Set foundObjects = new HashSet(identityMap.values());	
		Map bin = null;
		Set binContents =null;
		List keys = locator.getKeys();
		for (int i=0; i<keys.size();i++) {
			LocatorKey key = (LocatorKey)keys.get(i);
			bin = (Map)binMap.get(key.getFieldName());
			// A key on a field that no object has stored is ignored rather than matching nothing.
			if (bin!=null && bin.size()!=0) {
				switch (key.getOperator()) {
					case 1: // equality
						binContents = (Set)bin.get(key.getValue());
						if( binContents!=null)
							foundObjects.retainAll(binContents);
						else
							foundObjects.clear();
						break;
					default: // the other operators test each value stored in the bin
						Set matchingObjects = new HashSet();
						Iterator binEntries = bin.entrySet().iterator();
						while (binEntries.hasNext()) {
							Map.Entry binEntry = (Map.Entry)binEntries.next();
							if (matches(key, binEntry.getKey()))
								matchingObjects.addAll((Set)binEntry.getValue());
						}
						foundObjects.retainAll(matchingObjects);
						}
			}
		}
		// Built from a HashSet, so the order of results is not fixed.
		return new ArrayList(foundObjects);	
	}
	
	
	
	/**
	 * Whether a stored field value passes a key of any operator but equality, as the key's SQL
	 * WHERE clause would: a null value never passes, a null key passes only every value for "not
	 * equals", and strings compare without case unless the key is case sensitive.
	 */
	private static boolean matches(LocatorKey key, Object fieldValue) {
		Object keyValue = key.getValue();
		if (keyValue==null || fieldValue==null)
			return key.getOperator()==Locator.NOT_EQUALS && keyValue==null && fieldValue!=null;
		if (!key.isCaseSensitive() && keyValue instanceof String && fieldValue instanceof String) {
			keyValue = ((String)keyValue).toUpperCase();
			fieldValue = ((String)fieldValue).toUpperCase();
		}
		switch (key.getOperator()) {
			case Locator.STARTS_WITH: return fieldValue.toString().startsWith(keyValue.toString());
			case Locator.ENDS_WITH: return fieldValue.toString().endsWith(keyValue.toString());
			case Locator.CONTAINS: return fieldValue.toString().indexOf(keyValue.toString())>=0;
			case Locator.CONTAINS_WORD: return (" "+fieldValue+" ").indexOf(" "+keyValue+" ")>=0;
			case Locator.NOT_EQUALS: return !fieldValue.equals(keyValue);
		}
		int comparison = ((Comparable)fieldValue).compareTo(keyValue);
		switch (key.getOperator()) {
			case Locator.LESS_THAN: return comparison<0;
			case Locator.LESS_THAN_OR_EQUAL_TO: return comparison<=0;
			case Locator.GREATER_THAN_OR_EQUAL_TO: return comparison>=0;
			default: return comparison>0; // Locator.GREATER_THAN
		}
	}

	void removeValues(BusinessObjectValues values) throws WarehouseException{
		// Removing an object not on the shelf does nothing.
		if (identityMap.containsKey(values.getIdentity())) {
			identityMap.remove(values.getIdentity());
			Iterator bins = binMap.values().iterator();
			while (bins.hasNext()) {
				// Every bin is scanned because the object's field values at insert time are not
				// recorded separately.
				Map binValues = (Map)bins.next();
				Iterator binContents = binValues.values().iterator();
				while (binContents.hasNext()) {
					((Set)binContents.next()).remove(values);
				}
			}
			removedObjects.add(values);	
		} else {
			// object not in store
		}
	}
    
    int size() {
		return identityMap.size();
	}
	
    BusinessObjectValues storeValues(BusinessObjectValues values) throws WarehouseException {
        // a stored object must already be on this shelf to be updated
        if (values.hasBeenStored()&&!identityMap.containsKey(values.getIdentity()))
        	throw new WarehouseException("BusinessObject with identity: "+values.getIdentity()+
        	"/n does not exist in warehouse "+parentWarehouse.getName()+"/n unable to update it.");
        // The new values replace the stored entry of their identity and are indexed anew.
        if (values.hasBeenStored()&&identityMap.containsKey(values.getIdentity())) {
			removeValues((BusinessObjectValues)identityMap.get(values.getIdentity()));
			insert(values);
			updatedObjects.add(values);
			return values;
		} else if (!values.hasBeenStored()&&identityMap.containsKey(values.getIdentity())) {
			throw new WarehouseException(
        		"BusinessObject with identity: "+values.getIdentity()+"/n already exists in warehouse "+parentWarehouse.getName()+
        		"/n unable to store new version of it.");
        	
		} else {
			insert(values);
			return values;
		}
    }

}
