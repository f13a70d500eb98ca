/*
 * Stand-in for the Kronos WFC server's XML service, the HTTP address the schedule export
 * (com.talnonor.ssw.kronos.xml.KronosXML) posts its Kronos_WFC envelopes to.
 *
 * Start: java -cp <classpath> kronos.wfc.KronosWFCServer [settings.properties]
 * Without an argument it reads kronos/wfc/server.properties from the classpath. Settings: port,
 * userName, password, personNumbers (the employees it knows, comma separated) and acceptedFile
 * (where each accepted change is appended; blank = memory only).
 *
 * Each Request of an envelope gets a Response, in order: Logon checks the user and password,
 * requests before a good Logon fail, AddScheduleItems / RemoveScheduleItems check their properties
 * and person numbers (unknown: error 1004 with detail 12007) and change the schedule items kept per
 * person, Logoff ends the logon.
 */
package kronos.wfc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KronosWFCServer implements HttpHandler {

    /** The properties each element may carry: name, kind (date, time, amount, int, text); "?" = optional. */
    private static final Map<String, String[]> PROPERTIES = Map.of(
            "Schedule", new String[] {"StartDate", "date", "EndDate", "date"},
            "PersonIdentity", new String[] {"PersonNumber", "text"},
            "ScheduleShift", new String[] {"StartDate", "date"},
            "ShiftSegment", new String[] {"StartDayNumber", "int", "StartTime", "time", "EndDayNumber", "int",
                    "EndTime", "time", "SegmentTypeName", "text?"},
            "SchedulePayCodeEdit", new String[] {"StartDate", "date", "AmountInTime", "amount", "PayCodeName", "text",
                    "DisplayTime", "time"});

    private final Properties settings;
    private final Set<String> personNumbers = new HashSet<>();
    /** Accepted schedule items per person number: {start date, description}. */
    private final Map<String, List<String[]>> scheduleItems = new TreeMap<>();
    private HttpServer server;

    public KronosWFCServer(Properties settings) {
        this.settings = settings;
        personNumbers.addAll(Arrays.asList(settings.getProperty("personNumbers", "").trim().split("\\s*,\\s*")));
    }

    /** Listens on localhost at the port setting (0 = any free port) and returns the port. */
    public int start() throws IOException {
        int port = Integer.parseInt(settings.getProperty("port", "8380").trim());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The descriptions of the items the server holds for a person, in the order accepted. */
    public synchronized List<String> getScheduleItems(String personNumber) {
        List<String> items = new ArrayList<>();
        for (String[] item : scheduleItems.getOrDefault(personNumber, List.of())) {
            items.add(item[1]);
        }
        return items;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            if (!"Kronos_WFC".equals(document.getDocumentElement().getTagName())) {
                throw new IOException("a Kronos_WFC document must be posted");
            }
            answer = answer(document.getDocumentElement());
        } catch (Exception e) {
            status = 400;
            answer = "Bad request: " + e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Element envelope) throws IOException {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?><Kronos_WFC version=\"1.0\">");
        // The logon lasts only for this one posted envelope and no session cookie is set, so a
        // later post must log on again; the Kronos server keeps the session from a Logon across
        // posts by its cookie.
        boolean loggedOn = false;
        for (Element request : children(envelope, "Request")) {
            String action = request.getAttribute("Action");
            String object = request.getAttribute("Object");
            List<String> errors = new ArrayList<>();
            if ("System".equals(object) && "Logon".equals(action)) {
                loggedOn = settings.getProperty("userName", "").equals(request.getAttribute("Username"))
                        && settings.getProperty("password", "").equals(request.getAttribute("Password"));
                if (!loggedOn) {
                    errors.add(error("1002", "Logon failed: the user name or password is not valid.", null, null, ""));
                }
            } else if (!loggedOn) {
                errors.add(error("1001", "The request was sent without a valid logon.", null, null, ""));
            } else if ("System".equals(object) && "Logoff".equals(action)) {
                loggedOn = false;
            } else if ("AddScheduleItems".equals(action) || "RemoveScheduleItems".equals(action)) {
                schedule(request, "AddScheduleItems".equals(action), errors);
            } else {
                errors.add(error("1003", "The action '" + action + "' is not supported.", null, null, ""));
            }
            out.append("<Response Status=\"").append(errors.isEmpty() ? "Success" : "Failure").append("\"");
            if (!object.isEmpty()) {
                out.append(" Object=\"").append(escape(object)).append("\"");
            }
            out.append(" Action=\"").append(escape(action)).append("\">");
            errors.forEach(out::append);
            out.append("</Response>");
        }
        return out.append("</Kronos_WFC>").toString();
    }

    /**
     * Checks the request and reports each unknown person; unless a property is wrong, which fails
     * the whole request, applies it to the known persons and records what was accepted.
     */
    private void schedule(Element request, boolean add, List<String> errors) throws IOException {
        List<Element> schedules = children(request, "Schedule");
        if (schedules.size() != 1) {
            errors.add(error("1005", "The request must hold one Schedule.", null, null, ""));
            return;
        }
        Element schedule = schedules.get(0);
        check(schedule, errors);
        List<String> persons = new ArrayList<>();
        int unknownPersons = 0;
        for (Element employees : children(schedule, "Employees")) {
            for (Element person : children(employees, "PersonIdentity")) {
                check(person, errors);
                String personNumber = person.getAttribute("PersonNumber");
                if (personNumbers.contains(personNumber)) {
                    persons.add(personNumber);
                } else if (!personNumber.isEmpty()) {
                    unknownPersons++;
                    errors.add(error("1004", "A value for the property 'PersonNumber' is not valid.", "PersonNumber", personNumber,
                            "<DetailErrors>" + error("12007", "The person could not be found for the person number '"
                                    + personNumber + "'.", null, null, "") + "</DetailErrors>"));
                }
            }
        }
        List<String[]> items = new ArrayList<>();
        for (Element list : add ? children(schedule, "ScheduleItems") : List.<Element>of()) {
            for (Element item : children(list, null)) {
                check(item, errors);
                StringBuilder description = new StringBuilder(describe(item));
                for (Element segments : children(item, "ShiftSegments")) {
                    for (Element segment : children(segments, null)) {
                        check(segment, errors);
                        description.append(" [").append(describe(segment)).append("]");
                    }
                }
                items.add(new String[] {item.getAttribute("StartDate"), description.toString()});
            }
        }
        if (errors.size() > unknownPersons) {
            return;
        }
        Date start = parse("date", schedule.getAttribute("StartDate"));
        Date end = parse("date", schedule.getAttribute("EndDate"));
        String file = settings.getProperty("acceptedFile", "").trim();
        try (PrintWriter log = new PrintWriter(file.isEmpty() ? Writer.nullWriter() : new FileWriter(file, true))) {
            for (String person : persons) {
                List<String[]> held = scheduleItems.computeIfAbsent(person, p -> new ArrayList<>());
                if (add) {
                    held.addAll(items);
                    items.forEach(item -> log.println(new Date() + " add " + person + " " + item[1]));
                } else {
                    int before = held.size();
                    for (Iterator<String[]> it = held.iterator(); it.hasNext();) {
                        Date date = parse("date", it.next()[0]);
                        if (!date.before(start) && !date.after(end)) {
                            it.remove();
                        }
                    }
                    log.println(new Date() + " remove " + person + " " + schedule.getAttribute("StartDate") + "-"
                            + schedule.getAttribute("EndDate") + ": " + (before - held.size()) + " items");
                }
            }
        }
    }

    /** Adds an error for each property the element may not carry, lacks or holds in a wrong form. */
    private static void check(Element element, List<String> errors) {
        String[] allowed = PROPERTIES.get(element.getTagName());
        if (allowed == null) {
            errors.add(error("1101", "The element name '" + element.getTagName() + "' is invalid.", null, null, ""));
            return;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < allowed.length; i += 2) {
            names.add(allowed[i]);
            String value = element.getAttribute(allowed[i]);
            if (value.isEmpty() && !allowed[i + 1].endsWith("?")) {
                errors.add(error("1005", "The property '" + allowed[i] + "' is required.", allowed[i], "", ""));
            } else if (!value.isEmpty() && parse(allowed[i + 1], value) == null) {
                errors.add(error("1102", "The value of the property '" + allowed[i] + "' is not valid.", allowed[i], value, ""));
            }
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!names.contains(attributes.item(i).getNodeName())) {
                errors.add(error("1101", "The property name '" + attributes.item(i).getNodeName() + "' is invalid.",
                        attributes.item(i).getNodeName(), attributes.item(i).getNodeValue(), ""));
            }
        }
    }

    /** The value read as its kind, or null when it is not of that form (text is always good). */
    private static Date parse(String kind, String value) {
        String pattern = Map.of("date", "MM/dd/yyyy", "time", "hh:mma", "amount", "HH:mm").get(kind);
        try {
            if (kind.startsWith("int")) {
                Integer.parseInt(value);
            } else if (pattern != null) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(value);
            }
            return new Date(0);
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    private static String error(String code, String message, String property, String value, String details) {
        return "<Error ErrorCode=\"" + code + "\" Message=\"" + escape(message) + "\""
                + (property == null ? "" : " PropertyName=\"" + escape(property) + "\" PropertyValue=\"" + escape(value) + "\"")
                + (details.isEmpty() ? "/>" : ">" + details + "</Error>");
    }

    private static String describe(Element element) {
        StringBuilder sb = new StringBuilder(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            sb.append(" ").append(attributes.item(i).getNodeName()).append("=").append(attributes.item(i).getNodeValue());
        }
        return sb.toString();
    }

    /** Child elements with that name, or all child elements for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : KronosWFCServer.class.getResourceAsStream("server.properties")) {
            settings.load(in);
        }
        int port = new KronosWFCServer(settings).start();
        System.out.println("Kronos WFC server stand-in listening on http://localhost:" + port + "/ ("
                + settings.getProperty("personNumbers", "").split(",").length + " persons known)");
    }
}
