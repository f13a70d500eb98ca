/*
 * Exercises the Kronos shift and employee business objects through the client conversation
 * supplied by SSWTestCase. setUp builds an SSWTestFactory that supplies known-good IDs (employee,
 * schedule, shift template, department, activity class) used to fill required fields, and tearDown
 * hands cleanup back to it. Some tests round-trip through the conversation with locate, store and
 * remove, while the segment and employee-number tests only build objects with make and check
 * values the objects derive in memory. Durations and offsets are in seconds, as the XML segment
 * tests show (3600 runs from 10:00AM to 11:00AM).
 */
package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.conversation.ConversationException;
import com.talnonor.ssw.kronos.businessobjects.Employee;
import com.talnonor.ssw.kronos.businessobjects.Shift;
import com.talnonor.ssw.kronos.businessobjects.ShiftModifier;
import com.talnonor.ssw.kronos.businessobjects.ShiftSegment;

import java.util.Date;
import java.util.List;

/**
 * Tests Methods on Kronos SSW specific Business Objects
 * 
 */
public class BusinessObjectTests extends SSWTestCase {
    /**
     * Created fresh in setUp for every test and released in tearDown; tests read its valid* IDs so
     * stored or located rows reference existing records.
     */
    SSWTestFactory factory;

    public BusinessObjectTests(String name) {
        super(name);
    }

    public void setUp() {
        // The factory is given the same conversation the tests use, and setUp(this) must run
        // before any test reads its valid* fields.
        factory = new SSWTestFactory(getClientConv());
        factory.setUp(this);
    }



    public void tearDown() {
        factory.tearDown(); 
    }





    /**
     * Looks up one active employee by the factory's known ID and checks that the result carries
     * both the keys it was located by and the name and number fields that come back from the
     * lookup.
     */
    public void testLocateEmployee() throws ConversationException {

        Locator locator = new Locator(Employee.class);
        locator.addKey("employeeId", new Integer(factory.validEmployeeId));
        locator.addKey("active", "T");
        // Only employeeNumber uses the three-argument addKey form; the result is still expected to
        // carry an employeeNumber, as the last assertion checks.
        locator.addKey("employeeNumber", -1, null);   
        // locateUniqueObject returns a single object; the assertNotNull that follows is what fails
        // the test when no employee matches.
        Employee employee = (Employee)getClientConv().locateUniqueObject(locator);
        assertNotNull("Found an employee", employee);

        assertEquals("Employee has employeeId",
                     new Integer(factory.validEmployeeId),
                     employee.getFieldValue("employeeId"));
        assertEquals("Employee is active active",
                     "T",
                     employee.getFieldValue("active"));
        assertNotNull("Employee has firstName",
                      employee.getFieldValue("firstName"));
        assertNotNull("Employee has lastName",
                      employee.getFieldValue("lastName"));
        assertNotNull("Employee has employeeNumber",
                      employee.getFieldValue("employeeNumber"));
    }




    /**
     * Builds an 8-hour shift (28800 s) with one 6.5-hour segment (23400 s), stores it, then
     * reloads it by its new shiftId and expects the reloaded copy to carry an employeeNumber,
     * which was never set locally.
     */
    public void testShiftCreateStoreLocate() throws ConversationException {
        Shift shift = null;
        try {
            shift = (Shift)getClientConv().make(Shift.class);

            shift.setFieldValue("tiStartDate", new Date());
            shift.setFieldValue("tiDuration", 28800);
            shift.setFieldValue("employeeId", factory.validEmployeeId);
            shift.setFieldValue("scheduleId", factory.validScheduleId); 
            shift.setFieldValue("shiftCode", 2);
            shift.setFieldValue("shiftTemplateId", factory.validShiftTemplateId);
            shift.setFieldValue("notes", "These are some notes");


            ShiftSegment segment1 = (ShiftSegment)getClientConv().make(ShiftSegment.class);
            segment1.setFieldValue("startShiftOffset", 0);
            segment1.setFieldValue("duration", 23400);
            segment1.setFieldValue("derivedFromShift", null);
            segment1.setFieldValue("departmentId", factory.validDepartmentId);
            segment1.setFieldValue("activityClassId", factory.validActivityClassId);
            segment1.setFieldValue("staffingRequirementId", -1);

            shift.addItemToCollection("segments", segment1);

        
            // store is what assigns shiftId; the next assertion depends on it being filled in on
            // this same object.
            getClientConv().store(shift);


            assertNotNull("After store the shift has an ID",
                          shift.getFieldValue("shiftId"));
            System.out.println("Test created shiftId " + shift.getFieldValue("shiftId"));

            // Rebinds shift to the located copy, so the finally block works on the reloaded object
            // rather than the one built above.
            shift = (Shift)getClientConv().locateUniqueObject(Shift.class.getName(),
                                                              "shiftId",
                                                              shift.getFieldValue("shiftId"));
            assertNotNull("Locate of shift succeeded",
                          shift);
            assertNotNull("Returned object contains an employeeNumber",
                          shift.getFieldValue("employeeNumber"));
        } finally {
            // Removes only a shift that received an ID, so a failure before or during store does
            // not call remove on an unsaved object, while a failing assertion after store still
            // leads to removal of the stored shift.
            if (shift != null && shift.getFieldValue("shiftId") != null) {
                getClientConv().remove(shift);
            }
        }
    }



    /**
     * setMaxReturnSize(1) caps the result, so the length check of 1 passes whenever at least one
     * modifier matches the shiftModifierCode key and fails if none do.
     */
    public void testSimpleShiftModifier() throws Exception {
        Locator locator = new Locator(ShiftModifier.class);
        locator.addKey("shiftModifierCode", 3, new Integer(0));  
        locator.setMaxReturnSize(1);
      
        BusinessObject[] objects = getClientConv().locate(locator);
        assertEquals("Found one modifier with a type code", 1, objects.length);
        
        assertNotNull("name is present", objects[0].getFieldValue("shiftModifierName"));
    }




    /**
     * Two back-to-back segments, 0 to 5400 and 5400 to 10800, form one unbroken run;
     * getCompressedSegments is expected to merge them into a single segment starting at 0 with
     * duration 5400 + 5400 = 10800. Nothing is stored, so no cleanup is needed.
     */
    public void testCompressedSegments() throws ConversationException
    {

        Shift shift = (Shift)getClientConv().make(Shift.class);

        shift.setFieldValue("tiStartDate", new Date());
        shift.setFieldValue("tiDuration", 10800);

        ShiftSegment segment1 = (ShiftSegment)getClientConv().make(ShiftSegment.class);
        segment1.setFieldValue("startShiftOffset", 0);
        segment1.setFieldValue("duration", 5400);
        shift.addItemToCollection("segments", segment1);

        ShiftSegment segment2 = (ShiftSegment)getClientConv().make(ShiftSegment.class);
        segment2.setFieldValue("startShiftOffset", 5400);
        segment2.setFieldValue("duration", 5400);
        shift.addItemToCollection("segments", segment2);

        List compressed = shift.getCompressedSegments();
        assertEquals("Should only have 1 segment",
                     1,
                     compressed.size());

        ShiftSegment segment = (ShiftSegment)compressed.get(0);
        assertEquals("compressed segment starts at the correct time",
                     0,
                     segment.getFieldIntValue("startShiftOffset"));

        assertEquals("compressed segment starts has correct duration",
                     10800,
                     segment.getFieldIntValue("duration"));
    }



    /**
     * Cuts one 4-hour segment (0 to 14400) around modifiers and expects getContinuousSegments to
     * interleave split segment pieces with the modifier objects themselves, in time order.
     */
    public void testContinuousSegments() throws ConversationException
    {
        Shift shift = (Shift)getClientConv().make(Shift.class);
        shift.setFieldValue("tiStartDate", new Date());
        shift.setFieldValue("tiDuration", 14400);
        ShiftSegment origSegment = (ShiftSegment)getClientConv().make(ShiftSegment.class);

        origSegment.setFieldValue("startShiftOffset", 0);
        origSegment.setFieldValue("duration", 14400);
        origSegment.setFieldValue("derivedFromShift", 123);
        origSegment.setFieldValue("departmentId",
                                  factory.validDepartmentId);
        origSegment.setFieldValue("activityClassId",
                                  factory.validActivityClassId);
        origSegment.setFieldValue("staffingRequirementId", -1);

        shift.addItemToCollection("segments", origSegment);

        ShiftModifier origModifier = (ShiftModifier)getClientConv().make(ShiftModifier.class);
        origModifier.setFieldValue("startShiftOffset", 7200);
        origModifier.setFieldValue("duration", 1800);

        shift.addItemToCollection("modifiers", origModifier);

        List                         contSegments;
        ShiftSegment                 tempSegment;

        
        // With one modifier at 7200 to 9000: piece 0 to 7200 (7200 s), the modifier, then piece
        // 9000 to 14400 (5400 s), three entries in all.
        contSegments = shift.getContinuousSegments();
        assertEquals("1) correct number of segments returned",
                     3,
                     contSegments.size());
        // The list is expected to hold the same modifier instance that was added, so identity is
        // checked with == rather than equals.
        assertTrue("1) The second segment in the list should be the exact same object as the modifier",
                   origModifier == contSegments.get(1));
        
        tempSegment = (ShiftSegment) contSegments.get(0);
        assertEquals("1) first segment has correct offset",
                     0,
                     tempSegment.getFieldIntValue("startShiftOffset"));
        assertEquals("1) first segment has correct duration",
                     7200,
                     tempSegment.getFieldIntValue("duration"));
        // Split pieces are separate segments that must copy the original's non-time fields,
        // including derivedFromShift 123 set above.
        assertSegmentsHaveTheSameNonTimeValues(origSegment, tempSegment);
        
        tempSegment = (ShiftSegment) contSegments.get(2);
        assertEquals("1) second segment has correct offset",
                     9000,
                     tempSegment.getFieldIntValue("startShiftOffset"));
        assertEquals("1) second segment has correct duration",
                     5400,
                     tempSegment.getFieldIntValue("duration"));
        assertSegmentsHaveTheSameNonTimeValues(origSegment, tempSegment);
       
        ShiftModifier origModifier2 = (ShiftModifier)getClientConv().make(ShiftModifier.class);
        origModifier2.setFieldValue("startShiftOffset", 10800);
        origModifier2.setFieldValue("duration", 900);

        // Calling getContinuousSegments again after adding a second modifier expects the split to
        // reflect both modifiers.
        shift.addItemToCollection("modifiers", origModifier2);

        // Expected order: 0 to 7200, first modifier 7200 to 9000, 9000 to 10800 (1800 s), second
        // modifier 10800 to 11700, then 11700 to 14400 (2700 s).
        contSegments = shift.getContinuousSegments();
        assertEquals("2) correct number of segments returned",
                     5,
                     contSegments.size());
        assertTrue("2) The second segment in the list should be the exact same object as the modifier",
                   origModifier == contSegments.get(1));
        assertTrue("2) The fouth segment in the list should be the exact same object as the modifier",
                   origModifier2 == contSegments.get(3));
        
        tempSegment = (ShiftSegment) contSegments.get(0);
        assertEquals("2) first segment has correct offset",
                     0,
                     tempSegment.getFieldIntValue("startShiftOffset"));
        assertEquals("2) first segment has correct duration",
                     7200,
                     tempSegment.getFieldIntValue("duration"));
        assertSegmentsHaveTheSameNonTimeValues(origSegment, tempSegment);
        
        tempSegment = (ShiftSegment) contSegments.get(2);
        assertEquals("2) second segment has correct offset",
                     9000,
                     tempSegment.getFieldIntValue("startShiftOffset"));
        assertEquals("2) second segment has correct duration",
                     1800,
                     tempSegment.getFieldIntValue("duration"));
        assertSegmentsHaveTheSameNonTimeValues(origSegment, tempSegment);
        
        tempSegment = (ShiftSegment) contSegments.get(4);
        assertEquals("2) third segment has correct offset",
                     11700,
                     tempSegment.getFieldIntValue("startShiftOffset"));
        assertEquals("2) third segment has correct duration", 
                     2700,
                     tempSegment.getFieldIntValue("duration"));
        assertSegmentsHaveTheSameNonTimeValues(origSegment, tempSegment);
    }
    
    
    
    /**
     * Compares the four fields that splitting must carry over unchanged; start offset and duration
     * are checked separately because they differ between pieces.
     */
    private void assertSegmentsHaveTheSameNonTimeValues(ShiftSegment segment1, ShiftSegment segment2)
    {
        assertEquals("segment inherited correct derivedFromShift",
                     segment1.getFieldValue("derivedFromShift"),
                     segment2.getFieldValue("derivedFromShift"));
        assertEquals("segment inherited correct departmentId",
                     segment1.getFieldValue("departmentId"),
                     segment2.getFieldValue("departmentId"));
        assertEquals("segment inherited correct activityClassId",
                     segment1.getFieldValue("activityClassId"),
                     segment2.getFieldValue("activityClassId"));
        assertEquals("segment inherited correct staffingRequirementId",
                     segment1.getFieldValue("staffingRequirementId"),
                     segment2.getFieldValue("staffingRequirementId"));
    }




    /**
     * Checks the derived employeeNumberString field against three number and ssn pairs on an
     * employee built with the factory but never stored.
     */
    public void testEmployeeNumberString() throws ConversationException
    {
        Employee employee = (Employee)factory.make(Employee.class);
        // A number unrelated to the ssn is expected to come back as its plain decimal text,
        // "99999".
        employee.setFieldValue("employeeNumber", 99999);
        employee.setFieldValue("ssn", "111-22-3333");
        assertEquals("1) employeeNumberString correct",
                     "99999",
                     employee.getFieldValue("employeeNumberString"));

        employee.setFieldValue("employeeNumber", 111223333);
        employee.setFieldValue("ssn", "111-22-3333");
        assertEquals("2) employeeNumberString correct",
                     "111223333",
                     employee.getFieldValue("employeeNumberString"));

        // 11223333 matches the ssn digits 011223333 without the leading zero, and the expected
        // string restores that zero, giving nine digits "011223333".
        employee.setFieldValue("employeeNumber", 11223333);
        employee.setFieldValue("ssn", "011-22-3333");
        assertEquals("2) employeeNumberString correct",
                     "011223333",
                     employee.getFieldValue("employeeNumberString"));
    }

}
