/*
 * Exercises the MSAccess warehouse through a conversation. One test inserts a shift with child
 * segments and modifiers, updates it, replaces a child and removes it with its children. The other
 * locates shifts with range operators, a descending sort and a result cap, and locates employees
 * with a not-null key. The data source is set up once for the class, and both tests share the
 * conversation. The first test removes the shift it made and uses schedule 3, so that shift never
 * matches the second test's schedule-2 locator.
 */
package com.talnonor.ssw.kronos.businessobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.servicemanager.ServiceManager;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MSAccessWarehouse paths the export rests on, on a data source of its own seeded with the
 * SSW sample data (shift ids up to 303; schedule 2 holds shifts 201-208, 208 with shift code 1).
 */
public class ShiftWarehouseTest {

    private static Conversation conversation;

    @BeforeClass
    public static void startOnOwnDataSource() {
        // Set before the restart, so the seed script setting is present when the
        // SHIFTWAREHOUSETEST data source comes up.
        System.setProperty("odbc.dsn.SHIFTWAREHOUSETEST.script", "/ssw/ssw.sql");
        ServiceManager.restart(new ConfigSet("<tmx-config><warehouse><name>Primary</name>"
            + "<class>com.talnonor.warehouse.msaccess.MSAccessWarehouse</class>"
            + "<datasource>SHIFTWAREHOUSETEST</datasource></warehouse></tmx-config>"));
        conversation = ConversationStarter.start();
    }

    @AfterClass
    public static void restartOnDefaultDataSource() {
        ServiceManager.restart();
    }

    @Test
    public void shiftIsInsertedWithItsChildrenThenUpdatedThenRemovedWithThem() throws Exception {
        Shift shift = (Shift) conversation.make(Shift.class);
        shift.setFieldValue("scheduleId", 3);
        shift.setFieldValue("employeeId", 6);
        shift.setFieldValue("shiftCode", 2);
        shift.setFieldValue("tiStartDate", new GregorianCalendar(2003, 5, 27, 8, 0).getTime());
        shift.setFieldValue("tiDuration", 28800);
        // The two segments, 0 to 14400 and 14400 to 28800, together cover the 28800 duration. They
        // are added in reverse order, so the read-back check shows that order comes from the key,
        // not from insertion.
        addChild(shift, "segments", 14400, 14400);
        addChild(shift, "segments", 0, 14400);
        BusinessObject lunch = addChild(shift, "modifiers", 14400, 1800);
        conversation.store(shift);
        // The sample ids stop at 303, so the stored shift gets 304. relocate and the removal
        // counts depend on that number.
        assertEquals("next id after the highest", new Integer(304), shift.getFieldValue("shiftId"));

        Shift stored = relocate();
        // 555666777 is never set on the shift; it comes from employee 6 when the shift is read
        // back.
        assertEquals("joined from the employee", new Integer(555666777), stored.getFieldValue("employeeNumber"));
        List segments = stored.getCollectionField("segments").getAllItems();
        assertEquals(2, segments.size());
        assertEquals("children in key order", 14400, ((BusinessObject) segments.get(1)).getFieldIntValue("startShiftOffset"));

        stored.setFieldValue("notes", "changed");
        ((BusinessObject) segments.get(1)).setFieldValue("duration", 7200);
        // Removes the only modifier (offset 14400) and adds one at 7200. After the store, exactly
        // one modifier at 7200 must remain, which shows the removed row was deleted.
        stored.getCollectionField("modifiers").removeItem(stored.getCollectionField("modifiers").getItemByIndex(0));
        addChild(stored, "modifiers", 7200, 900);
        conversation.store(stored);

        stored = relocate();
        assertEquals("changed", stored.getFieldValue("notes"));
        segments = stored.getCollectionField("segments").getAllItems();
        assertEquals(7200, ((BusinessObject) segments.get(1)).getFieldIntValue("duration"));
        List modifiers = stored.getCollectionField("modifiers").getAllItems();
        assertEquals("removed child deleted, new one inserted", 1, modifiers.size());
        assertEquals(7200, ((BusinessObject) modifiers.get(0)).getFieldIntValue("startShiftOffset"));

        conversation.remove(stored);
        // Counting by shiftId on all three types confirms that the removal reached the child rows
        // too.
        assertEquals(0, conversation.locateCount(new Locator(Shift.class, "shiftId", new Integer(304))));
        assertEquals(0, conversation.locateCount(new Locator(ShiftSegment.class, "shiftId", new Integer(304))));
        assertEquals(0, conversation.locateCount(new Locator(ShiftModifier.class, "shiftId", new Integer(304))));
    }

    @Test
    public void locatesWithOperatorsSortAndMaxSize() throws Exception {
        Locator locator = new Locator(Shift.class);
        locator.addKey("scheduleId", new Integer(2));
        // Two keys on the same field combine into the inclusive range 2..4. Of schedule 2's shifts
        // 201-208, only 208 (code 1) falls outside, which leaves 7.
        locator.addKey("shiftCode", Locator.GREATER_THAN_OR_EQUAL_TO, new Integer(2));
        locator.addKey("shiftCode", Locator.LESS_THAN_OR_EQUAL_TO, new Integer(4));
        locator.addSortField("tiStartDate", Locator.SORT_DESCENDING);
        BusinessObject[] shifts = conversation.locate(locator);
        assertEquals(7, shifts.length);
        // Each start must be strictly after the next one, so equal start dates also fail this
        // check.
        for (int i = 1; i < shifts.length; i++) {
            assertTrue(((Date) shifts[i - 1].getFieldValue("tiStartDate"))
                .after((Date) shifts[i].getFieldValue("tiStartDate")));
        }
        // The locator keeps its keys and sort, so a cap of 1 returns the latest-starting shift.
        // That shift is 206, not the highest id 207.
        locator.setMaxReturnSize(1);
        BusinessObject[] latest = conversation.locate(locator);
        assertEquals(1, latest.length);
        assertEquals(new Integer(206), latest[0].getFieldValue("shiftId"));

        Locator employees = new Locator(Employee.class);
        employees.addKey("active", "T");
        // NOT_EQUALS with null selects employees whose number is set. Together with active "T",
        // the sample data gives 4.
        employees.addKey("employeeNumber", Locator.NOT_EQUALS, null);
        assertEquals("active and numbered", 4, conversation.locate(employees).length);
    }

    private static BusinessObject addChild(Shift shift, String collection, int offset, int duration) throws Exception {
        // The new child is created and added to the collection in one call, so storing the shift
        // also stores the child.
        BusinessObject child = shift.getCollectionField(collection).makeAndAddNewBusinessObject();
        child.setFieldValue("startShiftOffset", offset);
        child.setFieldValue("duration", duration);
        return child;
    }

    private static Shift relocate() throws Exception {
        return (Shift) conversation.locateUniqueObject(Shift.class, "shiftId", new Integer(304));
    }
}
