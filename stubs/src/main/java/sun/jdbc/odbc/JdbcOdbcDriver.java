/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver (and the ODBC data sources
 * behind it), which is no longer part of the JDK. It accepts jdbc:odbc:<DSN> and hands the
 * connection on to another JDBC driver, normally HSQLDB.
 *
 * What a DSN means is a setting, read from a system property first, then from the classpath
 * resource /odbc.properties:
 *   odbc.dsn.<DSN>=<jdbc url>                 default jdbc:hsqldb:mem:<DSN>;sql.lowercase_ident=true
 *   odbc.dsn.<DSN>.script=<resource or file>  SQL run once per JVM, into a database without tables
 * An empty user name (as the bridge was given) becomes HSQLDB's SA.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    /** Target URLs whose seeding has been checked in this JVM. */
    private static final Set checked = new HashSet();

    private static Properties settings;

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // A bridge URL may carry ";attribute=value" pairs after the DSN. Here they stay part of
        // the DSN, so they also end up in the default target URL and the setting keys.
        String dsn = url.substring(PREFIX.length());
        String target = setting("odbc.dsn." + dsn, "jdbc:hsqldb:mem:" + dsn + ";sql.lowercase_ident=true");

        Properties targetInfo = new Properties();
        targetInfo.putAll(info);
        String user = info.getProperty("user");
        if (user == null || user.length() == 0) {
            targetInfo.setProperty("user", "SA");
        }
        Connection conn = DriverManager.getConnection(target, targetInfo);
        seed(conn, target, setting("odbc.dsn." + dsn + ".script", null));
        return conn;
    }

    /** Runs the script once per JVM and database, and only into a database that has no tables. */
    private static synchronized void seed(Connection conn, String target, String script) throws SQLException {
        if (script == null || !checked.add(target)) {
            return;
        }
        ResultSet tables = conn.getMetaData().getTables(null, null, null, new String[] {"TABLE"});
        boolean empty = !tables.next();
        tables.close();
        if (!empty) {
            return;
        }
        String[] statements = readScript(script).split(";\\s*(\\n|$)");
        Statement statement = conn.createStatement();
        try {
            for (int i = 0; i < statements.length; i++) {
                if (statements[i].trim().length() > 0) {
                    statement.execute(statements[i]);
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } finally {
            statement.close();
        }
    }

    /** The script text without its comment lines; a classpath resource, else a file. */
    private static String readScript(String script) throws SQLException {
        try {
            InputStream in = JdbcOdbcDriver.class.getResourceAsStream(script.startsWith("/") ? script : "/" + script);
            if (in == null && new File(script).isFile()) {
                in = new FileInputStream(script);
            }
            if (in == null) {
                throw new SQLException("ODBC data source seed script not found: " + script);
            }
            String text;
            try {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            return text.replaceAll("(?m)^\\s*--.*$", "");
        } catch (IOException e) {
            throw new SQLException("Unable to read ODBC data source seed script " + script, e);
        }
    }

    private static synchronized String setting(String key, String defaultValue) {
        if (System.getProperty(key) != null) {
            return System.getProperty(key);
        }
        if (settings == null) {
            settings = new Properties();
            InputStream in = JdbcOdbcDriver.class.getResourceAsStream("/odbc.properties");
            if (in != null) {
                try {
                    settings.load(in);
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException("Unable to read /odbc.properties", e);
                }
            }
        }
        return settings.getProperty(key, defaultValue);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
