package com.talnonor.warehouse;

import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.servicemanager.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of WarehouseAssemblyInstructions for a single BusinessObject,
 * with accessor methods to retrieve an instruction set based on its assembly target.
 *
 */
public class BusinessObjectAssembly {
    private final String businessObjectType;
    /**
     * Holds at most one instruction set per warehouse class;
     * getAssemblyInstructionsForWarehouseType keeps that rule.
     */
    private final List warehouseAssemblies = new ArrayList();


    public BusinessObjectAssembly(String businessObjectType) {
        this.businessObjectType = businessObjectType;
    }

    /**
     * @return     a List of all instances of WarehouseAssemblyInstructions for this BusinessObject.
     */
    public final List getAllWarehouseAssemblyInstructions() {
        // Returns the live list, not a copy; changes made through it bypass the synchronized
        // lookup.
        return warehouseAssemblies;
    }

    /**
     * @param warehouseType   the type of Warehouse
     * @return                an assembly for the supplied Warehouse type
     */
    public synchronized WarehouseAssemblyInstructions getAssemblyInstructionsForWarehouseType(Class warehouseType) {
        WarehouseAssemblyInstructions assembly;

        // check for an existing assembly
        for (int i=0; i<warehouseAssemblies.size(); i++) {
            assembly = (WarehouseAssemblyInstructions)warehouseAssemblies.get(i);
            // Matches on the exact class, so a subclass warehouse gets its own instructions rather
            // than its parent's.
            if (assembly.getWarehouse().getClass().equals(warehouseType))
                return assembly;
        }

        // if there is none, then create a new instance
        Warehouse warehouse = ServiceManager.getWarehouseByType(warehouseType);
        // Instructions can only be made for a warehouse type already loaded in the ServiceManager.
        if (warehouse==null)
            throw new PortalFrameworkRuntimeException(
                "Unable to create WarehouseAssembly for warehouse of type: "+warehouseType.getName()+
                "\nA warehouse of this type is not currently loaded in the ServiceManager");

        assembly = warehouse.makeWarehouseAssemblyInstructions(businessObjectType);
        // Added only after a successful make, so a failed lookup leaves the list unchanged.
        warehouseAssemblies.add(assembly);
        return assembly;
    }
    
    /**
     * @return    name of this businessobject
     */
    public final String getBusinessObjectType() {
        return businessObjectType;
    }
}
