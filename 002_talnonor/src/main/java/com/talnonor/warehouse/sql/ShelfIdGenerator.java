package com.talnonor.warehouse.sql;

import com.talnonor.businessobject.BusinessObjectValues;

/**
 * Implementations set the id on the instructions themselves rather than returning it.
 */
public interface ShelfIdGenerator {

    /** Generate an Id for the given warehouse instructions */
    public void generateAndSetId(BusinessObjectValues parentShelfIds,
            SQLWarehouseAssemblyInstructions warehouseInstructions);
}
