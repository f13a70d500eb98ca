package com.talnonor.warehouse;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;

/**
 * Base class for instructions that map a BusinessObject's
 * BusinessObjectValues to warehouse bins.
 *
 * This information is provided by the BusinessObject and the Warehouse
 * via a BusinessObjectAssembly.  Each Warehouse produces a customized
 * implementation
 *
  */
public abstract class WarehouseAssemblyInstructions {

    /**
     * Both fields are fixed at construction; one instruction set serves one business object in one
     * warehouse.
     */
    private final String businessObjectName;
    private final Warehouse warehouse;
        
    /**
     * Create an instance of a WarehouseAssembly
     * @param businessObjectname   name of the BusinessObject being stored
     * @param warehouse            the Warehouse that performs the assembly
     */
    public WarehouseAssemblyInstructions(
        String businessObjectname,
        Warehouse warehouse) {
        this.businessObjectName = businessObjectname;
        this.warehouse = warehouse;
    }

    /**
     * Get the name of the BusinessObject that is being assembled in this instance
     */
    final public String getBusinessObjectName() {
        return businessObjectName;
    }

    /**
     * Get the Warehouse that should be used to perform the assembly
     */
    final public Warehouse getWarehouse() {
        return warehouse;
    }
    
    /**
     * Builds a locator that finds exactly the object these values describe; Warehouse.storeValues
     * relies on it to relocate after storing.
     */
    public abstract Locator getDistinctObjectLocator(BusinessObjectValues values);
}
