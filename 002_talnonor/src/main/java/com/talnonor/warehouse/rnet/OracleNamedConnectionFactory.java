/*
 * Opens plain JDBC connections from a fixed URL, user and password through the DBCP
 * DriverManagerConnectionFactory, and labels each new Oracle session with DBMS_APPLICATION_INFO
 * before returning it. ApacheDBCPConnectionManager uses it when neither a secured user hash nor a
 * secured user name is configured.
 */
package com.talnonor.warehouse.rnet;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;

/**
 * Creates database connections using parameters passed in to the constructor.
 * Uses vanilla JDBC to obtain the connection.
 *
 */
public class OracleNamedConnectionFactory
    extends DriverManagerConnectionFactory
{
    public OracleNamedConnectionFactory(String connectionUrl,
                                        String dbUser,
                                        String dbUserPass)
    {
        super(connectionUrl, dbUser, dbUserPass);
    }

    /**
     * A SQLException from opening the connection or from setting its context is rethrown
     * unchecked.
     */
    public Connection createConnection() {
        try {
            Connection conn = super.createConnection();
            // Runs once per physical connection, so a session reused from a pool keeps the labels
            // set here.
            setConnectionInitialContext(conn);
            return conn;
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to build identified " +
                    "Oracle Connection", e);
        }
    }

    /**
     * Sets the initial ORACLE connection context using DBMS_APPLICATION_INFO
     *
     * @param sqlConnection
     * @throws SQLException
     */
    private void setConnectionInitialContext(Connection sqlConnection) throws SQLException {
        CallableStatement ocs;

        // The module and action are set first, then the client info; each call is closed before
        // the next one is prepared.
        ocs = sqlConnection.prepareCall ("{call dbms_application_info.set_module(?,?)}");
        ocs.setString (1, "Sample Java Framework");
        ocs.setString (2, "Shared Connection");
        ocs.execute ();
        ocs.close ();

        ocs = sqlConnection.prepareCall ("{call dbms_application_info.set_client_info(?)}");
        ocs.setString (1, "Sample Java Framework");
        ocs.execute ();
        ocs.close ();
    }

}
