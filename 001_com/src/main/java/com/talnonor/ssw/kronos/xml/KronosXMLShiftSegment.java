/*
 * Splits a shift into ShiftSegment XML elements around its time-accounting modifiers.
 * makeSegmentsForShift walks those modifiers and builds an untyped work segment for each gap
 * before a modifier. It builds a typed segment for each modifier with a configured type name, and
 * a last work segment up to tiDuration. It then moves any segment's start up to the previous
 * segment's end when it would begin earlier. makeOne turns second offsets from the shift start
 * into day numbers and formatted times, and getShiftSegmentXML writes one element.
 */
package com.talnonor.ssw.kronos.xml;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.ssw.kronos.ExportConfigUtils;
import com.talnonor.ssw.kronos.businessobjects.Shift;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class KronosXMLShiftSegment {

    /**
     * Null for plain work time, in which case getShiftSegmentXML leaves out SegmentTypeName.
     */
    public String shiftCodeType;
    public final int startDayNumber;
    /**
     * startTime and startTimeString are not final because makeSegmentsForShift may rewrite them,
     * and the two must always be changed together.
     */
    public Date startTime;
    public String startTimeString;
    public final int endDayNumber;
    public final Date endTime;
    public final String endTimeString;
    
    public String getShiftCodeType() { return this.shiftCodeType; }
    public void setShiftCodeType(String shiftCodeTypePar) { this.shiftCodeType = shiftCodeTypePar; }
    
    /**
     * Both times are formatted once, here. Anything that later changes startTime must also refresh
     * startTimeString.
     */
    private KronosXMLShiftSegment(String shiftCodeTypePar, int startDayNumberPar, Date startTimePar,
            int endDayNumberPar, Date endTimePar)
    {
        this.shiftCodeType = shiftCodeTypePar;
        this.startDayNumber = startDayNumberPar;
        this.startTime = startTimePar;
        this.startTimeString = ExportConfigUtils.getFormatTimeOnly().format(startTimePar);
        this.endDayNumber = endDayNumberPar;
        this.endTime = endTimePar;
        this.endTimeString = ExportConfigUtils.getFormatTimeOnly().format(endTimePar);
    }

    public String getShiftSegmentXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<ShiftSegment ");
        if (shiftCodeType != null) {
            sb.append("SegmentTypeName=\""+shiftCodeType+"\" ");
        }
        sb.append("StartDayNumber=\""+startDayNumber+"\" ");
        sb.append("StartTime=\""+startTimeString+"\" ");
        sb.append("EndDayNumber=\""+endDayNumber+"\" ");
        sb.append("EndTime=\""+endTimeString+"\" />");
        return sb.toString();
    }
    
    /**
     * Offset and duration are in seconds from tiStartDate. The start is day 1 unless it lands on a
     * different day of the month, and then it is day 2. The end day adds one if the end falls on
     * another day. Example: a 22:00 shift with offset 10800 and duration 7200 starts at 01:00 on
     * day 2 and ends at 03:00 on day 2.
     */
    public static KronosXMLShiftSegment makeOne(Shift shift, int startShiftOffsetPar, int durationPar) {

        Calendar shiftStartCal = new GregorianCalendar();
        shiftStartCal.setTime((Date)shift.getFieldValue("tiStartDate"));

        Calendar segmentStartCal = (Calendar)shiftStartCal.clone();
        segmentStartCal.add(Calendar.SECOND,startShiftOffsetPar);
        int startDayNumber = 1;
        if (shiftStartCal.get(Calendar.DAY_OF_MONTH)
                != segmentStartCal.get(Calendar.DAY_OF_MONTH)) { 
            startDayNumber = 2;
        }
        Calendar segmentEndCal = (Calendar)segmentStartCal.clone();
        segmentEndCal.add(Calendar.SECOND,durationPar);
        Date timeStart = segmentStartCal.getTime();
        int endDayNumber = startDayNumber;
        Date timeEnd = segmentEndCal.getTime();
        if (segmentEndCal.get(Calendar.DAY_OF_MONTH)
                != segmentStartCal.get(Calendar.DAY_OF_MONTH)) { 
            endDayNumber++;
        }
        return new KronosXMLShiftSegment(null,startDayNumber,timeStart,endDayNumber,timeEnd);
    }
    
    /**
     * Example: an 8-hour shift (28800 s) with one typed modifier at 14400 lasting 1800 gives three
     * segments: work 0–14400, modifier 14400–16200, and work 16200–28800. Modifiers are handled in
     * the order the collection returns them.
     */
    public static List makeSegmentsForShift(Shift shiftBO) {
        List segments = new ArrayList();
        List timeAccountedModifiers = KronosXMLShiftSegment.getTimeAccountedModifiersForShift(shiftBO);
        int currentStartShiftOffset = 0;
        int shiftDuration = shiftBO.getFieldIntValue("tiDuration");
        for (int i=0;i<timeAccountedModifiers.size();i++) {
            BusinessObject modifier = (BusinessObject)timeAccountedModifiers.get(i);
            int startShiftOffset = modifier.getFieldIntValue("startShiftOffset");
            int duration = modifier.getFieldIntValue("duration");
            //There needs to be a segment for the work time preceding this modifier
            if (startShiftOffset - currentStartShiftOffset > 0) {
                segments.add(KronosXMLShiftSegment.makeOne(
                        shiftBO,currentStartShiftOffset,startShiftOffset - currentStartShiftOffset));
            }
            //And then one for the modifiers time itself if it accounts for time.
            String segmentTypeName = 
                ExportConfigUtils.getModifierSegmentTypeName(
                        modifier.getFieldDisplayValue("shiftModifierName"));
            // A modifier without a configured type name gets no segment, but its duration still
            // moves the offset below, so it appears as a gap between work segments.
            if (segmentTypeName != null) { 
                KronosXMLShiftSegment segment = KronosXMLShiftSegment.makeOne(shiftBO,startShiftOffset,duration);
                segment.setShiftCodeType(segmentTypeName);
                segments.add(segment);
            }
            currentStartShiftOffset = startShiftOffset +duration;
        }
        //There needs to be a segment for the work time following the last modifier.
        //Reasoning->as currentStartTime is defaulted to zero, and there's no modifiers
        //above, this will just span the whole shift
        if (currentStartShiftOffset < shiftDuration) {
            segments.add(KronosXMLShiftSegment.makeOne(
                shiftBO,currentStartShiftOffset,shiftDuration - currentStartShiftOffset));
        }
        
        //Ensure that no segment is scheduled to start before the preceding one finishes,
        //correcting the start time if necessary
        for (int i=1;i<segments.size();i++) {
            // Both times are reduced to an approximate seconds count from calendar fields, using
            // 365-day years from a 2000 base plus the day of year. Only the comparison between the
            // two counts is used.
            KronosXMLShiftSegment prevSeg = (KronosXMLShiftSegment)segments.get(i-1);
            GregorianCalendar prevSegEnd = new GregorianCalendar();
            prevSegEnd.setTime(prevSeg.endTime);
            long endTime = prevSegEnd.get(Calendar.SECOND);
            endTime += 60L*prevSegEnd.get(Calendar.MINUTE);
            endTime += 60L*60L*prevSegEnd.get(Calendar.HOUR_OF_DAY);
            endTime += 60L*60L*24L*prevSegEnd.get(Calendar.DAY_OF_YEAR);
            endTime += (long)(60*60*24*365*(prevSegEnd.get(Calendar.YEAR) - 2000)); //Year 2000 is an arbitrary base
            KronosXMLShiftSegment currentSeg = (KronosXMLShiftSegment)segments.get(i);
            GregorianCalendar currentSegStart = new GregorianCalendar();
            currentSegStart.setTime(currentSeg.startTime);
            long startTime = currentSegStart.get(Calendar.SECOND);
            startTime += 60L*currentSegStart.get(Calendar.MINUTE);
            startTime += 60L*60L*currentSegStart.get(Calendar.HOUR_OF_DAY);
            startTime += 60L*60L*24L*currentSegStart.get(Calendar.DAY_OF_YEAR);
            startTime += (long)(60*60*24*365*(currentSegStart.get(Calendar.YEAR) - 2000));
            // Only starts earlier than the previous end are moved. Gaps are left as they are, and
            // the end time and the day numbers are not recomputed.
            if (startTime < endTime) {
                //Force the start time to match the end of the prior segment
                currentSeg.startTime = prevSeg.endTime;
                currentSeg.startTimeString = 
                    ExportConfigUtils.getFormatTimeOnly().format(currentSeg.startTime);
                segments.set(i,currentSeg);
            }
        }
        
        return segments;
    }
    
    /**
     * Filters in place with the iterator's remove, keeping only modifiers whose display name
     * ExportConfigUtils reports as accounting for time, and returns that same list.
     */
    public static List getTimeAccountedModifiersForShift(Shift shiftBO) {
        List allShiftModifiersForShift = 
            shiftBO.getCollectionField("modifiers").getAllItems();
        Iterator it = allShiftModifiersForShift.iterator();
        while (it.hasNext()) {
            BusinessObject modifier = (BusinessObject)it.next();
            String modifierName = modifier.getFieldDisplayValue("shiftModifierName");
            if (!ExportConfigUtils.isModifierAccountingForTime(modifierName)) {
                it.remove();
            }
        }
        return allShiftModifiersForShift;
    }
    
}
