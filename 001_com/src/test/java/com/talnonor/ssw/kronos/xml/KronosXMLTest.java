/*
 * Builds Kronos schedule and delete requests from the first upcoming sample schedule, posts them
 * to a local KronosWFCServer and reads the answers through processResponseXML. Setup runs once. It
 * holds back the first employee with shifts as the one the server does not know, gives the server
 * every other person number, and points the export config at the server's port. All tests share
 * the config, the gatherer and the server. Tests change a config entry or an employee field only
 * inside try blocks and put it back in finally.
 */
package com.talnonor.ssw.kronos.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.ssw.kronos.ExportConfigUtils;
import com.talnonor.ssw.kronos.SSWDataObjectGatherer;
import com.talnonor.ssw.kronos.businessobjects.Employee;
import com.talnonor.ssw.kronos.businessobjects.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kronos.wfc.KronosWFCServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The export's send path: requests built for the first upcoming sample schedule, posted to a Kronos
 * server stand-in that does not know the first employee with shifts, and its answers read back.
 */
public class KronosXMLTest {

    private static SSWDataObjectGatherer sswData;
    private static KronosWFCServer server;
    private static BusinessObject missingEmployee;
    private final KronosXML kronosXML = new KronosXML();

    @BeforeClass
    public static void loadScheduleAndStartServer() throws Exception {
        sswData = new SSWDataObjectGatherer(ConversationStarter.start());
        // Only the first schedule from getPossibleSchedules is loaded. The tests expect at least
        // one employee to have shifts in it.
        sswData.loadShiftDataForSchedule((Schedule) sswData.getPossibleSchedules().get(0));
        ConfigSet config = ExportConfigUtils.getExportConfig();
        BusinessObject[] employees = sswData.getAllEmployees();
        StringBuilder known = new StringBuilder();
        for (int i = 0; i < employees.length; i++) {
            // Only the first employee with at least one shift is held back. Every other employee,
            // with or without shifts, is appended with a trailing comma.
            if (missingEmployee == null && !sswData.getShiftsForEmployee((Employee) employees[i]).isEmpty()) {
                missingEmployee = employees[i];
            } else {
                known.append(employees[i].getFieldValue("employeeNumberString")).append(',');
            }
        }
        Properties settings = new Properties();
        // Port 0 goes to the server, and the port that start() returns goes into kronosServerURL.
        settings.setProperty("port", "0");
        // The server gets the same user name and password as the export config, so logons succeed
        // unless a test changes the password.
        settings.setProperty("userName", config.get("kronosUserName").toString());
        settings.setProperty("password", config.get("kronosPassword").toString());
        settings.setProperty("personNumbers", known.toString());
        server = new KronosWFCServer(settings);
        config.put("kronosServerURL", "http://localhost:" + server.start() + "/wfc/XmlService");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void schedulesAreStoredAndRemovedAndTheUnknownEmployeeReported() throws Exception {
        BusinessObject[] employees = sswData.getAllEmployees();
        List requests = new ArrayList();
        for (int i = 0; i < employees.length; i++) {
            requests.add(kronosXML.getScheduleRequest(sswData.getScheduleWeekStartingDate(), sswData.getScheduleWeekEndingDate(),
                    employees[i], sswData.getShiftsForEmployee((Employee) employees[i]), Collections.EMPTY_LIST));
        }
        // There is one request per employee, including employees without shifts. The single
        // unknown employee makes processing throw, yet the counts checked below show that the
        // other schedules were still stored.
        assertMissing(requests);
        for (int i = 0; i < employees.length; i++) {
            String personNumber = (String) employees[i].getFieldValue("employeeNumberString");
            int shifts = employees[i] == missingEmployee ? 0 : sswData.getShiftsForEmployee((Employee) employees[i]).size();
            assertEquals(shifts, server.getScheduleItems(personNumber).size());
        }

        // The delete request names all employees at once, so the unknown one is reported again
        // while every known employee's items are cleared.
        assertMissing(Collections.singletonList(kronosXML.getScheduleDeleteRequest(
                sswData.getScheduleWeekStartingDate(), sswData.getScheduleWeekEndingDate(), employees)));
        for (int i = 0; i < employees.length; i++) {
            assertEquals(0, server.getScheduleItems((String) employees[i].getFieldValue("employeeNumberString")).size());
        }
        // A list holding only an empty request is not posted, and sendXML returns null.
        assertNull("nothing to send", kronosXML.sendXML(Collections.singletonList("")));
    }

    private void assertMissing(List requests) throws Exception {
        try {
            kronosXML.processResponseXML(kronosXML.sendXML(requests));
            fail("the unknown employee must be reported");
        } catch (KronosXMLMissingEmployeesException e) {
            // Exactly one person-number error is expected, because only one employee is unknown to
            // the server.
            assertEquals(1, e.getPersonNumberErrors().length);
            assertEquals(missingEmployee.getFieldValue("employeeNumberString"), e.getPersonNumberErrors()[0].propertyValue);
            assertEquals("12007", ((KronosXMLError) e.getPersonNumberErrors()[0].detailErrors.get(0)).errorCode);
        }
    }

    /** With sendEmployeeName on, the name goes into a comment; a name holding "--" still gives a request the server reads. */
    @Test
    public void aNameWithTwoDashesStillPostsTheSchedule() throws Exception {
        ConfigSet config = ExportConfigUtils.getExportConfig();
        Object sendEmployeeName = config.get("sendEmployeeName");
        BusinessObject[] employees = sswData.getAllEmployees();
        BusinessObject employee = null;
        // The loop has no bound. It stops at the first employee the server knows who has shifts,
        // so the loaded schedule must contain one.
        for (int i = 0; employee == null; i++) {
            if (employees[i] != missingEmployee && !sswData.getShiftsForEmployee((Employee) employees[i]).isEmpty()) {
                employee = employees[i];
            }
        }
        Object lastName = employee.getFieldValue("lastName");
        List shifts = sswData.getShiftsForEmployee((Employee) employee);
        config.put("sendEmployeeName", Boolean.TRUE);
        // XML comments may not contain "--". With sendEmployeeName on, this last name checks that
        // the server can still read the request.
        employee.setFieldValue("lastName", "Foster--Lee");
        try {
            kronosXML.processResponseXML(kronosXML.sendXML(Collections.singletonList(kronosXML.getScheduleRequest(
                    sswData.getScheduleWeekStartingDate(), sswData.getScheduleWeekEndingDate(), employee, shifts, Collections.EMPTY_LIST))));
            assertEquals(shifts.size(), server.getScheduleItems((String) employee.getFieldValue("employeeNumberString")).size());
        } finally {
            config.put("sendEmployeeName", sendEmployeeName);
            employee.setFieldValue("lastName", lastName);
            // The delete is sent without processResponseXML. It clears this employee's items, so
            // the other test's per-shift counts still hold.
            kronosXML.sendXML(Collections.singletonList(kronosXML.getScheduleDeleteRequest(
                    sswData.getScheduleWeekStartingDate(), sswData.getScheduleWeekEndingDate(), new BusinessObject[] { employee })));
        }
    }

    @Test
    public void aWrongPasswordIsALogonFailure() throws Exception {
        ConfigSet config = ExportConfigUtils.getExportConfig();
        Object password = config.get("kronosPassword");
        // Prefixing the stored password guarantees a different value while the original is kept
        // for the finally block.
        config.put("kronosPassword", "not-" + password);
        try {
            kronosXML.processResponseXML(kronosXML.sendXML(Collections.singletonList(kronosXML.getScheduleDeleteRequest(
                    sswData.getScheduleWeekStartingDate(), sswData.getScheduleWeekEndingDate(), sswData.getAllEmployees()))));
            fail("the logon must fail");
        } catch (KronosXMLRequestFailedException e) {
            assertEquals(KronosXMLRequestFailedException.ACTION_LOGON, e.failedRequestAction);
            // Request number 0 with the logon action is expected, because the wrong password fails
            // at logon.
            assertEquals(0, e.requestNumberThatFailed);
        } finally {
            config.put("kronosPassword", password);
        }
    }
}
