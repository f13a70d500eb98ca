/*
 * Defines a business object that pairs an attribute id with a functional area code, stored as one
 * row of the ATTRIBUTE_FUNCTIONAL_USAGE shelf. The framework reaches it through the overridden
 * protected hooks for type, identity, storage mapping and field definitions. The two identity
 * fields are the two fields mapped to bins, so a usage is identified by that pair.
 */
package com.talnonor.codesandattributes;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.field.validators.StringFieldTruncator;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

import java.util.List;

public class AttributeUsage extends AbstractBusinessObject {
	/**
	 * Caches the warehouse Class that buildAssembly looks up by name. It is static, so every
	 * instance shares it, and it has no synchronization; concurrent first calls may each do the
	 * lookup, but they assign the same value.
	 */
	static Class rnetWarehouseClass;
	
    public AttributeUsage(Conversation conversation) {
        super(conversation);
    }

	
	protected int getBehaviorType(){
		return 2;
	}
	
	protected String[] getBehaviorIdentityFields(){
		// The identity fields are the fields defined and mapped below,
		// attributeId and functionalArea.
		return new String[]{"attributeId", "functionalArea"};	
	}
	
	protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
		Class warehouseClass = rnetWarehouseClass;
		// The lookup runs only while the cache is null. A missing class becomes
		// NoClassDefFoundError, an Error, so code that catches WarehouseException will not see it.
		if (warehouseClass == null) {
			try {
			    warehouseClass = Class.forName("com.talnonor.warehouse.rnet.RnetWarehouse");
			} catch (java.lang.ClassNotFoundException e) {
            			throw new NoClassDefFoundError (e.getMessage());
			}
			rnetWarehouseClass = warehouseClass;
		}
		
		// The cast assumes the instructions registered for the RnetWarehouse type are
		// RnetAssemblyInstructions; any other type fails with ClassCastException.
		RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)businessObjectAssembly.getAssemblyInstructionsForWarehouseType(warehouseClass);
		RnetWarehouse warehouse = assembly.getRnetWarehouse();
		Shelf shelf = warehouse.buildShelf("ATTRIBUTE_FUNCTIONAL_USAGE");
		assembly.setPrimaryStorageShelf(shelf);
		assembly.mapFieldToBin("attributeId", "ATTRIBUTE_ID");
		assembly.mapFieldToBin("functionalArea","FUNCTIONAL_AREA_CD");
		
	}
	/**returns a list of field definitions for this class.  
	 * The fields exposed on this BusinessObject here are:
	 * - attributeId: (IntegerFieldDefinition) 
	 * - functionalArea: (StringFieldDefinition) truncated to 5 characters
	 * 
	 * @return a java.util.List of FieldDefinition objects 
	 */
	// return a list of Field Definitions
	protected List getBehaviorFieldDefintions(){
        FieldDefinition def;
		// Starts from the superclass list, so the inherited definitions come first and the two
		// below are appended.
		List fields = super.getBehaviorFieldDefintions();
		
        def = new IntegerFieldDefinition("attributeId");
        def.setNullable(false);
        fields.add(def);

        // functional area
        def = new StringFieldDefinition("functionalArea");
        // Both fields are non-nullable because together they form the identity returned by
        // getBehaviorIdentityFields.
        def.setNullable(false);
        def.addCustomValidator(new StringFieldTruncator(5));
        
        fields.add(def);
    
		return fields;
	}
	 
}
