package com.talnonor.warehouse;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.config.ConfigSet;
import com.talnonor.servicemanager.ServiceManager;

import java.util.List;
import java.util.Set;

/**
 * Provides an interface and abstraction for the storage and retrieval
 * of BusinessObjectValues.
 *
 */


public abstract class Warehouse {
    private final String name;

    public Warehouse(String warehouseName) {
        this.name = warehouseName;
    }

    /**
     * Retrieve the BO behavior for the supplied BO
     */
    final protected BusinessObjectBehavior getBehavior(String businessObjectType)
            throws WarehouseException {
        BusinessObjectBehavior behavior =
            ServiceManager.getBusinessObjectBehavior(businessObjectType);

        if (behavior == null)
            throw new WarehouseException(
                "Unable to assemble BusinessObject: " +
                "behavior for " + businessObjectType + " does not exist");

        return behavior;
    }

    /**
     * Output a message to System.out if debug is on
     */
    final protected void printDebugMessage(String message) {
        if (!debugMode)
            return;

        System.out.println(
            "Warehouse (" + getName() + "): " + message);
    }

    /**
     * Get the name of this Warehouse
     */
    final public String getName() {
        return name;
    }

    /**
     * Returns a Locator that matches a BusinessObjectValues values object
     * by its primary key.
     */
    protected Locator getPrimaryKeyLocatorFor(BusinessObjectValues values)
              throws WarehouseException {

        WarehouseAssemblyInstructions assembly =
            getWarehouseAssembly(values.getName());
        if (assembly==null)
            throw new WarehouseException(
                "No assembly instructions available for BusinessObject: "+
                values.getName());

        return assembly.getDistinctObjectLocator(values);
    }
    
	/**
	 * Returns the warehouse assembly needed to instantiate, store and locate this Businessobject with this warehouse.
	 */
    final public WarehouseAssemblyInstructions getWarehouseAssembly(
        String businessObjectType) {
        BusinessObjectAssembly assembly =
            ServiceManager
                .getAssemblyManager()
                    .getBusinessObjectAssembly(businessObjectType);

        // Looks up by this warehouse's runtime class, so a subclass such as CSVWarehouse gets its
        // own instructions.
        return assembly.getAssemblyInstructionsForWarehouseType(
            getClass());
    }
    
	/** 
	 *  Returns a new WarehouseAssembly for the type businessObjectType in this Warehouse 
	 */
    abstract public WarehouseAssemblyInstructions makeWarehouseAssemblyInstructions(
        String businessObjectType);
        
    /**
     * Returns the count of businessObjects matching Locator
     */
    abstract public int locateCount(Locator locator) throws WarehouseException;

	/**
	 * Returns a List of BusinessObjectValues that match the passed Locator.
	 */
    abstract public List locateValues(Locator locator, Set fieldnames)
              throws WarehouseException;
        
    /**
    * Locates values without locating children
    */   
    final public List locateReadOnlyValues(Locator locator, Set fieldnames)
    		throws WarehouseException {
            	// Changes the caller's locator, which stays set to skip children afterwards.
            	locator.setLocateChildren(false);
            	return locateValues( locator, fieldnames);
    }
    final public List locateValues(Locator locator)
    		throws WarehouseException {
    			// A null field set is passed straight to the implementation.
    			return locateValues( locator, null);
    }
    
    /** 
     * Removes a BusinessObject matching BusinessObjectValues.
     */ 
    abstract public void removeValues(BusinessObjectValues businessObjectValues)
            throws WarehouseException;

    /**
     * Removes BusinessObjects matching a Locator 
     */
    abstract public void removeValues(Locator locator)
            throws WarehouseException;
    
    /**
     * Stores this BusinessObjectValues and relocates it by its primary key.
     *
     * @return    An instance of this BusinessObjectValues stored as the
     * implementation desires by the Warehouse.
     */
    final public BusinessObjectValues storeValues(
        BusinessObjectValues values)
        throws WarehouseException {

        // Stores a one-element transaction, then locates the result again so the caller gets the
        // warehouse's stored form.
        storeValuesAsTransaction(new BusinessObjectValues[] { values });
    	Locator storedObjectLocator = getPrimaryKeyLocatorFor(values);
    	List returnValues = locateValues(storedObjectLocator);
    	
    	// Zero or several matches both fail, since the primary key must find exactly one object.
    	if (returnValues.size() != 1) 
        		throw new WarehouseException("Error in relocating businessobject "+values.getName()+" after store. "+
        		"Unique locate failed.");
    	BusinessObjectValues changedValues = (BusinessObjectValues) returnValues.get(0);
    	

        return changedValues;
    }

    /**
     * Store BusinessObjectValues in a transaction.
     */
    abstract public void storeValuesAsTransaction(BusinessObjectValues[] values)
            throws WarehouseException;

    /**
     * Initialize the Warehouse from the supplied configuration.
     *
     * @param config   configuration; a Boolean "debug" entry enables debug messages
     */
    public void initialize(ConfigSet config) {
    	// Any missing or non-Boolean "debug" entry leaves debugging off; a subclass that overrides
    	// initialize without calling this keeps the default.
    	debugMode =
            (config.get("debug") instanceof Boolean &&
             ((Boolean)config.get("debug")).booleanValue()) ?
                true : false;
    }
    
    /**
     * commit changes and shutdown
     */
    abstract public void shutdown();
    
    /**
     * Detemine wether debugging directives are enabled for this Warehouse (Default: Off)
     */
    protected boolean debugMode = false;
}
