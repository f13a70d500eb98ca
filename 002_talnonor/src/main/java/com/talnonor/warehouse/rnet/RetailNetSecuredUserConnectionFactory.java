package com.talnonor.warehouse.rnet;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Basic connection factory that implements RetailNet's Secured User security
 * protocol.
 * It is instantiated with a URL, schemaUser, schemaPassword, and either the encrypted
 * secured user string or the secured user name and password. The encrypted secured
 * user string is a RetailNet encrypted string of the format "userName,userPassword,".
 * This factory will maintain this constant parameter set and use it
 * to establish a fresh Oracle connection on every call to createConnection.
 */
public class RetailNetSecuredUserConnectionFactory extends OracleNamedConnectionFactory {
    private final String roleXPasswordHash;

    final String schemaOwner;

    /**
     * Instantiates an instance of this class using a pre-calculated Secured User hash.
     *
     * @param dbUrl A String, URL of the database server
     * @param schemaUserName A String that is the schemaOwner username
     * @param schemaUserPass A String that is the schemaOwner password
     * @param securedUserHash A String that is the hash of the SecuredUser with password
     */
    public RetailNetSecuredUserConnectionFactory(String dbUrl, String schemaUserName,
                                                 String schemaUserPass, String securedUserHash) {
        super(dbUrl, schemaUserName, schemaUserPass);
        // The factory's own createConnection is overridden below, so super is called to get a
        // plain schema connection without trying to set the role that is not yet known.
        Connection tempConnection = super.createConnection();
        // Both lookups run authenticate_user on the same temporary connection; a failed
        // authentication throws here, so no factory is built with bad credentials.
        this.roleXPasswordHash = RetailNetSecuredUserHelpers.getRoleXPasswordHash(tempConnection, securedUserHash);
        this.schemaOwner = RetailNetSecuredUserHelpers.getSecuredSchemaOwner(tempConnection, securedUserHash);
        try {
            // Closed only on success; if either lookup throws, this temporary connection is left
            // open.
            tempConnection.close();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException ("Unable to close connection used to establish Secured User connections", e);
        }
    }

    /**
     * Instantiates an instance of this class given a username and password
     * for the RetailNet Secured User concept.
     *
     * @param dbUrl A String, URL of the database server
     * @param schemaUserName A String that is the schemaOwner username
     * @param schemaUserPass A String that is the schemaOwner password
     * @param securedUser A String that is the SecuredUser username
     * @param securedUserPassword A String that is the SecuredUser password
     */
    public RetailNetSecuredUserConnectionFactory(String dbUrl, String schemaUserName,
                                                 String schemaUserPass, String securedUser, String securedUserPassword) {
        super(dbUrl, schemaUserName, schemaUserPass);
        // Same order as the hash constructor: the plain connection must exist before the role
        // password can be fetched.
        Connection tempConnection = super.createConnection();
        // The user and password are encrypted once for each lookup, so the database is called
        // twice for the same hash.
        this.roleXPasswordHash = RetailNetSecuredUserHelpers.getRoleXPasswordHash(tempConnection, securedUser, securedUserPassword);
        this.schemaOwner = RetailNetSecuredUserHelpers.getSecuredSchemaOwner(tempConnection, securedUser, securedUserPassword);
        try {
            tempConnection.close();
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException ("Unable to close connection used to establish Secured User connections", e);
        }
    }

    /** (non-Javadoc)
     * @see com.talnonor.warehouse.rnet.OracleNamedConnectionFactory#createConnection()
     */
    public Connection createConnection() {
        try {
            // Create a new connection
            Connection conn = super.createConnection();
            // and enable the Secured Role
            StringBuffer sb = new StringBuffer();
            // The role password is built into the call text rather than bound as a parameter, so
            // its value becomes part of the SQL string.
            sb.append("{ call dbms_session.set_role(");
            // roleXPasswordHash holds the decrypted role password returned by
            // getRoleXPasswordHash, despite its name.
            sb.append("'TMX_ROLE_X identified by ").append(roleXPasswordHash);
            sb.append("')}");
            CallableStatement cs = conn.prepareCall(sb.toString());
            cs.execute();
            // If execute fails, neither this statement nor the new connection is closed before the
            // runtime exception is thrown.
            cs.close();
            return conn;
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException ("Unable to establish secured user connection", e);
        }
    }
}
