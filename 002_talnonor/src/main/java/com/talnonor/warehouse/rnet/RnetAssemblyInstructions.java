package com.talnonor.warehouse.rnet;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.conversation.ConversationException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.Shelf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RnetAssemblyInstructions extends SQLWarehouseAssemblyInstructions {
    private Shelf attributeShelf;
    private String attributeFunctionalArea;
	/**
	 * Filled lazily by populateAttributeIds and then kept; it stays null if no attributes were
	 * found, so later calls query again.
	 */
	private Map attributeNameToIdMap;
	private Map fieldToAttributeIdMap;
	private List fieldNamesMappedToAttributes;

    private static final String ATTRIBUTE_ID             = "ATTRIBUTE_ID";
    private static final String FUNCTIONAL_AREA_CD       = "FUNCTIONAL_AREA_CD";
    private static final String CUS_FUNCTIONAL_AREA_CD   = "FUNCTNL_AREA_CD";

	public RnetAssemblyInstructions(String businessObjectName, Warehouse warehouse) {
		super(businessObjectName, warehouse);
	}
    
    /**
     * @return the functional area code for attributes; may be null
     */
    public String getAttributeFunctionalArea() {
        return attributeFunctionalArea;
    }

    /**
     * @param attributeName the business names of the attibute; required
     * @return the database ID for the attribute that has the given name
     */
    public String getAttributeId(String attributeName) {
        // sanity checks
        if (!hasAttributes()) return null;
        if (attributeNameToIdMap == null) return null;
        
        return (String) attributeNameToIdMap.get(attributeName);
    }

    /**
     * Useful for reverse-lookup from the business field name to the attribute (database) name.
     * 
     * @return the database ID for the attribute that is assigned to the given fieldname
     */
    public String getAttributeIdForFieldName(String fieldname) {
        // sanity checks
        if (!hasAttributes()) return null;
        if (getFieldToAttributeIdMap() == null) return null;
        
        return (String) getFieldToAttributeIdMap().get(fieldname);
    }

    /**
     * @return primary key columns of the AttributeShelf other than the attribute ID
     *         and functional area columns
     */
    public String [] getAttributeShelfKeyBinNames() {
        if (attributeShelf == null) {
            return null;
        }
        
        ArrayList keyBins = new ArrayList();
        
        Iterator attributeShelfKeys = attributeShelf.getPrimaryKeyBins().keySet().iterator();
        while (attributeShelfKeys.hasNext()) {
            String currentKey = (String) attributeShelfKeys.next();
            // The attribute ID and both spellings of the functional area column are left out,
            // leaving only the columns that link an attribute row to its owner.
            if (currentKey.equals(ATTRIBUTE_ID) ||
                currentKey.equals(FUNCTIONAL_AREA_CD) ||
                currentKey.equals(CUS_FUNCTIONAL_AREA_CD))
            {
                continue;
            }
            
            keyBins.add(currentKey);
        }
        
        String[] keyBinArray = new String[keyBins.size()];
        keyBins.toArray(keyBinArray);
        
        return keyBinArray;
    }
    
	/*
	 * @return name of the shelf (table) where attributes are stored
	 */
	public String getAttributeShelfName() {
		if (attributeShelf == null) {
			return null;
		}
		return attributeShelf.getName();
	}
  
    /**
     * @return the map that associates object fields with attributes on this
     *         business object
     */
	public Map getFieldToAttributeIdMap() {
		return fieldToAttributeIdMap;
	}

    /**
	 * @return the RnetWarehouse object for this object
	 */
	public RnetWarehouse getRnetWarehouse() {
		return (RnetWarehouse) super.getWarehouse();
	}

    /**
	 * @return true if this object supports (defines) attributes
	 */
	public boolean hasAttributes() {
		// An object has attributes only once setAttributeLocation has been given a non-null shelf.
		return (attributeShelf == null) ? false : true;
	}
    
    /**
     * @return true if at least one field is mapped to an attribute
     */
    public boolean hasMappedAttributes() {
    	if ((fieldToAttributeIdMap != null) && (fieldToAttributeIdMap.size() > 0))
    		return true;
    	return false;
    }

    /**
	 * @return list of field names that are mapped to attributes
	 */
	public List getFieldNamesMappedToAttributes() {
		// The list is built once and cached; fields mapped later by mapFieldToAttribute do not
		// appear in it.
		if (fieldNamesMappedToAttributes == null) {
			if (!hasMappedAttributes()) {
				fieldNamesMappedToAttributes = new ArrayList(0);
			} else {
				fieldNamesMappedToAttributes = 
					new ArrayList(getFieldToAttributeIdMap().keySet());
			}
		}
		return fieldNamesMappedToAttributes;
	}
	
	/**
	 * Deposit the given field in the given attribute.
	 * 
	 * @param objectFieldName 
	 * @param attributeName 
	 * @throws WarehouseException
	 */
	public void mapFieldToAttribute(String objectFieldName, String attributeName) 
		throws WarehouseException {
			populateAttributeIds();
			if (fieldToAttributeIdMap == null) {
				// If populateAttributeIds found no attributes, attributeNameToIdMap is still null
				// and this line throws NullPointerException.
				fieldToAttributeIdMap = new HashMap(attributeNameToIdMap.size());
			}
			// An unknown attribute name is a runtime error, so the mapping must use names that
			// exist in the functional area.
			String attributeId = (String) attributeNameToIdMap.get(attributeName);
			if (attributeId == null) {
				throw new PortalFrameworkRuntimeException("attribute: " 
					+ attributeName + " does not exist for: " + getBusinessObjectName());
			}
			fieldToAttributeIdMap.put(objectFieldName, attributeId);
	}
	
    /**
     * Performs a Locate to find the Attributes defined for a business object.
     */
	protected void populateAttributeIds() throws WarehouseException {
		if (attributeNameToIdMap != null) {
			return;
		}
		FrameFactory factory = ServiceManager.getFrameFactory();
	      
		// cache the attribute class so Class.forName runs only once
		Class attributeClass = cachedAttributeClass;
		// The static cache is not synchronized; at worst two threads both load the class and store
		// the same Class object.
		if (attributeClass == null) {
			try {
				attributeClass = Class.forName("com.talnonor.codesandattributes.Attribute");
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as an Error, so callers that catch
				// WarehouseException or runtime exceptions do not catch it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedAttributeClass = attributeClass;
		}
		Locator locator = new Locator(attributeClass);
		locator.addKey("functionalArea", attributeFunctionalArea);
		locator.setLocateChildren(false);
		List attributeValues = null;
		try {
		     attributeValues = ServiceManager.getInternalConnector().locateValues(locator);
             // When nothing is found, the map is left null instead of empty, so the next call runs
             // the query again.
             if (attributeValues.size() == 0)
                 return;
		}
		catch (ConversationException e) {
			throw new PortalFrameworkRuntimeException("error locating attributes for: " 
			    + getBusinessObjectName() + "\nerror: " + e.getMessage());
		}
		attributeNameToIdMap = new HashMap(attributeValues.size());
		for (int i=0; i < attributeValues.size(); i++) {
			BusinessObjectValues values = (BusinessObjectValues) attributeValues.get(i);
			BusinessObjectBehavior behavior = factory.getBehavior(
			    ServiceManager.getInternalConversation(), values.getName());
			FieldDefinition defName = behavior.getField("attributeName");
			FieldDefinition defId = behavior.getField("attributeId");
			// Behaviors that do not define both fields are skipped instead of failing the whole
			// load.
			if (defName == null || defId == null)
				continue;
			// Keys and values are the display strings of the fields; a duplicate attribute name
			// keeps the last ID read.
			attributeNameToIdMap.put(
				defName.getDisplayStringValue( values.getFieldValue("attributeName") ),
				defId.getDisplayStringValue( values.getFieldValue("attributeId") )
				);
		}
	}
	
	/**
     * @param functionalArea is the functional area code for attributes attached to this object
     * @param attributeShelf is the shelf (table) where attributes live for this object
     */
	public void setAttributeLocation(String functionalArea, Shelf attributeShelf) {
		attributeFunctionalArea = functionalArea;
        this.attributeShelf = attributeShelf;
	}
    
    /**
     * columns in the attibute tables get names like CONTACT_ATTRIBUTE_VALUE.ATTRIBUTE_ID
     */
    public final String getAttributeIdBinName() {
        // For example, a shelf named CONTACT_ATTRIBUTE_VALUE gives
        // "CONTACT_ATTRIBUTE_VALUE.ATTRIBUTE_ID"; with no shelf this gives "null.ATTRIBUTE_ID".
        return getAttributeShelfName() + "." + ATTRIBUTE_ID;
    }
    
    /**
     * used differently depending on what shelf we're talking about (CUS's naming breaks pattern)
     */
    public final String getFunctionalAreaBinName() {
        // The comparison ignores case; CUSTOMER_ATTRIBUTE_VALUE uses FUNCTNL_AREA_CD. With no
        // shelf set this throws NullPointerException.
        if ("CUSTOMER_ATTRIBUTE_VALUE".equals(getAttributeShelfName().toUpperCase()))
        {
            return getAttributeShelfName() + "." + CUS_FUNCTIONAL_AREA_CD;
        }
        else
        {
            return getAttributeShelfName() + "." + FUNCTIONAL_AREA_CD;
        }
    }

    // use a cached attribute class reference
	static Class cachedAttributeClass;

}
