package com.talnonor.warehouse.sql;

/**
 * abstract definition for all SQL connection manager objects
 */
public abstract class SQLWarehouseConnectionManager {

    /**
     * the warehouse this manager belongs to
     */
    protected final SQLWarehouse myWarehouse;

    /**
     * constructor for SQLWarehouseConnectionManager abstract class
     * 
     * @param warehouse
     *            the warehouse this connection mangager is responsilble to
     *            supply connections for
     */
    protected SQLWarehouseConnectionManager(SQLWarehouse warehouse) {
        // This is fixed for the life of the manager, and every connection it hands out belongs to
        // this warehouse.
        this.myWarehouse = warehouse;
    }

    /**
     * method for getting a connection from this connection manager
     * 
     * @return a connection
     */
    public abstract SQLWarehouseConnection getConnection();

    /**
     * method for returning a SQLWarehouseConnection to the connection manager.
     * Used by connection object when it is release()ed as unneeded.
     * 
     * @param conn
     *            connection to return
     */
    public abstract void returnConnection(SQLWarehouseConnection conn);

    /**
     * cleanup method for closing down all connections beneath this connection
     * manager.
     */
    public abstract void shutdown();

    /**
     * getter method for warehouse associated with this connection manager
     * 
     * @return the warehouse associated with this connection manager
     */
    public final SQLWarehouse getWarehouse() {
        return myWarehouse;
    }

    /**
     * @return number of connections in the pool that are currently active
     */
    public abstract int getNumActive();

    /**
     * @return number of connections in the pool that are currently idle
     */
    public abstract int getNumIdle();

    /**
     * method to return string formatted statistics describing current
     * utilization of connection pool.
     * 
     * @return string formatted statistics describing current utilization of
     *         connection pool.
     */
    public abstract String getStats();

}
