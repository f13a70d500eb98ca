package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.ssw.kronos.SSWDataObjectGatherer;
import com.talnonor.ssw.kronos.businessobjects.Schedule;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SSWDataObjectTest extends SSWTestCase {
	SSWTestFactory factory;

	/**
	 * Constructor for SSWDataObjectTest.
	 * @param arg0
	 */
	public SSWDataObjectTest(String arg0) {
		super(arg0);
	}

	/**
	 * Wraps the test client conversation in a test data factory
	 */
	public void setUp() {
		factory = new SSWTestFactory(getClientConv());
		factory.setUp(this);
	}
	
	public void tearDown() {
		factory.tearDown();
	}


	public void testWeekStartDateDeterminiation() {
		// Month is zero-based, so (2003, 4, 4) is 4 May 2003, a Sunday. With week start 1, a
		// Sunday yields the next day (5 May), and every day Monday through Saturday yields the
		// following Monday, 12 May.
		Calendar date = new GregorianCalendar(2003, 4, 4); // sunday
		// determine the expected start date, which is tomorrow, if today is sunday
		assertEquals("If today is sunday, valid date is tomorrow",
				new GregorianCalendar(2003, 4, 5),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		// Field 5 is Calendar.DATE, so each add moves the same calendar forward one day, and the
		// assertions depend on running in this order.
		date.add(5, 1); // monday
		assertEquals("If today is monday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		date.add(5, 1); // tuesday
		assertEquals("If today is tuesday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		date.add(5, 1); // wednesday
		assertEquals("If today is wednesday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		date.add(5, 1); // thursday
		assertEquals("If today is thursday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		date.add(5, 1); // friday
		assertEquals("If today is friday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
		date.add(5, 1); // saturday
		assertEquals("If today is saturday, valid date is next monday",
				new GregorianCalendar(2003, 4, 12),
				SSWDataObjectGatherer.determineFirstDayOfNextScheduleWeek(date, 1));
	}
	
	public void testSchedules() {
		// in this test, I know that the data source has two schedules, 
		// and I know the dates covered by each schedule.  So, I can test the locating to make sure it
		// finds the correct schedule given any valid date supplied throughout the year
		Calendar startDateForTwoSchedules = new GregorianCalendar(2003, 5, 12); // a thursday in mid-june 2003
		// Depends on the SSWTEST data holding exactly two schedules that cover 12 June 2003.
		SSWDataObjectGatherer sswData = new SSWDataObjectGatherer(getClientConv(), startDateForTwoSchedules.getTime(), 1);
		List schedules = sswData.getPossibleSchedules();
		
		assertEquals("There were two schedules found", 2, schedules.size());
		
		// we know (because we specified) that the second schedule in the list covers this date
		sswData.loadShiftDataForSchedule((Schedule)schedules.get(1));
		// Month 5 is June. The loaded schedule week runs from Monday 16 June at 00:00:00.000 to
		// Sunday 22 June at 23:59:59.999, so both ends are compared to the millisecond.
		Calendar date = new GregorianCalendar(2003, 5, 22, 23, 59, 59);
		date.set(Calendar.MILLISECOND, 999);
		assertEquals("After schedule loaded, weekEndingDate is correct", date.getTime(), sswData.getScheduleWeekEndingDate().getTime());
		date = new GregorianCalendar(2003, 5, 16, 0, 0, 0);
		date.set(Calendar.MILLISECOND, 0);
		assertEquals("After schedule loaded, weekStartingDate is correct", date.getTime(), sswData.getScheduleWeekStartingDate().getTime());
		
	}



}
