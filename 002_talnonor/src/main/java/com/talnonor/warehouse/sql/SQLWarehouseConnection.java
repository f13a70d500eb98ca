package com.talnonor.warehouse.sql;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class wraps a SQL connection handed out by a
 * <code>SQLWarehouseConnectionManager</code> and allows for returning the
 * connection back to the manager when done with it.
 */
public class SQLWarehouseConnection {

    /**
     * This is also set by rollback(), so it means that the transaction was finished by either
     * commit or rollback, not that it succeeded.
     */
    boolean wasCommitted = false;

    protected final SQLWarehouseConnectionManager manager;

    protected final Connection sqlConnection;

    /**
     * Method returns committed status so we know if a commit or rollback was
     * performed.
     */
    public boolean wasCommitted() {
        return wasCommitted;
    }

    /**
     * Constructor used to create a <code>SQLWarehouseConnection</code> instance
     * governed by the <code>SQLWarehouseConnectionManager</code> provided.
     * 
     * @param manager
     *            the <code>SQLWarehouseConnectionManager</code> which manages
     *            this connection.
     * @param sqlConnection
     *            the database <code>Connection</code> for this connection.
     */
    public SQLWarehouseConnection(
            SQLWarehouseConnectionManager manager, Connection sqlConnection) {
        this.manager = manager;
        this.sqlConnection = sqlConnection;
    }

    /**
     * method to commit this connection to the database
     */
    public void commit() {
        // The flag is set before commit() is attempted, so it is true even when the commit throws.
        wasCommitted = true;
        try {
            sqlConnection.commit();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(
                    "Warehouse Connection error", e);
        }
    }

    /**
     * method to creat a callable statement from the sql provided
     * 
     * @param sqlStatement
     *            the sql to create a statement from
     * @return the callable statment
     */
    public CallableStatement createCallableStatement(
            String sqlStatement) {
        try {
            return sqlConnection.prepareCall(sqlStatement);
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(new StringBuffer(
                    "Warehouse Connection error preparing statment: \n").append(
                    sqlStatement).toString(), e);
        }
    }

    /**
     * method for getting a prepared statement from the supplied sql
     * 
     * @param sqlStatement
     *            the sql used to create the statment
     * @return the prepared statement
     */
    public PreparedStatement createPreparedStatement(String sqlStatement) {
        try {
            return sqlConnection.prepareStatement(sqlStatement);
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(new StringBuffer(
                    "Warehouse Connection error preparing statment: \n").append(
                    sqlStatement).toString(), e);
        }
    }

    /**
     * special method for resetting the module and client info of the
     * connection through the Oracle DBMS_Application_Info package.
     * 
     * @throws SQLException
     */
    public void clearConnectionContext() throws SQLException {

        CallableStatement ocs;
        
        // set module to default
        ocs = this.sqlConnection
                .prepareCall("{call dbms_application_info.set_module(?,?)}");
        ocs.setString(1, "Tomax Java Framework");
        ocs.setString(2, "Private Connection (Not in use)");
        ocs.execute();
        ocs.close();
        
        // clear client info
        ocs = this.sqlConnection
                .prepareCall("{call dbms_application_info.set_client_info(?)}");
        ocs.setString(1, "Not in use");
        ocs.execute();
        ocs.close();
    }

    /**
     * method to create a statement
     * 
     * @return the statement
     */
    public Statement createStatement() {
        try {
            return sqlConnection.createStatement();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(
                    "Warehouse Connection error", e);
        }
    }

    /**
     * method for getting the wrapped sql connection
     * 
     * @return connection
     */
    public Connection getSqlConnection() {
        return sqlConnection;
    }

    /**
     * method for returning this connection to its connection manager
     */
    public void release() {
        // The manager takes the connection back. The wrapped Connection should not be used after
        // this.
        manager.returnConnection(this);
    }

    /**
     * method for rolling back this connection
     */
    public void rollback() {
        // Rollback also counts as completed, so wasCommitted() is true after either a commit or a
        // rollback.
        wasCommitted = true;
        try {
            sqlConnection.rollback();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(
                    "Warehouse Connection rollback error", e);
        }
    }

    /**
     * method for setting the committed status of this connection
     * 
     * @param b
     *            committed status for connection
     */
    public void setCommitted(boolean b) {
        wasCommitted = b;
    }
}
