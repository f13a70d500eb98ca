/*
 * Describes the observers attached to a live business object, with one metadata object per
 * observer. makeListOfObservers reads the object's observer subsystem and asks the object's
 * conversation to make an instance for each observer. Each instance records the observer's class
 * name and the comma-joined names of the fields that observer watches. The instances carry only
 * the two string fields declared in getBehaviorFieldDefintions and assemble nothing.
 */
package com.talnonor.businessobject.metadata;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.ObserverSubSystem;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BOObserverMetaData extends AbstractBusinessObject {

    
    ////////////////////////////////////////////////////////////////////////////
    // Static Members                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public static List makeListOfObservers(BusinessObject object) {
        // The cast requires a ServiceableBusinessObject. An object without an observer subsystem
        // yields an empty list rather than null.
        ObserverSubSystem obsSubSys = ((ServiceableBusinessObject)object).getObserverSubSystem();
        if (obsSubSys == null) {
            return new ArrayList(0);
        }
        Set observers = obsSubSys.getAllObservers();
        // The list is presized to the observer count. Its order follows the set's iteration order,
        // which depends on the set type that getAllObservers returns.
        List returnList = new ArrayList(observers.size());
        for (Iterator observersIt = observers.iterator(); observersIt.hasNext();) {
            BusinessObjectObserver observer = (BusinessObjectObserver) observersIt.next();
            try {
                // The Class object is stored in the static field on first use. A make failure
                // stops the whole list by rethrowing as a runtime exception, so the caller gets
                // either every observer or an exception.
                BOObserverMetaData metadata = (BOObserverMetaData) object.getConversation().make(boObserverMetaDataClass != null ? boObserverMetaDataClass : ( boObserverMetaDataClass = com.talnonor.businessobject.metadata.BOObserverMetaData.class) );
                // The runtime class name is recorded, so inner and anonymous observer classes
                // appear under their binary names.
                metadata.setFieldValue("implementingClass", observer.getClass().getName());
                // StringUtil joins the observer's list of watched field names into one
                // comma-delimited string, so the names fit a single string field.
                metadata.setFieldValue("observedFields", StringUtil.convertListToCommaDelimitedString(observer.getObservedFieldNames()));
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
     * Creates a BOObserverMetaData object
     * @param conversation - The conversation with which this object is associated.
     */
    public BOObserverMetaData(Conversation conversation) {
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
     * @see com.talnonor.businessobject.AbstractBusinessObject#getBehaviorFieldDefintions()
     */
    protected List getBehaviorFieldDefintions() {
        List fieldDefs = super.getBehaviorFieldDefintions();
        fieldDefs.add(new StringFieldDefinition("observedFields"));
        fieldDefs.add(new StringFieldDefinition("implementingClass"));
        return fieldDefs;
    }
    
    
    /* (non-Javadoc)
     * @see com.talnonor.businessobject.AbstractBusinessObject#buildAssembly(com.talnonor.warehouse.BusinessObjectAssembly)
     */
    protected void buildAssembly(BusinessObjectAssembly assembly) throws WarehouseException {
        // do nothing
    }

    /**
     * Class reference filled lazily by makeListOfObservers and shared by all callers.
     */
    static Class boObserverMetaDataClass;
}
