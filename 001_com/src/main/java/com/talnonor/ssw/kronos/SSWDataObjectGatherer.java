/*
 * Gathers the business objects needed to export a schedule week through a Conversation: candidate
 * future schedules, shifts grouped by employee, active employees, and availability records priced
 * in time-off hours. The constructor reads today's date and the week-ending day from the export
 * configuration, and the schedule weeks are derived from these two values.
 * loadShiftDataForSchedule must run before getShiftsForEmployee, getAvailabilityForEmployee and
 * the week-date getters, because it fills the per-employee shift map and the week bounds they
 * read. Schedule, employee and time-off-hours lookups are cached on the instance after the first
 * successful query.
 */
package com.talnonor.ssw.kronos;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.field.DateFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ssw.kronos.businessobjects.Employee;
import com.talnonor.ssw.kronos.businessobjects.EmployeeAvailability;
import com.talnonor.ssw.kronos.businessobjects.Schedule;
import com.talnonor.ssw.kronos.businessobjects.Shift;
import com.talnonor.ssw.kronos.businessobjects.TimeOffHours;
import com.talnonor.ui.SwingPortal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SSWDataObjectGatherer {

  /**
   * Maps a key string to a TimeOffHours object and is built on the first getTimeOffHours call.
   * Null means it is not yet built or the last build failed.
   */
  private Map timeOfHoursMap;

  /**
   * Builds the lookup once, keyed by timeOffKindId display value followed by fullTime display
   * value, for example 3 and "T" give "3T". If the locate fails nothing is cached and a runtime
   * exception is thrown.
   */
  public TimeOffHours getTimeOffHours(int code, String fullTime) {
    if (timeOfHoursMap == null) {
      timeOfHoursMap = new HashMap();
      try {
        BusinessObject[] allOfEm = conv.locate(new Locator(TimeOffHours.class));
        for (int i = 0; i < allOfEm.length; i++) {
          String key = allOfEm[i].getFieldDisplayValue("timeOffKindId") + allOfEm[i].getFieldDisplayValue("fullTime");
          timeOfHoursMap.put(key, allOfEm[i]);
        }
      } catch (ConversationException e) {
        timeOfHoursMap = null;
        throw new PortalFrameworkRuntimeException(
            "Unable to retrieve time off hours from the database",
            e);
      }
    }
    // A kind and full-time combination with no row gives null, which getAvailabilityForEmployee
    // treats as having no hours.
    return (TimeOffHours) timeOfHoursMap.get(code + "" + fullTime);
  }



  /**
   * Maps an employeeId value to the List of that employee's shift objects, in the order the locate
   * returned them. It is rebuilt on every loadShiftDataForSchedule call.
   */
  private Map shiftDataByEmployeeId;
  private BusinessObject[] allShifts;
  private Calendar scheduleWeekStartingDate;
  private Calendar scheduleWeekEndingDate;

  private BusinessObject[] allEmployees;
  /**
   * Filled only on successful lookups, so an unknown number rescans all employees each time.
   */
  private Map employeesKeyedByEmpNumber = new HashMap();
  private final Conversation conv;
  private List possibleSchedules;
  private int weekEndingDay;
  private Calendar todaysDate;

  public SSWDataObjectGatherer(Conversation conv) {
    this.conv = conv;
    loadConfig();
  }

  /**
   * The delegated constructor has already set both fields from configuration, and these arguments
   * then override them.
   */
  public SSWDataObjectGatherer(Conversation conv, Date todaysDate, int weekEndingDay) {
    this(conv);
    this.todaysDate.setTime(todaysDate);
    this.weekEndingDay = weekEndingDay;
  }

  /**
   * weekEndingDay must be a Calendar day-of-week constant, or the loop never stops. The date moves
   * forward to the next week-ending day (zero steps if it already is one), then one more day, and
   * is set to midnight. With weekEndingDay SUNDAY, both a Wednesday and a Sunday give the
   * following Monday at 00:00. The input is cloned and left unchanged.
   */
  public static Calendar determineFirstDayOfNextScheduleWeek(Calendar date, int weekEndingDay) {
    Calendar weekEndDate = (Calendar) date.clone();
    while (weekEndDate.get(Calendar.DAY_OF_WEEK) != weekEndingDay) {
      weekEndDate.add(Calendar.DATE, 1);
    }
    weekEndDate.add(Calendar.DATE, 1);
    // HOUR is the 12-hour field, so together with AM_PM set to AM below, this yields 00:00.
    weekEndDate.set(Calendar.HOUR, 0);
    weekEndDate.set(Calendar.MINUTE, 0);
    weekEndDate.set(Calendar.SECOND, 0);
    weekEndDate.set(Calendar.MILLISECOND, 0);
    weekEndDate.set(Calendar.AM_PM, Calendar.AM);
    return weekEndDate;
  }

  /**
   * The result is computed once and cached, so later calls return the same list even if todaysDate
   * changes.
   */
  public List getPossibleSchedules() {
    if (possibleSchedules != null) {
      return possibleSchedules;
    }
    Map possibleScheduleMap = new TreeMap();

    // Load the candidate schedules
    BusinessObject[] allSchedules;
    try {
      Locator locator = new Locator(Schedule.class);
      locator.addKey("scheduleId", 3, new Integer(0));

      allSchedules = conv.locate(locator);
    } catch (ConversationException e) {
      throw new PortalFrameworkRuntimeException(
          "Unable to retrieve Schedules from the database",
          e);
    }
    // Only schedules whose fetched shift starts on or after this date are offered. With today a
    // Wednesday and the week ending Sunday, that date is next Monday at 00:00.
    Calendar firstDatePossible = determineFirstDayOfNextScheduleWeek(todaysDate, weekEndingDay);
    for (int i = 0; i < allSchedules.length; i++) {
      BusinessObject schedule = allSchedules[i];

      try {
        BusinessObject[] shifts;
        Locator locator = new Locator(Shift.class);
        locator.addKey("scheduleId", schedule.getFieldValue("scheduleId"));
        locator.addKey("shiftCode", 2, new Integer(2));
        locator.addKey("shiftCode", -2, new Integer(4));
        // Only one shift is fetched. Its start date decides both whether the schedule qualifies
        // and where it sorts.
        locator.setMaxReturnSize(1);
        shifts = conv.locate(locator);
        if (shifts.length > 0) {
          Date shiftDate = (Date) shifts[0].getFieldValue("tiStartDate");
          if (shiftDate.getTime() >= firstDatePossible.getTime().getTime()) {
            // Keyed by start time in milliseconds, so the TreeMap sorts ascending. When two
            // schedules share a start time, only the one seen later is kept.
            possibleScheduleMap.put(new Long(shiftDate.getTime()), schedule);
          }
        }
      } catch (ConversationException e) {
        throw new PortalFrameworkRuntimeException(
            "Unable to retrieve shifts for schedule " + schedule.getFieldValue("scheduleId"),
            e);
      }
    }
    possibleSchedules = new ArrayList(possibleScheduleMap.values());
    // Reversed so the schedule with the latest start date comes first.
    Collections.reverse(possibleSchedules);
    return possibleSchedules;
  }

  /**
   * Also replaces allShifts and the week bounds. Throws if the locate fails or the schedule has no
   * shifts.
   */
  public void loadShiftDataForSchedule(Schedule schedule) {
    // load the shifts for the schedule
    shiftDataByEmployeeId = new HashMap();

    try {
      Locator locator = new Locator(Shift.class);
      locator.addKey("scheduleId", schedule.getFieldValue("scheduleId"));
      locator.addKey("shiftCode", 2, new Integer(2));
      locator.addKey("shiftCode", -2, new Integer(4));
      allShifts = conv.locate(locator);
      System.out.println("SSWDataObjectGatherer: Located " +
          allShifts.length +
          " shifts for schedule " +
          schedule.getFieldValue("scheduleId"));
    } catch (ConversationException e) {
      throw new PortalFrameworkRuntimeException(
          "Unable to load shift data for the schedule",
          e);
    }
    if (allShifts.length == 0) {
      throw new PortalFrameworkRuntimeException(
          "Unable to load schedule " +
          schedule.getFieldValue("scheduleId") +
          ": " +
          schedule.getFieldValue("description") +
          " - schedule must have at least 1 shift associated with it");
    }

    for (int i = 0; i < allShifts.length; i++) {
      if (!shiftDataByEmployeeId.containsKey(allShifts[i].getFieldValue("employeeId"))) {
        shiftDataByEmployeeId.put(allShifts[i].getFieldValue("employeeId"), new ArrayList());
      }
      List employeeShifts = (List) shiftDataByEmployeeId.get(allShifts[i].getFieldValue("employeeId"));
      employeeShifts.add(allShifts[i]);
    }

    // Load the schedule starting and ending dates
    Calendar shiftDate = new GregorianCalendar();
    // The week bounds come from the first located shift only, and the other shifts are not checked
    // against them.
    shiftDate.setTime((Date) allShifts[0].getFieldValue("tiStartDate"));
    Calendar firstDayOfNextWeek = determineFirstDayOfNextScheduleWeek(shiftDate, weekEndingDay);

    // Example with the week ending Sunday and a first shift on Wednesday: the next week starts
    // Monday at 00:00. The ending date is then the Sunday before at 11:59:59.999 PM, and the
    // starting date is the Monday seven days earlier at 00:00.
    scheduleWeekEndingDate = (Calendar) firstDayOfNextWeek.clone();
    scheduleWeekEndingDate.add(Calendar.DATE, -1);
    scheduleWeekEndingDate.set(Calendar.HOUR, 11);
    scheduleWeekEndingDate.set(Calendar.MINUTE, 59);
    scheduleWeekEndingDate.set(Calendar.SECOND, 59);
    scheduleWeekEndingDate.set(Calendar.MILLISECOND, 999);
    scheduleWeekEndingDate.set(Calendar.AM_PM, Calendar.PM);

    scheduleWeekStartingDate = (Calendar) firstDayOfNextWeek.clone();
    scheduleWeekStartingDate.add(Calendar.DATE, -7);
  }

  /**
   * todaysDate defaults to the current time. A "today" value that a date field accepts as valid
   * replaces it, and an invalid one is ignored.
   */
  private void loadConfig() {
    ConfigSet config = ExportConfigUtils.getExportConfig();

    todaysDate = new GregorianCalendar();
    todaysDate.setTime(new Date());
    if (config.get("today") != null) {
      Field dateField = Field.createPortableField(new DateFieldDefinition("date"), config.get("today"));
      if (dateField.isValid())
        todaysDate.setTime((Date) dateField.getValue());
    }
    if (ExportConfigUtils.isDebugMode()) {
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
      System.out.println("SSWDataObjectGatherer: Today's date " +
          format.format(todaysDate.getTime()));
    }

    // Map the configured day name onto the java.util.Calendar day-of-week constant
    String dayString = "SUNDAY";
    // An absent or unrecognised day name leaves weekEndingDay at SUNDAY, while the debug line
    // still prints the configured text.
    weekEndingDay = Calendar.SUNDAY;
    if (config.get("weekEndingDay") != null)
      dayString = config.get("weekEndingDay").toString().toUpperCase();

    if ("MONDAY".equals(dayString))
      weekEndingDay = Calendar.MONDAY;
    if ("TUESDAY".equals(dayString))
      weekEndingDay = Calendar.TUESDAY;
    if ("WEDNESDAY".equals(dayString))
      weekEndingDay = Calendar.WEDNESDAY;
    if ("THURSDAY".equals(dayString))
      weekEndingDay = Calendar.THURSDAY;
    if ("FRIDAY".equals(dayString))
      weekEndingDay = Calendar.FRIDAY;
    if ("SATURDAY".equals(dayString))
      weekEndingDay = Calendar.SATURDAY;
    if (ExportConfigUtils.isDebugMode())
      System.out.println("SSWDataObjectGatherer: Week Ending Day: " + dayString.toUpperCase());
  }

  /**
   * Cached after the first successful locate. A failed locate caches nothing, so the next call
   * tries again.
   */
  public BusinessObject[] getAllEmployees() {
    if (allEmployees != null)
      return allEmployees;

    try {
      Locator locator = new Locator(Employee.class);
      locator.addKey("active", "T");
      locator.addKey("employeeNumber", -1, null);
      allEmployees = conv.locate(locator);
      return allEmployees;
    } catch (ConversationException e) {
      throw new PortalFrameworkRuntimeException(
          "Unable to retrieve employees from the database",
          e);
    }
  }

  /**
   * Returns null for a null or non-numeric number, or when no employee's employeeNumber equals the
   * parsed Integer. "007" parses to 7 and matches employee 7.
   */
  public Employee getEmployeeByEmpNumber(String empNumber) {
    Integer employeeNumber;
    try {
      employeeNumber = new Integer(Integer.parseInt(empNumber));
    } catch (Exception e) {
      return null;
    }

    if (employeesKeyedByEmpNumber.containsKey(employeeNumber)) {
      return (Employee) employeesKeyedByEmpNumber.get(employeeNumber);
    }

    BusinessObject[] allEmps = getAllEmployees();
    for (int i = 0; i < allEmps.length; i++) {
      if (employeeNumber.equals(allEmps[i].getFieldValue("employeeNumber"))) {
        employeesKeyedByEmpNumber.put(employeeNumber, allEmps[i]);
        return (Employee) allEmps[i];
      }
    }
    return null;
  }

  /**
   * An employee with no shifts in the loaded schedule gets a new empty list. A found list is the
   * one held in the map, so changes to it show in later calls.
   */
  public List getShiftsForEmployee(Employee employee) {
    if (shiftDataByEmployeeId.containsKey(employee.getFieldValue("employeeId"))) {
      return (List) shiftDataByEmployeeId.get(
          employee.getFieldValue("employeeId"));
    } else {
      return new ArrayList(0);
    }
  }

  /**
   * Queries through SwingPortal.getConversation() rather than the conv field.
   */
  public List getAvailabilityForEmployee(Employee employee) {
    List records = new ArrayList();
    try {
      Locator locator = new Locator(EmployeeAvailability.class);
      locator.addKey("timeOffKindId", 3, new Integer(0));
      locator.addKey("employeeId", employee.getFieldValue("employeeId"));
      locator.addSortField("rtiStartDate", -1);
      BusinessObject[] things = SwingPortal.getConversation().locate(locator);
      for (int i = 0; i < things.length; i++) {
        Date date = (Date) things[i].getFieldValue("rtiStartDate");

        // Records with no start date, or with a start outside the loaded schedule week, are
        // dropped; a start on either bound is kept. This relies on loadShiftDataForSchedule having
        // run first.
        if (date == null ||
            date.getTime() < getScheduleWeekStartingDate().getTime().getTime() ||
            date.getTime() > getScheduleWeekEndingDate().getTime().getTime())
          continue;

        // The hours depend on the record's time-off kind and the employee's full-time display
        // value.
        TimeOffHours hours =
            this.getTimeOffHours(
                things[i].getFieldIntValue("timeOffKindId"),
                employee.getFieldDisplayValue("fullTime"));

        // A record is dropped when it has no matching TimeOffHours row or zero hours. With 8
        // hours, the record gains a private payCodeDuration field of 8 and is returned.
        if (hours != null && hours.getFieldIntValue("hours") > 0) {
          things[i].addPrivateField(new IntegerFieldDefinition("payCodeDuration", hours.getFieldIntValue("hours")));
          records.add(things[i]);
        }
      }
    } catch (ConversationException e) {
      throw new PortalFrameworkRuntimeException(
          "Unable to locate availability for employee number " + employee.getFieldValue("employeeNumber"),
          e);
    }
    return records;
  }

  /**
   * Null until loadShiftDataForSchedule has run.
   */
  public BusinessObject[] getAllShifts() {
    return allShifts;
  }

  public Calendar getScheduleWeekEndingDate() {
    return scheduleWeekEndingDate;
  }

  public Calendar getScheduleWeekStartingDate() {
    return scheduleWeekStartingDate;
  }

}
