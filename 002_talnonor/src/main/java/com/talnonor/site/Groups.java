/*
 * Defines a group business object with two string fields, groupID and groupName, kept on the
 * "groups" shelf of the Rnet warehouse. The fields join those of the superclass, buildAssembly
 * maps them to the GROUP_ID and DESCRIPTION columns, and groupID alone identifies a record.
 */
package com.talnonor.site;

import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.rnet.RnetAssemblyInstructions;
import com.talnonor.warehouse.rnet.RnetWarehouse;
import com.talnonor.warehouse.sql.Shelf;

import java.util.List;

public class Groups extends com.talnonor.businessobject.AbstractBusinessObject {

 public Groups(Conversation conv) {
  super(conv);
 }

 /**
  * Appends to the list built by the superclass instead of starting a new one, so inherited field
  * definitions stay in place.
  */
 protected List getBehaviorFieldDefintions() {
  List fields = super.getBehaviorFieldDefintions();
  fields.add(new StringFieldDefinition("groupID"));
  fields.add(new StringFieldDefinition("groupName"));
  return fields;
 }

 /**
  * Field names passed to mapFieldToBin must match the names declared in
  * getBehaviorFieldDefintions.
  */
 protected void buildAssembly(com.talnonor.warehouse.BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
  RnetAssemblyInstructions assembly = (RnetAssemblyInstructions)businessObjectAssembly.getAssemblyInstructionsForWarehouseType(RnetWarehouse.class);
  RnetWarehouse warehouse = assembly.getRnetWarehouse();

  Shelf groupShelf = warehouse.buildShelf("groups");
  assembly.setPrimaryStorageShelf(groupShelf);
  
  assembly.mapFieldToBin("groupID",   "GROUP_ID");
  assembly.mapFieldToBin("groupName", "DESCRIPTION");
 }

 /**
  * A single-field identity: two records with the same groupID are the same group.
  */
 protected String[] getBehaviorIdentityFields() {
  return new String[] { "groupID" };
 }
 
 protected int getBehaviorType() {
  return 2;
 }

}
