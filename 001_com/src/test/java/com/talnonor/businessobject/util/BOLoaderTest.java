/*
 * Drives BOLoader.main as a command line against a warehouse on its own data source, then reads
 * employees back through a conversation to see what each flag combination wrote. Before each test
 * the service manager is restarted on that data source and a fresh conversation is started. After
 * each test it is restarted with its default configuration, so later tests do not run on this data
 * source.
 */
package com.talnonor.businessobject.util;

import static org.junit.Assert.assertEquals;

import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.businessobject.Locator;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.ssw.kronos.businessobjects.Employee;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BOLoader's command on the sample /ssw/employees.csv (employee 4 turns part-time, employee 7 is
 * new), on a data source of its own seeded with the SSW sample data.
 */
public class BOLoaderTest {

    private Conversation conversation;

    @Before
    public void startOnOwnDataSource() {
        // Set before the restart, so the script setting is already in place when the BOLOADERTEST
        // warehouse comes up.
        System.setProperty("odbc.dsn.BOLOADERTEST.script", "/ssw/ssw.sql");
        ServiceManager.restart(new ConfigSet("<tmx-config><warehouse><name>Primary</name>"
            + "<class>com.talnonor.warehouse.msaccess.MSAccessWarehouse</class>"
            + "<datasource>BOLOADERTEST</datasource></warehouse></tmx-config>"));
        conversation = ConversationStarter.start();
    }

    @After
    public void restartOnDefaultDataSource() {
        ServiceManager.restart();
    }

    @Test
    public void storesOnlyWithCommitAndInsertsOnlyWithInsertFlag() throws Exception {
        // Going through toURI turns the resource URL into a file path and decodes escapes such as
        // %20, so the loader gets a plain path argument.
        String csv = new File(getClass().getResource("/ssw/employees.csv").toURI()).getPath();

        // The three runs share one data source and build on each other. "-i" alone stores nothing,
        // and "-c" alone changes employee 4 but adds no employee 7. Only "-c -i" adds employee 7.
        BOLoader.main(new String[] {"-i", csv, Employee.class.getName(), "employeeId"});
        assertEquals("T", employee(4).getFieldValue("fullTime"));

        BOLoader.main(new String[] {"-c", csv, Employee.class.getName(), "employeeId"});
        assertEquals("F", employee(4).getFieldValue("fullTime"));
        assertEquals(0, conversation.locateCount(new Locator(Employee.class, "employeeId", new Integer(7))));

        BOLoader.main(new String[] {"-c", "-i", csv, Employee.class.getName(), "employeeId"});
        assertEquals("Lee", employee(7).getFieldValue("lastName"));
    }

    /** An empty quoted field keeps the fields after it in their own columns. */
    @Test
    public void emptyQuotedFieldKeepsTheFollowingColumns() throws Exception {
        File csv = File.createTempFile("employees", ".csv");
        csv.deleteOnExit();
        // The third column is an empty quoted string. If it were misread, Smith would shift out of
        // the lastName column.
        Files.write(csv.toPath(), Arrays.asList("employeeId,employeeNumber,firstName,lastName,ssn,active,fullTime",
            "8,888,\"\",Smith,888-88-8888,T,T"));
        BOLoader.main(new String[] {"-c", "-i", csv.getPath(), Employee.class.getName(), "employeeId"});
        assertEquals("Smith", employee(8).getFieldValue("lastName"));
    }

    private Employee employee(int employeeId) throws Exception {
        return (Employee) conversation.locateUniqueObject(Employee.class, "employeeId", new Integer(employeeId));
    }
}
