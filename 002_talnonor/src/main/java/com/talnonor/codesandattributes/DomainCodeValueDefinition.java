/*
 * Defines the business object for one domain code value: its behavior of three fields and its
 * storage in the Rnet warehouse. defineObjectBehavior builds the fields and the identity.
 * defineWarehouseAssemblyInstructions puts the object on the domain_ref_value shelf and maps each
 * field to a bin there.
 */
package com.talnonor.codesandattributes;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

/**
 * One code of a domain: an item of DomainCodeDefinition's domainCodes collection, linked to its
 * domain by id. Like its domain, it has behavior type 1.
 */
public class DomainCodeValueDefinition extends BusinessObjectDefinition {

	public BusinessObjectBehavior defineObjectBehavior()
	{
		BusinessObjectBehavior behavior = createNewBehaviorObject(1);

		behavior.addField(new IntegerFieldDefinition("id"));
		behavior.addField(new StringFieldDefinition("codeValue"));
		behavior.addField(new StringFieldDefinition("codeMeaning"));

		// The identity is the pair of id and codeValue. Because id holds the domain's id (bin
		// DOMAIN_REF_ID), codes of one domain differ only by codeValue.
		behavior.setIdentityFields(new String[] { "id", "codeValue" });
		return behavior;
	}

	protected void defineWarehouseAssemblyInstructions(BusinessObjectAssembly businessObjectAssembly)
	{
		RnetAssemblyInstructions assembly =
			(RnetAssemblyInstructions) businessObjectAssembly.getAssemblyInstructionsForWarehouseType(RnetWarehouse.class);
		RnetWarehouse warehouse = assembly.getRnetWarehouse();
		try {
			Shelf valueShelf = warehouse.buildShelf("domain_ref_value");
			assembly.setPrimaryStorageShelf(valueShelf);

			assembly.mapFieldToBin("id", "DOMAIN_REF_ID");
			assembly.mapFieldToBin("codeValue", "CODE_VALUE");
			assembly.mapFieldToBin("codeMeaning", "CODE_MEANING");
		} catch (WarehouseException e) {
			// A failure while building the shelf or mapping a field becomes an unchecked exception
			// naming this object and the warehouse, so setup of this definition stops there.
			throw new PortalFrameworkRuntimeException("Unable to set up businessobject " + this.getName() + " in warehouse " + warehouse.getName(), e);
		}
	}
}
