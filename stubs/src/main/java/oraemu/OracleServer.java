// Stand-in for the RetailNet Oracle database server: creates an H2 in-memory database in Oracle
// mode, sets it up with rnet-setup.sql (schema BASE2, password base2) and, from the command line,
// serves it over TCP on localhost, to be reached as jdbc:oraemu:jdbc:h2:tcp://localhost:<port>/mem:<name>.
package oraemu;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Usage: OracleServer [port [database name]] (defaults 1521, rnet). Runs until killed.
 */
public class OracleServer {

    public static final String USER = "BASE2";
    public static final String PASSWORD = "base2";

    /**
     * Creates and sets up the in-memory database of that name and returns the connection that keeps
     * it open (closing it drops the database).
     */
    public static Connection createDatabase(String name) throws SQLException {
        Connection conn = DriverManager.getConnection(
                "jdbc:h2:mem:" + name + ";MODE=Oracle", USER, PASSWORD);
        try (Reader script = new InputStreamReader(
                OracleServer.class.getResourceAsStream("/oraemu/rnet-setup.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(conn, script);
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        return conn;
    }

    public static void main(String[] args) throws SQLException {
        String port = args.length > 0 ? args[0] : "1521";
        String name = args.length > 1 ? args[1] : "rnet";
        createDatabase(name);
        // Without -tcpAllowOthers, H2's TCP server takes connections only from this machine,
        // unlike an Oracle listener.
        Server server = Server.createTcpServer("-tcpPort", port).start();
        System.out.println("Oracle stand-in: " + OraEmuDriver.PREFIX + "jdbc:h2:tcp://localhost:"
                + server.getPort() + "/mem:" + name + " (user " + USER.toLowerCase() + ", password "
                + PASSWORD + ")");
    }
}
