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
     * Returns a locator on the values of the object's identity fields.
     */
    public Locator getDistinctObjectLocator(BusinessObjectValues values) {
        return Locator.buildIdentityLocatorForBusinessObjectValues(values);
    }
}
