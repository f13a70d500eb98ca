/*
 * Describes the domain code reference object through a behavior definition rather than through
 * overridable hooks. defineObjectBehavior builds the field list and the identity.
 * defineWarehouseAssemblyInstructions maps those fields to bins of the domain_ref shelf, which is
 * joined with a retrieve-only domain_ref_usage shelf. Every field except domainCodes, a collection
 * of DomainCodeValueDefinition objects, gets a bin. Both class lookups are cached in static fields
 * that all instances share.
 */
package com.talnonor.codesandattributes;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

public class DomainCodeDefinition extends BusinessObjectDefinition {
	static Class domainCodeValueDefinitionClass;
	static Class rnetWarehouseClass;

	public BusinessObjectBehavior defineObjectBehavior()
	{
		// Passes 1, whereas the AbstractBusinessObject subclasses in this package return 2 from
		// getBehaviorType.
		BusinessObjectBehavior behavior = createNewBehaviorObject(1);
 
		FieldDefinition idFieldDef = new IntegerFieldDefinition("id");
		behavior.addField(idFieldDef);
		behavior.addField(new StringFieldDefinition("description"));
		behavior.addField(new BooleanFieldDefinition("public",true));
		behavior.addField(new BooleanFieldDefinition("enforce",true));
		behavior.addField(new StringFieldDefinition("defaultCode"));
		behavior.addField(new StringFieldDefinition("shelfName"));
		behavior.addField(new StringFieldDefinition("binName"));
		behavior.addField(new StringFieldDefinition("errorMessageText"));
	
		Class valueDefinitionClass = domainCodeValueDefinitionClass;
		if (valueDefinitionClass == null) {
		    try {
			valueDefinitionClass = Class.forName("com.talnonor.codesandattributes.DomainCodeValueDefinition");
		    } catch(java.lang.ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
		    }
		    domainCodeValueDefinitionClass = valueDefinitionClass;
		}

		// The third argument, which Attribute's collections set to functionalArea or codeValue, is
		// null here. The fourth names id, the identity field declared below. The item class is
		// passed by name after being resolved once and cached.
		CollectionFieldDefinition domainCodes = new CollectionFieldDefinition("domainCodes", 
				 new BusinessObjectFieldDefinition("domainCodes", valueDefinitionClass.getName()), null, new String[] {"id"});
		behavior.addField(domainCodes);

		// Identity must name a field already added to the behavior; id is the only one.
		behavior.setIdentityFields(new String[] { "id" });
		return behavior;
	}

	protected void defineWarehouseAssemblyInstructions(BusinessObjectAssembly businessObjectAssembly)
	{
		Class warehouseClass = rnetWarehouseClass;
		if (warehouseClass == null) {
		    try {
			warehouseClass = Class.forName("com.talnonor.warehouse.rnet.RnetWarehouse");
		    } catch(java.lang.ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
		    }
		    rnetWarehouseClass = warehouseClass;
		}

		RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)businessObjectAssembly.getAssemblyInstructionsForWarehouseType(warehouseClass);
		RnetWarehouse warehouse = assembly.getRnetWarehouse();
        // Building shelves and mapping bins can throw the checked WarehouseException. This method
        // declares no exceptions, so the failure is rethrown as a runtime exception naming both
        // this object and the warehouse.
        try {
            	Shelf refShelf = warehouse.buildShelf("domain_ref");
            	assembly.setPrimaryStorageShelf(refShelf);
       		Shelf usageShelf = warehouse.buildShelf("domain_ref_usage");
            	// The usage shelf is joined to the primary reference shelf only for retrieval, not
            	// as a storage target.
            	assembly.addAndJoinRetriveOnlyShelf(usageShelf,refShelf);
		
		// Each behavior field except domainCodes is mapped. id maps to DOMAIN_REF_ID, the column
		// behind the identity field.
		assembly.mapFieldToBin("id","DOMAIN_REF_ID");
		assembly.mapFieldToBin("description","DESCRIPTION");
		assembly.mapFieldToBin("public","PUBLIC_FL");
		assembly.mapFieldToBin("enforce", "ENFORCE_FL");
		assembly.mapFieldToBin("defaultCode", "DEFAULT_CD_VALUE");
		assembly.mapFieldToBin("shelfName","TABLE_NAME");
		assembly.mapFieldToBin("binName","COLUMN_NAME");
		assembly.mapFieldToBin("errorMessageText","ERROR_MSG_TEXT");

        	} catch (WarehouseException e) {
            		throw new PortalFrameworkRuntimeException("Unable to set up businessobject " + this.getName() + " in warehouse " + warehouse.getName(), e);
        	}
	}
}
