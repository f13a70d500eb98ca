/*
 * Describes the services registered on a behavior, with one metadata object per service holding
 * the service name and its implementing class. makeListOfServices copies the behavior's services
 * into a list and makes an instance for each through the given conversation. It then fills the two
 * string fields that getBehaviorFieldDefintions declares. BOMetaDataInfo calls it to fill its
 * services collection.
 */
package com.talnonor.businessobject.metadata;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectService;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;

import java.util.ArrayList;
import java.util.List;

/**
 * BOServiceMetaData Class is metadata describing a business object service.
 */
public class BOServiceMetaData extends AbstractBusinessObject {

    ////////////////////////////////////////////////////////////////////////////
    // Static Members                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public static List makeListOfServices(BusinessObjectBehavior behavior, Conversation conv) {
        // A missing behavior or conversation gives an empty list instead of an error.
        // BOMetaDataInfo relies on this when it has no conversation and so no behavior.
        if (behavior == null || conv == null) {
            return new ArrayList(0);
        }
        // Copying into an ArrayList gives indexed access to whatever collection getServices
        // returns and keeps that collection's iteration order.
        List services = new ArrayList(behavior.getServices());
        List returnList = new ArrayList(services.size());
        for (int i = 0; i < services.size(); i++) {
            BusinessObjectService service = (BusinessObjectService) services.get(i);
            try {
                // The Class object is stored in the static field on first use. A make failure
                // stops the whole list and is rethrown as a runtime exception.
                BOServiceMetaData metadata = (BOServiceMetaData) conv.make(boServiceMetaDataClass != null ? boServiceMetaDataClass : ( boServiceMetaDataClass = com.talnonor.businessobject.metadata.BOServiceMetaData.class) );
                metadata.setFieldValue("serviceName", service.getName());
                // The runtime class name is recorded, so a subclass shows under its own name
                // rather than the declared service type.
                metadata.setFieldValue("implementingClass", service.getClass().getName());
                returnList.add(metadata);
            } catch (ConversationMakeException cav) {
                throw new PortalFrameworkRuntimeException(cav);
            }
        }
        return returnList;
    }
    ////////////////////////////////////////////////////////////////////////////
    // Instance Constructors                                                  //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Creates a BOServiceMetaData object
     * @param conversation - The conversation with which this object is associated.
     */
    public BOServiceMetaData(Conversation conversation) {
        super(conversation);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Instance Methods                                                 //
    ////////////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
     * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorType()
     */
    protected int getBehaviorType() {
        return 1;
    }
    
    
    /* (non-Javadoc)
     * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorIdentityFields()
     */
    protected String[] getBehaviorIdentityFields() {
        return null;
    }
    
    
    /* (non-Javadoc)
     * @see com.talnonor.businessobject.AbstractBusinessObject#buildAssembly(com.talnonor.warehouse.BusinessObjectAssembly)
     */
    protected void buildAssembly(BusinessObjectAssembly assembly) throws WarehouseException {
        // do nothing
    }
    
    
    /* (non-Javadoc)
     * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorFieldDefintions()
     */
    protected List getBehaviorFieldDefintions() {
        List fieldDefs = super.getBehaviorFieldDefintions();
        fieldDefs.add(new StringFieldDefinition("serviceName"));
        fieldDefs.add(new StringFieldDefinition("implementingClass"));
        return fieldDefs;
    }

    /**
     * Class reference filled lazily by makeListOfServices and shared by every caller, including
     * BOMetaDataInfo's collection definition.
     */
    static Class boServiceMetaDataClass;
}
