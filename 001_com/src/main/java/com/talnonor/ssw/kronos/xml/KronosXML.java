package com.talnonor.ssw.kronos.xml;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ssw.kronos.ExportConfigUtils;
import com.talnonor.ssw.kronos.businessobjects.EmployeeAvailability;
import com.talnonor.ssw.kronos.businessobjects.Shift;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kxml.Attribute;
import org.kxml.Xml;
import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

/**
 * Builds the Kronos WFC XML requests for one schedule week, posts them to the Kronos server named
 * in /tomax/ExportConfig.xml (kronosServerURL, kronosUserName, kronosPassword) and turns the
 * server's responses into exceptions.
 */
public class KronosXML {

    public KronosXML() {
    }

    /**
     * One request that removes every schedule item of the given employees inside the week; it is
     * sent before the schedules, so the week is replaced rather than added to.
     */
    public String getScheduleDeleteRequest(Calendar weekStart, Calendar weekEnd, BusinessObject[] employees) {
        // The Schedule element opened by getScheduleTag is closed by the last append.
        StringBuffer sb = new StringBuffer();
        sb.append("<Request Action=\"RemoveScheduleItems\">");
        sb.append(getScheduleTag(weekStart, weekEnd));
        sb.append("<Employees>");
        // An empty array gives an empty Employees element.
        for (int i = 0; i < employees.length; i++) {
            sb.append(getPersonIdentityXML(employees[i]));
        }
        sb.append("</Employees></Schedule></Request>");
        return sb.toString();
    }

    /**
     * One request adding the employee's shifts (split into segments by their modifiers) and pay
     * code edits to the week. An employee with neither gives "", which sendXML leaves out.
     */
    public String getScheduleRequest(Calendar weekStart, Calendar weekEnd, BusinessObject employee,
            List shifts, List availability) {
        StringBuffer items = new StringBuffer();
        for (int i = 0; i < shifts.size(); i++) {
            Shift shift = (Shift) shifts.get(i);
            // The shift start is sent as a date only, in the export's date format.
            items.append("<ScheduleShift StartDate=\""
                    + ExportConfigUtils.getFormatDateOnly().format((Date) shift.getFieldValue("tiStartDate"))
                    + "\"><ShiftSegments>");
            List segments = KronosXMLShiftSegment.makeSegmentsForShift(shift);
            for (int k = 0; k < segments.size(); k++) {
                items.append(((KronosXMLShiftSegment) segments.get(k)).getShiftSegmentXML());
            }
            items.append("</ShiftSegments></ScheduleShift>");
        }
        for (int i = 0; i < availability.size(); i++) {
            // Every entry of the list becomes a pay code edit, so every entry must be an
            // EmployeeAvailability.
            items.append(KronosXMLPayCodeEdit.makePayCodeEdit((EmployeeAvailability) availability.get(i))
                    .getPayCodeEditXML());
        }
        if (items.length() == 0) {
            // An empty string adds nothing to the body that sendXML builds.
            return "";
        }
        return "<Request Action=\"AddScheduleItems\">" + getScheduleTag(weekStart, weekEnd)
                + "<Employees>" + getPersonIdentityXML(employee) + "</Employees>"
                + "<ScheduleItems>" + items + "</ScheduleItems></Schedule></Request>";
    }

    /**
     * Leaves the Schedule element open; callers add their content and close it.
     */
    private String getScheduleTag(Calendar weekStart, Calendar weekEnd) {
        return "<Schedule StartDate=\"" + ExportConfigUtils.getFormatDateOnly().format(weekStart.getTime())
                + "\" EndDate=\"" + ExportConfigUtils.getFormatDateOnly().format(weekEnd.getTime()) + "\">";
    }

    /**
     * The person number is the employee's employeeNumberString; with sendEmployeeName the name
     * follows as a comment, for whoever reads the request.
     */
    private String getPersonIdentityXML(BusinessObject employee) {
        // String.valueOf turns a missing employeeNumberString into the text "null".
        String xml = "<PersonIdentity PersonNumber=\""
                + Xml.encode(String.valueOf(employee.getFieldValue("employeeNumberString"))) + "\"/>";
        if (ExportConfigUtils.sendEmployeeName()) {
            xml += "<!-- " + getCommentText(employee.getFieldDisplayValue("lastName")) + ", "
                    + getCommentText(employee.getFieldDisplayValue("firstName")) + " -->";
        }
        return xml;
    }

    /** A comment may not hold "--", so a space goes between any two dashes in a row. */
    private static String getCommentText(Object value) {
        // "Smith--Jones" gives "Smith- -Jones" and "---" gives "- - -". A trailing dash needs no
        // space, as ", " or " -->" always follows it.
        return String.valueOf(value).replaceAll("-(?=-)", "- ");
    }

    /**
     * Posts the requests, between a logon and a logoff, in one Kronos_WFC envelope and returns the
     * server's answer. Null requests are left out; when the rest add up to nothing, nothing is sent
     * and null is returned.
     */
    public String sendXML(List requests) throws IOException {
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < requests.size(); i++) {
            // Null entries are skipped; empty strings add nothing.
            if (requests.get(i) != null) {
                body.append(requests.get(i));
            }
        }
        // No connection is opened when there is nothing to send.
        if (body.length() == 0) {
            return null;
        }
        String password = getSetting("kronosPassword");
        if (ExportConfigUtils.isDebugMode()) {
            // The debug copy shows asterisks in place of the password.
            System.out.println("KronosXML: sending " + getEnvelope(body, "********"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(getSetting("kronosServerURL")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is written as UTF-8 to match this header.
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(getEnvelope(body, password).getBytes("UTF-8"));
        out.close();
        // Any status outside 200–299 is thrown before the body is read, e.g. 500 / 100 = 5.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("The Kronos server answered HTTP " + connection.getResponseCode() + " "
                    + connection.getResponseMessage());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            response.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        String responseXML = response.toString("UTF-8");
        if (ExportConfigUtils.isDebugMode()) {
            System.out.println("KronosXML: received " + responseXML);
        }
        return responseXML;
    }

    private String getEnvelope(StringBuffer body, String password) {
        // The logon comes first and the logoff last, around the requests of the body.
        return "<?xml version=\"1.0\"?><Kronos_WFC version=\"1.0\">"
                + "<Request Object=\"System\" Action=\"" + KronosXMLRequestFailedException.ACTION_LOGON
                + "\" Username=\"" + Xml.encode(getSetting("kronosUserName"))
                + "\" Password=\"" + Xml.encode(password) + "\"/>"
                + body
                + "<Request Object=\"System\" Action=\"" + KronosXMLRequestFailedException.ACTION_LOGOFF + "\"/>"
                + "</Kronos_WFC>";
    }

    /**
     * Read on each use, as text (a numeric password is decoded to an Integer by the config).
     */
    private static String getSetting(String key) {
        ConfigSet config = ExportConfigUtils.getExportConfig();
        // A missing entry is a runtime error that names the entry.
        if (config.get(key) == null) {
            throw new PortalFrameworkRuntimeException("ExportConfig.xml file does not contain an entry for <" + key + ">");
        }
        return config.get(key).toString();
    }

    /**
     * Responses are numbered from 0 in document order. A failed logon or logoff is thrown at once;
     * otherwise the first other failure is thrown after all responses are read, and failing that
     * the PersonNumber errors of all responses together as missing employees.
     */
    public void processResponseXML(String responseXML) throws KronosXMLException {
        Document document = new Document();
        try {
            document.parse(new XmlParser(new StringReader(responseXML)));
        } catch (Exception e) {
            // Unreadable XML is reported with the parser's exception as its cause.
            throw new KronosXMLException("Unable to read the response from the Kronos server", e);
        }
        Element root = document.getRootElement();
        if (root == null || !"Kronos_WFC".equals(root.getName())) {
            throw new KronosXMLRequestFailedException("The Kronos server did not answer with a Kronos_WFC document");
        }
        KronosXMLRequestFailedException requestFailure = null;
        List personNumberErrors = new ArrayList();
        int responseNumber = -1;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only Response elements count; text and other elements leave responseNumber
            // unchanged.
            if (!(root.getChild(i) instanceof Element) || !"Response".equals(((Element) root.getChild(i)).getName())) {
                continue;
            }
            Element response = (Element) root.getChild(i);
            responseNumber++;
            // Any other Status, or no Status at all, is treated as a failure.
            if ("Success".equals(getAttributeValue(response, "Status"))) {
                continue;
            }
            String action = getAttributeValue(response, "Action");
            List errors = new ArrayList();
            for (int k = 0; k < response.getChildCount(); k++) {
                if (response.getChild(k) instanceof Element && "Error".equals(((Element) response.getChild(k)).getName())) {
                    errors.add(new KronosXMLError((Element) response.getChild(k)));
                }
            }
            KronosXMLError firstError = errors.isEmpty() ? null : (KronosXMLError) errors.get(0);
            if (KronosXMLRequestFailedException.ACTION_LOGON.equals(action)
                    || KronosXMLRequestFailedException.ACTION_LOGOFF.equals(action)) {
                // Carries the first error, or null when the response holds none.
                throw new KronosXMLRequestFailedException(action, responseNumber, firstError);
            }
            for (int k = 0; k < errors.size(); k++) {
                KronosXMLError error = (KronosXMLError) errors.get(k);
                // Matched case-insensitively; these errors are collected rather than thrown, so
                // every missing employee is reported together.
                if ("PersonNumber".equalsIgnoreCase(error.propertyName)) {
                    personNumberErrors.add(error);
                } else if (requestFailure == null) {
                    requestFailure = new KronosXMLRequestFailedException(action, responseNumber, error);
                }
            }
            // A failed response without any Error element still counts as a failure.
            if (firstError == null && requestFailure == null) {
                requestFailure = new KronosXMLRequestFailedException(action, responseNumber, null);
            }
        }
        // Any other failure takes precedence over missing employees.
        if (requestFailure != null) {
            throw requestFailure;
        }
        if (!personNumberErrors.isEmpty()) {
            throw new KronosXMLMissingEmployeesException(
                    (KronosXMLError[]) personNumberErrors.toArray(new KronosXMLError[personNumberErrors.size()]));
        }
    }

    private static String getAttributeValue(Element element, String name) {
        Attribute attribute = element.getAttribute(name);
        return attribute == null ? null : attribute.getValue();
    }
}
