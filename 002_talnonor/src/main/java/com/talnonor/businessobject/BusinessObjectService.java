package com.talnonor.businessobject;

import java.io.Serializable;

/**
 * BusinessObjectService Interface implemented by classes that are
 * intended to perform a service on a business object, such as storing
 * a business object in a datastore, or finding business objects in
 * the datastore.
 */
public interface BusinessObjectService
    extends Serializable
{
    /**
     * Get name of service.
     * @return service name
     */
    public String getName();

    /**
     * Execute service on the supplied business object, resulting in a value
     * object or a
     * collection of business objects. Service should
     * throw exception if there is no way for service
     * to operate on business object of supplied type
     * @param boInput input business object
     * @return business object or collection of business objects (should be
     *     serializable)
     * @exception BusinessObjectServiceException If business object input is
     *     invalid for service to process, or if service could not process
     *     business object
     */
    public Object execute(BusinessObject boInput)
        throws BusinessObjectServiceException;
}
