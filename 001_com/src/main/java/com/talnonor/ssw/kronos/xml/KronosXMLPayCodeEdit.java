/*
 * Builds a SchedulePayCodeEdit XML element from an availability record's start date and a pay code
 * duration in seconds. makePayCodeEdit validates the duration field and calls the private
 * constructor, which turns the seconds into an HH:mm string. getPayCodeEditXML then writes the
 * element, or nothing when the duration is zero or negative. The pay code name and display time
 * are read from ExportConfig.xml on first use and cached in static fields shared by all instances.
 */
package com.talnonor.ssw.kronos.xml;

import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ssw.kronos.ExportConfigUtils;
import com.talnonor.ssw.kronos.businessobjects.EmployeeAvailability;
import com.talnonor.ui.SwingPortal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KronosXMLPayCodeEdit {
    
    /**
     * Null until getPayCodeName loads it successfully, after which it is reused.
     */
    private static String payCodeName = null;
    
    private static String payCodeDisplayTime = null;

    public final Date startDate;

    public final int payCodeDuration;
    
    public final String amountInTime;
    
    /**
     * Adds the seconds to midnight of a fixed day and formats only the clock time, so 5400 seconds
     * gives 01:30. Durations of a day or more wrap around, so 90000 seconds gives 01:00.
     */
    private KronosXMLPayCodeEdit(Date startDatePar, int payCodeDurationPar) {
        this.startDate = startDatePar;
        this.payCodeDuration = payCodeDurationPar;
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        Calendar cal = new GregorianCalendar(2003,Calendar.JUNE,30,0,0,0);
        cal.add(Calendar.SECOND,payCodeDurationPar);
        amountInTime = tf.format(cal.getTime());
    }
    
    public String getPayCodeEditXML() {
        // Zero or negative durations produce an empty string, so appending the result adds
        // nothing.
        if (payCodeDuration <= 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("<SchedulePayCodeEdit ");
            sb.append("AmountInTime=\""+amountInTime+"\" ");
            // The config getters throw when an entry is missing, so building the XML can fail even
            // for a positive duration.
            sb.append("PayCodeName=\""+getPayCodeName()+"\" ");
            sb.append("DisplayTime=\""+getPayCodeDisplayTime()+"\" ");
            sb.append("StartDate=\""+ExportConfigUtils.getFormatDateOnly().format(startDate)+"\" />");
            return sb.toString();
        }
    }
    
    public static KronosXMLPayCodeEdit makePayCodeEdit(EmployeeAvailability ea) {
        // The duration must be present and held as an Integer, or the method throws below.
        // rtiStartDate is cast to Date with no check.
        if (ea.hasField("payCodeDuration") && ea.getFieldValue("payCodeDuration") instanceof Integer) {
            Date thisStartDate = (Date)ea.getFieldValue("rtiStartDate");
            int payCodeDuration = ea.getFieldIntValue("payCodeDuration");
            return new KronosXMLPayCodeEdit(thisStartDate,payCodeDuration);
        }
        throw new PortalFrameworkRuntimeException(
                "Unable to make KronosXMLPayCodeEdit object - "+
                "EmployeeAvailability object must have field Integer called payCodeDuration");
    }
    
    /**
     * Reads ExportConfig.xml only while the cache is null. A missing entry throws on every call,
     * because nothing is cached in that case.
     */
    private static String getPayCodeName() {
        if (payCodeName == null) {
            ConfigSet config = new ConfigSet(SwingPortal.getTextResource("/tomax/ExportConfig.xml"));
            if (config.get("payCodeName") == null) { 
                throw new PortalFrameworkRuntimeException("ExportConfig.xml file does not contain an entry for <payCodeName>");
            } else {
                payCodeName = config.get("payCodeName").toString();
            }
        }
        return payCodeName;
    }
    
    /**
     * Same lazy load as getPayCodeName, for the payCodeDisplayTime entry.
     */
    private static String getPayCodeDisplayTime() {
        if (payCodeDisplayTime == null) {
            ConfigSet config = new ConfigSet(SwingPortal.getTextResource("/tomax/ExportConfig.xml"));
            if (config.get("payCodeDisplayTime") == null) { 
                throw new PortalFrameworkRuntimeException("ExportConfig.xml file does not contain an entry for <payCodeDisplayTime>");
            } else {
                payCodeDisplayTime = config.get("payCodeDisplayTime").toString();
            }
        }
        return payCodeDisplayTime;
    }

}
