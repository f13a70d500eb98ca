package com.talnonor.businessobject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages the services of a BusinessObject.  Note that it is
 * up to the BO itself to enforce the right methods being available.
 * Remember that this SubSystem does NOT extend BO.
 */
public class ServicesSubSystem {
	private final BusinessObject parentBusinessObject;

	private Map services;

	ServicesSubSystem(BusinessObject parentBusinessObject) {
		this.parentBusinessObject = parentBusinessObject;
	}

	ServicesSubSystem(BusinessObject parentBusinessObject, BusinessObjectBehavior behavior) {
		this(parentBusinessObject);

		Iterator allServices = behavior.getServices().iterator();

		while (allServices.hasNext()) {
			addService((BusinessObjectService)  allServices.next());
		}
	}

	/**
	 * Adds a service to the ServicesSubSystem.
	 *
	 * @precondition service.getName() must be unique within the collection of
	 * services managed by the ServicesSubSystem.
	 * @postcondition The service is added to the ServicesSubSystem and can be
	 * executed.
	 */
	void addService(BusinessObjectService service) {
		if (services == null) {
			services = new HashMap();
		}

		// A later service with the same name replaces the earlier one, since the map is keyed by
		// name.
		services.put(service.getName(), service);
	}

	/**
	 * Executes a service attached to the ServicesSubSystem.
	 *
	 * @precondition serviceName maps to a BusinessObjectService attached
	 * to the ServicesSubSystem.
	 * @postcondition The specified service is executed
	 * @param serviceName String naming the service to execute
	 * @throws com.talnonor.businessobject.BusinessObjectServiceException
	 * thrown when service fails for a known reason
	 */
	public final Object executeService(String serviceName) throws BusinessObjectServiceException {
		// Missing services, including when none were ever added and the map is still null, become
		// a checked exception naming the parent.
		if (!hasService(serviceName)) {
			throw new BusinessObjectServiceException(new StringBuffer("Service ").append(serviceName).append(
				" does not exist in BusinessObject: ").append(getParentBusinessObject().getName()).toString());
		}

		BusinessObjectService service = (BusinessObjectService) services.get(serviceName);

		// Runtime failures inside a service are wrapped with the service and object names; checked
		// BusinessObjectServiceException from the service passes through unchanged.
		try {
			return service.execute(getParentBusinessObject());
		} catch (RuntimeException e) {
			throw new BusinessObjectServiceException(new StringBuffer("Service ").append(serviceName).append(
				" in BusinessObject: ").append(getParentBusinessObject().getName()).append(" failed").toString(),
				e);
		}
	}

	/**
	 * Returns the parent BusinessObject
	 *
	 * @precondition none
	 * @postcondition Returns the BusinessObject for which this
	 * manages Services.
	 */
	public final BusinessObject getParentBusinessObject() {
		return parentBusinessObject;
	}

	/**
	 * Returns true of a service exists that can be executed.
	 *
	 * @precondition none
	 * @postcondition Return true if the ServicesSubSystem
	 * manages a service with the name, serviceName.
	 * @param serviceName
	 */
	public final boolean hasService(String serviceName) {
		// The map is created lazily, so null means no services.
		return services != null && services.containsKey(serviceName);
	}
}
