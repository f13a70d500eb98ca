package com.talnonor.warehouse.msaccess;

import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

/**
 * WarehouseAssemblyInstructions specific to MS Access Warehouses.
 * 
 */
public class MSAccessWarehouseAssemblyInstructions extends SQLWarehouseAssemblyInstructions {

    public MSAccessWarehouseAssemblyInstructions(String businessObjectname,
                                                 Warehouse warehouse) {
        super(businessObjectname, warehouse);
    }

    /**
     * Override the SQL Warehouse Assembly Instructions
     * to remove (+) outer join specifier.
     *
     */
    public String createShelfJoinClause() {
        String joinClause = super.createShelfJoinClause();

        if (joinClause != null) {
            // Remove (+) outer join marker.
            for (int index = joinClause.indexOf("(+)");
                index != -1;
                index = joinClause.indexOf("(+)")) {

                joinClause = joinClause.substring(0, index) + joinClause.substring(index + 3);
            }
        }

        return joinClause;
    }
}
