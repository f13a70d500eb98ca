package com.talnonor.warehouse.rnet;

import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.sql.SQLWarehouseConnection;
import com.talnonor.warehouse.sql.SQLWarehouseConnectionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Implementation of a Connection Manager using Apache DBCP framework.
 */
public class ApacheDBCPConnectionManager extends SQLWarehouseConnectionManager {

    /** Object Pool */
    final ObjectPool connectionPool;

    /**
     * Constructor.  Initializes the db connection properties and pooling.
     *
     * @param warehouse
     * @param startupConfig
     */
    public ApacheDBCPConnectionManager(RnetWarehouse warehouse, ConfigSet startupConfig) {
        super(warehouse);

        // Set up pooling properties
        final GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
        poolConfig.maxIdle = 10;
        poolConfig.maxWait = 3000L;
        // Each borrowed connection is checked with the validation query, so a dropped connection
        // is replaced instead of being handed out.
        poolConfig.testOnBorrow = true;
        poolConfig.testOnReturn = false;
        poolConfig.testWhileIdle = false;
        poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_GROW;

        // A positive Integer limit sets a cap and makes borrowers block; otherwise the pool grows
        // without limit when exhausted.
        Object activeConn = startupConfig.get("max-active-connections");
        if (activeConn != null && activeConn instanceof Integer &&
                ((Integer) activeConn).intValue() > 0) {
            poolConfig.maxActive = ((Integer) activeConn).intValue();
            poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
        }

        // Values that are not Integer, such as strings, are ignored and the default of 10 is kept.
        Object idleConn = startupConfig.get("max-idle-connections");
        if (idleConn != null && idleConn instanceof Integer) {
            poolConfig.maxIdle = ((Integer) idleConn).intValue();
        }

        Object maxWait = startupConfig.get("max-connection-wait-millis");
        if (maxWait != null && maxWait instanceof Integer) {
            // Only has an effect when the pool blocks; with WHEN_EXHAUSTED_GROW no borrower waits.
            poolConfig.maxWait = ((Integer) maxWait).intValue();
        }

        // The pool is built without a factory; the PoolableConnectionFactory built below attaches
        // itself to this pool.
        connectionPool = new GenericObjectPool(null, poolConfig);

        ConnectionFactory connectionFactory = buildConnectionFactory(startupConfig);

        try {
            // Class used for creating the connections and as the ObjectPool
            final KeyedObjectPoolFactory stmtPoolFactory = null;

            // SQL statement that will be used to validate connections before they
            // are returned from the pool
            final String validationQuery = "select count(*) from dual";

            final boolean readOnly = false;
            final boolean autoCommit = false;

            // Finally creates the factory that will be used to generate
            // the connections
            new PoolableConnectionFactory(
                    connectionFactory, // ConnectionFactory
                    connectionPool, // ObjectPool
                    stmtPoolFactory, // StatementPoolFactory
                    validationQuery, // validationQuery
                    false, // boolean defaultReadOnly
                    false); // boolean defaultAutoCommit

        } catch (Exception e) {
           // TODO: Handle exceptions
        }

        // Now hook the pool into the DBCP driver
        // and establish a JDBC URL that will get the correct pool
        PoolingDriver driver = new PoolingDriver();
        // Registered under the warehouse name, which getConnection uses in its URL; two warehouses
        // with the same name would share a pool name.
        driver.registerPool(warehouse.getName(), connectionPool);
    }

    /**
     * Gets a new connection from the pool.
     *
     * @return Connection
     */
    public SQLWarehouseConnection getConnection() {
        try {
            // Construct a JDBC URL that points to the ObjectPool
            final Connection rawConn =
                    DriverManager.getConnection("jdbc:apache:commons:dbcp:" + getWarehouse().getName());

            return new SQLWarehouseConnection(this, rawConn);
        } catch (Exception e) {
            throw new PortalFrameworkRuntimeException("Unable to create new warehouse connection for warehouse: " +
                    getWarehouse().getName(), e);
        }
    }

    /**
     * Returns the (composite) connection to the pool.
     *
     * @param conn
     */
    public void returnConnection(SQLWarehouseConnection conn) {
        try {
            // Closing a pooled connection returns it to the pool rather than ending the database
            // session.
            conn.getSqlConnection().close();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(e);
        }
    }


    /**
     * Tell the connection manager to shutdown any resources it's using.
     */
    public void shutdown() {
        try {
            connectionPool.clear();
            connectionPool.close();
        } catch (Exception e) {
            // TODO: Proper exception handling
        }
    }

    /**
     * Implementation of ConnectionManager interface method.
     *
     */
    public int getNumActive() {
        return connectionPool.getNumActive();
    }

    /**
     * Implementation of ConnectionManager interface method.
     *
     */
    public int getNumIdle() {
        return connectionPool.getNumIdle();
    }

    /**
     * Implementation of ConnectionManager interface method.
     *
     */
    public String getStats() {
        return "Connections:  available/checked out " + getNumIdle() + "/" + getNumActive();
    }

    /**
     * Builds the appropriate connection factory.
     *
     * @param startupConfig The startup configuration.
     *
     */
    private ConnectionFactory buildConnectionFactory(ConfigSet startupConfig) {
        ConnectionFactory connectionFactory = null;

        // Register Oracle Driver.
        RnetWarehouse rnetWarehouse = (RnetWarehouse) getWarehouse();
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException(e);
        }

        // Get database user password.
        String user = (String) startupConfig.get("user");
        if (user == null) {
            throw new PortalFrameworkRuntimeException("Unable to determine database " +
                    "user: user not found");
        }

        String password = (String) startupConfig.get("password");
        if (password == null) {
            throw new PortalFrameworkRuntimeException("Unable to determine database " +
                    "password: password not found");
        }

        // Get database connection information.
        String connectionUrl = (String) startupConfig.get("connection-url");
        if (connectionUrl == null) {
            throw new PortalFrameworkRuntimeException("Unable to determine database " +
                    "connection URL: connection-url not found");
        }

        // Print the connect string to the log.
        System.out.println("ConnectionManager (" + getWarehouse().getName() + "): " +
                "Connected to " + user + "@" + connectionUrl);

        // A securedUserHash takes priority over securedUserName and securedUserPass; when it is
        // present, those two are not read.
        String securedUserHash = (String) startupConfig.get("securedUserHash");
        if (securedUserHash != null) {
            connectionFactory =
                    new RetailNetSecuredUserConnectionFactory(connectionUrl,
                    user,
                    password,
                    securedUserHash);

            // The schema owner set here qualifies every owner filter in OracleShelfFactory's
            // dictionary queries.
            rnetWarehouse.setSchemaOwner(((RetailNetSecuredUserConnectionFactory)
                    connectionFactory).schemaOwner);

            System.out.println("ConnectionManager (" + getWarehouse().getName() + "): " +
                    "Secured user connections granted " +
                    "for schema " + rnetWarehouse.getSchemaOwner());

        } else {
            // Get the secured user name and password.
            String securedUserName = (String) startupConfig.get("securedUserName");
            String securedUserPass = (String) startupConfig.get("securedUserPass");

            // Build the appropriate connection factory.
            if (securedUserName == null) {
                connectionFactory =
                        new OracleNamedConnectionFactory(connectionUrl,
                        user,
                        password);

                // Without a secured user, tables are looked up under the login user's own schema.
                rnetWarehouse.setSchemaOwner(user);

            } else {
                connectionFactory =
                        new RetailNetSecuredUserConnectionFactory(connectionUrl,
                        user,
                        password,
                        securedUserName,
                        securedUserPass);

                rnetWarehouse.setSchemaOwner(((RetailNetSecuredUserConnectionFactory)
                        connectionFactory).schemaOwner);

                System.out.println("ConnectionManager (" + getWarehouse().getName() + "): " +
                        "Secured user connections granted " +
                        "for schema " + rnetWarehouse.getSchemaOwner());
            }
        }

        return connectionFactory;
    }

}
