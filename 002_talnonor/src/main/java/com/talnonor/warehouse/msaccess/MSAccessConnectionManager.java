package com.talnonor.warehouse.msaccess;

import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.sql.SQLWarehouseConnection;
import com.talnonor.warehouse.sql.SQLWarehouseConnectionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Manages exactly one ODBC connection, opened in the constructor; a second getConnection before
 * returnConnection throws instead of blocking.
 */
public class MSAccessConnectionManager extends SQLWarehouseConnectionManager {

    // There is only ever a single connection, handed out to one user at a time.
    private SQLWarehouseConnection singleConnection;
    private boolean connectionInUse = false;

    /**
     * The connection is opened here, so building this manager fails with a runtime exception if
     * the driver or data source is unavailable.
     */
    public MSAccessConnectionManager(MSAccessWarehouse warehouse, ConfigSet parameters) {
        super(warehouse);

        // Check for data source property
        String datasource = (String) parameters.get("datasource");

        // Create a single connection.
        createSingleConnection(datasource);

        System.out.println("MSAccessConnectionManager (" + warehouse.getName() + "): " +
                "Connected to MS Access Data Source " + datasource);
    }

    private void createSingleConnection(String dataSourceName) {
        try {
            // Check for driver
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

            // TODO: Allow user name and password parameters
            Connection conn =
                    DriverManager.getConnection("jdbc:odbc:" + dataSourceName, "", "");

            singleConnection = new SQLWarehouseConnection(this, conn);

        } catch (ClassNotFoundException e) {
            throw new PortalFrameworkRuntimeException("MSAccessConnectionManager: " +
                    "Error in getting connection to database", e);
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("MSAccessConnectionManager: " +
                    "Error in getting connection to database", e);
        }
    }

    /**
     * Synchronized so two threads cannot both see connectionInUse as false and both take the
     * single connection.
     */
    public synchronized SQLWarehouseConnection getConnection() {
        if (connectionInUse) {
            throw new PortalFrameworkRuntimeException("Unable to retrieve MS Access " +
                    "connection - Connection is already in use");
        }
        connectionInUse = true;
        return singleConnection;
    }

    /**
     * Not synchronized and does not check which connection is passed in, so any call frees the
     * single connection.
     */
    public void returnConnection(SQLWarehouseConnection conn) {
        // No need to do anything now except make it available again.
        connectionInUse = false;
    }


    /**
     * Tell the connection manager to shutdown any resources it's using.
     */
    public void shutdown() {
    }

    /**
     * Get number of connections.  There is always exactly one.
     *
     */
    public int getNumActive() {
        return 1;
    }

    /**
     * Get number of connections available.  Could be 0 or 1.
     *
     */
    public int getNumIdle() {
        // Reports 1 only while no caller holds the connection; getNumActive stays 1 either way.
        return connectionInUse ? 0 : 1;
    }

    public String getStats() {
        return "Connection is currently " + ((connectionInUse) ? "" : "not ") + "in use";
    }
}
