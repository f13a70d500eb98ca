package com.talnonor.warehouse.memorywarehouse;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;

/**
 * Stub implementation of WarehouseAssemblyInstructions.  
 * The memory Warehouse keeps each BusinessObject's values on
 * a single shelf and needs no mapping instructions.
 *
 */
public class MemoryWarehouseAssemblyInstructions
    extends WarehouseAssemblyInstructions {

    public MemoryWarehouseAssemblyInstructions(
        String businessObjectType,
        Warehouse warehouse) {
        super(businessObjectType, warehouse);
    }


    /**
     * Returns null.
     */
    public Locator getDistinctObjectLocator(BusinessObjectValues values) {
        // Warehouse.storeValues passes this null to locateValues, so it cannot relocate values
        // stored here.
        return null;
    }
}
