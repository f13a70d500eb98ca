/*
 * Describes how the paid length of a time-off day is read. buildAssembly maps the kind and the
 * full-time flag to columns, and computes hours from the stored hours by a formula bin.
 * getBehaviorFieldDefintions declares those three fields. There is no id generator, because a row
 * is identified by its kind and the flag together.
 */
package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;
import com.talnonor.warehouse.sql.FormulaBin;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

import java.util.List;

/**
 * The paid time a day of one kind of time off is worth, for full-time ("T") or part-time ("F")
 * employees ("time_off_hours" table). The table holds hours; the field hours holds them in
 * seconds, the unit of the Kronos pay code edits.
 */
public class TimeOffHours extends AbstractBusinessObject {

    public TimeOffHours(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        // There is one row per kind of time off for each value of fullTime, so a lookup needs both
        // the kind and the employee's fullTime value.
        return new String[] {"timeOffKindId", "fullTime"};
    }

    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        assembly.setPrimaryStorageShelf(warehouse.buildShelf("time_off_hours"));
        assembly.mapFieldToBin("timeOffKindId", "time_off_kind_id");
        assembly.mapFieldToBin("fullTime", "full_time");
        // The warehouse evaluates HOURS * 3600 under the name HOURS_IN_SECONDS, so 8 stored hours
        // read as 28800 and 7.5 as 27000 seconds.
        assembly.mapFieldToBin("hours", new FormulaBin("HOURS_IN_SECONDS", "TIME_OFF_HOURS.HOURS * 3600"));
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        def = new IntegerFieldDefinition("timeOffKindId");
        def.setNullable(false);
        fields.add(def);

        // Compared with Employee's fullTime, which is never null and defaults to "T".
        def = new StringFieldDefinition("fullTime");
        def.setNullable(false);
        fields.add(def);

        // Declared as an integer, so the computed seconds are carried in an Integer field.
        fields.add(new IntegerFieldDefinition("hours"));
        return fields;
    }
}
