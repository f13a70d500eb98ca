package com.talnonor.warehouse.memorywarehouse;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.config.ConfigSet;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Warehouse class that uses a memory store for the
 * reading and manipulation of BusinessObject values.
 *
 * This class is intended as a default implementation
 * for clients that do not implement their own Warehouse
 * classes.
 *
 * Memory stores data using java.util collections, with
 * one shelf per BusinessObject.
 *
 */

public class MemoryWarehouse extends Warehouse {
    
	/**
	 * One shelf per business object name, created on first use.
	 */
	private final Map shelves = new HashMap();
   

    /**
     * Constructor
     *
     */
    public MemoryWarehouse(String warehouseName) throws WarehouseException {
        super(warehouseName);        
    }
    
    /**
     * Obtain the shelf for this BusinessObject.  If one does not exist,
     * allocate one and return it.
     */
    private MemoryShelf  getShelfForBusinessObject(BusinessObjectValues values) {
    	return getShelfForBusinessObject(values.getName());
    }
    private MemoryShelf getShelfForBusinessObject(String businessObjectName) {
		// Even a lookup creates an empty shelf for an unknown name.
		if (!shelves.containsKey(businessObjectName))
			shelves.put(businessObjectName, new MemoryShelf(businessObjectName, this));
		return  (MemoryShelf) shelves.get(businessObjectName);
	}

    /** 
     * Returns the number of values on the shelf that the locator selects.
     */
    public int locateCount(Locator locator) throws WarehouseException {
        return locateValues(locator, null).size();
    }
    
    /**
	 *@param locator     selects the shelf and the values on it
	 *@param fieldnames  names of the fields wanted
	 *@return            the matching BusinessObjectValues
	 */    
    public List locateValues(Locator locator, Set fieldnames) throws WarehouseException {	
		
		MemoryShelf shelf =  getShelfForBusinessObject(locator.getBusinessObjectName());
		List returnValues = shelf.locateValues(locator, fieldnames);
		return returnValues;
	}
    


    
   
    
    
    
    /**
     * implementation
     */
    public void removeValues(BusinessObjectValues values)
            throws WarehouseException {
        // Objects never stored are rejected before reaching the shelf.
        if (!values.hasBeenStored())
    		throw new WarehouseException(
    			"BusinessObject with identity: "+values.getIdentity()+
    			"/n cannot be removed from warehouse: "+getName()+
    			"/n it has never been stored.");
		MemoryShelf shelf = getShelfForBusinessObject(values);
		shelf.removeValues(values);
    }
    
    /**
     * Removes the values on the shelf that the locator selects.
     */
    public void removeValues(Locator locator) throws WarehouseException {
        MemoryShelf shelf = getShelfForBusinessObject(locator.getBusinessObjectName());
        for (Iterator located = shelf.locateValues(locator, null).iterator(); located.hasNext();) {
            shelf.removeValues((BusinessObjectValues)located.next());
        }
    }

    

    
    /**
     * Obtain number of total instances for all BusinessObjects
     */
    public int size() {
        // Sums the object counts of all shelves; 0 when no shelf exists.
        int size = 0;
        for (Iterator allShelves = shelves.values().iterator(); allShelves.hasNext();) {
        	size = size + ((MemoryShelf)allShelves.next()).size();
        }
        return size;   
    }

    /**
     * Store each of the values on the shelf of its BusinessObject, in order.
     */
    public void storeValuesAsTransaction(BusinessObjectValues[] values)
            throws WarehouseException {
        // Stored one at a time with no rollback: if the third store fails, the first two stay
        // stored.
        for (int i=0; i<values.length; i++) {
    		MemoryShelf shelf = getShelfForBusinessObject(values[i]);
    		shelf.storeValues(values[i]);
        }   
    }

    /**
     * No implementation
     */
    public void shutdown() {        
    }      

	/**
	 * No implementation
	 */
    public void initialize(ConfigSet config) {
		
	}
	
	public WarehouseAssemblyInstructions makeWarehouseAssemblyInstructions(
		String businessObjectType) {
			return new MemoryWarehouseAssemblyInstructions(businessObjectType, this);
	}
}
