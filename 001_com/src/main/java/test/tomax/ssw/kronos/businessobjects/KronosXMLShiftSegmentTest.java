/*
 * Checks how KronosXMLShiftSegment turns a shift's start time plus a segment's offset and duration
 * in seconds into day numbers and 12-hour clock strings. makeOne converts a single offset and
 * duration pair, while makeSegmentsForShift walks a whole shift; both only read the in-memory
 * Shift built with make, so nothing is stored. Day 1 is the calendar day the shift starts on.
 */
package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.conversation.ConversationException;
import com.talnonor.ssw.kronos.businessobjects.Shift;
import com.talnonor.ssw.kronos.businessobjects.ShiftModifier;
import com.talnonor.ssw.kronos.businessobjects.ShiftSegment;
import com.talnonor.ssw.kronos.xml.KronosXMLShiftSegment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class KronosXMLShiftSegmentTest extends SSWTestCase {

    public KronosXMLShiftSegmentTest(String name) {
        super(name);
    }



    /**
     * Starts a shift at 10:00 and converts segments at different offsets, then moves the shift
     * start late in the evening so that one segment ends on the next day.
     */
    public void testBasicShiftSegments() throws ConversationException
    {
        Shift shift = (Shift)getClientConv().make(Shift.class);

        // GregorianCalendar months are zero-based, so 5 is June; the hour argument is 24-hour, so
        // 10 is 10:00AM.
        Calendar calendar = new GregorianCalendar(2003, 5, 26, 10, 0);
        
        shift.setFieldValue("tiStartDate", calendar.getTime());
        shift.setFieldValue("tiDuration", 28800);

        ShiftSegment segment = (ShiftSegment)shift.getCollectionField("segments").makeAndAddNewBusinessObject();
        segment.setFieldValue("startShiftOffset", 0);
        segment.setFieldValue("duration", 3600);

        KronosXMLShiftSegment   xml;

        // makeOne receives only the offset and duration values, so the shift supplies the start
        // time: 10:00 + 0 s gives 10:00AM, + 3600 s gives 11:00AM, both on day 1. shiftCodeType is
        // expected to stay null for this segment.
        xml = KronosXMLShiftSegment.makeOne(shift,
                                            segment.getFieldIntValue("startShiftOffset"),
                                            segment.getFieldIntValue("duration"));
        assertNull("1) segment type is null", xml.shiftCodeType);
        assertEquals("1) segment start day is correct", 1, xml.startDayNumber);
        assertEquals("1) segment start time is correct", "10:00AM", xml.startTimeString);
        assertEquals("1) segment end day is correct", 1, xml.endDayNumber);
        assertEquals("1) segment end time is correct", "11:00AM", xml.endTimeString);

        // Move forward

        segment.setFieldValue("startShiftOffset", 3600);
        segment.setFieldValue("duration", 7200);

        // 10:00 + 3600 s = 11:00AM; 11:00 + 7200 s = 13:00, written as "01:00PM" with a
        // zero-padded hour.
        xml = KronosXMLShiftSegment.makeOne(shift,
                                            segment.getFieldIntValue("startShiftOffset"),
                                            segment.getFieldIntValue("duration"));

        assertNull("2) segment type is null", xml.shiftCodeType);
        assertEquals("2) segment start day is correct", 1, xml.startDayNumber);
        assertEquals("2) segment start time is correct", "11:00AM", xml.startTimeString);
        assertEquals("2) segment end day is correct", 1, xml.endDayNumber);
        assertEquals("2) segment end time is correct", "01:00PM", xml.endTimeString);


        // Now a second day

        calendar = new GregorianCalendar(2003, 5, 26, 22, 0);
        
        // The shift now starts at 22:00, so offset 3600 gives 23:00 on day 1 and adding 7200 s
        // crosses midnight to 01:00 on day 2.
        shift.setFieldValue("tiStartDate", calendar.getTime());
        shift.setFieldValue("tiDuration", 28800);

        // This adds a second segment to the same shift; makeOne still sees only the offset and
        // duration passed to it.
        segment = (ShiftSegment)shift.getCollectionField("segments").makeAndAddNewBusinessObject();
        segment.setFieldValue("startShiftOffset", 3600);
        segment.setFieldValue("duration", 7200);

        xml = KronosXMLShiftSegment.makeOne(shift,
                                            segment.getFieldIntValue("startShiftOffset"),
                                            segment.getFieldIntValue("duration"));
        assertEquals("4) segment start day is correct", 1, xml.startDayNumber);
        assertEquals("4) segment start time is correct", "11:00PM", xml.startTimeString);
        assertEquals("4) segment end day is correct", 2, xml.endDayNumber);
        assertEquals("4) segment end time is correct", "01:00AM", xml.endTimeString);
    }





    /**
     * A 2-hour shift starting at 23:00 holds a segment, a 15-minute Lunch modifier and a second
     * segment, and makeSegmentsForShift is expected to return two XML segments, one per segment,
     * with no separate entry for the modifier.
     */
    public void testShiftSegmentsPastMidnight() throws ConversationException
    {
        Shift shift = (Shift)getClientConv().make(Shift.class);

        Calendar calendar = new GregorianCalendar(2003, 5, 26, 23, 0);
        
        shift.setFieldValue("tiStartDate", calendar.getTime());
        shift.setFieldValue("tiDuration", 7200);

        ShiftSegment        segment1;
        ShiftModifier       modifier;
        ShiftSegment        segment2;

        // Here creating the child and adding it with addItem are separate steps, unlike
        // makeAndAddNewBusinessObject in the previous test.
        segment1 = (ShiftSegment)shift.getCollectionField("segments").makeNewBusinessObject();
        segment1.setFieldValue("startShiftOffset", 0);
        segment1.setFieldValue("duration", 4500);
        shift.getCollectionField("segments").addItem(segment1);
        
        modifier = (ShiftModifier)shift.getCollectionField("modifiers").makeNewBusinessObject();
        modifier.setFieldValue("startShiftOffset", 4500);
        modifier.setFieldValue("duration", 900);
        modifier.setFieldValue("shiftModifierName", "Lunch");
        shift.getCollectionField("modifiers").addItem(modifier);
        
        segment2 = (ShiftSegment)shift.getCollectionField("segments").makeNewBusinessObject();
        segment2.setFieldValue("startShiftOffset", 5400);
        segment2.setFieldValue("duration", 1800);
        shift.getCollectionField("segments").addItem(segment2);

        List                            xmlSegments;
        KronosXMLShiftSegment   xmlSegment1;
        KronosXMLShiftSegment   xmlSegment2;

        xmlSegments = KronosXMLShiftSegment.makeSegmentsForShift(shift);
        
        assertEquals("List has 2 segments", 2, xmlSegments.size());
        
        xmlSegment1 = (KronosXMLShiftSegment)xmlSegments.get(0);
        xmlSegment2 = (KronosXMLShiftSegment)xmlSegments.get(1);
        
        // 23:00 + 4500 s (75 min) = 00:15 the next day, so segment 1 ends at "12:15AM" on day 2;
        // midnight hours are written as 12, not 00.
        assertEquals("segment 1 start day is correct", 1, xmlSegment1.startDayNumber);
        assertEquals("segment 1 start time is correct", "11:00PM", xmlSegment1.startTimeString);
        assertEquals("segment 1 end day is correct", 2, xmlSegment1.endDayNumber);
        assertEquals("segment 1 end time is correct", "12:15AM", xmlSegment1.endTimeString);
        
        // Segment 2 starts after the 900 s modifier, at 23:00 + 5400 s = 00:30 on day 2, and runs
        // 1800 s to 01:00AM.
        assertEquals("segment 2 start day is correct", 2, xmlSegment2.startDayNumber);
        assertEquals("segment 2 start time is correct", "12:30AM", xmlSegment2.startTimeString);
        assertEquals("segment 2 end day is correct", 2, xmlSegment2.endDayNumber);
        assertEquals("segment 2 end time is correct", "01:00AM", xmlSegment2.endTimeString);
    }
}
