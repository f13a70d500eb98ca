/*
 * Describes the site business object: its sixteen fields, its identity, and where each field lives
 * in the Rnet warehouse. Fifteen fields map to columns of the "site" shelf, and businessUnit is
 * read as an attribute from "site_attribute_value". Each object frame created through this
 * definition gets hostSiteNumber filled in from an HQ site number. That number is fetched by a
 * service manager activity on first use and then kept on the definition, so every later frame
 * reuses it. Warehouse setup errors become unchecked PortalFrameworkRuntimeExceptions.
 */
package com.talnonor.site;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.ServiceableBusinessObject;
import com.talnonor.businessobject.field.DateFieldDefinition;
import com.talnonor.businessobject.field.DateTimeFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.field.TimeFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.exception.PortalFrameworkNamedException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

import java.util.ArrayList;

public class SiteDefinition extends com.talnonor.businessobject.BusinessObjectDefinition {
 // Instance variable used to store the hqSiteNumber
 private Number hqSiteNo;
  
 
 // Sets the host site number on every new frame; the HQ site number is looked up once and cached.
 public ServiceableBusinessObject createObjectFrame(Conversation conversation, BusinessObjectBehavior behavior) {
  ServiceableBusinessObject siteBusObj = super.createObjectFrame(conversation, behavior );

  // The check-then-set is not synchronized, so two conversations arriving together may both run
  // the lookup; both store the same kind of value.
  if (this.hqSiteNo == null) {
   BusinessObject hqSite = null;

   // If the activity throws, hqSiteNo stays null and the next call tries the lookup again.
   try {
    hqSite = 
     conversation.doServiceManagerActivity(
      "com.talnonor.servicemanageractivities.LocateHqSiteNumber", null);
   }

   catch(PortalFrameworkNamedException e) {
    // createObjectFrame declares no checked exceptions, so the named exception is wrapped, keeping
    // its message and cause.
    throw new PortalFrameworkRuntimeException(
     "Error in getting the hqSiteNumber for SiteDefinition: " + e.getMessage(), e);
   }

   // The value is cast to Number rather than a concrete type, so any numeric type returned for
   // "hqSiteNo" is accepted.
   this.hqSiteNo = (Number) hqSite.getFieldValue("hqSiteNo");
  }

  // Runs for every frame, including the first, after the cached value is filled.
  siteBusObj.setFieldValue("hostSiteNumber", this.hqSiteNo);

  return siteBusObj;
 }

 
 /**
  * The identity is siteNumber alone, and every field below must have a matching mapping in
  * defineWarehouseAssemblyInstructions.
  */
 public BusinessObjectBehavior defineObjectBehavior() {
  //  get the behavior which will take care of everything by default and accept arguments to describe how
  BusinessObjectBehavior behavior = createNewBehaviorObject(2); 

  // Add all known columns for the site bus obj
  behavior.setIdentityFields(new String[] { "siteNumber" });

  // businessUnit is the only field here without a column; it is mapped as an attribute instead.
  ArrayList fieldList = new ArrayList();
  fieldList.add(new IntegerFieldDefinition("siteNumber"));
  fieldList.add(new StringFieldDefinition("name"));
  fieldList.add(new StringFieldDefinition("fullName"));
  fieldList.add(new StringFieldDefinition("addressLine1"));
  fieldList.add(new StringFieldDefinition("addressLine2"));
  fieldList.add(new StringFieldDefinition("city"));
  fieldList.add(new StringFieldDefinition("state"));
  fieldList.add(new StringFieldDefinition("zip"));
  fieldList.add(new StringFieldDefinition("phone"));
  fieldList.add(new IntegerFieldDefinition("ancestorSiteNumber"));
  fieldList.add(new IntegerFieldDefinition("hostSiteNumber"));
  fieldList.add(new StringFieldDefinition("siteType"));
  // The three temporal fields use different definitions: date-time for lastClosedDate, date-only
  // for lastExportDate and time-only for lastProcessedDate.
  fieldList.add(new DateTimeFieldDefinition("lastClosedDate"));
  fieldList.add(new DateFieldDefinition("lastExportDate"));
  fieldList.add(new TimeFieldDefinition("lastProcessedDate"));
  fieldList.add(new StringFieldDefinition("businessUnit"));
  behavior.addFields(fieldList);
  
  return behavior; 
 }

 
 /**
  * Each of the fifteen column fields from defineObjectBehavior gets a bin on the "site" shelf, and
  * businessUnit is handled separately as an attribute.
  */
 protected void defineWarehouseAssemblyInstructions(BusinessObjectAssembly businessObjectAssembly) {
  RnetAssemblyInstructions assembly =
   (RnetAssemblyInstructions) businessObjectAssembly.getAssemblyInstructionsForWarehouseType(RnetWarehouse.class);

  RnetWarehouse warehouse = assembly.getRnetWarehouse();

  try {
   // Define the shelf we are fetching from
   Shelf siteTable = warehouse.buildShelf("site");
   // Define the primary shelf for the primary bus object data 
   assembly.setPrimaryStorageShelf(siteTable);
 
   // Map fields to columns
   assembly.mapFieldToBin("siteNumber",         "SITE_NO");
   assembly.mapFieldToBin("name",               "NAME");
   assembly.mapFieldToBin("fullName",           "FULL_NAME");
   assembly.mapFieldToBin("addressLine1",       "ADR1");
   assembly.mapFieldToBin("addressLine2",       "ADR2");
   assembly.mapFieldToBin("city",               "CITY");
   assembly.mapFieldToBin("state",              "STATE");
   assembly.mapFieldToBin("zip",                "ZIP");
   assembly.mapFieldToBin("phone",              "PHONE_NO");
   assembly.mapFieldToBin("ancestorSiteNumber", "ANCESTOR_SITE_NO");
   assembly.mapFieldToBin("hostSiteNumber",     "HOST_SITE_NO");
   // siteType is stored in the PKG_TYPE column, so the field name and column name differ.
   assembly.mapFieldToBin("siteType",           "PKG_TYPE");
   assembly.mapFieldToBin("lastClosedDate",     "LAST_DAY_CLOSED_DT");
   assembly.mapFieldToBin("lastExportDate",     "LAST_EXPORT_DT");
   assembly.mapFieldToBin("lastProcessedDate",  "LAST_PROCESSED_DT");

   // A second shelf holds attribute values; the "SITE" location key tells the assembly which
   // attribute set applies to this object.
   Shelf siteAttributeValueTable = warehouse.buildShelf("site_attribute_value");
   assembly.setAttributeLocation("SITE", siteAttributeValueTable);

   // The attribute name contains a space, which is why it differs from the field name
   // businessUnit.
   assembly.mapFieldToAttribute("businessUnit","BUSINESS UNIT");
     
  }
  catch(WarehouseException e) {
   // Any WarehouseException from building shelves or mapping is rethrown unchecked with the
   // definition and warehouse names in the message.
   throw new PortalFrameworkRuntimeException(
    "Unable to set up businessobject " + getName() +
      " in warehouse " + warehouse.getName(), e);
  }
 }

}
