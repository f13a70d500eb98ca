/*
 * Links groups to sites. Each record on the "sitgrp" shelf pairs a groupID with a siteNumber, and
 * that pair is the identity, so a groupID can appear with many site numbers. siteName comes from
 * the FULL_NAME column of the site shelf through a join. A private formula field is built from the
 * site number and name.
 */
package com.talnonor.site;

import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

import java.util.List;

public class SiteGroup extends com.talnonor.businessobject.AbstractBusinessObject {

  public SiteGroup(Conversation conv) {
    super(conv);
  }

  /**
   * Adds to the superclass's list; siteNumber is an integer field, while groupID and siteName are
   * strings.
   */
  protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        fields.add(new com.talnonor.businessobject.field.StringFieldDefinition("groupID"));
        fields.add(new com.talnonor.businessobject.field.IntegerFieldDefinition("siteNumber"));
        fields.add(new com.talnonor.businessobject.field.StringFieldDefinition("siteName"));
        return fields;
  }
  
  /**
   * Private fields are kept apart from the behavior fields declared above.
   */
  protected List getPrivateFieldDefintions() {
        List fields = super.getPrivateFieldDefintions();
         // The expression refers to siteNumber and siteName by field name, so renaming either
         // field means changing this string too.
         fields.add(new FormulaFieldDefinition("siteNumberName", "siteNumber + \" \" + siteName" ));
        return fields;
  }
  
protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)businessObjectAssembly.getAssemblyInstructionsForWarehouseType(RnetWarehouse.class);
        RnetWarehouse warehouse = assembly.getRnetWarehouse();
      
        // Primary shelf; groupID and siteNumber are stored here.
        Shelf siteGroupsShelf = warehouse.buildShelf("sitgrp");
        assembly.setPrimaryStorageShelf(siteGroupsShelf);
        
        assembly.mapFieldToBin("groupID",         "GROUP_ID");
        // siteNumber is stored in SITE_NO of sitgrp.
        assembly.mapFieldToBin("siteNumber",      "SITE_NO");

        // Site columns are read through a retrieve-only join with sitgrp on the site's key SITE_NO,
        // so siteName is never written back.
        Shelf siteShelf = warehouse.buildShelf("site");
        // Passing the bin taken from siteShelf, not a bare column name, ties siteName to FULL_NAME
        // on the site shelf rather than on sitgrp.
        assembly.mapFieldToBin("siteName",  siteShelf.getBin("FULL_NAME"));
        assembly.addAndJoinRetriveOnlyShelf(siteShelf, siteGroupsShelf);        
   }

 /**
  * Neither field alone is unique; only the group and site pair identifies one link.
  */
 protected String[] getBehaviorIdentityFields() {
  return new String[] { "groupID", "siteNumber" };
 }
 
 protected int getBehaviorType() {
  return 2;
 }
  
}
