package com.talnonor.codesandattributes;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.SetValueEventHandler;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.Shelf;
import com.talnonor.warehouse.sql.ShelfIdGenerator;

import java.util.List;

/**
 * This business object basically defines the properties of an attribute. 
 * A list of these is defined, and then other business objects can use them. 
 * Such a customer could then have one customer value for each Attribute they 
 * define values for.  
 * 
 */

public class Attribute extends AbstractBusinessObject {
	/**
	 * Cached Class objects are filled lazily on first use. Concurrent first calls may each load
	 * the class, which is harmless since they store the same value.
	 */
	static Class rnetWarehouseClass;
	static Class attributeUsageClass;
	static Class attributeValueClass;
		
    public Attribute(Conversation conversation) {
        super(conversation);
    }
	protected int getBehaviorType(){
		// Shared with AttributeUsage and AttributeValue; all three return 2.
		return 2;
	}
	
	protected String[] getBehaviorIdentityFields(){
		return new String[]{"attributeId"};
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
		
		// The cast assumes the assembly was registered for RnetWarehouse. Any other instruction
		// type throws ClassCastException.
		RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)businessObjectAssembly.getAssemblyInstructionsForWarehouseType(warehouseClass);
		RnetWarehouse warehouse = assembly.getRnetWarehouse();
		Shelf shelf = warehouse.buildShelf("ATTRIBUTE_NAME");
		assembly.setPrimaryStorageShelf(shelf);
		assembly.mapFieldToBin("attributeId", "ATTRIBUTE_ID");
		assembly.mapFieldToBin("attributeName","NAME_TEXT");
		assembly.mapFieldToBin("activeFlag","ACTIVE_FL");
		assembly.mapFieldToBin("publicFlag","PUBLIC_FL");
		assembly.mapFieldToBin("displaySequence","DISPLAY_SEQ_NO");
		assembly.mapFieldToBin("requiredFlag","REQUIRED_FL");
		assembly.mapFieldToBin("typeCode","TYPE_CD");
		assembly.mapFieldToBin("maxLength","MAX_LENGTH");
		assembly.mapFieldToBin("hintText","HINT_TEXT");	
		
		Shelf attributeUsage = warehouse.buildShelf("attribute_functional_usage");
		// The usage shelf is joined for retrieval only, so functionalArea is read through the join
		// and is not written by this object's own save.
		assembly.addAndJoinRetriveOnlyShelf(attributeUsage,shelf);
		assembly.mapFieldToBin("functionalArea", attributeUsage.getBin("FUNCTIONAL_AREA_CD"));
		//Use a shelfId Generator to generate the id
		assembly.setShelfIdGenerator(new ShelfIdGenerator() {
	    	public void generateAndSetId(BusinessObjectValues businessObject, SQLWarehouseAssemblyInstructions assembly) {
	    		if (businessObject.getFieldValue("attributeId") == null){
	    			RnetWarehouse warehouse = (RnetWarehouse)assembly.getWarehouse();
	    			Integer nextSeqNo = warehouse.fetchNextSequenceValue("ATTRIBUTE_NAME_SEQ");
	    			businessObject.setFieldValue("attributeId", nextSeqNo);
	    		}
	    	}
		});
	
	}
	
	/**
	 * returns list of field definitions for this class.  
	 * The fields exposed on this BusinessObject here are:
	 * - attributeId: (IntegerFieldDefinition) 
	 * - attributeName: (StrinFieldDefinition) 
	 * - activeFlag: (BooleanFieldDefinition) 
	 * - publicFlag: (BooleanFieldDefinition) 
	 * - displaySequence: (IntegerFieldDefinition) 
	 * - requiredFlag: (BooleanFieldDefinition) 
	 * - typeCode: (DomainCodeFieldDefinition)
	 * - maxLength: (IntegerFieldDefinition)
	 * - hintText: (StringFieldDefinition)
	 * - usages: (CollectionFieldDefinition) collection of AttributeUsage objects 
	 * - functionalArea: (StringFieldDefinition) 
	 * - values: (CollectionFieldDefinition) collection of AttributeValue objects 
	 * 
	 * @return a java.util.List of FieldDefinition objects 
	 */
	// return a list of Field Definitions
	protected List getBehaviorFieldDefintions(){
        FieldDefinition def;
        CollectionFieldDefinition collec;
		// Fields are appended to the superclass list, so inherited fields keep their place ahead
		// of these.
		List fields = super.getBehaviorFieldDefintions();
		fields.add(new IntegerFieldDefinition("attributeId"));

        def = new StringFieldDefinition("attributeName");
        def.setNullable(false);
		fields.add(def);

        fields.add(new BooleanFieldDefinition("activeFlag", true));
        fields.add(new BooleanFieldDefinition("publicFlag", true));
        fields.add(new IntegerFieldDefinition("displaySequence"));
        fields.add(new BooleanFieldDefinition("requiredFlag", false));

        fields.add(new DomainCodeFieldDefinition(
        	"typeCode", "ATTRIBUTE_NAME", "TYPE_CD"));
        
        // maxLength defaults to 25 and may not be null.
        def = new IntegerFieldDefinition("maxLength", 25);
        def.setNullable(false);
		fields.add(def);

        fields.add(new StringFieldDefinition("hintText"));
        
        // usages
        Class usageClass = attributeUsageClass;
        if (usageClass == null) {
            try {
               usageClass = Class.forName
               	("com.talnonor.codesandattributes.AttributeUsage");
            } catch (java.lang.ClassNotFoundException e) {
                throw new NoClassDefFoundError (e.getMessage());
            }
            attributeUsageClass = usageClass;
        }

        // AttributeUsage items are added to this collection by the
        // setValueEventHandler registered on the functionalArea field.
        // This allows a new AttributeUsage to be made without the user
        // having to explicitly make one, but simply choose the value
        // from a comboBox
        final String functionalAreaFieldName = "functionalArea";
        // Usages are keyed by functionalArea, linked back to this Attribute through attributeId.
        collec = new CollectionFieldDefinition(
        	"usages",
        	new BusinessObjectFieldDefinition("usages", usageClass.getName()),
        	functionalAreaFieldName, 
        	new String[]{"attributeId"});
    
        fields.add(collec);
           
        // functionalArea
        def = new StringFieldDefinition(functionalAreaFieldName);
        // add a SVEH to make a usage item when the user selects a functional
        // area from the combobox
        SetValueEventHandler afuSVEH = new SetValueEventHandler()
        {
          public void doOnSet(Field field) 
          {
            // if no usage was selected, do not make a usage
            if (field.getValue() == null) {
              return;
            }
            
            Attribute attribute = (Attribute)field.getParentBusinessObject();
            
        	// determine if the selected functional usage is already in use...
            List usages = attribute.getCollectionField("usages").getAllItems();
            // The display value, not the raw value, is compared and stored on the usage, so both
            // must agree for duplicate detection to work.
            String selectedFunctionalArea = field.getDisplayValue();
            
        	for (int i = 0; i < usages.size(); i++) {
       	      // A usage whose functionalArea is null throws NullPointerException in this
       	      // comparison.
       	      if (((BusinessObject)usages.get(i)).getFieldValue(
        	  	functionalAreaFieldName).equals(selectedFunctionalArea))
        	  {
                // There is no need to make a new AttributeUsage object, 
                // because one already exists with the selected functionalArea,
                // just exit this method now
                return;
        	  }
            }
            
            // make a new usage with the functionalArea that was selected
            BusinessObject newAttributeUsageItem = null;
            try {
              Conversation conv = attribute.getConversation();
              
              // Re-resolves the class because the handler may run before the outer cached field
              // was set by another path.
              Class localUsageClass = attributeUsageClass;
              if (localUsageClass == null) {
                try {
                  localUsageClass = Class.forName
                    ("com.talnonor.codesandattributes.AttributeUsage");
                } catch (java.lang.ClassNotFoundException e) {
                  throw new NoClassDefFoundError (e.getMessage());
                }
                attributeUsageClass = localUsageClass;
              }
              
              newAttributeUsageItem = conv.make(localUsageClass);
              newAttributeUsageItem.setFieldValue(
                functionalAreaFieldName, selectedFunctionalArea);
            
              // add the item to the collection
              attribute.addItemToCollection("usages",newAttributeUsageItem); 
              
            } catch (ConversationMakeException e) {
              // The checked make failure is wrapped as unchecked, since doOnSet declares no
              // exceptions.
              throw new PortalFrameworkRuntimeException(
              	"Unable to make a AttributeUsage object for functional area "
              	+ selectedFunctionalArea, e);
            }
          }
        };
        def.addSetValueEventHandler(afuSVEH);
          
		fields.add(def);
       
        // values  
        Class valueClass = attributeValueClass;
        if (valueClass == null) {
            try {
               	valueClass = Class.forName(
               		"com.talnonor.codesandattributes.AttributeValue");
            } catch (java.lang.ClassNotFoundException e) {
                    throw new NoClassDefFoundError (e.getMessage());
            }
            attributeValueClass = valueClass;
        }
        
        // AttributeValue items keyed by their code value
        String codeValueFieldName = "codeValue";
        // Values are keyed by codeValue, which matches AttributeValue's identity together with
        // attributeId.
        collec = new CollectionFieldDefinition(
        	"values",
        	new BusinessObjectFieldDefinition("values",valueClass.getName()),
        	codeValueFieldName,
        	new String[]{"attributeId"});
        
        fields.add(collec);
        
        return fields;
	}
	 
}
