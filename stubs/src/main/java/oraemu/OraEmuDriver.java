// Stand-in for the Oracle server as the RetailNet warehouse reaches it over JDBC: a driver for
// jdbc:oraemu:<H2 URL> that opens the H2 database (Oracle mode, set up by rnet-setup.sql), makes
// the login user's schema the current one as an Oracle login does, and rewrites the Oracle dialect
// H2 lacks (OracleDialect) before handing each statement on to H2.
package oraemu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver. Registered with DriverManager when loaded (META-INF/services/java.sql.Driver).
 */
public class OraEmuDriver implements Driver {

    public static final String PREFIX = "jdbc:oraemu:";

    static {
        try {
            DriverManager.registerDriver(new OraEmuDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection target = DriverManager.getConnection(url.substring(PREFIX.length()), info);
        String user = info == null ? null : info.getProperty("user");
        if (user != null) {
            String schema = user.toUpperCase();
            try (PreparedStatement ps = target.prepareStatement(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
                ps.setString(1, schema);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    if (rs.getInt(1) == 1) {
                        // own schema first, then the PUBLIC one (data dictionary views, as public synonyms)
                        try (Statement st = target.createStatement()) {
                            st.execute("SET SCHEMA \"" + schema + "\"");
                            st.execute("SET SCHEMA_SEARCH_PATH \"" + schema + "\", PUBLIC");
                        }
                    }
                }
            }
        }
        return (Connection) wrap(Connection.class, new ConnectionHandler(target));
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

    static Object wrap(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(OraEmuDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Rewrites the SQL of prepareStatement/prepareCall/nativeSQL; statements come back wrapped. */
    static final class ConnectionHandler implements InvocationHandler {
        final Connection target;

        ConnectionHandler(Connection target) {
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("createStatement")) {
                Statement st = (Statement) OraEmuDriver.invoke(target, method, args);
                return wrap(Statement.class, new StatementHandler(st, (Connection) proxy));
            }
            if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args[0] instanceof String) {
                List<OracleDialect.Step> steps = OracleDialect.parseBlock((String) args[0]);
                if (steps != null) {
                    Class<?> type = name.equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
                    return wrap(type, new BlockStatementHandler(target, (Connection) proxy, steps));
                }
                args[0] = OracleDialect.rewrite((String) args[0]);
            }
            if (name.equals("nativeSQL")) {
                return OracleDialect.rewrite((String) args[0]);
            }
            return OraEmuDriver.invoke(target, method, args);
        }
    }

    /** A plain Statement: each SQL text is rewritten, blocks are run step by step. */
    static final class StatementHandler implements InvocationHandler {
        final Statement target;
        final Connection connection;

        StatementHandler(Statement target, Connection connection) {
            this.target = target;
            this.connection = connection;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("getConnection")) {
                return connection;
            }
            if (name.startsWith("execute") && args != null && args.length > 0 && args[0] instanceof String) {
                List<OracleDialect.Step> steps = OracleDialect.parseBlock((String) args[0]);
                if (steps != null && !name.equals("executeQuery")) {
                    int rows = runSteps(target.getConnection(), steps, new ArrayList<>());
                    return name.equals("execute") ? (Object) Boolean.FALSE
                            : name.equals("executeLargeUpdate") ? (Object) (long) rows : (Object) rows;
                }
                args[0] = OracleDialect.rewrite((String) args[0]);
            }
            if (name.equals("addBatch") && args[0] instanceof String) {
                args[0] = OracleDialect.rewrite((String) args[0]);
            }
            return OraEmuDriver.invoke(target, method, args);
        }
    }

    /**
     * A prepared anonymous block: parameter settings are kept and handed to the prepared statement of
     * each step, shifted by the step's first parameter, when the block is executed.
     */
    static final class BlockStatementHandler implements InvocationHandler {
        final Connection target;
        final Connection connection;
        final List<OracleDialect.Step> steps;
        final List<Object[]> settings = new ArrayList<>(); // {Method, args}
        boolean closed;

        BlockStatementHandler(Connection target, Connection connection, List<OracleDialect.Step> steps) {
            this.target = target;
            this.connection = connection;
            this.steps = steps;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                settings.add(new Object[] {method, args});
                return null;
            }
            switch (name) {
                case "clearParameters":
                    settings.clear();
                    return null;
                case "execute":
                case "executeUpdate":
                case "executeLargeUpdate":
                    if (args != null && args.length > 0) {
                        throw new SQLException("SQL text not allowed on a prepared statement");
                    }
                    int rows = runSteps(target, steps, settings);
                    return name.equals("execute") ? (Object) Boolean.FALSE
                            : name.equals("executeLargeUpdate") ? (Object) (long) rows : (Object) rows;
                case "getUpdateCount":
                    return -1;
                case "getResultSet":
                    return null;
                case "getMoreResults":
                    return false;
                // close only sets the flag, so execute after close still runs every step, whereas
                // JDBC requires a SQLException from a closed statement.
                case "close":
                    closed = true;
                    return null;
                case "isClosed":
                    return closed;
                case "getConnection":
                    return connection;
                case "getWarnings":
                    return null;
                case "clearWarnings":
                    return null;
                // unwrap throws here even when asked for Statement or PreparedStatement, whereas
                // the JDBC Wrapper contract returns the receiver for any interface it implements.
                case "unwrap":
                    throw new SQLException("not a wrapper");
                // isWrapperFor is always false here, whereas under JDBC it is true for any
                // interface the statement implements, such as PreparedStatement.
                case "isWrapperFor":
                    return false;
                case "toString":
                    return "block " + steps.size() + " step(s)";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                // Any other statement method throws here, including ones that JDBC prepared
                // statements define, such as setQueryTimeout, getParameterMetaData or addBatch.
                default:
                    throw new SQLFeatureNotSupportedException(name + " on an anonymous block");
            }
        }
    }

    /** Runs the steps; a conditional step runs only when the step before it changed no row. */
    static int runSteps(Connection conn, List<OracleDialect.Step> steps, List<Object[]> settings) throws Throwable {
        int rows = 0;
        int lastRows = -1;
        for (OracleDialect.Step step : steps) {
            if (step.ifNoRows && lastRows != 0) {
                continue;
            }
            try (PreparedStatement ps = conn.prepareStatement(step.sql)) {
                for (Object[] setting : settings) {
                    Object[] args = ((Object[]) setting[1]).clone();
                    int index = (Integer) args[0] - 1 - step.firstParam;
                    if (index >= 0 && index < step.paramCount) {
                        args[0] = index + 1;
                        invoke(ps, (Method) setting[0], args);
                    }
                }
                lastRows = ps.executeUpdate();
                rows = lastRows;
            }
        }
        return rows;
    }
}
