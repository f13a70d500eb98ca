/*
 * Describes how availability and time-off days are stored. buildAssembly maps four fields onto the
 * employee_availability table of the MS Access warehouse and hands new ids to a NextIdGenerator.
 * getBehaviorFieldDefintions adds those four fields to the superclass's list, and all except the
 * id are not nullable.
 */
package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.field.DateTimeFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

import java.util.List;

/**
 * A day an employee is available or takes time off ("employee_availability" table): a
 * timeOffKindId above 0 is a kind of time off (see TimeOffHours), starting at rtiStartDate.
 * The export adds the private field payCodeDuration to the ones it sends, so no defined field
 * may have that name.
 */
public class EmployeeAvailability extends AbstractBusinessObject {

    public EmployeeAvailability(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        return new String[] {"employeeAvailabilityId"};
    }

    /**
     * Assumes the MS Access instructions are SQL instructions over an SQLWarehouse; any other type
     * fails the casts.
     */
    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        assembly.setPrimaryStorageShelf(warehouse.buildShelf("employee_availability"));
        assembly.mapFieldToBin("employeeAvailabilityId", "employee_availability_id");
        assembly.mapFieldToBin("employeeId", "employee_id");
        assembly.mapFieldToBin("timeOffKindId", "time_off_kind_id");
        assembly.mapFieldToBin("rtiStartDate", "rti_start_date");

        // Only an availability whose employeeAvailabilityId is null gets an id. The id is one more
        // than the greater of the column's MAX and the last id this generator handed out, so new
        // rows stored together do not collide.
        assembly.setShelfIdGenerator(
            new NextIdGenerator("employeeAvailabilityId", "employee_availability", "employee_availability_id"));
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        // Left nullable so a new record can exist before the generator gives it an id.
        fields.add(new IntegerFieldDefinition("employeeAvailabilityId"));

        def = new IntegerFieldDefinition("employeeId");
        def.setNullable(false);
        fields.add(def);

        // Not nullable, so a plain availability day needs an explicit kind too, not just a
        // time-off day.
        def = new IntegerFieldDefinition("timeOffKindId");
        def.setNullable(false);
        fields.add(def);

        def = new DateTimeFieldDefinition("rtiStartDate");
        def.setNullable(false);
        fields.add(def);

        return fields;
    }
}
