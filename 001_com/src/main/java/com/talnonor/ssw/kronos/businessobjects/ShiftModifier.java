/*
 * Describes how a shift's breaks are stored. buildAssembly maps five fields onto the
 * shift_modifier table of the MS Access warehouse. getBehaviorFieldDefintions declares them, with
 * startShiftOffset and duration required. No id generator is set, because a modifier is identified
 * by its shift and its start offset.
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
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;

import java.util.List;

/**
 * A break within a shift, such as "Lunch" ("shift_modifier" table): startShiftOffset and duration
 * are seconds from the shift's start. The export treats it by its shiftModifierName (see
 * ExportConfig.xml). A modifier belongs to its shift's "modifiers" collection.
 */
public class ShiftModifier extends AbstractBusinessObject {

    public ShiftModifier(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        // Two modifiers of one shift that start at the same offset share this identity, so offsets
        // must differ within a shift.
        return new String[] {"shiftId", "startShiftOffset"};
    }

    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        // Unlike Shift, no shelf id generator is attached: both identity fields are ordinary
        // values set on the object.
        assembly.setPrimaryStorageShelf(warehouse.buildShelf("shift_modifier"));
        assembly.mapFieldToBin("shiftId", "shift_id");
        assembly.mapFieldToBin("startShiftOffset", "start_shift_offset");
        assembly.mapFieldToBin("duration", "duration");
        assembly.mapFieldToBin("shiftModifierCode", "shift_modifier_code");
        assembly.mapFieldToBin("shiftModifierName", "shift_modifier_name");
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        fields.add(new IntegerFieldDefinition("shiftId"));

        // Required because Shift sorts modifiers by getFieldIntValue("startShiftOffset") and adds
        // duration to find where a break ends.
        def = new IntegerFieldDefinition("startShiftOffset");
        def.setNullable(false);
        fields.add(def);

        def = new IntegerFieldDefinition("duration");
        def.setNullable(false);
        fields.add(def);

        // The code and name are optional. The name is what the export goes by, so a modifier
        // without one gets no special treatment there.
        fields.add(new IntegerFieldDefinition("shiftModifierCode"));
        fields.add(new StringFieldDefinition("shiftModifierName"));
        return fields;
    }
}
