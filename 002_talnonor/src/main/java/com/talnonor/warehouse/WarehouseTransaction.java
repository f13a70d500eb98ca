package com.talnonor.warehouse;

import com.talnonor.conversation.ServiceManagerConnector;

/**
 * Provides a way to store context for a Warehouse transaction
 *
 * Warehouse implementations may sub class this Class if more information
 * is needed for the transaction
 *
 *
 */
public class WarehouseTransaction {
    private final ServiceManagerConnector connector;
    
    public WarehouseTransaction(ServiceManagerConnector connector) {
        // Rejected here so getConnector never returns null.
        if (connector == null)
            throw new IllegalArgumentException(
                "WarehouseTransaction cannot be started with a null ServiceManagerConnector");
        
        this.connector = connector;
    }

    public ServiceManagerConnector getConnector() {
        return connector;
    }
}
