package com.talnonor.businessobject;

import java.io.Serializable;
import java.util.Set;

/**
 *  Classes implementing this interface can receive change notification
 *  when a BusinessObject they are interested in has changed.
 *
 */
public interface BusinessObjectObserver
    extends Serializable
{
    /** Returns the field names that this BusinessObjectObserver
     *  should be observing.
     */
    public Set getObservedFieldNames();


    /** Receives notification of change to a field
     *  in a business object that is being observed.
     */
    public void receiveChangeNotification(
            BusinessObject businessObject, String fieldName);


}
