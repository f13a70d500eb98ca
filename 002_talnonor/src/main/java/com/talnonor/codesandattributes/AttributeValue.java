/*
 * Defines a business object for one code value of an attribute, identified by attributeId plus
 * codeValue and stored in the ATTRIBUTE_LIST_VALUE shelf. Each of the four stored fields maps one
 * to one to a bin. A fifth field, codeValueAndMeaning, is a formula over two of them and has no
 * bin. The warehouse class is resolved by name once and cached in a static field that all
 * instances share.
 */
package com.talnonor.codesandattributes;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

import java.util.List;

public class AttributeValue extends AbstractBusinessObject {
	static Class rnetWarehouseClass;
	
    	public AttributeValue(Conversation conversation) {
        	super(conversation);
    	}

	
	protected int getBehaviorType(){
		return 2;
	} //getBehaviorType

	protected String[] getBehaviorIdentityFields(){
		return new String[]{"attributeId", "codeValue"};
	}
	
	protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
		Class warehouseClass = rnetWarehouseClass;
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
		Shelf shelf = warehouse.buildShelf("ATTRIBUTE_LIST_VALUE");
		assembly.setPrimaryStorageShelf(shelf);
		assembly.mapFieldToBin("attributeId", "ATTRIBUTE_ID");
		assembly.mapFieldToBin("codeValue","CODE_VALUE");
		assembly.mapFieldToBin("codeMeaning","CODE_MEANING");
		assembly.mapFieldToBin("activeFlag","ACTIVE_FL");

	}

	protected List getBehaviorFieldDefintions(){
        	FieldDefinition def;
		List fields = super.getBehaviorFieldDefintions();
		
        	def = new IntegerFieldDefinition("attributeId");
                def.setNullable(false);
        	fields.add(def);
		
        	// codeValue is non-nullable because it is half of the identity and also the key field
        	// of the owning Attribute's values collection.
        	def = new StringFieldDefinition("codeValue"); 
                def.setNullable(false);
        	fields.add(def);
		
        	fields.add(new StringFieldDefinition("codeMeaning"));
        	fields.add(new BooleanFieldDefinition("activeFlag", true));
		
		// The expression joins codeValue, a colon and a space, and codeMeaning. For codeValue "R"
		// and codeMeaning "Red" it describes "R: Red". Both names must match the fields defined
		// above.
		FormulaFieldDefinition fd = new FormulaFieldDefinition("codeValueAndMeaning", "codeValue + \": \" + codeMeaning");
		fields.add(fd);
		
		return fields;
	}
	 
}
