package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;

import java.io.Serializable;

/**
 * Abstract superclass that is extended by the specific BO when you create a new BO.
 * The BO sets up an assembly instruction set to map the BO fields to the warehouse
 * and defines its behavior.
 */
public abstract class BusinessObjectDefinition implements BusinessObjectNames, Serializable {

	/** 
	 * Creates assembly instructions for transactional business objects.
	 * Subclasses fill them in through defineWarehouseAssemblyInstructions().
	 * 
	 * @return Business Object Assembly instructions as a BusinessObjectAssembly
	 */
	public final BusinessObjectAssembly createAssemblyInstructions() {
		// Each call makes a new assembly, and the result is not cached here.
		final BusinessObjectAssembly boAssembly = new BusinessObjectAssembly(this.getName());

		this.defineWarehouseAssemblyInstructions(boAssembly);
		
		return boAssembly;
	}
	
	/**
	 * Create an instance of a BusinessObjectBehavior of the type
	 * requested.
	 * @param type - behavior type of the new BusinessObjectBehavior
	 */
	protected final BusinessObjectBehavior createNewBehaviorObject(int type) {
		return BusinessObjectBehavior.createBehavior(type, getName());
	}
	
	/**
	 * Create the ServiceableBusinessObject that has a reference to
	 * its Conversation and BusinessObjectBehavior instances.
	 *
	 * @param conversation - conversation this BusinessObject is running under
	 * @param behavior - the behavior of this object
     * @return a ServiceableBusinessObject
	 */
	public ServiceableBusinessObject createObjectFrame (Conversation conversation,
			BusinessObjectBehavior behavior) {

		// Unknown types, including NON_PERSISTABLE, produce a ConventionalBusinessObject.
		switch (behavior.getType()) {
	
			case BusinessObjectBehavior.AGGREGATOR:
				return new AggregatorBusinessObject(getName(), conversation, behavior);
	
			case BusinessObjectBehavior.ACCUMULATOR:
				return new AccumulatorBusinessObject(getName(), conversation, behavior);
	
			case BusinessObjectBehavior.TRANSACTION:
				return new TransactionBusinessObject(getName(), conversation, behavior);
				
			case BusinessObjectBehavior.CONVENTIONAL:
			default:
				return new ConventionalBusinessObject(getName(), conversation, behavior);
		}
		
	}

	/**
	 * Called by the machinery to retrieve a BusinessObjectBehavior instance.
	 * @return BusinessObjectBehavior
	 */
	public abstract BusinessObjectBehavior defineObjectBehavior();

	/**
	 * Fills in the assembly instructions for transactional business objects,
	 * intended to be overridden by the user.
	 * 
	 * @param assembly - the assembly instructions to fill in
	 */
	protected abstract void defineWarehouseAssemblyInstructions(BusinessObjectAssembly assembly);

    /**
     * This method is designed to be overridden to supply a serverside
     * BusinessObjectAssembly (assembly instructions for storage warehouse).
     * The default implementation returns null.
	 */
	protected BusinessObjectAssembly getAssembly() {
		return null;
	}

    /**
     * Returns the fully qualified name of the business object that implements this
     * interface.
     * 
     * @return fully qualified business object name
     */    
	public String getName() {
		return this.getClass().getName();
	}
}
