package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.DateTimeFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.warehouse.BusinessObjectAssembly;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.Shelf;
import com.talnonor.warehouse.sql.ShelfJoiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An employee's shift in a schedule ("shift" table): it starts at tiStartDate and lasts tiDuration
 * seconds. Its work is in the "segments" collection (ShiftSegment), its breaks in "modifiers"
 * (ShiftModifier); both are kept in the order of their startShiftOffset. employeeNumber is read
 * from the shift's employee and is never stored. A new shift gets the next shiftId when stored.
 */
public class Shift extends AbstractBusinessObject {

    /** The values a segment keeps when it is split or merged, apart from its times. */
    private static final String[] SEGMENT_VALUE_FIELDS =
        {"shiftId", "derivedFromShift", "departmentId", "activityClassId", "staffingRequirementId"};

    /** Orders segments and modifiers by startShiftOffset. */
    private static final Comparator BY_START_OFFSET = new Comparator() {
        // Ascending order; equal offsets compare as equal, so Collections.sort keeps their earlier
        // order.
        public int compare(Object o1, Object o2) {
            return ((BusinessObject) o1).getFieldIntValue("startShiftOffset")
                - ((BusinessObject) o2).getFieldIntValue("startShiftOffset");
        }
    };

    public Shift(Conversation conversation) {
        super(conversation);
    }

    protected int getBehaviorType() {
        return 2;
    }

    protected String[] getBehaviorIdentityFields() {
        return new String[] {"shiftId"};
    }

    protected void buildAssembly(BusinessObjectAssembly businessObjectAssembly) throws WarehouseException {
        SQLWarehouseAssemblyInstructions assembly = (SQLWarehouseAssemblyInstructions)
            businessObjectAssembly.getAssemblyInstructionsForWarehouseType(MSAccessWarehouse.class);
        SQLWarehouse warehouse = (SQLWarehouse) assembly.getWarehouse();

        Shelf shift = warehouse.buildShelf("shift");
        assembly.setPrimaryStorageShelf(shift);
        assembly.mapFieldToBin("shiftId", shift.getBin("shift_id"));
        assembly.mapFieldToBin("scheduleId", shift.getBin("sched_id"));
        assembly.mapFieldToBin("employeeId", shift.getBin("employee_id"));
        assembly.mapFieldToBin("shiftCode", shift.getBin("shift_code"));
        assembly.mapFieldToBin("shiftTemplateId", shift.getBin("shift_template_id"));
        assembly.mapFieldToBin("tiStartDate", shift.getBin("ti_start_date"));
        assembly.mapFieldToBin("tiDuration", shift.getBin("ti_duration"));
        assembly.mapFieldToBin("notes", shift.getBin("notes"));

        // the employee's number, joined on employee_id (an inner join under MS Access)
        Shelf employee = warehouse.buildShelf("employee");
        // Retrieve-only: the employee row is read for its number and never written through a
        // Shift.
        assembly.addRetriveOnlyShelf(employee);
        ShelfJoiner joiner = new ShelfJoiner(employee, shift);
        joiner.joinBin("employee_id", "employee_id");
        assembly.joinShelves(joiner);
        // Because of the inner join, a shift whose employee_id has no employee row is not read at
        // all.
        assembly.mapFieldToBin("employeeNumber", employee.getBin("employee_number"));

        // A new shift stored without a shiftId is numbered from MAX(shift_id).
        assembly.setShelfIdGenerator(new NextIdGenerator("shiftId", "shift", "shift_id"));
    }

    protected List getBehaviorFieldDefintions() {
        List fields = super.getBehaviorFieldDefintions();
        FieldDefinition def;

        fields.add(new IntegerFieldDefinition("shiftId"));

        def = new IntegerFieldDefinition("scheduleId");
        def.setNullable(false);
        fields.add(def);

        def = new IntegerFieldDefinition("employeeId");
        def.setNullable(false);
        fields.add(def);

        def = new IntegerFieldDefinition("shiftCode");
        def.setNullable(false);
        fields.add(def);

        fields.add(new IntegerFieldDefinition("shiftTemplateId"));

        def = new DateTimeFieldDefinition("tiStartDate");
        def.setNullable(false);
        fields.add(def);

        def = new IntegerFieldDefinition("tiDuration");
        def.setNullable(false);
        fields.add(def);

        fields.add(new StringFieldDefinition("notes"));
        // Kept nullable: a new shift has no employee number until it is read back through the
        // join.
        fields.add(new IntegerFieldDefinition("employeeNumber"));

        // Unkeyed: a keyed collection would overwrite the children's key field.
        fields.add(new CollectionFieldDefinition("segments",
            new BusinessObjectFieldDefinition("segments", ShiftSegment.class.getName()),
            null, new String[] {"shiftId"}));
        // Also unkeyed; shiftId links each modifier to this shift.
        fields.add(new CollectionFieldDefinition("modifiers",
            new BusinessObjectFieldDefinition("modifiers", ShiftModifier.class.getName()),
            null, new String[] {"shiftId"}));

        return fields;
    }

    /**
     * Returns the time worked in this shift as few segments as possible: copies of the segments in
     * time order, where a segment that starts at or before the end of the one before is merged
     * into it. The shift's own segments are left as they are.
     */
    public List getCompressedSegments() throws ConversationMakeException {
        List compressed = new ArrayList();
        BusinessObject last = null;
        // Read only once last is set, so the starting 0 never merges anything.
        int lastEnd = 0;
        Iterator segments = sortedByStartOffset("segments").iterator();
        while (segments.hasNext()) {
            BusinessObject segment = (BusinessObject) segments.next();
            int start = segment.getFieldIntValue("startShiftOffset");
            int end = start + segment.getFieldIntValue("duration");
            // Touching counts as overlapping: 0–3600 and 3600–7200 become one piece, 0–7200. A
            // segment lying wholly inside the last piece leaves it unchanged because of the max.
            if (last != null && start <= lastEnd) {
                lastEnd = Math.max(lastEnd, end);
                // Only the duration grows; the merged piece keeps the other values of the first
                // segment in the run.
                last.setFieldValue("duration", lastEnd - last.getFieldIntValue("startShiftOffset"));
            } else {
                // A copy, so growing its duration later leaves the shift's own segment unchanged.
                last = makeSegmentPiece(segment, start, end);
                lastEnd = end;
                compressed.add(last);
            }
        }
        return compressed;
    }

    /**
     * Returns the shift in time order as segments and modifiers: each segment is split around the
     * modifiers that fall into it, and the modifiers themselves (the very objects of the
     * "modifiers" collection) are placed between the pieces. The pieces are new segments with the
     * values of the segment they come from; the shift's collections are left as they are.
     */
    public List getContinuousSegments() throws ConversationMakeException {
        List modifiers = sortedByStartOffset("modifiers");
        // Every modifier is returned, even one that falls outside all segments.
        List continuous = new ArrayList(modifiers);
        Iterator segments = sortedByStartOffset("segments").iterator();
        while (segments.hasNext()) {
            BusinessObject segment = (BusinessObject) segments.next();
            int start = segment.getFieldIntValue("startShiftOffset");
            int end = start + segment.getFieldIntValue("duration");
            // Stops once the segment is used up; since the modifiers are in start order, start
            // only moves forward.
            for (int i = 0; i < modifiers.size() && start < end; i++) {
                BusinessObject modifier = (BusinessObject) modifiers.get(i);
                int modifierStart = modifier.getFieldIntValue("startShiftOffset");
                int modifierEnd = modifierStart + modifier.getFieldIntValue("duration");
                // Skips modifiers wholly before or after what is left of the segment, including
                // ones that only touch it.
                if (modifierEnd <= start || modifierStart >= end) {
                    continue;
                }
                // For a segment 0–28800 and a modifier 14400–16200 this adds 0–14400, start
                // becomes 16200, and the piece 16200–28800 is added after the loop.
                if (modifierStart > start) {
                    continuous.add(makeSegmentPiece(segment, start, modifierStart));
                }
                // A modifier that reaches past the segment's end leaves start >= end, so no piece
                // follows it.
                start = modifierEnd;
            }
            if (start < end) {
                continuous.add(makeSegmentPiece(segment, start, end));
            }
        }
        // a stable sort: a modifier stays ahead of a piece that starts with it
        Collections.sort(continuous, BY_START_OFFSET);
        return continuous;
    }

    /**
     * Sorts a copy, so the order of the collection itself is left as it was.
     */
    private List sortedByStartOffset(String collectionFieldName) {
        List items = new ArrayList(getCollectionField(collectionFieldName).getAllItems());
        Collections.sort(items, BY_START_OFFSET);
        return items;
    }

    /** A new segment from start to end with the other values of the given segment. */
    private BusinessObject makeSegmentPiece(BusinessObject segment, int start, int end)
            throws ConversationMakeException {
        // The piece is not added to the shift's "segments" collection.
        BusinessObject piece = getConversation().make(ShiftSegment.class);
        // Copies shiftId and the other SEGMENT_VALUE_FIELDS, so the piece belongs to the same
        // shift and department as its source.
        for (int i = 0; i < SEGMENT_VALUE_FIELDS.length; i++) {
            piece.setFieldValue(SEGMENT_VALUE_FIELDS[i], segment.getFieldValue(SEGMENT_VALUE_FIELDS[i]));
        }
        piece.setFieldValue("startShiftOffset", start);
        piece.setFieldValue("duration", end - start);
        return piece;
    }
}
