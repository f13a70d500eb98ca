/*
 * Describes how a work segment of a shift is stored. buildAssembly maps seven fields onto the
 * shift_segment table of the MS Access warehouse, with no id generator. getBehaviorFieldDefintions
 * declares them, and only startShiftOffset and duration are required. Shift reads these fields
 * when it merges or splits segments.
 */
package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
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
 * A stretch of work within a shift ("shift_segment" table): startShiftOffset and duration are
 * seconds from the shift's start. A segment belongs to its shift's "segments" collection, which
 * gives it the shift's shiftId.
 */
public class ShiftSegment extends AbstractBusinessObject {

    public ShiftSegment(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        // Identity is shift plus start offset, so two stored segments of one shift must not start
        // at the same second.
        return new String[] {"shiftId", "startShiftOffset"};
    }

    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        assembly.setPrimaryStorageShelf(warehouse.buildShelf("shift_segment"));
        assembly.mapFieldToBin("shiftId", "shift_id");
        assembly.mapFieldToBin("startShiftOffset", "start_shift_offset");
        assembly.mapFieldToBin("duration", "duration");
        // derivedFromShift, departmentId, activityClassId and staffingRequirementId, together with
        // shiftId, are the values Shift copies into every merged or split piece. A column added
        // here is lost from those pieces unless it is also added to Shift's SEGMENT_VALUE_FIELDS.
        assembly.mapFieldToBin("derivedFromShift", "derived_from_shift");
        assembly.mapFieldToBin("departmentId", "department_id");
        assembly.mapFieldToBin("activityClassId", "activity_class_id");
        assembly.mapFieldToBin("staffingRequirementId", "staffing_requirement_id");
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        fields.add(new IntegerFieldDefinition("shiftId"));

        // Required because Shift computes each segment's end as startShiftOffset plus duration;
        // for example 3600 and 7200 end at 10800.
        def = new IntegerFieldDefinition("startShiftOffset");
        def.setNullable(false);
        fields.add(def);

        def = new IntegerFieldDefinition("duration");
        def.setNullable(false);
        fields.add(def);

        // These stay nullable, and a null is copied unchanged into any piece made from the
        // segment.
        fields.add(new IntegerFieldDefinition("derivedFromShift"));
        fields.add(new IntegerFieldDefinition("departmentId"));
        fields.add(new IntegerFieldDefinition("activityClassId"));
        fields.add(new IntegerFieldDefinition("staffingRequirementId"));
        return fields;
    }
}
