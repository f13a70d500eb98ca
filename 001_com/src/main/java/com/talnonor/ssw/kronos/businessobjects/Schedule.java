/*
 * Describes how a schedule is stored. buildAssembly maps its three fields onto the schedules table
 * of the MS Access warehouse and assigns new ids with a NextIdGenerator.
 * getBehaviorFieldDefintions declares the same three fields, none of them required.
 */
package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

import java.util.List;

/**
 * A schedule of the SSW database ("schedules" table); its shifts carry its scheduleId.
 * documentName labels it for the user, description names it in error messages.
 */
public class Schedule extends AbstractBusinessObject {

    public Schedule(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        return new String[] {"scheduleId"};
    }

    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        assembly.setPrimaryStorageShelf(warehouse.buildShelf("schedules"));
        // The id column is named sched_id, not schedule_id; Shift maps its scheduleId to a column
        // of the same name.
        assembly.mapFieldToBin("scheduleId", "sched_id");
        assembly.mapFieldToBin("description", "description");
        assembly.mapFieldToBin("documentName", "document_name");

        // A schedule without a scheduleId gets MAX(sched_id) + 1, or one more than the last id
        // given here if that is higher.
        assembly.setShelfIdGenerator(new NextIdGenerator("scheduleId", "schedules", "sched_id"));
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        // All three are nullable; the id stays empty until the generator fills it when the
        // schedule is stored.
        fields.add(new IntegerFieldDefinition("scheduleId"));
        fields.add(new StringFieldDefinition("description"));
        fields.add(new StringFieldDefinition("documentName"));
        return fields;
    }
}
