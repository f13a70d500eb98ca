package com.talnonor.servicemanageractivities;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.servicemanager.ServiceManagerActivity;
import com.talnonor.servicemanager.ServiceManagerException;
import com.talnonor.warehouse.rnet.RnetWarehouse;

/**
 * Returns the headquarters site number, read by the RetailNet warehouse at its start, in the
 * Integer field hqSiteNo of an ad-hoc object. The context is not used.
 */
public class LocateHqSiteNumber implements ServiceManagerActivity {

	public BusinessObject execute(Conversation conversation, BusinessObject context) throws ServiceManagerException {
		// A missing RetailNet warehouse is an error rather than a null result, because no other
		// source holds the number.
		RnetWarehouse warehouse = (RnetWarehouse) ServiceManager.getWarehouseByType(RnetWarehouse.class);
		if (warehouse == null) {
			throw new ServiceManagerException("LocateHqSiteNumber: no RetailNet warehouse is running");
		}
		// The value is boxed once, so the field definition and the stored value come from the same
		// Integer.
		Integer hqSiteNo = Integer.valueOf(warehouse.getHqSiteNo());

		// A name that is no definition class, so the caller gets it back as an ad-hoc object too.
		BusinessObject hqSite = conversation.makeAdHocBusinessObject("HqSiteNumber");
		// The definition takes its kind from the value, which makes hqSiteNo an Integer field. It
		// is added before it is set.
		hqSite.addPrivateField(FieldDefinition.createDefinitionFromValue("hqSiteNo", hqSiteNo));
		hqSite.setFieldValue("hqSiteNo", hqSiteNo);
		return hqSite;
	}
}
